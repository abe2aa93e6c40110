/*
 * Plain mutable bean pairing a profile id with an access id and a description, all null until set
 * and reachable only through getters and setters.
 */
package com.obdanix.ECF.model;

public class Perfil {

    private Integer id_perfil;
    private Integer id_acesso;
    private String descricao;

    public Perfil() {
    }

    public Integer getId_perfil() {
        return id_perfil;
    }

    public void setId_perfil(Integer id_perfil) {
        this.id_perfil = id_perfil;
    }

    public Integer getId_acesso() {
        return id_acesso;
    }

    public void setId_acesso(Integer id_acesso) {
        this.id_acesso = id_acesso;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }
}
