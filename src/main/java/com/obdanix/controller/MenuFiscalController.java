/*
 * Fiscal menu window that shows the ECF's reading X in a text area and can close itself.
 */
package com.obdanix.controller;

import com.obdanix.paf.util.Modulo;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.TextArea;

/**
 * Fiscal menu of the ECF: its reading X.
 */
public class MenuFiscalController {

    @FXML
    private TextArea txtLeitura;

    @FXML
    private void leituraX(ActionEvent event) {
        // Each click asks the session ECF again and replaces the text shown before.
        txtLeitura.setText(SessaoController.ecf.leituraX());
    }

    @FXML
    private void fechar(ActionEvent event) {
        Modulo.fecharJanela(txtLeitura.getScene());
    }
}
