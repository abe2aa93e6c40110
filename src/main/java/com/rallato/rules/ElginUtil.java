package com.rallato.rules;

import com.obdanix.ECF.model.Mesa;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.controller.SessaoController;
import com.rallato.elgin.impl.DadosAprovacao;
import java.math.BigDecimal;

public class ElginUtil {

    /**
     * A PIX paid through the pin-pad goes straight to the bank: it is recorded as a bank movement.
     */
    public static void criarMovimentoBancario(DadosAprovacao dados, BigDecimal valor, Pedido pedido, Mesa mesa) {
        // The date comes from the database's now(). The history joins the product, the provider,
        // then the table number and order id. This needs a logged-in company and a mesa that is
        // not null.
        SessaoController.defaultDao.pedidoService.executar("insert into movimento_bancario (id_empresa, id_pedido, data, valor, historico) values (:p1, :p2, now(), :p3, :p4)",
                SessaoController.empresaLogada.getId_empresa(), pedido.getId_pedido(), valor,
                dados.getNomeProduto() + " " + dados.getNomeProvedor() + " da conta/pedido " + mesa.getNumero_mesa() + "/" + pedido.getId_pedido());
    }
}
