package com.obdanix.controller;

import java.net.URL;
import java.util.ResourceBundle;
import javafx.fxml.Initializable;

public class TransferenciaFundosController implements Initializable {
    public static CaixaConferidoController caixaConferidoController;
    public static CaixaConferidoController ccc;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
    }
}
