/*
 * Holds one company's settings for issuing fiscal documents as a mutable bean. It stores a company
 * id, numbering values (last number and series), a contingency value, the environment, the CSC id
 * and value, certificate data with its password, the state registration, the CRT and the
 * municipality code. Every field starts null from the no-arg constructor. Fields are read and
 * written only through plain accessors, with no checks or defaults.
 */
package com.obdanix.ECF.model;

public class Parametro_nfce {

    private Integer id_parametro_nfce;
    private Integer id_empresa;
    /**
     * An Integer wrapper, so an unset number is null rather than 0; code that adds to it must
     * unbox it and handle that case first.
     */
    private Integer ultimaNFe;
    /**
     * Kept as an Integer rather than a Boolean, so any integer value is accepted; the class gives
     * no meaning to particular values.
     */
    private Integer contingencia;
    private Integer serie;
    private String ambiente;
    private String id_csc;
    private String csc;
    /**
     * The certificate and its password are plain Strings, held and returned exactly as given;
     * nothing here loads or checks them.
     */
    private String certificado;
    private String senha_certificado;
    private String inscricao_estadual;
    private String crt;
    private String cod_municipio;

    public Parametro_nfce() {
    }

    public Integer getId_parametro_nfce() {
        return id_parametro_nfce;
    }

    public void setId_parametro_nfce(Integer id_parametro_nfce) {
        this.id_parametro_nfce = id_parametro_nfce;
    }

    public Integer getId_empresa() {
        return id_empresa;
    }

    public void setId_empresa(Integer id_empresa) {
        this.id_empresa = id_empresa;
    }

    public Integer getUltimaNFe() {
        return ultimaNFe;
    }

    public void setUltimaNFe(Integer ultimaNFe) {
        this.ultimaNFe = ultimaNFe;
    }

    public Integer getContingencia() {
        return contingencia;
    }

    public void setContingencia(Integer contingencia) {
        this.contingencia = contingencia;
    }

    public Integer getSerie() {
        return serie;
    }

    public void setSerie(Integer serie) {
        this.serie = serie;
    }

    public String getAmbiente() {
        return ambiente;
    }

    public void setAmbiente(String ambiente) {
        this.ambiente = ambiente;
    }

    public String getId_csc() {
        return id_csc;
    }

    public void setId_csc(String id_csc) {
        this.id_csc = id_csc;
    }

    public String getCsc() {
        return csc;
    }

    public void setCsc(String csc) {
        this.csc = csc;
    }

    public String getCertificado() {
        return certificado;
    }

    public void setCertificado(String certificado) {
        this.certificado = certificado;
    }

    public String getSenha_certificado() {
        return senha_certificado;
    }

    public void setSenha_certificado(String senha_certificado) {
        this.senha_certificado = senha_certificado;
    }

    public String getInscricao_estadual() {
        return inscricao_estadual;
    }

    public void setInscricao_estadual(String inscricao_estadual) {
        this.inscricao_estadual = inscricao_estadual;
    }

    public String getCrt() {
        return crt;
    }

    public void setCrt(String crt) {
        this.crt = crt;
    }

    public String getCod_municipio() {
        return cod_municipio;
    }

    public void setCod_municipio(String cod_municipio) {
        this.cod_municipio = cod_municipio;
    }
}
