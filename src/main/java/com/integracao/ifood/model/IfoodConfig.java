package com.integracao.ifood.model;

public class IfoodConfig {

    public Boolean getAtivo() {
        return false;
    }
}
