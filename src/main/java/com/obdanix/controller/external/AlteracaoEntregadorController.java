package com.obdanix.controller.external;

import com.obdanix.ECF.model.Pedido;
import com.obdanix.controller.ExpedicaoController;
import java.net.URL;
import java.util.ResourceBundle;
import javafx.fxml.Initializable;

public class AlteracaoEntregadorController implements Initializable {
    public static Pedido pedido;
    public static ExpedicaoController expedicaoController;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
    }
}
