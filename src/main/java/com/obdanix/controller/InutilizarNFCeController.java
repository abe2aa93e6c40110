/*
 * initialize prefills the series from the session's NFC-e parameters, which must be set before
 * this window opens. inutilizar parses the first and last numbers and checks the range and a
 * justification of at least 15 characters. It then parses the series, calls NFCEUtil.inutilizar
 * and shows the text it returns.
 */
package com.obdanix.controller;

import com.obdanix.nfce.NFCEUtil;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.Modulo;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.TextField;

/** Invalidates a range of NFC-e numbers of a series at SEFAZ. */
public class InutilizarNFCeController implements Initializable {

    @FXML
    private TextField iptSerie;
    @FXML
    private TextField iptInicio;
    @FXML
    private TextField iptFim;
    @FXML
    private TextField iptJustificativa;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        iptSerie.setText(String.valueOf(SessaoController.parametroNFCE.getSerie()));
    }

    @FXML
    private void inutilizar(ActionEvent event) {
        try {
            // A non-numeric start or end lands in the NumberFormatException branch below.
            int inicio = Integer.parseInt(iptInicio.getText().trim()), fim = Integer.parseInt(iptFim.getText().trim());
            // A single number is allowed: start 10 and end 10 passes, while start 11 and end 10
            // does not.
            if (fim < inicio || iptJustificativa.getText().trim().length() < 15) {
                MetreMessage.dialogAlert("Informe a faixa (inicial até final) e a justificativa com ao menos 15 caracteres!", null, iptSerie.getScene().getWindow());
                return;
            }
            // The series is parsed only here, so a non-numeric series reaches the same
            // number-format alert.
            MetreMessage.dialogInformacao(NFCEUtil.inutilizar(Integer.parseInt(iptSerie.getText().trim()), inicio, fim, iptJustificativa.getText().trim()),
                    null, iptSerie.getScene().getWindow());
        } catch (NumberFormatException e) {
            MetreMessage.dialogAlert("Série e números devem ser numéricos!", null, iptSerie.getScene().getWindow());
        } catch (Exception e) {
            MetreMessage.dialogAlert("Erro ao inutilizar: " + e.getMessage(), null, iptSerie.getScene().getWindow());
        }
    }

    @FXML
    private void fechar(ActionEvent event) {
        Modulo.fecharJanela(iptSerie.getScene());
    }
}
