/*
 * Screen controller whose product-loading hook and initialization both have empty bodies, so
 * calling them changes nothing.
 */
package com.obdanix.controller;

import com.obdanix.ECF.model.Produto;
import java.net.URL;
import java.util.ResourceBundle;
import javafx.fxml.Initializable;

public class NotaSerieDController implements Initializable {

    public void carregaProdutoPesquisado(Produto produto) {
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
    }
}
