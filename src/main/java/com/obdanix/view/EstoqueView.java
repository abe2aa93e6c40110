package com.obdanix.view;

import com.obdanix.ECF.model.Estoque;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;

public class EstoqueView {

    public void estornarEstoque(Estoque estoque, Pedido_item item, Pedido pedido) {
    }
}
