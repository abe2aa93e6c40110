/*
 * Row holder fitting SqlMap's rules: table centro_custo, key id_centro_custo; descricao doubles as
 * display text.
 */
package com.obdanix.ECF.model;

public class Centro_Custo {

    /**
     * Key field; Caixa_item's reversal copies this id from a given Centro_Custo.
     */
    private Integer id_centro_custo;
    private String descricao;

    public Centro_Custo() {
    }

    @Override
    public String toString() {
        // Returns descricao as is, null when unset.
        return descricao;
    }

    public Integer getId_centro_custo() {
        return id_centro_custo;
    }

    public void setId_centro_custo(Integer id_centro_custo) {
        this.id_centro_custo = id_centro_custo;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }
}
