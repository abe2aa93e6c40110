/*
 * Controller for a view that has no initialization or handlers of its own.
 */
package com.obdanix.controller.mesa;

import java.net.URL;
import java.util.ResourceBundle;
import javafx.fxml.Initializable;

public class MesaController implements Initializable {

    @Override
    public void initialize(URL url, ResourceBundle rb) {
    }
}
