package com.obdanix.controller;

import java.net.URL;
import java.util.ResourceBundle;
import javafx.fxml.Initializable;

public class DepositarCreditoController implements Initializable {
    public static CaixaConferidoController caixaConferidoController;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
    }
}
