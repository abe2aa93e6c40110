/*
 * Holds product data as a mutable bean: id, description, reference, barcode, prices, stock and two
 * flags, with toString returning the description. Numeric types are mixed: preco and estoque are
 * BigDecimal, while preco_balcao, preco_delivery and estoqueReal are Double. Code that combines
 * them must convert one side first.
 */
package com.obdanix.ECF.model;

import com.obdanix.ECF.anotacoes.NoGenerateSQL;

import java.math.BigDecimal;

public class Produto {

    private Integer id_produto;
    private String descricao;
    private String referencia;
    private String cod_barra;
    private BigDecimal preco;
    /**
     * Double prices are binary floating point, so values such as 0.1 are not exact. Converting
     * with BigDecimal.valueOf keeps the shortest decimal form, while new BigDecimal(double)
     * exposes the full binary value.
     */
    private Double preco_balcao;
    private Double preco_delivery;
    private BigDecimal estoque;
    @NoGenerateSQL
    private Double estoqueReal;
    private Boolean balanca;
    private Boolean vende_direto;

    public Produto() {
    }

    /**
     * Returns descricao itself, which is null when unset.
     */
    @Override
    public String toString() {
        return descricao;
    }

    public Integer getId_produto() {
        return id_produto;
    }

    public void setId_produto(Integer id_produto) {
        this.id_produto = id_produto;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public String getReferencia() {
        return referencia;
    }

    public void setReferencia(String referencia) {
        this.referencia = referencia;
    }

    public String getCod_barra() {
        return cod_barra;
    }

    public void setCod_barra(String cod_barra) {
        this.cod_barra = cod_barra;
    }

    public BigDecimal getPreco() {
        return preco;
    }

    public void setPreco(BigDecimal preco) {
        this.preco = preco;
    }

    public Double getPreco_balcao() {
        return preco_balcao;
    }

    public void setPreco_balcao(Double preco_balcao) {
        this.preco_balcao = preco_balcao;
    }

    public Double getPreco_delivery() {
        return preco_delivery;
    }

    public void setPreco_delivery(Double preco_delivery) {
        this.preco_delivery = preco_delivery;
    }

    public BigDecimal getEstoque() {
        return estoque;
    }

    public void setEstoque(BigDecimal estoque) {
        this.estoque = estoque;
    }

    public Double getEstoqueReal() {
        return estoqueReal;
    }

    public void setEstoqueReal(Double estoqueReal) {
        this.estoqueReal = estoqueReal;
    }

    public Boolean getBalanca() {
        return balanca;
    }

    public void setBalanca(Boolean balanca) {
        this.balanca = balanca;
    }

    public Boolean getVende_direto() {
        return vende_direto;
    }

    public void setVende_direto(Boolean vende_direto) {
        this.vende_direto = vende_direto;
    }
}
