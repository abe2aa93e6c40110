/*
 * Row holder fitting SqlMap's rules: table caixa, key id_caixa, every other field a column. The
 * totals and saldo are independent BigDecimal fields: nothing here computes saldo from
 * total_entradas and total_saidas, so whoever sets them must keep them consistent.
 */
package com.obdanix.ECF.model;

import java.math.BigDecimal;
import java.util.Date;

public class Caixa {

    /**
     * Key field; a null value makes SqlMap's merge insert instead of update.
     */
    private Integer id_caixa;
    private Integer id_empresa;
    private Integer id_usuario;
    /**
     * A java.util.Date, bound by SqlMap as a Timestamp, so any time of day set here is kept.
     */
    private Date dt_caixa;
    private String periodo;
    /**
     * Free-text String; no allowed values are enforced here.
     */
    private String situacao;
    /**
     * BigDecimal keeps exact amounts; it is null until set, and SqlMap's insert then omits the
     * column.
     */
    private BigDecimal total_entradas;
    private BigDecimal total_saidas;
    private BigDecimal saldo;
    private String observacoes;

    public Caixa() {
    }

    public Integer getId_caixa() {
        return id_caixa;
    }

    public void setId_caixa(Integer id_caixa) {
        this.id_caixa = id_caixa;
    }

    public Integer getId_empresa() {
        return id_empresa;
    }

    public void setId_empresa(Integer id_empresa) {
        this.id_empresa = id_empresa;
    }

    public Integer getId_usuario() {
        return id_usuario;
    }

    public void setId_usuario(Integer id_usuario) {
        this.id_usuario = id_usuario;
    }

    public Date getDt_caixa() {
        return dt_caixa;
    }

    public void setDt_caixa(Date dt_caixa) {
        this.dt_caixa = dt_caixa;
    }

    public String getPeriodo() {
        return periodo;
    }

    public void setPeriodo(String periodo) {
        this.periodo = periodo;
    }

    public String getSituacao() {
        return situacao;
    }

    public void setSituacao(String situacao) {
        this.situacao = situacao;
    }

    public BigDecimal getTotal_entradas() {
        return total_entradas;
    }

    public void setTotal_entradas(BigDecimal total_entradas) {
        this.total_entradas = total_entradas;
    }

    public BigDecimal getTotal_saidas() {
        return total_saidas;
    }

    public void setTotal_saidas(BigDecimal total_saidas) {
        this.total_saidas = total_saidas;
    }

    public BigDecimal getSaldo() {
        return saldo;
    }

    public void setSaldo(BigDecimal saldo) {
        this.saldo = saldo;
    }

    public String getObservacoes() {
        return observacoes;
    }

    public void setObservacoes(String observacoes) {
        this.observacoes = observacoes;
    }
}
