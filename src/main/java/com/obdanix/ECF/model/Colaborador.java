/*
 * Bean for a colaborador record holding its id_empresa, nome and current credit, with every field
 * boxed and null by default.
 */
package com.obdanix.ECF.model;

import java.math.BigDecimal;

public class Colaborador {

    private Integer id_colaborador;
    private Integer id_empresa;
    private String nome;
    /**
     * Stored as given: nothing here adds to, subtracts from or bounds the credit, so negative
     * values are accepted.
     */
    private BigDecimal credito_atual;

    public Colaborador() {
    }

    /**
     * Yields nome alone, or null if it is unset.
     */
    @Override
    public String toString() {
        return nome;
    }

    public Integer getId_colaborador() {
        return id_colaborador;
    }

    public void setId_colaborador(Integer id_colaborador) {
        this.id_colaborador = id_colaborador;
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

    public BigDecimal getCredito_atual() {
        return credito_atual;
    }

    public void setCredito_atual(BigDecimal credito_atual) {
        this.credito_atual = credito_atual;
    }
}
