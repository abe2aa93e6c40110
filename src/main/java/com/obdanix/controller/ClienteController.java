package com.obdanix.controller;

import java.net.URL;
import java.util.ResourceBundle;
import javafx.fxml.Initializable;

public class ClienteController implements Initializable {
    public static String type;
    public static AdiantamentoController adiantamentoController;
    public static FechamentoContaController fechamentoContaController;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
    }
}
