package com.obdanix.controller;

import java.net.URL;
import java.util.ResourceBundle;
import javafx.fxml.Initializable;
import javafx.scene.layout.Region;

public class PesquisaExpedicaoController implements Initializable {
    public static ExpedicaoController expedicao;
    public static Region region;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
    }
}
