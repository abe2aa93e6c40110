package com.obdanix.controller;

import com.obdanix.ECF.model.Pedido;
import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;
import javafx.fxml.Initializable;

public class AgendamentosController implements Initializable {

    public void loadData(List<Pedido> pedidos, double largura) {
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
    }
}
