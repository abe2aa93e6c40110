/*
 * Mutable bean that ties id_cliente, id_firma and id_produto to a price. Each field is null until
 * set, and none is checked against the others.
 */
package com.obdanix.ECF.model;

import java.math.BigDecimal;

public class Cliente_Produto {

    private Integer id_cliente_produto;
    private Integer id_cliente;
    private Integer id_firma;
    private Integer id_produto;
    /**
     * An exact decimal price; being an object it can be null, so callers must tell an unset price
     * apart from zero before doing arithmetic.
     */
    private BigDecimal preco;

    public Cliente_Produto() {
    }

    public Integer getId_cliente_produto() {
        return id_cliente_produto;
    }

    public void setId_cliente_produto(Integer id_cliente_produto) {
        this.id_cliente_produto = id_cliente_produto;
    }

    public Integer getId_cliente() {
        return id_cliente;
    }

    public void setId_cliente(Integer id_cliente) {
        this.id_cliente = id_cliente;
    }

    public Integer getId_firma() {
        return id_firma;
    }

    public void setId_firma(Integer id_firma) {
        this.id_firma = id_firma;
    }

    public Integer getId_produto() {
        return id_produto;
    }

    public void setId_produto(Integer id_produto) {
        this.id_produto = id_produto;
    }

    public BigDecimal getPreco() {
        return preco;
    }

    public void setPreco(BigDecimal preco) {
        this.preco = preco;
    }
}
