/*
 * Describes a company's delivery region: its name, delivery fee, a centre given by latitude,
 * longitude and address, a radius in kilometres, an active flag and a map colour. All fields are
 * private with plain getters and setters. None of them supplies a default, so every value is null
 * until it is set.
 */
package com.obdanix.ECF.model;

import java.math.BigDecimal;

public class Regiao {

    private Integer id_regiao;
    private Integer id_empresa;
    private BigDecimal valor_entrega;
    private String nome;
    private BigDecimal centro_latitude;
    private BigDecimal centro_longitude;
    /**
     * Stored as a BigDecimal like the coordinates; nothing in this class checks its sign or uses
     * it in any calculation.
     */
    private BigDecimal raioKm;
    /**
     * A Boolean wrapper, so a region whose flag was never set reports null rather than false.
     */
    private Boolean ativo;
    private String centro_endereco;
    private String corMapa;

    @Override
    public String toString() {
        // Joins the name and fee with " - ", for example "Centro - 7.50". An unset name or fee
        // prints as "null", and the fee keeps its BigDecimal scale, so 7.5 and 7.50 display
        // differently.
        return this.nome + " - " + this.valor_entrega;
    }

    public Integer getId_regiao() {
        return id_regiao;
    }

    public void setId_regiao(Integer id_regiao) {
        this.id_regiao = id_regiao;
    }

    public Integer getId_empresa() {
        return id_empresa;
    }

    public void setId_empresa(Integer id_empresa) {
        this.id_empresa = id_empresa;
    }

    public BigDecimal getValor_entrega() {
        return valor_entrega;
    }

    public void setValor_entrega(BigDecimal valor_entrega) {
        this.valor_entrega = valor_entrega;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public BigDecimal getCentro_latitude() {
        return centro_latitude;
    }

    public BigDecimal getCentro_longitude() {
        return centro_longitude;
    }

    public BigDecimal getRaioKm() {
        return raioKm;
    }

    public void setCentro_latitude(BigDecimal centro_latitude) {
        this.centro_latitude = centro_latitude;
    }

    public void setCentro_longitude(BigDecimal centro_longitude) {
        this.centro_longitude = centro_longitude;
    }

    public void setRaioKm(BigDecimal raioKm) {
        this.raioKm = raioKm;
    }

    public Boolean getAtivo() {
        return ativo;
    }

    public void setAtivo(Boolean ativo) {
        this.ativo = ativo;
    }

    public String getCentro_endereco() {
        return centro_endereco;
    }

    public String getCorMapa() {
        return corMapa;
    }

    public void setCentro_endereco(String centro_endereco) {
        this.centro_endereco = centro_endereco;
    }

    public void setCorMapa(String corMapa) {
        this.corMapa = corMapa;
    }

}
