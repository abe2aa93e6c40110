package com.obdanix.controller;

import com.obdanix.ECF.model.Mesa;
import com.obdanix.ECF.model.Pedido;
import java.net.URL;
import java.util.ResourceBundle;
import javafx.fxml.Initializable;

public class DetalheContaController implements Initializable {
    public static Mesa mesa;
    public static Pedido pedido;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
    }
}
