/*
 * Binds each printout constant to the classpath path of its .jrxml report template, which getPath
 * returns.
 */
package com.rallato.services.interfaces;

public enum Impressoes {
    IMPRESSAO_SANGRIA("/relatorios/Sangria.jrxml"),
    IMPRESSAO_SUPRIMENTO("/relatorios/Suprimento.jrxml");

    private final String path;

    Impressoes(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
