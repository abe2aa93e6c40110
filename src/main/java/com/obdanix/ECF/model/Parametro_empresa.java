/*
 * Per-empresa settings bean: four plano_contas ids, three centro_custo ids suffixed matutino,
 * vespertino and noturno, eight Boolean switches, two Integer timings and a url string. It holds
 * values only: nothing here reads the flags or chooses among the centro_custo ids, so that
 * behaviour lives in callers. Every field is boxed, so an option that was never set is null rather
 * than false or zero.
 */
package com.obdanix.ECF.model;

public class Parametro_empresa {

    private Integer id_parametro_empresa;
    private Integer id_empresa;
    /**
     * Four plano_contas ids, one for each suffix in its name; each is only an id and is null when
     * not configured.
     */
    private Integer id_plano_contas_sangria;
    private Integer id_plano_contas_suprimento;
    private Integer id_plano_contas_adiantamento_cliente;
    private Integer id_plano_contas_estorno_recebimentos;
    /**
     * Three centro_custo ids; the class does not choose among them, so any selection is left to
     * callers.
     */
    private Integer id_centro_custo_matutino;
    private Integer id_centro_custo_vespertino;
    private Integer id_centro_custo_noturno;
    /**
     * Boxed Boolean switches that can each be true, false or null. if
     * (p.getFaz_sangria_suprimento()) throws NullPointerException when the value is null, so use
     * Boolean.TRUE.equals(...) or a null check wherever unset should count as off.
     */
    private Boolean pdv_caixa_retroativo;
    private Boolean faz_sangria_suprimento;
    private Boolean requer_entregador_delivery;
    private Boolean trabalha_pedido_sequencial_delivery;
    private Boolean imprime_via_entregador_nao_fiscal;
    private Boolean imprime_via_abrir_pedido_delivery;
    private Boolean imprime_cancelamento_delivery_cozinha;
    private Boolean expedicao_controla_entrega;
    /**
     * timeout_tela_delivery and tempo_aviso_pedido_agendado carry no unit here, and the class
     * neither checks a range nor rejects zero or negative values, so callers decide the unit and
     * the meaning of null or 0.
     */
    private Integer timeout_tela_delivery;
    private Integer tempo_aviso_pedido_agendado;
    /**
     * Stored as a plain String, neither parsed nor checked as a URL here, so a malformed or empty
     * value only shows up when a caller uses it.
     */
    private String url_webservice_gestao;

    /**
     * Leaves every option null; no defaults are applied.
     */
    public Parametro_empresa() {
    }

    public Integer getId_parametro_empresa() {
        return id_parametro_empresa;
    }

    public void setId_parametro_empresa(Integer id_parametro_empresa) {
        this.id_parametro_empresa = id_parametro_empresa;
    }

    public Integer getId_empresa() {
        return id_empresa;
    }

    public void setId_empresa(Integer id_empresa) {
        this.id_empresa = id_empresa;
    }

    public Integer getId_plano_contas_sangria() {
        return id_plano_contas_sangria;
    }

    public void setId_plano_contas_sangria(Integer id_plano_contas_sangria) {
        this.id_plano_contas_sangria = id_plano_contas_sangria;
    }

    public Integer getId_plano_contas_suprimento() {
        return id_plano_contas_suprimento;
    }

    public void setId_plano_contas_suprimento(Integer id_plano_contas_suprimento) {
        this.id_plano_contas_suprimento = id_plano_contas_suprimento;
    }

    public Integer getId_plano_contas_adiantamento_cliente() {
        return id_plano_contas_adiantamento_cliente;
    }

    public void setId_plano_contas_adiantamento_cliente(Integer id_plano_contas_adiantamento_cliente) {
        this.id_plano_contas_adiantamento_cliente = id_plano_contas_adiantamento_cliente;
    }

    public Integer getId_plano_contas_estorno_recebimentos() {
        return id_plano_contas_estorno_recebimentos;
    }

    public void setId_plano_contas_estorno_recebimentos(Integer id_plano_contas_estorno_recebimentos) {
        this.id_plano_contas_estorno_recebimentos = id_plano_contas_estorno_recebimentos;
    }

