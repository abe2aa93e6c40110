/*
 * Resends the NFC-e notes in contingency, listing each note's reply in the text area.
 */
package com.obdanix.controller;

import com.obdanix.ECF.model.Nota_saida;
import com.obdanix.nfce.NFCEUtil;
import com.obdanix.paf.util.Modulo;

import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;

/** Transmits every NFC-e still in contingency and lists each SEFAZ reply. */
public class TransmissaoNFCeController implements Initializable {

    @FXML
    private Label lblQuantidade;
    @FXML
    private TextArea txtRetorno;
    @FXML
    private Button btnTransmitir;
    private List<Nota_saida> notas;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // The notes are read once, when the window loads, in id order.
        notas = SessaoController.defaultDao.notaSaidaService.listar("select * from nota_saida where situacao = :p1 order by id_nota_saida", NFCEUtil.CONTINGENCIA);
        lblQuantidade.setText(notas.size() + " nota(s) em contingência");
        // With no notes the button starts disabled.
        btnTransmitir.setDisable(notas.isEmpty());
    }

    @FXML
    private void transmitir(ActionEvent event) {
        for (Nota_saida ns : notas) {
            // Each note is sent with its stored XML, and its reply is appended under its number.
            txtRetorno.appendText("NFC-e " + ns.getNumero() + ": " + NFCEUtil.EmitirNFCeContigencia(NFCEUtil.xmlDa(ns), ns, false) + "\n");
        }
        // The button is disabled after one pass, so the same list cannot be sent twice.
        btnTransmitir.setDisable(true);
    }

    @FXML
    private void fechar(ActionEvent event) {
        Modulo.fecharJanela(btnTransmitir.getScene());
    }
}
