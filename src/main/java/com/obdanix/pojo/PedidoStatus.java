/*
 * Order statuses, each paired with the display text that getStatus returns, which may hold spaces
 * and accents that the constant names replace.
 */
package com.obdanix.pojo;

public enum PedidoStatus {
    Aguardando_Entrega("Aguardando Entrega"),
    Saiu_Entrega("Saiu Entrega"),
    Entregue("Entregue"),
    Aguardando_Conferencia("Aguardando Conferência"),
    Cancelado("Cancelado");

    private final String status;

    PedidoStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
