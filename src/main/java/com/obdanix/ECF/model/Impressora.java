/*
 * Small bean with an id, an impressora string and a tipo string, all null until set.
 */
package com.obdanix.ECF.model;

public class Impressora {

    private Integer id_impressora;
    /**
     * Stored as a plain String; nothing here checks its content.
     */
    private String impressora;
    private String tipo;

    public Impressora() {
    }

    public Integer getId_impressora() {
        return id_impressora;
    }

    public void setId_impressora(Integer id_impressora) {
        this.id_impressora = id_impressora;
    }

    public String getImpressora() {
        return impressora;
    }

    public void setImpressora(String impressora) {
        this.impressora = impressora;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }
}
