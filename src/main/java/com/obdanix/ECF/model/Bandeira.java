/*
 * Row holder fitting SqlMap's rules: table bandeira, key id_bandeira, with the name used as
 * display text.
 */
package com.obdanix.ECF.model;

public class Bandeira {

    /**
     * Key field; filled by SqlMap after insert.
     */
    private Integer id_bandeira;
    private Integer id_empresa;
    private String nome;

    public Bandeira() {
    }

    @Override
    public String toString() {
        // Returns nome unchanged, so an unset name gives null.
        return nome;
    }

    public Integer getId_bandeira() {
        return id_bandeira;
    }

    public void setId_bandeira(Integer id_bandeira) {
        this.id_bandeira = id_bandeira;
    }

    public Integer getId_empresa() {
        return id_empresa;
    }

    public void setId_empresa(Integer id_empresa) {
        this.id_empresa = id_empresa;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }
}
