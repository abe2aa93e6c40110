package com.obdanix.view;

import com.obdanix.ECF.model.Estoque;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.controller.SessaoController;

public class EstoqueView {

    /**
     * Puts the item's quantity back in the product's stock and records it under the given estoque.
     */
    public void estornarEstoque(Estoque estoque, Pedido_item item, Pedido pedido) {
        // The stock goes up by the item's quantity, then the same quantity is recorded under the
        // estoque. Each call adds the quantity again.
        SessaoController.defaultDao.estoqueService.executar("update produto set estoque = estoque + :p1 where id_produto = :p2", item.getQuantidade(), item.getId_produto());
        SessaoController.defaultDao.estoqueService.executar("insert into estoque_item (id_estoque, id_produto, id_pedido, quantidade) values (:p1, :p2, :p3, :p4)",
                estoque.getId_estoque(), item.getId_produto(), pedido.getId_pedido(), item.getQuantidade());
    }
}
