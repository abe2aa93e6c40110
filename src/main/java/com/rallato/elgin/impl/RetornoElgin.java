package com.rallato.elgin.impl;

public class RetornoElgin {

    public DadosAprovacao getDadosAprovacao() {
        return null;
    }
}
