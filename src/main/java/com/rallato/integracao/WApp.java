package com.rallato.integracao;

import com.obdanix.ECF.model.Pedido;
import com.rallato.services.IntegracoesServices;

/** A POP shop's order service: tells the customer's channel the order was cancelled. */
public class WApp {

    public void cancelarPedido(Pedido pedido) {
        // The reason is taken from the order. enviar reports errors instead of throwing them.
        IntegracoesServices.enviar("/pop/pedidos", pedido, "REQUEST_CANCEL", pedido.getMotivo_cancelamento_integrado());
    }
}
