package com.obdanix.view;

import com.obdanix.ECF.model.Pedido;
import com.obdanix.controller.external.RecebimentosDeliveryController;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public class RecebimentoDeliveryView {
    public static ObservableList<Pedido> pedidos = FXCollections.observableArrayList();

    public RecebimentoDeliveryView(RecebimentosDeliveryController controller) {
    }
}
