/*
 * Data holder for a nota_saida record with 35 fields: identifying strings, status text, four dates
 * and a long list of BigDecimal amounts. It only stores values: it sums no totals, computes no tax
 * and checks no field against another, so agreement between, for instance, valor_total_nota and
 * the amounts that make it up must come from the code that fills the object. Every field is a
 * boxed or reference type and starts as null, so callers must handle null before doing arithmetic
 * on the amounts.
 */
package com.obdanix.ECF.model;

import java.math.BigDecimal;
import java.util.Date;

public class Nota_saida {

    /**
     * id_cliente and id_pedido_viajante are nullable ids; num_pedido is a separate String field,
     * and nothing ties it to either id.
     */
    private Integer id_nota_saida;
    private Integer id_cliente;
    private Integer id_pedido_viajante;
    /**
     * numero, serie and modelo are Strings, so leading zeros are kept and sorting them orders by
     * text, not by number (for example, "10" comes before "9").
     */
    private String numero;
    private String serie;
    private String modelo;
    /**
     * Stored as given, without any length or digit check.
     */
    private String chave_acesso;
    private String num_pedido;
    /**
     * situacao and ambiente are free text; no allowed values are enforced here.
     */
    private String situacao;
    private String ambiente;
    /**
     * dt_emissao, data_contigencia, data_autorizacao and dt_tentativa_emissao are independent, and
     * any may be null; none is derived from another and their order is not checked.
     */
    private Date dt_emissao;
    private Date data_contigencia;
    private Date data_autorizacao;
    private Date dt_tentativa_emissao;
    /**
     * Held here beside id_cliente; the class does not fetch or refresh it from any other record.
     */
    private String fone_cliente;
    /**
     * qr_code, protocolo_autorizacao and tipo_emissao are opaque strings that are stored without
     * parsing.
     */
    private String qr_code;
    private String protocolo_autorizacao;
    private String tipo_emissao;
    /**
     * Free-text fields with no length limit enforced here.
     */
    private String informacoes_complementares;
    private String retorno_motivo_cancelamento;
    /**
     * valor_total_nota is stored, not computed from the amounts below it, so it can disagree with
     * them if it is set inconsistently.
     */
    private BigDecimal valor_total_nota;
    private BigDecimal valor_total_produtos;
    private BigDecimal desconto;
    /**
     * Each amount is an exact BigDecimal that may be null: summing them needs null checks, and
     * comparing them needs compareTo rather than equals, since equals treats 1.0 and 1.00 as
     * different.
     */
    private BigDecimal outras_despesas;
    private BigDecimal valor_frete;
    private BigDecimal valor_seguro;
    private BigDecimal valor_total_tributos;
    /**
     * Each base and its matching value are separate fields; the class never derives a value from a
     * base and a rate.
     */
    private BigDecimal base_calculo_icms;
    private BigDecimal valor_icms;
    private BigDecimal base_calculo_icms_st;
    private BigDecimal valor_icms_st;
    /**
     * valor_total_ipi, total_pis, total_cofins and valor_fcp are likewise only stored. Their names
     * mix the valor_ and total_ prefixes, so check the exact getter name when you use them.
     */
    private BigDecimal valor_total_ipi;
    private BigDecimal total_pis;
    private BigDecimal total_cofins;
    private BigDecimal valor_fcp;

    /**
     * No-argument constructor; every field stays null, so a new instance reports null, not zero,
     * for each amount.
     */
    public Nota_saida() {
    }

    public Integer getId_nota_saida() {
        return id_nota_saida;
    }

    public void setId_nota_saida(Integer id_nota_saida) {
        this.id_nota_saida = id_nota_saida;
    }

    public Integer getId_cliente() {
        return id_cliente;
    }

    public void setId_cliente(Integer id_cliente) {
        this.id_cliente = id_cliente;
    }

    public Integer getId_pedido_viajante() {
        return id_pedido_viajante;
    }

    public void setId_pedido_viajante(Integer id_pedido_viajante) {
        this.id_pedido_viajante = id_pedido_viajante;
    }

    public String getNumero() {
        return numero;
    }

    public void setNumero(String numero) {
        this.numero = numero;
    }

    public String getSerie() {
        return serie;
    }

    public void setSerie(String serie) {
        this.serie = serie;
    }

    public String getModelo() {
        return modelo;
    }

    public void setModelo(String modelo) {
        this.modelo = modelo;
    }

    public String getChave_acesso() {
        return chave_acesso;
    }

    public void setChave_acesso(String chave_acesso) {
        this.chave_acesso = chave_acesso;
    }

    public String getNum_pedido() {
        return num_pedido;
    }

    public void setNum_pedido(String num_pedido) {
        this.num_pedido = num_pedido;
    }

    public String getSituacao() {
        return situacao;
    }

    public void setSituacao(String situacao) {
        this.situacao = situacao;
    }

    public String getAmbiente() {
        return ambiente;
    }

    public void setAmbiente(String ambiente) {
        this.ambiente = ambiente;
    }

    public Date getDt_emissao() {
        return dt_emissao;
    }

