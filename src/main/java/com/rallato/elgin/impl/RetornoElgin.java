package com.rallato.elgin.impl;

/**
 * What the pin-pad answers to an approved sale.
 */
public class RetornoElgin {
    /**
     * Stays null until set; the empty constructor leaves it unset.
     */
    private DadosAprovacao dadosAprovacao;

    public RetornoElgin() {
    }

    public DadosAprovacao getDadosAprovacao() {
        return dadosAprovacao;
    }

    public void setDadosAprovacao(DadosAprovacao dadosAprovacao) {
        this.dadosAprovacao = dadosAprovacao;
    }
}
