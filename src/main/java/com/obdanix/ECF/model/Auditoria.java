/*
 * Row holder fitting SqlMap's rules: table auditoria, key id_auditoria, every other field a
 * column. It keeps three separate Date fields and no logic; SqlMap binds each of them as a
 * Timestamp.
 */
package com.obdanix.ECF.model;

import java.util.Date;

public class Auditoria {

    /**
     * Key field; SqlMap writes the generated id back here after insert.
     */
    private Integer id_auditoria;
    private Integer id_usuario;
    private String acao;
    private String descricao;
    /**
     * data, data_corrida and hora are independent; nothing here keeps them consistent or combines
     * them.
     */
    private Date data;
    private Date data_corrida;
    /**
     * Also a full Date, so SqlMap binds its date part too, not just the time of day.
     */
    private Date hora;
    private String ip;
    private String session_id;

    public Auditoria() {
    }

    public Integer getId_auditoria() {
        return id_auditoria;
    }

    public void setId_auditoria(Integer id_auditoria) {
        this.id_auditoria = id_auditoria;
    }

    public Integer getId_usuario() {
        return id_usuario;
    }

    public void setId_usuario(Integer id_usuario) {
        this.id_usuario = id_usuario;
    }

    public String getAcao() {
        return acao;
    }

    public void setAcao(String acao) {
        this.acao = acao;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public Date getData() {
        return data;
    }

    public void setData(Date data) {
        this.data = data;
    }

    public Date getData_corrida() {
        return data_corrida;
    }

    public void setData_corrida(Date data_corrida) {
        this.data_corrida = data_corrida;
    }

    public Date getHora() {
        return hora;
    }

    public void setHora(Date hora) {
        this.hora = hora;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getSession_id() {
        return session_id;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }
}
