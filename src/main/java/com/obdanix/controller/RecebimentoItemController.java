/*
 * Controller whose exit handler and initialization both have empty bodies, so neither changes
 * anything.
 */
package com.obdanix.controller;

import java.net.URL;
import java.util.ResourceBundle;
import javafx.event.ActionEvent;
import javafx.fxml.Initializable;

public class RecebimentoItemController implements Initializable {

    public void sair(ActionEvent event) {
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
    }
}
