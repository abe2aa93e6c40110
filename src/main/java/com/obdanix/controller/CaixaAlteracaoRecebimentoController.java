/*
 * The entry being changed is supplied through static fields before the FXML loads; initialize
 * shows it and lists every forma. On confirm, both the pedido_recebimento and the caixa_item take
 * the new forma in two separate merges. Then the caixa screen refreshes and the window closes.
 */
package com.obdanix.controller;

import com.obdanix.ECF.model.Caixa_item;
import com.obdanix.ECF.model.Forma_quitacao;
import com.obdanix.ECF.model.Pedido_recebimento;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;

/**
 * Changes the forma of a payment received into the caixa (its pedido_recebimento and caixa_item).
 */
public class CaixaAlteracaoRecebimentoController implements Initializable {
    /**
     * These three statics must be set before the FXML loads: initialize reads caixa_item at once,
     * and confirmar uses all three.
     */
    public static Caixa_item caixa_item;
    public static Pedido_recebimento pedido_recebimento;
    public static CaixaConferidoController caixaConferidoController;

    @FXML
    private Label lblRecebimento;
    @FXML
    private ComboBox<Forma_quitacao> cbForma;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Label layout: historico on the first line, then the current forma and the valor
        // formatted as currency.
        lblRecebimento.setText(caixa_item.getHistorico() + "\n" + caixa_item.getForma_quitacao() + " " + OUtils.formataParaMoeda(caixa_item.getValor()));
        cbForma.getItems().setAll(SessaoController.defaultDao.formasQuitacaoService.list());
    }

    @FXML
    private void confirmar(ActionEvent event) {
        Forma_quitacao f = cbForma.getValue();
        // If no forma is chosen, falta returns true and nothing is saved.
        if (LancamentoCaixa.falta(f, "Escolha a nova forma!", cbForma)) {
            return;
        }
        pedido_recebimento.setId_forma_quitacao(f.getId_forma_quitacao());
        SessaoController.defaultDao.pedidoRecebimentoService.mergenoreturn(pedido_recebimento);
        // caixa_item stores both the id and the description text of the forma, so both are updated
        // to keep the listed text in step with the id.
        caixa_item.setId_forma_quitacao(f.getId_forma_quitacao());
        caixa_item.setForma_quitacao(f.getDescricao());
        SessaoController.defaultDao.caixaItemService.mergenoreturn(caixa_item);
        caixaConferidoController.refresh();
        fechar(event);
    }

    @FXML
    private void fechar(ActionEvent event) {
        Modulo.fecharJanela(cbForma.getScene());
    }
}
