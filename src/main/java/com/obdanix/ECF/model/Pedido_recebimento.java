/*
 * Models one payment received against an order as a mutable bean. It holds ids tying the payment
 * to the order, company, customer, payment method, card data and receivables, plus the date, the
 * amount and several JSON payloads kept as raw Strings. It can be created empty and filled by
 * setters, or built with the long constructor, which fills most fields at once. The class does no
 * parsing, validation or arithmetic.
 */
package com.obdanix.ECF.model;

import java.math.BigDecimal;
import java.util.Date;

public class Pedido_recebimento {

    private Integer id_pedido_recebimento;
    private Integer id_pedido;
    private Integer id_empresa;
    private Integer id_cliente;
    private Integer id_forma_quitacao;
    private Integer id_bandeira;
    private Integer id_administradora;
    private Integer id_administradora_tipo;
    private Integer id_colaborador;
    private Integer id_contas_receber;
    private Date dt_recebimento;
    /**
     * valor_recebido is a BigDecimal and is not checked against any order total here.
     */
    private BigDecimal valor_recebido;
    private String nome_cliente;
    private String observacao;
    /**
     * status and nsu_tef can only be set through setters; the long constructor does not set them.
     */
    private String status;
    private String nsu_tef;
    /**
     * The four *_json fields hold text as given; nothing here parses it or checks that it is valid
     * JSON.
     */
    private String adiantamento_json;
    private String contas_receber_json;
    private String cheque_json;
    private String resultado_json;

    public Pedido_recebimento() {
    }

    /**
     * Fills 16 of the 20 fields; id_pedido_recebimento, status, nsu_tef and adiantamento_json stay
     * null and must be set afterwards if needed. The parameters do not follow the field order, and
     * eight Integer ids run one after another, from id_forma_quitacao through id_cliente. Swapping
     * two of them still compiles and silently stores the wrong id. Three String JSON arguments end
     * the list, with the same risk.
     */
    public Pedido_recebimento(Integer id_pedido, Date dt_recebimento, BigDecimal valor_recebido, String nome_cliente, String observacao,
            Integer id_forma_quitacao, Integer id_bandeira, Integer id_administradora, Integer id_colaborador, Integer id_empresa,
            Integer id_administradora_tipo, Integer id_contas_receber, Integer id_cliente, String contas_receber_json, String cheque_json,
            String resultado_json) {
        this.id_pedido = id_pedido;
        this.dt_recebimento = dt_recebimento;
        // The amount and date are stored as passed; the Date reference is kept, not copied.
        this.valor_recebido = valor_recebido;
        this.nome_cliente = nome_cliente;
        this.observacao = observacao;
        this.id_forma_quitacao = id_forma_quitacao;
        this.id_bandeira = id_bandeira;
        this.id_administradora = id_administradora;
        this.id_colaborador = id_colaborador;
        this.id_empresa = id_empresa;
        this.id_administradora_tipo = id_administradora_tipo;
        this.id_contas_receber = id_contas_receber;
        this.id_cliente = id_cliente;
        this.contas_receber_json = contas_receber_json;
        this.cheque_json = cheque_json;
        this.resultado_json = resultado_json;
    }

    /**
     * Null after the long constructor runs, since that constructor never assigns it.
     */
    public Integer getId_pedido_recebimento() {
        return id_pedido_recebimento;
    }

    public void setId_pedido_recebimento(Integer id_pedido_recebimento) {
        this.id_pedido_recebimento = id_pedido_recebimento;
    }

    public Integer getId_pedido() {
        return id_pedido;
    }

    public void setId_pedido(Integer id_pedido) {
        this.id_pedido = id_pedido;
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

    public Integer getId_forma_quitacao() {
        return id_forma_quitacao;
    }

    public void setId_forma_quitacao(Integer id_forma_quitacao) {
        this.id_forma_quitacao = id_forma_quitacao;
    }

    public Integer getId_bandeira() {
        return id_bandeira;
    }

    public void setId_bandeira(Integer id_bandeira) {
        this.id_bandeira = id_bandeira;
    }

    public Integer getId_administradora() {
        return id_administradora;
    }

    public void setId_administradora(Integer id_administradora) {
        this.id_administradora = id_administradora;
    }

    public Integer getId_administradora_tipo() {
        return id_administradora_tipo;
    }

    public void setId_administradora_tipo(Integer id_administradora_tipo) {
        this.id_administradora_tipo = id_administradora_tipo;
    }

    public Integer getId_colaborador() {
        return id_colaborador;
    }

    public void setId_colaborador(Integer id_colaborador) {
        this.id_colaborador = id_colaborador;
    }

    public Integer getId_contas_receber() {
        return id_contas_receber;
    }

    public void setId_contas_receber(Integer id_contas_receber) {
        this.id_contas_receber = id_contas_receber;
    }

    /**
     * Returns the stored Date reference, so changing the returned object changes this record.
     */
    public Date getDt_recebimento() {
        return dt_recebimento;
    }

    public void setDt_recebimento(Date dt_recebimento) {
        this.dt_recebimento = dt_recebimento;
    }

    public BigDecimal getValor_recebido() {
        return valor_recebido;
    }

    public void setValor_recebido(BigDecimal valor_recebido) {
        this.valor_recebido = valor_recebido;
    }

    public String getNome_cliente() {
        return nome_cliente;
    }

    public void setNome_cliente(String nome_cliente) {
        this.nome_cliente = nome_cliente;
    }

    public String getObservacao() {
        return observacao;
    }

    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getNsu_tef() {
        return nsu_tef;
    }

    public void setNsu_tef(String nsu_tef) {
        this.nsu_tef = nsu_tef;
    }

    /**
     * adiantamento_json has no constructor parameter; this setter is the only way to give it a
     * value.
     */
    public String getAdiantamento_json() {
        return adiantamento_json;
    }

    public void setAdiantamento_json(String adiantamento_json) {
        this.adiantamento_json = adiantamento_json;
    }

    public String getContas_receber_json() {
        return contas_receber_json;
    }

    public void setContas_receber_json(String contas_receber_json) {
        this.contas_receber_json = contas_receber_json;
    }

    public String getCheque_json() {
        return cheque_json;
    }

    public void setCheque_json(String cheque_json) {
        this.cheque_json = cheque_json;
    }

    /**
     * Returns the text exactly as stored, or null if it was never set.
     */
    public String getResultado_json() {
        return resultado_json;
    }

    public void setResultado_json(String resultado_json) {
        this.resultado_json = resultado_json;
    }
}
