/*
 * Holds one Boolean flag, starting false so a new instance reads inactive.
 */
package com.integracao.ifood.model;

public class IfoodConfig {

    private Boolean ativo = false;

    public Boolean getAtivo() {
        return ativo;
    }

    public void setAtivo(Boolean ativo) {
        this.ativo = ativo;
    }
}
