/*
 * escolher lets the user pick an .xml file and puts its absolute path in the field. importar reads
 * the whole file at the trimmed path as text, hands it to NFCEUtil.importar and reports the note's
 * number and situation. The window closes only when the import succeeds.
 */
package com.obdanix.controller;

import com.obdanix.ECF.model.Nota_saida;
import com.obdanix.nfce.NFCEUtil;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.Modulo;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.TextField;
import javafx.stage.FileChooser;

/** Imports an NFC-e XML file (nfeProc) as nota_saida + xml. */
public class ImportarNFCEController {

    @FXML
    private TextField iptArquivo;

    @FXML
    private void escolher(ActionEvent event) {
        FileChooser fc = new FileChooser();
        fc.getExtensionFilters().add(new FileChooser.ExtensionFilter("XML", "*.xml"));
        File f = fc.showOpenDialog(iptArquivo.getScene().getWindow());
        // Cancelling the chooser returns null, which keeps the previous path.
        if (f != null) {
            iptArquivo.setText(f.getAbsolutePath());
        }
    }

    @FXML
    private void importar(ActionEvent event) {
        try {
            // Any failure, such as a missing or unreadable file, shows the exception message and
            // leaves the window open for another try.
            Nota_saida ns = NFCEUtil.importar(Files.readString(Path.of(iptArquivo.getText().trim())));
            MetreMessage.dialogInformacao("NFC-e " + ns.getNumero() + " importada: " + ns.getSituacao(), null, iptArquivo.getScene().getWindow());
            Modulo.fecharJanela(iptArquivo.getScene());
        } catch (Exception e) {
            MetreMessage.dialogAlert("Erro ao importar: " + e.getMessage(), null, iptArquivo.getScene().getWindow());
        }
    }

    @FXML
    private void fechar(ActionEvent event) {
        Modulo.fecharJanela(iptArquivo.getScene());
    }
}
