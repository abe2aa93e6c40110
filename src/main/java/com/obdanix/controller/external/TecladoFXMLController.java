/*
 * Handles on-screen keyboard buttons for the static cena, which must be set first. The button's
 * text picks the action: "Enter" fires an ENTER key press at the focused node, "←" deletes the
 * character before the caret, and any other text goes into a focused text input.
 */
package com.obdanix.controller.external;

import java.net.URL;
import java.util.ResourceBundle;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.TextInputControl;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.AnchorPane;

public class TecladoFXMLController implements Initializable {
    public static Scene cena;
    public static AnchorPane abs;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
    }

    @FXML
    private void tecla(ActionEvent event) {
        String t = ((Button) event.getSource()).getText();
        Node foco = cena.getFocusOwner();
        if (t.equals("Enter")) {
            if (foco != null) {
                foco.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "\r", "", KeyCode.ENTER, false, false, false, false));
            }
        } else if (foco instanceof TextInputControl) {
            TextInputControl campo = (TextInputControl) foco;
            if (t.equals("←")) {
                campo.deletePreviousChar();
            } else {
                // With nothing selected this inserts at the caret. For example, "5" typed into
                // "12" with the caret at the end gives "125".
                campo.replaceSelection(t);
            }
        }
    }
}
