/*
 * Mutable bean for an estoque record keyed by id_estoque and id_empresa, with two dates, a status
 * flag and a tipo string; no field is validated or derived.
 */
package com.obdanix.ECF.model;

import java.util.Date;

public class Estoque {

    private Integer id_estoque;
    private Integer id_empresa;
    /**
     * dt_estoque and dt_processamento are set separately, and no order between them is checked.
     */
    private Date dt_estoque;
    private Date dt_processamento;
    /**
     * A boxed Boolean, so it can also be null; unboxing it in an if or with ! throws
     * NullPointerException while it is unset.
     */
    private Boolean status;
    /**
     * Free text with no enforced values.
     */
    private String tipo;

    public Estoque() {
    }

    public Integer getId_estoque() {
        return id_estoque;
    }

    public void setId_estoque(Integer id_estoque) {
        this.id_estoque = id_estoque;
    }

    public Integer getId_empresa() {
        return id_empresa;
    }

    public void setId_empresa(Integer id_empresa) {
        this.id_empresa = id_empresa;
    }

    public Date getDt_estoque() {
        return dt_estoque;
    }

    public void setDt_estoque(Date dt_estoque) {
        this.dt_estoque = dt_estoque;
    }

    public Date getDt_processamento() {
        return dt_processamento;
    }

    public void setDt_processamento(Date dt_processamento) {
        this.dt_processamento = dt_processamento;
    }

    public Boolean getStatus() {
        return status;
    }

    public void setStatus(Boolean status) {
        this.status = status;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }
}
