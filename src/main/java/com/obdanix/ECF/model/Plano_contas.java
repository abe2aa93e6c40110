/*
 * Mutable bean holding an id and a description, and the description text is also what toString
 * returns.
 */
package com.obdanix.ECF.model;

public class Plano_contas {

    private Integer id_plano_contas;
    private String descricao;

    public Plano_contas() {
    }

    /**
     * Returns descricao directly, so anything that prints the object shows just the description;
     * when it is unset this returns null rather than a string.
     */
    @Override
    public String toString() {
        return descricao;
    }

    public Integer getId_plano_contas() {
        return id_plano_contas;
    }

    public void setId_plano_contas(Integer id_plano_contas) {
        this.id_plano_contas = id_plano_contas;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }
}
