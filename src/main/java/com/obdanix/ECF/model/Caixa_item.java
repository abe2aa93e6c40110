/*
 * Row holder for SqlMap (table caixa_item, key id_caixa_item) that also builds reversal entries
 * and a combined date-time label. The cancel methods ignore the receiver's fields and build a new
 * unsaved item from their arguments: the same cash box, account, payment form and value, the
 * opposite movement type, tipo Estorno and a prefixed historico, stamped with the current time.
 * The original item is not changed, its estornado flag included. getDataHora merges the date of
 * data with the clock time of hora before formatting.
 */
package com.obdanix.ECF.model;

import com.obdanix.ECF.Util.Util;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;

public class Caixa_item {

    private Integer id_caixa_item;
    private Integer id_caixa;
    private Integer id_forma_quitacao;
    private Integer id_plano_contas;
    private Integer id_centro_custo;
    private Integer id_pedido;
    private Integer id_pedido_recebimento;
    private Integer id_adiantamento;
    private Integer id_recebimento;
    private Integer id_contas_receber;
    private Date data;
    private Date hora;
    private String historico;
    private BigDecimal valor;
    private String tipo_movimento;
    private String tipo;
    private String forma_quitacao;
    /**
     * Starts false rather than null, so SqlMap's insert always includes it and new items,
     * reversals included, store false unless set.
     */
    private Boolean estornado = false;
    private Boolean recebimento_encerramento_conta;
    /**
     * Stored as plain Strings; nothing here parses them.
     */
    private String recebimento_json;
    private String recebimento_json_processado;

    public Caixa_item() {
    }

    public String getDataHora() {
        // No date means empty text, even when hora is set.
        if (data == null) {
            return "";
        }
        // A calendar in the default time zone; the date part comes from data, and data's own time
        // is kept unless hora is present.
        Calendar c = Calendar.getInstance();
        c.setTime(data);
        if (hora != null) {
            Calendar h = Calendar.getInstance();
            h.setTime(hora);
            // Copies hour, minute and second from hora, while milliseconds stay those of data; for
            // example, data at 10:00:00 and hora at 18:30:15 give data's day at 18:30:15.
            c.set(Calendar.HOUR_OF_DAY, h.get(Calendar.HOUR_OF_DAY));
            c.set(Calendar.MINUTE, h.get(Calendar.MINUTE));
            c.set(Calendar.SECOND, h.get(Calendar.SECOND));
        }
        // Formatted as dd/MM/yyyy HH:mm:ss by the delegated helper.
        return Util.getDataHora(c.getTime());
    }

    public Caixa_item cancelarAdiantamento(Caixa_item ci, Centro_Custo centroCusto) {
        return estorno(ci, centroCusto, "Estorno de adiantamento: ");
    }

    public Caixa_item cancelarPagamento(Caixa_item ci, Centro_Custo centroCusto) {
        return estorno(ci, centroCusto, "Estorno de pagamento: ");
    }

    /**
     * Same reversal, also linked to the given adiantamento by its id; a null adiantamento throws
     * NullPointerException.
     */
    public Caixa_item cancelarAdiantamentoDeCliente(Caixa_item ci, Centro_Custo centroCusto, Adiantamento adiantamento) {
        Caixa_item e = estorno(ci, centroCusto, "Estorno de adiantamento de cliente: ");
        e.setId_adiantamento(adiantamento.getId_adiantamento());
        return e;
    }

    /**
     * ci must be non-null; the copy has no id_caixa_item, so saving it creates a new row, and
     * links such as id_pedido and id_recebimento are not copied.
     */
    private Caixa_item estorno(Caixa_item ci, Centro_Custo centroCusto, String historico) {
        Caixa_item e = new Caixa_item();
        e.setId_caixa(ci.getId_caixa());
        e.setId_plano_contas(ci.getId_plano_contas());
        // A null centroCusto leaves the cost center empty instead of copying ci's.
        e.setId_centro_custo(centroCusto == null ? null : centroCusto.getId_centro_custo());
        e.setId_forma_quitacao(ci.getId_forma_quitacao());
        e.setForma_quitacao(ci.getForma_quitacao());
        // Same amount, not negated; the reversal comes from the flipped movement type below.
        e.setValor(ci.getValor());
        // Example: C becomes D; D, null or any other code becomes C.
        e.setTipo_movimento("C".equals(ci.getTipo_movimento()) ? "D" : "C");
        e.setTipo("Estorno");
        // A null historico on ci is appended as the text null.
        e.setHistorico(historico + ci.getHistorico());
        // data and hora both take the current instant, from two separate new Date calls.
        e.setData(new Date());
        e.setHora(new Date());
        return e;
    }

