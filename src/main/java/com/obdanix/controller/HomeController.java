/*
 * Binds the home view's region and product text field through FXML as public fields; nothing is
 * loaded when the view initializes.
 */
package com.obdanix.controller;

import com.obdanix.ECF.model.Produto;
import java.net.URL;
import java.util.ResourceBundle;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.TextField;
import javafx.scene.layout.Region;

public class HomeController implements Initializable {
    @FXML
    public Region region;
    @FXML
    public TextField iptProduto;

    public void carregarProdutoPesquisado(Produto produto) {
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
    }
}
