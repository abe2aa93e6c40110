/*
 * Row holder fitting SqlMap's rules: table administradora, key id_administradora; toString yields
 * the name for display.
 */
package com.obdanix.ECF.model;

public class Administradora {

    /**
     * Key field by SqlMap's id_ plus table-name rule; the generated id is written back here on
     * insert.
     */
    private Integer id_administradora;
    private Integer id_empresa;
    private Integer id_cliente;
    private String nome;

    public Administradora() {
    }

    @Override
    public String toString() {
        // Returns nome as is, so an unset name gives null rather than empty text.
        return nome;
    }

    public Integer getId_administradora() {
        return id_administradora;
    }

    public void setId_administradora(Integer id_administradora) {
        this.id_administradora = id_administradora;
    }

    public Integer getId_empresa() {
        return id_empresa;
    }

    public void setId_empresa(Integer id_empresa) {
        this.id_empresa = id_empresa;
    }

    public Integer getId_cliente() {
        return id_cliente;
    }

    public void setId_cliente(Integer id_cliente) {
        this.id_cliente = id_cliente;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }
}
