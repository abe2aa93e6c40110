/*
 * Controller whose setProdutoAdicional and initialize have empty bodies, so calling either one has
 * no effect and the produto passed in is not kept.
 */
package com.obdanix.controller;

import com.obdanix.ECF.model.Produto;
import java.net.URL;
import java.util.ResourceBundle;
import javafx.fxml.Initializable;

public class BalancaController implements Initializable {

    public void setProdutoAdicional(Produto produto) {
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
    }
}
