/*
 * Bean for one movimento_cartao entry tied to an empresa and an administradora_tipo, with a tipo
 * string, an exact BigDecimal valor and a date. It performs no checks or calculations, and every
 * field starts as null.
 */
package com.obdanix.ECF.model;

import java.math.BigDecimal;
import java.util.Date;

public class Movimento_cartao {

    private Integer id_movimento_cartao;
    private Integer id_empresa;
    /**
     * id_adiantamento and id_pedido_recebimento are separate nullable links; the class requires
     * neither and does not stop both from being set at once.
     */
    private Integer id_adiantamento;
    private Integer id_pedido_recebimento;
    private Integer id_administradora_tipo;
    /**
     * Free text with no enforced values.
     */
    private String tipo;
    /**
     * Exact decimal amount; its sign is not restricted here, so any direction of movement must
     * come from tipo or from the caller.
     */
    private BigDecimal valor;
    /**
     * java.util.Date carries a time of day to the millisecond as well as a date; no truncation to
     * the day happens here.
     */
    private Date data;

    public Movimento_cartao() {
    }

    public Integer getId_movimento_cartao() {
        return id_movimento_cartao;
    }

    public void setId_movimento_cartao(Integer id_movimento_cartao) {
        this.id_movimento_cartao = id_movimento_cartao;
    }

    public Integer getId_empresa() {
        return id_empresa;
    }

    public void setId_empresa(Integer id_empresa) {
        this.id_empresa = id_empresa;
    }

    public Integer getId_adiantamento() {
        return id_adiantamento;
    }

    public void setId_adiantamento(Integer id_adiantamento) {
        this.id_adiantamento = id_adiantamento;
    }

    public Integer getId_pedido_recebimento() {
        return id_pedido_recebimento;
    }

    public void setId_pedido_recebimento(Integer id_pedido_recebimento) {
        this.id_pedido_recebimento = id_pedido_recebimento;
    }

    public Integer getId_administradora_tipo() {
        return id_administradora_tipo;
    }

    public void setId_administradora_tipo(Integer id_administradora_tipo) {
        this.id_administradora_tipo = id_administradora_tipo;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public BigDecimal getValor() {
        return valor;
    }

    public void setValor(BigDecimal valor) {
        this.valor = valor;
    }

    public Date getData() {
        return data;
    }

    public void setData(Date data) {
        this.data = data;
    }
}