    public Integer getId_caixa_item() {
        return id_caixa_item;
    }

    public void setId_caixa_item(Integer id_caixa_item) {
        this.id_caixa_item = id_caixa_item;
    }

    public Integer getId_caixa() {
        return id_caixa;
    }

    public void setId_caixa(Integer id_caixa) {
        this.id_caixa = id_caixa;
    }

    public Integer getId_forma_quitacao() {
        return id_forma_quitacao;
    }

    public void setId_forma_quitacao(Integer id_forma_quitacao) {
        this.id_forma_quitacao = id_forma_quitacao;
    }

    public Integer getId_plano_contas() {
        return id_plano_contas;
    }

    public void setId_plano_contas(Integer id_plano_contas) {
        this.id_plano_contas = id_plano_contas;
    }

    public Integer getId_centro_custo() {
        return id_centro_custo;
    }

    public void setId_centro_custo(Integer id_centro_custo) {
        this.id_centro_custo = id_centro_custo;
    }

    public Integer getId_pedido() {
        return id_pedido;
    }

    public void setId_pedido(Integer id_pedido) {
        this.id_pedido = id_pedido;
    }

    public Integer getId_pedido_recebimento() {
        return id_pedido_recebimento;
    }

    public void setId_pedido_recebimento(Integer id_pedido_recebimento) {
        this.id_pedido_recebimento = id_pedido_recebimento;
    }

    public Integer getId_adiantamento() {
        return id_adiantamento;
    }

    public void setId_adiantamento(Integer id_adiantamento) {
        this.id_adiantamento = id_adiantamento;
    }

    public Integer getId_recebimento() {
        return id_recebimento;
    }

    public void setId_recebimento(Integer id_recebimento) {
        this.id_recebimento = id_recebimento;
    }

    public Integer getId_contas_receber() {
        return id_contas_receber;
    }

    public void setId_contas_receber(Integer id_contas_receber) {
        this.id_contas_receber = id_contas_receber;
    }

    public Date getData() {
        return data;
    }

    public void setData(Date data) {
        this.data = data;
    }

    public Date getHora() {
        return hora;
    }

    public void setHora(Date hora) {
        this.hora = hora;
    }

    public String getHistorico() {
        return historico;
    }

    public void setHistorico(String historico) {
        this.historico = historico;
    }

    public BigDecimal getValor() {
        return valor;
    }

    public void setValor(BigDecimal valor) {
        this.valor = valor;
    }

    public String getTipo_movimento() {
        return tipo_movimento;
    }

    public void setTipo_movimento(String tipo_movimento) {
        this.tipo_movimento = tipo_movimento;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public String getForma_quitacao() {
        return forma_quitacao;
    }

    public void setForma_quitacao(String forma_quitacao) {
        this.forma_quitacao = forma_quitacao;
    }

    public Boolean getEstornado() {
        return estornado;
    }

    public void setEstornado(Boolean estornado) {
        this.estornado = estornado;
    }

    public Boolean getRecebimento_encerramento_conta() {
        return recebimento_encerramento_conta;
    }

    public void setRecebimento_encerramento_conta(Boolean recebimento_encerramento_conta) {
        this.recebimento_encerramento_conta = recebimento_encerramento_conta;
    }

    public String getRecebimento_json() {
        return recebimento_json;
    }

    public void setRecebimento_json(String recebimento_json) {
        this.recebimento_json = recebimento_json;
    }

    public String getRecebimento_json_processado() {
        return recebimento_json_processado;
    }

    public void setRecebimento_json_processado(String recebimento_json_processado) {
        this.recebimento_json_processado = recebimento_json_processado;
    }
}
