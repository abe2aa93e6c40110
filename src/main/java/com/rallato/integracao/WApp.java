package com.rallato.integracao;

import com.obdanix.ECF.model.Pedido;

public class WApp {

    public void cancelarPedido(Pedido pedido) {
    }
}
