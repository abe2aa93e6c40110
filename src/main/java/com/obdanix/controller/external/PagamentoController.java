package com.obdanix.controller.external;

import com.obdanix.controller.CaixaConferidoController;
import java.net.URL;
import java.util.ResourceBundle;
import javafx.fxml.Initializable;

public class PagamentoController implements Initializable {
    public static CaixaConferidoController caixaConferidoController;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
    }
}
