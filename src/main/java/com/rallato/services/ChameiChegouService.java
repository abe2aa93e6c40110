package com.rallato.services;

import com.obdanix.ECF.model.Pedido;

/** Courier service: orders marked ready are sent to it for a courier. */
public class ChameiChegouService {

    /**
     * Read once, when the service is built; it is null if the request failed.
     */
    private final ChameiChegouConfig config = IntegracoesServices.consultar("/chameichegou/config", ChameiChegouConfig.class);

    public void enviarPedido(Pedido pedido) {
        IntegracoesServices.enviar("/chameichegou/pedidos", pedido, "SOLICITAR_ENTREGADOR", null);
    }

    public ChameiChegouConfig getConfig() {
        return config;
    }
}
