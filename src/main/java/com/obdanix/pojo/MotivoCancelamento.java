/*
 * Bean for a cancellation reason, a code plus its text. carregaMotivosCancelamentoJSON fills a
 * list of these through Gson, matching JSON keys to field names.
 */
package com.obdanix.pojo;

public class MotivoCancelamento {

    private String codigo;
    private String motivo;

    public MotivoCancelamento() {
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public String getMotivo() {
        return motivo;
    }

    public void setMotivo(String motivo) {
        this.motivo = motivo;
    }
}
