/*
 * Link row of four Integer ids; the lower-cased class name administradora_bandeira makes
 * id_administradora_bandeira SqlMap's key and the other three plain columns.
 */
package com.obdanix.ECF.model;

public class Administradora_bandeira {

    /**
     * Key field; it stays null until an insert writes the id back, and a null here makes SqlMap's
     * merge insert.
     */
    private Integer id_administradora_bandeira;
    private Integer id_administradora;
    private Integer id_bandeira;
    private Integer id_administradora_tipo;

    /**
     * No-argument constructor for sql2o to instantiate rows.
     */
    public Administradora_bandeira() {
    }

    public Integer getId_administradora_bandeira() {
        return id_administradora_bandeira;
    }

    public void setId_administradora_bandeira(Integer id_administradora_bandeira) {
        this.id_administradora_bandeira = id_administradora_bandeira;
    }

    public Integer getId_administradora() {
        return id_administradora;
    }

    public void setId_administradora(Integer id_administradora) {
        this.id_administradora = id_administradora;
    }

    public Integer getId_bandeira() {
        return id_bandeira;
    }

    public void setId_bandeira(Integer id_bandeira) {
        this.id_bandeira = id_bandeira;
    }

    public Integer getId_administradora_tipo() {
        return id_administradora_tipo;
    }

    public void setId_administradora_tipo(Integer id_administradora_tipo) {
        this.id_administradora_tipo = id_administradora_tipo;
    }
}
