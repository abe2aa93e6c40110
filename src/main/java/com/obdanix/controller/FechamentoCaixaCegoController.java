/*
 * initialize adds one label and one masked money field per forma to the grid, tagging each field
 * with its forma description. confirmar reads the fields in grid order and builds a report that
 * starts with Fechamento cego and has one line per forma. It then closes this window and hands the
 * report to FechamentoCaixaConferidoController.fechar, which closes the current caixa.
 */
package com.obdanix.controller;

import com.obdanix.ECF.model.Forma_quitacao;
import com.obdanix.paf.util.MaskFieldUtil;
import com.obdanix.paf.util.Mensagem;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;

/**
 * Blind closing: the operator types the counted value of each forma without seeing the caixa's
 * figures; the values are kept in caixa.observacoes and the caixa is closed.
 */
public class FechamentoCaixaCegoController implements Initializable {

    @FXML
    private GridPane gridFormas;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        for (Forma_quitacao f : SessaoController.defaultDao.formasQuitacaoService.list()) {
            TextField campo = new TextField();
            MaskFieldUtil.novoMonetaryField(campo);
            // The description kept as user data names the field's line in the report.
            campo.setUserData(f.getDescricao());
            gridFormas.addRow(gridFormas.getRowCount(), new Label(f.getDescricao()), campo);
        }
    }

    @FXML
    private void confirmar(ActionEvent event) throws IOException {
        StringBuilder sb = new StringBuilder("Fechamento cego");
        BigDecimal total = BigDecimal.ZERO;
        // Filtering keeps only the money fields, skipping the labels, and keeps insertion order,
        // so report lines follow the forma order.
        for (TextField campo : gridFormas.getChildren().filtered(n -> n instanceof TextField).toArray(new TextField[0])) {
            BigDecimal v = MaskFieldUtil.getMonetaryFieldValue(campo);
            total = total.add(v);
            sb.append('\n').append(campo.getUserData()).append(": ").append(OUtils.formataParaMoeda(v));
        }
        // Only a total of exactly zero blocks the closing. One nonzero field, such as Dinheiro
        // 120.00, is enough.
        if (total.signum() == 0) {
            Mensagem.mesagemAlerta("Informe os valores contados!", gridFormas.getScene().getWindow());
            return;
        }
        // This window closes before fechar replaces the main content with the caixa screen.
        fechar(event);
        FechamentoCaixaConferidoController.fechar(sb.toString());
    }

    @FXML
    private void fechar(ActionEvent event) {
        Modulo.fecharJanela(gridFormas.getScene());
    }
}
