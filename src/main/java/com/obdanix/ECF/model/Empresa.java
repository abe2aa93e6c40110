/*
 * Mutable bean for an empresa record whose only logic is getEndereco, which builds a one-line
 * address. bairro and cidade are held here only as id_bairro and id_cidade, so the caller must
 * look up their names and pass them in together with uf, while logradouro and numero come from the
 * object itself. cep is stored but is not part of the built address.
 */
package com.obdanix.ECF.model;

import java.util.stream.Collectors;
import java.util.stream.Stream;

public class Empresa {

    private Integer id_empresa;
    private Integer id_cidade;
    private Integer id_bairro;
    private String cnpj;
    private String nome_fantasia;
    private String tipo_empresa;
    private Boolean dados_seguros;
    private String logradouro;
    private String numero;
    private String cep;

    public Empresa() {
    }

    /**
     * Joins logradouro, numero, bairro, cidade and uf in that fixed order with ", ", skipping any
     * part that is null, empty or whitespace-only. Example: "Rua A", null, "Centro", "X", " "
     * gives "Rua A, Centro, X". If every part is skipped, the result is an empty string, never
     * null.
     */
    public String getEndereco(String bairro, String cidade, String uf) {
        return Stream.of(logradouro, numero, bairro, cidade, uf).filter(s -> s != null && !s.isBlank()).collect(Collectors.joining(", "));
    }

    public Integer getId_empresa() {
        return id_empresa;
    }

    public void setId_empresa(Integer id_empresa) {
        this.id_empresa = id_empresa;
    }

    public Integer getId_cidade() {
        return id_cidade;
    }

    public void setId_cidade(Integer id_cidade) {
        this.id_cidade = id_cidade;
    }

    public Integer getId_bairro() {
        return id_bairro;
    }

    public void setId_bairro(Integer id_bairro) {
        this.id_bairro = id_bairro;
    }

    public String getCnpj() {
        return cnpj;
    }

    public void setCnpj(String cnpj) {
        this.cnpj = cnpj;
    }

    public String getNome_fantasia() {
        return nome_fantasia;
    }

    public void setNome_fantasia(String nome_fantasia) {
        this.nome_fantasia = nome_fantasia;
    }

    public String getTipo_empresa() {
        return tipo_empresa;
    }

    public void setTipo_empresa(String tipo_empresa) {
        this.tipo_empresa = tipo_empresa;
    }

    public Boolean getDados_seguros() {
        return dados_seguros;
    }

    public void setDados_seguros(Boolean dados_seguros) {
        this.dados_seguros = dados_seguros;
    }

    public String getLogradouro() {
        return logradouro;
    }

    public void setLogradouro(String logradouro) {
        this.logradouro = logradouro;
    }

    public String getNumero() {
        return numero;
    }

    public void setNumero(String numero) {
        this.numero = numero;
    }

    public String getCep() {
        return cep;
    }

    public void setCep(String cep) {
        this.cep = cep;
    }
}
