/*
 * Plain mutable bean for one receipt: the ids of a company, a customer and an advance, an amount
 * and a date, with no logic beyond the accessors.
 */
package com.obdanix.ECF.model;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Receipt of a client's account at the caixa (table recebimento).
 */
public class Recebimento {

    private Integer id_recebimento;
    private Integer id_empresa;
    private Integer id_cliente;
    /**
     * An Integer wrapper that stays null until set; unboxing it to int while it is null throws
     * NullPointerException.
     */
    private Integer id_adiantamento;
    private BigDecimal valor;
    private Date data;

    public Recebimento() {
    }

    public Integer getId_recebimento() {
        return id_recebimento;
    }

    public void setId_recebimento(Integer id_recebimento) {
        this.id_recebimento = id_recebimento;
    }

    public Integer getId_empresa() {
        return id_empresa;
    }

    public void setId_empresa(Integer id_empresa) {
        this.id_empresa = id_empresa;
    }

    public Integer getId_cliente() {
        return id_cliente;
    }

    public void setId_cliente(Integer id_cliente) {
        this.id_cliente = id_cliente;
    }

    public Integer getId_adiantamento() {
        return id_adiantamento;
    }

    public void setId_adiantamento(Integer id_adiantamento) {
        this.id_adiantamento = id_adiantamento;
    }

    public BigDecimal getValor() {
        return valor;
    }

    public void setValor(BigDecimal valor) {
        this.valor = valor;
    }

    /**
     * Returns the stored Date object, not a copy, so changes made through the returned reference
     * alter this receipt.
     */
    public Date getData() {
        return data;
    }

    public void setData(Date data) {
        this.data = data;
    }
}
