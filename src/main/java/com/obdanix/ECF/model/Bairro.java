/*
 * Row holder fitting SqlMap's rules: table bairro, key id_bairro; id_cidade is a plain Integer
 * column.
 */
package com.obdanix.ECF.model;

public class Bairro {

    /**
     * Key field; a null value makes SqlMap's merge insert.
     */
    private Integer id_bairro;
    private Integer id_cidade;
    private String nome;

    public Bairro() {
    }

    @Override
    public String toString() {
        // Display text is nome itself, null when unset.
        return nome;
    }

    public Integer getId_bairro() {
        return id_bairro;
    }

    public void setId_bairro(Integer id_bairro) {
        this.id_bairro = id_bairro;
    }

    public Integer getId_cidade() {
        return id_cidade;
    }

    public void setId_cidade(Integer id_cidade) {
        this.id_cidade = id_cidade;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }
}
