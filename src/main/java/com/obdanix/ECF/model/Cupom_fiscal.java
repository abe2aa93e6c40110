/*
 * Minimal bean that pairs a cupom fiscal id with a pedido id and a ccf string; all three start as
 * null and are set without checks.
 */
package com.obdanix.ECF.model;

public class Cupom_fiscal {

    private Integer id_cupom_fiscal;
    private Integer id_pedido;
    /**
     * Kept as a String, so its characters are stored exactly as given.
     */
    private String ccf;

    public Cupom_fiscal() {
    }

    public Integer getId_cupom_fiscal() {
        return id_cupom_fiscal;
    }

    public void setId_cupom_fiscal(Integer id_cupom_fiscal) {
        this.id_cupom_fiscal = id_cupom_fiscal;
    }

    public Integer getId_pedido() {
        return id_pedido;
    }

    public void setId_pedido(Integer id_pedido) {
        this.id_pedido = id_pedido;
    }

    public String getCcf() {
        return ccf;
    }

    public void setCcf(String ccf) {
        this.ccf = ccf;
    }
}
