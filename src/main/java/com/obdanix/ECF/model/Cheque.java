/*
 * Holds one cheque's details as a mutable bean: a no-argument constructor plus a getter and setter
 * per field, with no validation, so every field is null until its setter is called. banco,
 * agencia, conta and numero are Strings, so leading zeros and non-digit characters are kept
 * exactly as given.
 */
package com.obdanix.ECF.model;

import java.math.BigDecimal;
import java.util.Date;

public class Cheque {

    private String banco;
    private String agencia;
    private String conta;
    private String numero;
    private String titular;
    /**
     * BigDecimal keeps the amount as an exact decimal and avoids binary floating-point rounding;
     * compare amounts with compareTo, because equals also checks scale and treats 2.0 and 2.00 as
     * different.
     */
    private BigDecimal valor;
    /**
     * Assigned and returned as the same Date reference; no date range is checked.
     */
    private Date dt_vencimento;

    public Cheque() {
    }

    public String getBanco() {
        return banco;
    }

    public void setBanco(String banco) {
        this.banco = banco;
    }

    public String getAgencia() {
        return agencia;
    }

    public void setAgencia(String agencia) {
        this.agencia = agencia;
    }

    public String getConta() {
        return conta;
    }

    public void setConta(String conta) {
        this.conta = conta;
    }

    public String getNumero() {
        return numero;
    }

    public void setNumero(String numero) {
        this.numero = numero;
    }

    public String getTitular() {
        return titular;
    }

    public void setTitular(String titular) {
        this.titular = titular;
    }

    public BigDecimal getValor() {
        return valor;
    }

    public void setValor(BigDecimal valor) {
        this.valor = valor;
    }

    public Date getDt_vencimento() {
        return dt_vencimento;
    }

    public void setDt_vencimento(Date dt_vencimento) {
        this.dt_vencimento = dt_vencimento;
    }
}
