package com.obdanix.ECF.model;

public class Parametro_nfce {

    private Integer id_parametro_nfce;
    private Integer id_empresa;
    private Integer ultimaNFe;
    private Integer contingencia;

    public Parametro_nfce() {
    }

    public Integer getId_parametro_nfce() {
        return id_parametro_nfce;
    }

    public void setId_parametro_nfce(Integer id_parametro_nfce) {
        this.id_parametro_nfce = id_parametro_nfce;
    }

    public Integer getId_empresa() {
        return id_empresa;
    }

    public void setId_empresa(Integer id_empresa) {
        this.id_empresa = id_empresa;
    }

    public Integer getUltimaNFe() {
        return ultimaNFe;
    }

    public void setUltimaNFe(Integer ultimaNFe) {
        this.ultimaNFe = ultimaNFe;
    }

    public Integer getContingencia() {
        return contingencia;
    }

    public void setContingencia(Integer contingencia) {
        this.contingencia = contingencia;
    }
}
