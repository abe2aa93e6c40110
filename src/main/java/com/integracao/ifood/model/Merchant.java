package com.integracao.ifood.model;

public class Merchant {

    public String getName() {
        return null;
    }
}