    public void setDt_emissao(Date dt_emissao) {
        this.dt_emissao = dt_emissao;
    }

    public Date getData_contigencia() {
        return data_contigencia;
    }

    public void setData_contigencia(Date data_contigencia) {
        this.data_contigencia = data_contigencia;
    }

    public Date getData_autorizacao() {
        return data_autorizacao;
    }

    public void setData_autorizacao(Date data_autorizacao) {
        this.data_autorizacao = data_autorizacao;
    }

    public Date getDt_tentativa_emissao() {
        return dt_tentativa_emissao;
    }

    public void setDt_tentativa_emissao(Date dt_tentativa_emissao) {
        this.dt_tentativa_emissao = dt_tentativa_emissao;
    }

    public String getFone_cliente() {
        return fone_cliente;
    }

    public void setFone_cliente(String fone_cliente) {
        this.fone_cliente = fone_cliente;
    }

    public String getQr_code() {
        return qr_code;
    }

    public void setQr_code(String qr_code) {
        this.qr_code = qr_code;
    }

    public String getProtocolo_autorizacao() {
        return protocolo_autorizacao;
    }

    public void setProtocolo_autorizacao(String protocolo_autorizacao) {
        this.protocolo_autorizacao = protocolo_autorizacao;
    }

    public String getTipo_emissao() {
        return tipo_emissao;
    }

    public void setTipo_emissao(String tipo_emissao) {
        this.tipo_emissao = tipo_emissao;
    }

    public String getInformacoes_complementares() {
        return informacoes_complementares;
    }

    public void setInformacoes_complementares(String informacoes_complementares) {
        this.informacoes_complementares = informacoes_complementares;
    }

    public String getRetorno_motivo_cancelamento() {
        return retorno_motivo_cancelamento;
    }

    public void setRetorno_motivo_cancelamento(String retorno_motivo_cancelamento) {
        this.retorno_motivo_cancelamento = retorno_motivo_cancelamento;
    }

    public BigDecimal getValor_total_nota() {
        return valor_total_nota;
    }

    public void setValor_total_nota(BigDecimal valor_total_nota) {
        this.valor_total_nota = valor_total_nota;
    }

    public BigDecimal getValor_total_produtos() {
        return valor_total_produtos;
    }

    public void setValor_total_produtos(BigDecimal valor_total_produtos) {
        this.valor_total_produtos = valor_total_produtos;
    }

    public BigDecimal getDesconto() {
        return desconto;
    }

    public void setDesconto(BigDecimal desconto) {
        this.desconto = desconto;
    }

    public BigDecimal getOutras_despesas() {
        return outras_despesas;
    }

    public void setOutras_despesas(BigDecimal outras_despesas) {
        this.outras_despesas = outras_despesas;
    }

    public BigDecimal getValor_frete() {
        return valor_frete;
    }

    public void setValor_frete(BigDecimal valor_frete) {
        this.valor_frete = valor_frete;
    }

    public BigDecimal getValor_seguro() {
        return valor_seguro;
    }

    public void setValor_seguro(BigDecimal valor_seguro) {
        this.valor_seguro = valor_seguro;
    }

    public BigDecimal getValor_total_tributos() {
        return valor_total_tributos;
    }

    public void setValor_total_tributos(BigDecimal valor_total_tributos) {
        this.valor_total_tributos = valor_total_tributos;
    }

    public BigDecimal getBase_calculo_icms() {
        return base_calculo_icms;
    }

    public void setBase_calculo_icms(BigDecimal base_calculo_icms) {
        this.base_calculo_icms = base_calculo_icms;
    }

    public BigDecimal getValor_icms() {
        return valor_icms;
    }

    public void setValor_icms(BigDecimal valor_icms) {
        this.valor_icms = valor_icms;
    }

    public BigDecimal getBase_calculo_icms_st() {
        return base_calculo_icms_st;
    }

    public void setBase_calculo_icms_st(BigDecimal base_calculo_icms_st) {
        this.base_calculo_icms_st = base_calculo_icms_st;
    }

    public BigDecimal getValor_icms_st() {
        return valor_icms_st;
    }

    public void setValor_icms_st(BigDecimal valor_icms_st) {
        this.valor_icms_st = valor_icms_st;
    }

    public BigDecimal getValor_total_ipi() {
        return valor_total_ipi;
    }

    public void setValor_total_ipi(BigDecimal valor_total_ipi) {
        this.valor_total_ipi = valor_total_ipi;
    }

    public BigDecimal getTotal_pis() {
        return total_pis;
    }

    public void setTotal_pis(BigDecimal total_pis) {
        this.total_pis = total_pis;
    }

    public BigDecimal getTotal_cofins() {
        return total_cofins;
    }

    public void setTotal_cofins(BigDecimal total_cofins) {
        this.total_cofins = total_cofins;
    }

    public BigDecimal getValor_fcp() {
        return valor_fcp;
    }

    public void setValor_fcp(BigDecimal valor_fcp) {
        this.valor_fcp = valor_fcp;
    }
}
