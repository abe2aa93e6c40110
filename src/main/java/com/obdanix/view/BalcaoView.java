package com.obdanix.view;

import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.ECF.model.Produto;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public class BalcaoView {
    public ObservableList<Pedido_item> itensPedido = FXCollections.observableArrayList();

    public void calcularTotalPedido() {
    }

    public void carregaProdutoPesquisado(Produto produto) {
    }
}
