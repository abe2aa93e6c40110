package com.rallato.services;

import com.obdanix.ECF.model.Pedido;

public class ChameiChegouService {

    public void enviarPedido(Pedido pedido) {
    }

    public ChameiChegouConfig getConfig() {
        return null;
    }
}
