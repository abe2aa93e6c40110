/*
 * Mutable holder for a telephone record: its own id, an id_cliente reference and the number, each
 * with a plain getter and setter and no validation.
 */
package com.obdanix.ECF.model;

public class Telefone {

    private Integer id_telefone;
    private Integer id_cliente;
    /**
     * Because the number is kept as a String, leading zeros and any formatting characters survive
     * unchanged, and nothing checks its content or length.
     */
    private String numero;

    public Telefone() {
    }

    public Integer getId_telefone() {
        return id_telefone;
    }

    public void setId_telefone(Integer id_telefone) {
        this.id_telefone = id_telefone;
    }

    public Integer getId_cliente() {
        return id_cliente;
    }

    public void setId_cliente(Integer id_cliente) {
        this.id_cliente = id_cliente;
    }

    public String getNumero() {
        return numero;
    }

    public void setNumero(String numero) {
        this.numero = numero;
    }
}
