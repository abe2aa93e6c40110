package com.obdanix.controller;

import java.net.URL;
import java.util.ResourceBundle;
import javafx.fxml.Initializable;

public class LocalizarContaController implements Initializable {
    public static ExpedicaoController expedicaoController;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
    }
}
