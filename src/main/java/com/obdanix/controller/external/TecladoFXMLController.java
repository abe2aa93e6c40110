package com.obdanix.controller.external;

import java.net.URL;
import java.util.ResourceBundle;
import javafx.fxml.Initializable;
import javafx.scene.Scene;
import javafx.scene.layout.AnchorPane;

public class TecladoFXMLController implements Initializable {
    public static Scene cena;
    public static AnchorPane abs;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
    }
}
