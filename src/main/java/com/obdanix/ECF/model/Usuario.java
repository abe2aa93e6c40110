/*
 * Mutable holder for a user row: ids of the user and of the perfil, the display name, the login
 * name and the stored password value, each with a plain getter and setter.
 */
package com.obdanix.ECF.model;

public class Usuario {

    private Integer id_usuario;
    /**
     * MainApp.iniciarSessao follows this id to the perfil and from there to the acesso that
     * becomes the session's access rights.
     */
    private Integer id_perfil;
    private String nome;
    private String usuario;
    /**
     * Once loaded from the usuario table, this holds the stored form that MainApp.buscarUsuario
     * compares against CriptoUtils.criptografaSenha of the typed text, not the text itself.
     */
    private String senha;

    public Usuario() {
    }

    public Integer getId_usuario() {
        return id_usuario;
    }

    public void setId_usuario(Integer id_usuario) {
        this.id_usuario = id_usuario;
    }

    public Integer getId_perfil() {
        return id_perfil;
    }

    public void setId_perfil(Integer id_perfil) {
        this.id_perfil = id_perfil;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getUsuario() {
        return usuario;
    }

    public void setUsuario(String usuario) {
        this.usuario = usuario;
    }

    public String getSenha() {
        return senha;
    }

    public void setSenha(String senha) {
        this.senha = senha;
    }
}
