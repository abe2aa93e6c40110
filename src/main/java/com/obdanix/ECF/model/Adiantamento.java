/*
 * Row holder fitting SqlMap's rules: table adiantamento, key id_adiantamento, and each other
 * declared field a column named after it. Apart from the key, the id_ fields are plain Integer
 * columns with no lookup or validation here; every field starts null, so an insert sends only what
 * was set.
 */
package com.obdanix.ECF.model;

import java.math.BigDecimal;
import java.util.Date;

public class Adiantamento {

    /**
     * Key field per SqlMap's naming; it stays null until an insert writes the generated or preset
     * id back.
     */
    private Integer id_adiantamento;
    private Integer id_empresa;
    private Integer id_cliente;
    private Integer id_colaborador;
    private Integer id_usuario;
    private Integer id_recebimento;
    private Integer id_pedido_recebimento;
    private Integer id_plano_contas;
    /**
     * BigDecimal keeps exact decimal amounts with no binary rounding; null until set.
     */
    private BigDecimal valor;
    /**
     * Boxed flag, null until set; SqlMap's update writes that null to the column.
     */
    private Boolean baixado;
    /**
     * A plain java.util.Date here is bound by SqlMap as a Timestamp, so the time of day is stored
     * along with the date.
     */
    private Date data;
    private String origem;
    private String tipo;
    private String observacao;

    /**
     * No-argument constructor used when sql2o builds rows from query results.
     */
    public Adiantamento() {
    }

    public Integer getId_adiantamento() {
        return id_adiantamento;
    }

    public void setId_adiantamento(Integer id_adiantamento) {
        this.id_adiantamento = id_adiantamento;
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

    public Integer getId_colaborador() {
        return id_colaborador;
    }

    public void setId_colaborador(Integer id_colaborador) {
        this.id_colaborador = id_colaborador;
    }

    public Integer getId_usuario() {
        return id_usuario;
    }

    public void setId_usuario(Integer id_usuario) {
        this.id_usuario = id_usuario;
    }

    public Integer getId_recebimento() {
        return id_recebimento;
    }

    public void setId_recebimento(Integer id_recebimento) {
        this.id_recebimento = id_recebimento;
    }

    public Integer getId_pedido_recebimento() {
        return id_pedido_recebimento;
    }

    public void setId_pedido_recebimento(Integer id_pedido_recebimento) {
        this.id_pedido_recebimento = id_pedido_recebimento;
    }

    public Integer getId_plano_contas() {
        return id_plano_contas;
    }

    public void setId_plano_contas(Integer id_plano_contas) {
        this.id_plano_contas = id_plano_contas;
    }

    public BigDecimal getValor() {
        return valor;
    }

    public void setValor(BigDecimal valor) {
        this.valor = valor;
    }

    public Boolean getBaixado() {
        return baixado;
    }

    public void setBaixado(Boolean baixado) {
        this.baixado = baixado;
    }

    public Date getData() {
        return data;
    }

    public void setData(Date data) {
        this.data = data;
    }

    public String getOrigem() {
        return origem;
    }

    public void setOrigem(String origem) {
        this.origem = origem;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public String getObservacao() {
        return observacao;
    }

    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }
}
