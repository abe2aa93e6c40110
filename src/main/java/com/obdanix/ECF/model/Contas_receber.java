/*
 * Data holder for one receivable entry: it links empresa, cliente, usuario, pedido and conta ids
 * to three dates, three amounts, instalment counters and text fields. Every field is a boxed or
 * reference type, so a new object holds only nulls and the class computes nothing from its fields.
 * Setters assign directly, so any agreement between related fields, such as parcela against
 * total_parcelas or parcelado against either, is kept only by the code that fills the object.
 */
package com.obdanix.ECF.model;

import java.math.BigDecimal;
import java.util.Date;

public class Contas_receber {

    private Integer id_contas_receber;
    private Integer id_empresa;
    private Integer id_cliente;
    private Integer id_usuario;
    private Integer id_pedido;
    private Integer id_conta;
    /**
     * dt_documento, dt_lancamento and dt_vencimento are independent; the bean never checks their
     * order.
     */
    private Date dt_documento;
    private Date dt_lancamento;
    private Date dt_vencimento;
    /**
     * valor, desconto and multa are separate BigDecimals, and no net amount is derived here, so
     * any combined figure must be computed by the caller, which also has to handle nulls in each
     * one.
     */
    private BigDecimal valor;
    private BigDecimal desconto;
    private BigDecimal multa;
    /**
     * parcela and total_parcelas are not checked against each other: parcela 3 with total_parcelas
     * 2 is accepted, as is either one being null while parcelado is true.
     */
    private Integer parcela;
    private Integer total_parcelas;
    private Boolean parcelado;
    /**
     * situacao is free text; no set of allowed values is enforced here.
     */
    private String situacao;
    private String num_docto;
    private String observacao;

    public Contas_receber() {
    }

    public Integer getId_contas_receber() {
        return id_contas_receber;
    }

    public void setId_contas_receber(Integer id_contas_receber) {
        this.id_contas_receber = id_contas_receber;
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

    public Integer getId_usuario() {
        return id_usuario;
    }

    public void setId_usuario(Integer id_usuario) {
        this.id_usuario = id_usuario;
    }

    public Integer getId_pedido() {
        return id_pedido;
    }

    public void setId_pedido(Integer id_pedido) {
        this.id_pedido = id_pedido;
    }

    public Integer getId_conta() {
        return id_conta;
    }

    public void setId_conta(Integer id_conta) {
        this.id_conta = id_conta;
    }

    public Date getDt_documento() {
        return dt_documento;
    }

    public void setDt_documento(Date dt_documento) {
        this.dt_documento = dt_documento;
    }

    public Date getDt_lancamento() {
        return dt_lancamento;
    }

    public void setDt_lancamento(Date dt_lancamento) {
        this.dt_lancamento = dt_lancamento;
    }

    public Date getDt_vencimento() {
        return dt_vencimento;
    }

    public void setDt_vencimento(Date dt_vencimento) {
        this.dt_vencimento = dt_vencimento;
    }

    public BigDecimal getValor() {
        return valor;
    }

    public void setValor(BigDecimal valor) {
        this.valor = valor;
    }

    public BigDecimal getDesconto() {
        return desconto;
    }

    public void setDesconto(BigDecimal desconto) {
        this.desconto = desconto;
    }

    public BigDecimal getMulta() {
        return multa;
    }

    public void setMulta(BigDecimal multa) {
        this.multa = multa;
    }

    public Integer getParcela() {
        return parcela;
    }

    public void setParcela(Integer parcela) {
        this.parcela = parcela;
    }

    public Integer getTotal_parcelas() {
        return total_parcelas;
    }

    public void setTotal_parcelas(Integer total_parcelas) {
        this.total_parcelas = total_parcelas;
    }

    public Boolean getParcelado() {
        return parcelado;
    }

    public void setParcelado(Boolean parcelado) {
        this.parcelado = parcelado;
    }

    public String getSituacao() {
        return situacao;
    }

    public void setSituacao(String situacao) {
        this.situacao = situacao;
    }

    public String getNum_docto() {
        return num_docto;
    }

    public void setNum_docto(String num_docto) {
        this.num_docto = num_docto;
    }

    public String getObservacao() {
        return observacao;
    }

    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }
}
