/*
 * Bean for a city row that points to its state through id_estado; the boxed fields start as null
 * and nothing checks them.
 */
package com.obdanix.ECF.model;

public class Cidade {

    private Integer id_cidade;
    private Integer id_estado;
    private String nome;

    public Cidade() {
    }

    /**
     * Returns only nome, so any display that calls toString shows the name; returns null when nome
     * was never set.
     */
    @Override
    public String toString() {
        return nome;
    }

    public Integer getId_cidade() {
        return id_cidade;
    }

    public void setId_cidade(Integer id_cidade) {
        this.id_cidade = id_cidade;
    }

    public Integer getId_estado() {
        return id_estado;
    }

    public void setId_estado(Integer id_estado) {
        this.id_estado = id_estado;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }
}
