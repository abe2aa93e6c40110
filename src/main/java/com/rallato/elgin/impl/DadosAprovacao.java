/*
 * Holds four text fields of a card approval: product, bandeira, card type and provider, all null
 * until their setters run. ElginUtil joins the product and provider names into the history text of
 * the bank movement it records for a PIX payment.
 */
package com.rallato.elgin.impl;

public class DadosAprovacao {
    private String nomeProduto;
    private String nomeBandeira;
    private String tipoCartao;
    private String nomeProvedor;

    public String getNomeProduto() {
        return nomeProduto;
    }

    public void setNomeProduto(String nomeProduto) {
        this.nomeProduto = nomeProduto;
    }

    public String getNomeBandeira() {
        return nomeBandeira;
    }

    public void setNomeBandeira(String nomeBandeira) {
        this.nomeBandeira = nomeBandeira;
    }

    public String getTipoCartao() {
        return tipoCartao;
    }

    public void setTipoCartao(String tipoCartao) {
        this.tipoCartao = tipoCartao;
    }

    public String getNomeProvedor() {
        return nomeProvedor;
    }

    public void setNomeProvedor(String nomeProvedor) {
        this.nomeProvedor = nomeProvedor;
    }
}
