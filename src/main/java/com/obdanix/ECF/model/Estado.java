/*
 * Bean for a state row that holds an id, uf and nome, all null until set.
 */
package com.obdanix.ECF.model;

public class Estado {

    private Integer id_estado;
    private String uf;
    private String nome;

    public Estado() {
    }

    /**
     * Returns uf rather than nome, so displays of this object show uf; returns null if uf is
     * unset.
     */
    @Override
    public String toString() {
        return uf;
    }

    public Integer getId_estado() {
        return id_estado;
    }

    public void setId_estado(Integer id_estado) {
        this.id_estado = id_estado;
    }

    public String getUf() {
        return uf;
    }

    public void setUf(String uf) {
        this.uf = uf;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }
}
