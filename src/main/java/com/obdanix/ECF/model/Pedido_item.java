/*
 * Models one order line as a mutable bean with a product id and name, quantity, price, total,
 * flags and status text. It also has a filter that returns the lines of a list that are not
 * cancelled. The total field is stored, not computed from quantidade times preco.
 */
package com.obdanix.ECF.model;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class Pedido_item {

    private Integer id_pedido_item;
    private Integer id_pedido;
    private Integer id_produto;
    private String produto;
    private BigDecimal quantidade;
    private BigDecimal preco;
    private BigDecimal total;
    private Boolean balanca;
    private Boolean item_promocional;
    private String mensagem;
    /**
     * situacao is the value the filter method compares against "Cancelado"; any other text,
     * including the same word in different case, counts as not cancelled.
     */
    private String situacao;
    private String solicitante;
    private Boolean alterado;

    public Pedido_item() {
    }

    /**
     * Walks the given list in order and copies each item whose situacao is not exactly "Cancelado"
     * into a new ArrayList, leaving the input list unchanged. The test is case-sensitive and does
     * not fail on a null status. For statuses "Registrado", "Cancelado", null and "cancelado", the
     * result holds the first, third and fourth items. A null list or a null element throws
     * NullPointerException. The method reads nothing from this instance.
     */
    public List<Pedido_item> ItensMontagensRegistradosCancelados(List<Pedido_item> itens, Pedido pedido) {
        List<Pedido_item> lista = new ArrayList<>();
        for (Pedido_item i : itens) {
            if (!"Cancelado".equals(i.getSituacao())) {
                lista.add(i);
            }
        }
        return lista;
    }

    public Integer getId_pedido_item() {
        return id_pedido_item;
    }

    public void setId_pedido_item(Integer id_pedido_item) {
        this.id_pedido_item = id_pedido_item;
    }

    public Integer getId_pedido() {
        return id_pedido;
    }

    public void setId_pedido(Integer id_pedido) {
        this.id_pedido = id_pedido;
    }

    public Integer getId_produto() {
        return id_produto;
    }

    public void setId_produto(Integer id_produto) {
        this.id_produto = id_produto;
    }

    public String getProduto() {
        return produto;
    }

    public void setProduto(String produto) {
        this.produto = produto;
    }

    public BigDecimal getQuantidade() {
        return quantidade;
    }

    public void setQuantidade(BigDecimal quantidade) {
        this.quantidade = quantidade;
    }

    public BigDecimal getPreco() {
        return preco;
    }

    public void setPreco(BigDecimal preco) {
        this.preco = preco;
    }

    public BigDecimal getTotal() {
        return total;
    }

    public void setTotal(BigDecimal total) {
        this.total = total;
    }

    public Boolean getBalanca() {
        return balanca;
    }

    public void setBalanca(Boolean balanca) {
        this.balanca = balanca;
    }

    public Boolean getItem_promocional() {
        return item_promocional;
    }

    public void setItem_promocional(Boolean item_promocional) {
        this.item_promocional = item_promocional;
    }

    public String getMensagem() {
        return mensagem;
    }

    public void setMensagem(String mensagem) {
        this.mensagem = mensagem;
    }

    public String getSituacao() {
        return situacao;
    }

    public void setSituacao(String situacao) {
        this.situacao = situacao;
    }

    public String getSolicitante() {
        return solicitante;
    }

    public void setSolicitante(String solicitante) {
        this.solicitante = solicitante;
    }

    public Boolean getAlterado() {
        return alterado;
    }

    public void setAlterado(Boolean alterado) {
        this.alterado = alterado;
    }
}
