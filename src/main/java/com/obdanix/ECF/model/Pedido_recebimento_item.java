/*
 * Links part of a payment to one order line. It holds the payment id and the order item id as
 * plain Integers, together with a quantity and a value, with no object references or checks.
 */
package com.obdanix.ECF.model;

import java.math.BigDecimal;

public class Pedido_recebimento_item {

    private Integer id_pedido_recebimento_item;
    private Integer id_pedido_recebimento;
    private Integer id_pedido_item;
    /**
     * quantidade and valor are separate BigDecimals; valor is not derived here from quantidade or
     * from the item's price.
     */
    private BigDecimal quantidade;
    private BigDecimal valor;

    public Pedido_recebimento_item() {
    }

    public Integer getId_pedido_recebimento_item() {
        return id_pedido_recebimento_item;
    }

    public void setId_pedido_recebimento_item(Integer id_pedido_recebimento_item) {
        this.id_pedido_recebimento_item = id_pedido_recebimento_item;
    }

    public Integer getId_pedido_recebimento() {
        return id_pedido_recebimento;
    }

    public void setId_pedido_recebimento(Integer id_pedido_recebimento) {
        this.id_pedido_recebimento = id_pedido_recebimento;
    }

    public Integer getId_pedido_item() {
        return id_pedido_item;
    }

    public void setId_pedido_item(Integer id_pedido_item) {
        this.id_pedido_item = id_pedido_item;
    }

    public BigDecimal getQuantidade() {
        return quantidade;
    }

    public void setQuantidade(BigDecimal quantidade) {
        this.quantidade = quantidade;
    }

    public BigDecimal getValor() {
        return valor;
    }

    public void setValor(BigDecimal valor) {
        this.valor = valor;
    }
}
