package com.obdanix.controller;

import java.net.URL;
import java.util.ResourceBundle;
import javafx.fxml.Initializable;

public class FechamentoCaixaConferidoController implements Initializable {

    public static void setCaixaAuto(Boolean caixaAuto) {
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
    }
}
