/*
 * Holds one option inside an assembly group: the product and group keys, its price, a maximum
 * quantity and a coupon percentage, all private with plain accessors.
 */
package com.obdanix.ECF.model;

import java.math.BigDecimal;

public class Produto_montagem {
    private Integer id_produto_montagem;
    private Integer id_produto;
    private Integer id_grupo_montagem_produto;
    private BigDecimal preco;
    private BigDecimal quantidade_max;
    private BigDecimal percentual_cupom;

    public BigDecimal getPercentual_cupom() {
        // Returns zero rather than null when no percentage is set, without storing it back, so the
        // field itself stays null.
        return percentual_cupom == null ? BigDecimal.ZERO : percentual_cupom;
    }

    
    
    @Override
    public String toString() {
        // Lists every field except percentual_cupom; unset values print as "null".
        return "Produto_montagem{" + "id_produto_montagem=" + id_produto_montagem + ", id_produto=" + id_produto + ", id_grupo_montagem_produto=" + id_grupo_montagem_produto + ", preco=" + preco + ", quantidade_max=" + quantidade_max + '}';
    }

    public Integer getId_produto_montagem() {
        return id_produto_montagem;
    }

    public void setId_produto_montagem(Integer id_produto_montagem) {
        this.id_produto_montagem = id_produto_montagem;
    }

    public Integer getId_produto() {
        return id_produto;
    }

    public void setId_produto(Integer id_produto) {
        this.id_produto = id_produto;
    }

    public Integer getId_grupo_montagem_produto() {
        return id_grupo_montagem_produto;
    }

    public void setId_grupo_montagem_produto(Integer id_grupo_montagem_produto) {
        this.id_grupo_montagem_produto = id_grupo_montagem_produto;
    }

    public BigDecimal getPreco() {
        return preco;
    }

    public void setPreco(BigDecimal preco) {
        this.preco = preco;
    }

    public BigDecimal getQuantidade_max() {
        return quantidade_max;
    }

    public void setQuantidade_max(BigDecimal quantidade_max) {
        this.quantidade_max = quantidade_max;
    }

    public void setPercentual_cupom(BigDecimal percentual_cupom) {
        this.percentual_cupom = percentual_cupom;
    }
}
