/*
 * Mutable holder for one regiao_bairro row: its own id, an id_bairro and an id_regiao reference,
 * and a BigDecimal valor_cobrado. Each field has a plain getter and setter with no checks, and all
 * four stay null until set.
 */
package com.obdanix.ECF.model;

import java.math.BigDecimal;

public class Regiao_bairro {

    private Integer id_regiao_bairro;
    private Integer id_bairro;
    private Integer id_regiao;
    /**
     * BigDecimal keeps the amount exact, with no rounding of decimal cents, and nothing here
     * limits its sign or scale.
     */
    private BigDecimal valor_cobrado;

    public Regiao_bairro() {
    }

    public Integer getId_regiao_bairro() {
        return id_regiao_bairro;
    }

    public void setId_regiao_bairro(Integer id_regiao_bairro) {
        this.id_regiao_bairro = id_regiao_bairro;
    }

    public Integer getId_bairro() {
        return id_bairro;
    }

    public void setId_bairro(Integer id_bairro) {
        this.id_bairro = id_bairro;
    }

    public Integer getId_regiao() {
        return id_regiao;
    }

    public void setId_regiao(Integer id_regiao) {
        this.id_regiao = id_regiao;
    }

    public BigDecimal getValor_cobrado() {
        return valor_cobrado;
    }

    public void setValor_cobrado(BigDecimal valor_cobrado) {
        this.valor_cobrado = valor_cobrado;
    }
}
