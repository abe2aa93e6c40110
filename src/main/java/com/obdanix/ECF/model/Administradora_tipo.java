/*
 * Row holder fitting SqlMap's rules with key id_administradora_tipo; toString turns the one-letter
 * tipo code into a display label.
 */
package com.obdanix.ECF.model;

import java.math.BigDecimal;

public class Administradora_tipo {

    /**
     * Key field; null until an insert fills it.
     */
    private Integer id_administradora_tipo;
    private Integer id_administradora;
    private Integer id_empresa;
    private String tipo;
    /**
     * BigDecimal for exact decimal values; no range is checked here.
     */
    private BigDecimal taxa;
    private Integer prazo;

    public Administradora_tipo() {
    }

    @Override
    public String toString() {
        // Example: tipo C shows Crédito and D shows Débito; any other value, null included, is
        // returned unchanged, and the literal-first equals avoids a NullPointerException on null.
        return "C".equals(tipo) ? "Crédito" : "D".equals(tipo) ? "Débito" : tipo;
    }

    public Integer getId_administradora_tipo() {
        return id_administradora_tipo;
    }

    public void setId_administradora_tipo(Integer id_administradora_tipo) {
        this.id_administradora_tipo = id_administradora_tipo;
    }

    public Integer getId_administradora() {
        return id_administradora;
    }

    public void setId_administradora(Integer id_administradora) {
        this.id_administradora = id_administradora;
    }

    public Integer getId_empresa() {
        return id_empresa;
    }

    public void setId_empresa(Integer id_empresa) {
        this.id_empresa = id_empresa;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public BigDecimal getTaxa() {
        return taxa;
    }

    public void setTaxa(BigDecimal taxa) {
        this.taxa = taxa;
    }

    public Integer getPrazo() {
        return prazo;
    }

    public void setPrazo(Integer prazo) {
        this.prazo = prazo;
    }
}
