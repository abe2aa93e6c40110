/*
 * Models one order as a mutable bean: its ids and numbers, status and origin text, customer and
 * delivery address fields, money amounts, flags, a set of timestamps and the list of its
 * Pedido_item lines. Apart from the plain accessors, the only logic is
 * getEnderecoEntregaSingleLine, which folds the separate delivery address fields into one
 * comma-separated string. The constructor fills no field, so every value is null until a setter
 * runs. Nothing here keeps the amounts consistent with one another or with the items.
 */
package com.obdanix.ECF.model;

import com.obdanix.ECF.anotacoes.NoGenerateSQL;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class Pedido {

    /**
     * Like every id here, this is an Integer wrapper, so a missing id is null, not 0. Compare ids
     * with equals, because == on Integer objects outside the small cached range compares
     * references.
     */
    private Integer id_pedido;
    private Integer id_empresa;
    private Integer id_mesa;
    private Integer id_cliente;
    private Integer id_bandeira;
    private Integer id_administradora;
    private Integer id_administradora_tipo;
    private Integer id_colaborador_entregador;
    /**
     * numero_pedido and num_pedido are stored independently; setting one never changes the other,
     * so each caller must pick the one it means.
     */
    private Integer numero_pedido;
    private Integer num_pedido;
    /**
     * nfce is an Integer kept apart from the order numbers above; this class neither links it to
     * them nor derives it from them.
     */
    private Integer nfce;
    private String numero_comanda;
    private String numeromesa;
    /**
     * The status is free text; no set of allowed values is enforced here.
     */
    private String situcao;
    private String observacao;
    private String motivo_cancelamento_integrado;
    private String tipo_pedido;
    private String origem;
    private String ordertype;
    private String deliveredby;
    private String displayid;
    private String informacoes_fisco;
    private String nome;
    private String numero_telefone;
    private String cpfcnpj;
    /**
     * getEnderecoEntregaSingleLine joins tipo_logradouro_entrega and logradouro_entrega with a
     * space and the later parts with commas, but it leaves cep_entrega out of that string.
     */
    private String tipo_logradouro_entrega;
    private String logradouro_entrega;
    private String numero_entrega;
    private String bairro_entrega;
    private String cidade_entrega;
    private String uf_entrega;
    private String cep_entrega;
    private String complemento_entrega;
    /**
     * ponto_referencia is also not part of the single-line address, so any place that shows it
     * must read it separately.
     */
    private String ponto_referencia;
    private String forma_pagamento;
    private String desconto_app_origem;
    private String nome_entregador;
    /**
     * Money values are BigDecimal and may be null. Nothing in this class sums the items into
     * total_pedido or subtracts desconto, so callers set each amount themselves.
     */
    private BigDecimal total_pedido;
    private BigDecimal valor_recebido;
    private BigDecimal desconto;
    private BigDecimal acrescimo;
    private BigDecimal desconto_cliente;
    private BigDecimal taxa_entrega;
    /**
     * troco_para and valor_troco are independent fields; the class never computes one from the
     * other or from valor_recebido.
     */
    private BigDecimal troco_para;
    private BigDecimal valor_troco;
    /**
     * Boolean wrappers can be null, and unboxing a null in an if or an && throws
     * NullPointerException, so use Boolean.TRUE.equals when a value may be unset.
     */
    private Boolean levar_troco;
    private Boolean retirada;
    private Boolean pedido_impresso;
    private Boolean sincronizado;
    /**
     * Date objects are mutable and the getters return the stored reference, so changing a returned
     * Date also changes this order's value.
     */
    private Date dt_abertura;
    private Date dt_fechamento;
    private Date dt_alteracao;
    private Date dt_agendamento;
    private Date dt_fim_producao;
    private Date dt_saiu_entrega;
    private Date dt_retorno_entrega;
    @NoGenerateSQL
    private List<Pedido_item> pedidoItemList;

    public Pedido() {
    }

    /**
     * Builds the delivery address with streams in two stages. First it joins the street type and
     * name with a space. Then it joins that street with the number, complement, district, city and
     * state using ", ". Null and whitespace-only parts are dropped at each stage, so an empty
     * street also falls out and no doubled commas appear. Values that are not blank are kept as
     * given, with no trimming.
     */
    public String getEnderecoEntregaSingleLine() {
        // Example: tipo "Rua" and logradouro "das Flores" give "Rua das Flores". If both are null
        // the result is the empty string, which the next filter removes.
        String rua = Stream.of(tipo_logradouro_entrega, logradouro_entrega).filter(s -> s != null && !s.isBlank()).collect(Collectors.joining(" "));
        // Example: street "Rua das Flores", numero "10", complemento null, bairro "Centro", cidade
        // "Recife" and uf "PE" give "Rua das Flores, 10, Centro, Recife, PE". When every part is
        // null or blank, the method returns "" rather than null.
        return Stream.of(rua, numero_entrega, complemento_entrega, bairro_entrega, cidade_entrega, uf_entrega).filter(s -> s != null && !s.isBlank()).collect(Collectors.joining(", "));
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

    public Integer getId_mesa() {
        return id_mesa;
    }

    public void setId_mesa(Integer id_mesa) {
        this.id_mesa = id_mesa;
    }

    public Integer getId_cliente() {
        return id_cliente;
    }

    public void setId_cliente(Integer id_cliente) {
        this.id_cliente = id_cliente;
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

    public Integer getId_colaborador_entregador() {
        return id_colaborador_entregador;
    }

    public void setId_colaborador_entregador(Integer id_colaborador_entregador) {
        this.id_colaborador_entregador = id_colaborador_entregador;
    }

    public Integer getNumero_pedido() {
        return numero_pedido;
    }

    public void setNumero_pedido(Integer numero_pedido) {
        this.numero_pedido = numero_pedido;
    }

    public Integer getNum_pedido() {
        return num_pedido;
    }

    public void setNum_pedido(Integer num_pedido) {
        this.num_pedido = num_pedido;
    }

    public Integer getNfce() {
        return nfce;
    }

    public void setNfce(Integer nfce) {
        this.nfce = nfce;
    }

    public String getNumero_comanda() {
        return numero_comanda;
    }

    public void setNumero_comanda(String numero_comanda) {
        this.numero_comanda = numero_comanda;
    }

    public String getNumeromesa() {
        return numeromesa;
    }

    public void setNumeromesa(String numeromesa) {
        this.numeromesa = numeromesa;
    }

    public String getSitucao() {
        return situcao;
    }

    public void setSitucao(String situcao) {
        this.situcao = situcao;
    }

    public String getObservacao() {
        return observacao;
    }

    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }

    public String getMotivo_cancelamento_integrado() {
        return motivo_cancelamento_integrado;
    }

    public void setMotivo_cancelamento_integrado(String motivo_cancelamento_integrado) {
        this.motivo_cancelamento_integrado = motivo_cancelamento_integrado;
    }

    public String getTipo_pedido() {
        return tipo_pedido;
    }

    public void setTipo_pedido(String tipo_pedido) {
        this.tipo_pedido = tipo_pedido;
    }

    public String getOrigem() {
        return origem;
    }

    public void setOrigem(String origem) {
        this.origem = origem;
    }

    public String getOrdertype() {
        return ordertype;
    }

    public void setOrdertype(String ordertype) {
        this.ordertype = ordertype;
    }

    public String getDeliveredby() {
        return deliveredby;
    }

    public void setDeliveredby(String deliveredby) {
        this.deliveredby = deliveredby;
    }

    public String getDisplayid() {
        return displayid;
    }

    public void setDisplayid(String displayid) {
        this.displayid = displayid;
    }

    public String getInformacoes_fisco() {
        return informacoes_fisco;
    }

    public void setInformacoes_fisco(String informacoes_fisco) {
        this.informacoes_fisco = informacoes_fisco;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getNumero_telefone() {
        return numero_telefone;
    }

    public void setNumero_telefone(String numero_telefone) {
        this.numero_telefone = numero_telefone;
    }

    public String getCpfcnpj() {
        return cpfcnpj;
    }

    public void setCpfcnpj(String cpfcnpj) {
        this.cpfcnpj = cpfcnpj;
    }

    public String getTipo_logradouro_entrega() {
        return tipo_logradouro_entrega;
    }

    public void setTipo_logradouro_entrega(String tipo_logradouro_entrega) {
        this.tipo_logradouro_entrega = tipo_logradouro_entrega;
    }

    public String getLogradouro_entrega() {
        return logradouro_entrega;
    }

    public void setLogradouro_entrega(String logradouro_entrega) {
        this.logradouro_entrega = logradouro_entrega;
    }

    public String getNumero_entrega() {
        return numero_entrega;
    }

    public void setNumero_entrega(String numero_entrega) {
        this.numero_entrega = numero_entrega;
    }

    public String getBairro_entrega() {
        return bairro_entrega;
    }

    public void setBairro_entrega(String bairro_entrega) {
        this.bairro_entrega = bairro_entrega;
    }

    public String getCidade_entrega() {
        return cidade_entrega;
    }

    public void setCidade_entrega(String cidade_entrega) {
        this.cidade_entrega = cidade_entrega;
    }

    public String getUf_entrega() {
        return uf_entrega;
    }

    public void setUf_entrega(String uf_entrega) {
        this.uf_entrega = uf_entrega;
    }

    public String getCep_entrega() {
        return cep_entrega;
    }

    public void setCep_entrega(String cep_entrega) {
        this.cep_entrega = cep_entrega;
    }

    public String getComplemento_entrega() {
        return complemento_entrega;
    }

    public void setComplemento_entrega(String complemento_entrega) {
        this.complemento_entrega = complemento_entrega;
    }

    public String getPonto_referencia() {
        return ponto_referencia;
    }

    public void setPonto_referencia(String ponto_referencia) {
        this.ponto_referencia = ponto_referencia;
    }

    public String getForma_pagamento() {
        return forma_pagamento;
    }

    public void setForma_pagamento(String forma_pagamento) {
        this.forma_pagamento = forma_pagamento;
    }

    public String getDesconto_app_origem() {
        return desconto_app_origem;
    }

    public void setDesconto_app_origem(String desconto_app_origem) {
        this.desconto_app_origem = desconto_app_origem;
    }

    public String getNome_entregador() {
        return nome_entregador;
    }

    public void setNome_entregador(String nome_entregador) {
        this.nome_entregador = nome_entregador;
    }

    /**
     * Returns the stored BigDecimal as is; it is not recalculated from pedidoItemList or from the
     * discount and surcharge fields.
     */
    public BigDecimal getTotal_pedido() {
        return total_pedido;
    }

    public void setTotal_pedido(BigDecimal total_pedido) {
        this.total_pedido = total_pedido;
    }

    public BigDecimal getValor_recebido() {
        return valor_recebido;
    }

    public void setValor_recebido(BigDecimal valor_recebido) {
        this.valor_recebido = valor_recebido;
    }

    public BigDecimal getDesconto() {
        return desconto;
    }

    public void setDesconto(BigDecimal desconto) {
        this.desconto = desconto;
    }

    public BigDecimal getAcrescimo() {
        return acrescimo;
    }

    public void setAcrescimo(BigDecimal acrescimo) {
        this.acrescimo = acrescimo;
    }

    public BigDecimal getDesconto_cliente() {
        return desconto_cliente;
    }

    public void setDesconto_cliente(BigDecimal desconto_cliente) {
        this.desconto_cliente = desconto_cliente;
    }

    public BigDecimal getTaxa_entrega() {
        return taxa_entrega;
    }

    public void setTaxa_entrega(BigDecimal taxa_entrega) {
        this.taxa_entrega = taxa_entrega;
    }

    public BigDecimal getTroco_para() {
        return troco_para;
    }

    public void setTroco_para(BigDecimal troco_para) {
        this.troco_para = troco_para;
    }

    public BigDecimal getValor_troco() {
        return valor_troco;
    }

    public void setValor_troco(BigDecimal valor_troco) {
        this.valor_troco = valor_troco;
    }

    /**
     * Returns the wrapper, which may be null; to any caller that checks for null, null and false
     * are different values.
     */
    public Boolean getLevar_troco() {
        return levar_troco;
    }

    public void setLevar_troco(Boolean levar_troco) {
        this.levar_troco = levar_troco;
    }

    public Boolean getRetirada() {
        return retirada;
    }

    public void setRetirada(Boolean retirada) {
        this.retirada = retirada;
    }

    public Boolean getPedido_impresso() {
        return pedido_impresso;
    }

    public void setPedido_impresso(Boolean pedido_impresso) {
        this.pedido_impresso = pedido_impresso;
    }

    public Boolean getSincronizado() {
        return sincronizado;
    }

    public void setSincronizado(Boolean sincronizado) {
        this.sincronizado = sincronizado;
    }

    public Date getDt_abertura() {
        return dt_abertura;
    }

    /**
     * Stores the caller's Date reference, so later changes the caller makes to that object show up
     * here.
     */
    public void setDt_abertura(Date dt_abertura) {
        this.dt_abertura = dt_abertura;
    }

    public Date getDt_fechamento() {
        return dt_fechamento;
    }

    public void setDt_fechamento(Date dt_fechamento) {
        this.dt_fechamento = dt_fechamento;
    }

    public Date getDt_alteracao() {
        return dt_alteracao;
    }

    public void setDt_alteracao(Date dt_alteracao) {
        this.dt_alteracao = dt_alteracao;
    }

    public Date getDt_agendamento() {
        return dt_agendamento;
    }

    public void setDt_agendamento(Date dt_agendamento) {
        this.dt_agendamento = dt_agendamento;
    }

    public Date getDt_fim_producao() {
        return dt_fim_producao;
    }

    public void setDt_fim_producao(Date dt_fim_producao) {
        this.dt_fim_producao = dt_fim_producao;
    }

    public Date getDt_saiu_entrega() {
        return dt_saiu_entrega;
    }

    public void setDt_saiu_entrega(Date dt_saiu_entrega) {
        this.dt_saiu_entrega = dt_saiu_entrega;
    }

    public Date getDt_retorno_entrega() {
        return dt_retorno_entrega;
    }

    public void setDt_retorno_entrega(Date dt_retorno_entrega) {
        this.dt_retorno_entrega = dt_retorno_entrega;
    }

    /**
     * Returns the stored list itself, so adding or removing items through it changes this order;
     * the result is null if the list was never set.
     */
    public List<Pedido_item> getPedidoItemList() {
        return pedidoItemList;
    }

    /**
     * Keeps the given list reference rather than copying it; passing null clears it.
     */
    public void setPedidoItemList(List<Pedido_item> pedidoItemList) {
        this.pedidoItemList = pedidoItemList;
    }
}
