/*
 * Holds an address as its parts: state, city and neighbourhood as model objects, plus the street
 * type and name as text. Only plain getters and setters are defined, so nothing checks that the
 * parts fit together, e.g. that the bairro belongs to the cidade.
 */
package com.obdanix.pojo;

import com.obdanix.ECF.model.Bairro;
import com.obdanix.ECF.model.Cidade;
import com.obdanix.ECF.model.Estado;

public class Endereco {

    private Estado uf;
    private Cidade cidade;
    private Bairro bairro;
    private String tipo_logradouro;
    private String logradouro;

    public Endereco() {
    }

    public Estado getUf() {
        return uf;
    }

    public void setUf(Estado uf) {
        this.uf = uf;
    }

    public Cidade getCidade() {
        return cidade;
    }

    public void setCidade(Cidade cidade) {
        this.cidade = cidade;
    }

    public Bairro getBairro() {
        return bairro;
    }

    public void setBairro(Bairro bairro) {
        this.bairro = bairro;
    }

    public String getTipo_logradouro() {
        return tipo_logradouro;
    }

    public void setTipo_logradouro(String tipo_logradouro) {
        this.tipo_logradouro = tipo_logradouro;
    }

    public String getLogradouro() {
        return logradouro;
    }

    public void setLogradouro(String logradouro) {
        this.logradouro = logradouro;
    }
}