    public Integer getId_centro_custo_matutino() {
        return id_centro_custo_matutino;
    }

    public void setId_centro_custo_matutino(Integer id_centro_custo_matutino) {
        this.id_centro_custo_matutino = id_centro_custo_matutino;
    }

    public Integer getId_centro_custo_vespertino() {
        return id_centro_custo_vespertino;
    }

    public void setId_centro_custo_vespertino(Integer id_centro_custo_vespertino) {
        this.id_centro_custo_vespertino = id_centro_custo_vespertino;
    }

    public Integer getId_centro_custo_noturno() {
        return id_centro_custo_noturno;
    }

    public void setId_centro_custo_noturno(Integer id_centro_custo_noturno) {
        this.id_centro_custo_noturno = id_centro_custo_noturno;
    }

    public Boolean getPdv_caixa_retroativo() {
        return pdv_caixa_retroativo;
    }

    public void setPdv_caixa_retroativo(Boolean pdv_caixa_retroativo) {
        this.pdv_caixa_retroativo = pdv_caixa_retroativo;
    }

    public Boolean getFaz_sangria_suprimento() {
        return faz_sangria_suprimento;
    }

    public void setFaz_sangria_suprimento(Boolean faz_sangria_suprimento) {
        this.faz_sangria_suprimento = faz_sangria_suprimento;
    }

    public Boolean getRequer_entregador_delivery() {
        return requer_entregador_delivery;
    }

    public void setRequer_entregador_delivery(Boolean requer_entregador_delivery) {
        this.requer_entregador_delivery = requer_entregador_delivery;
    }

    public Boolean getTrabalha_pedido_sequencial_delivery() {
        return trabalha_pedido_sequencial_delivery;
    }

    public void setTrabalha_pedido_sequencial_delivery(Boolean trabalha_pedido_sequencial_delivery) {
        this.trabalha_pedido_sequencial_delivery = trabalha_pedido_sequencial_delivery;
    }

    public Boolean getImprime_via_entregador_nao_fiscal() {
        return imprime_via_entregador_nao_fiscal;
    }

    public void setImprime_via_entregador_nao_fiscal(Boolean imprime_via_entregador_nao_fiscal) {
        this.imprime_via_entregador_nao_fiscal = imprime_via_entregador_nao_fiscal;
    }

    public Boolean getImprime_via_abrir_pedido_delivery() {
        return imprime_via_abrir_pedido_delivery;
    }

    public void setImprime_via_abrir_pedido_delivery(Boolean imprime_via_abrir_pedido_delivery) {
        this.imprime_via_abrir_pedido_delivery = imprime_via_abrir_pedido_delivery;
    }

    public Boolean getImprime_cancelamento_delivery_cozinha() {
        return imprime_cancelamento_delivery_cozinha;
    }

    public void setImprime_cancelamento_delivery_cozinha(Boolean imprime_cancelamento_delivery_cozinha) {
        this.imprime_cancelamento_delivery_cozinha = imprime_cancelamento_delivery_cozinha;
    }

    public Boolean getExpedicao_controla_entrega() {
        return expedicao_controla_entrega;
    }

    public void setExpedicao_controla_entrega(Boolean expedicao_controla_entrega) {
        this.expedicao_controla_entrega = expedicao_controla_entrega;
    }

    public Integer getTimeout_tela_delivery() {
        return timeout_tela_delivery;
    }

    public void setTimeout_tela_delivery(Integer timeout_tela_delivery) {
        this.timeout_tela_delivery = timeout_tela_delivery;
    }

    public Integer getTempo_aviso_pedido_agendado() {
        return tempo_aviso_pedido_agendado;
    }

    public void setTempo_aviso_pedido_agendado(Integer tempo_aviso_pedido_agendado) {
        this.tempo_aviso_pedido_agendado = tempo_aviso_pedido_agendado;
    }

    public String getUrl_webservice_gestao() {
        return url_webservice_gestao;
    }

    public void setUrl_webservice_gestao(String url_webservice_gestao) {
        this.url_webservice_gestao = url_webservice_gestao;
    }
}
