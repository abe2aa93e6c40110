package com.obdanix.controller.external;

import com.obdanix.ECF.model.Pedido;
import com.obdanix.controller.ExpedicaoController;
import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;
import javafx.fxml.Initializable;

public class EntregadorController implements Initializable {
    public static ExpedicaoController expedicaoController;
    public static List<Pedido> pedidos;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
    }
}
