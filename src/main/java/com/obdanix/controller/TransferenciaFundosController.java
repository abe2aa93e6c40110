/*
 * Moves money out of the caixa's cash into a chosen cash account: the amount is checked against
 * the cash balance, a debit entry is written and the caixa screen is refreshed.
 */
package com.obdanix.controller;

import com.obdanix.ECF.model.Plano_contas;
import com.obdanix.paf.util.MaskFieldUtil;
import com.obdanix.paf.util.Mensagem;
import com.obdanix.paf.util.Modulo;

import java.math.BigDecimal;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;

/**
 * Moves cash out of the caixa into another conta caixa (a plano de contas such as the safe).
 */
public class TransferenciaFundosController implements Initializable {
    /**
     * Refreshed after the transfer; it must be set before confirming, like ccc.
     */
    public static CaixaConferidoController caixaConferidoController;
    /**
     * Its saldoDinheiro is the ceiling for a transfer.
     */
    public static CaixaConferidoController ccc;

    @FXML
    private ComboBox<Plano_contas> cbConta;
    @FXML
    private TextField iptValor;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        MaskFieldUtil.novoMonetaryField(iptValor);
        cbConta.getItems().setAll(SessaoController.defaultDao.contaCaixaDao.listarContasCaixa());
    }

    @FXML
    private void confirmar(ActionEvent event) {
        BigDecimal valor = LancamentoCaixa.valor(iptValor);
        if (valor == null || LancamentoCaixa.falta(cbConta.getValue(), "Escolha a conta de destino!", cbConta)) {
            return;
        }
        // Only an amount above the balance is refused: with 100 in cash, 100 goes through and 150
        // is refused.
        if (valor.compareTo(ccc.saldoDinheiro) > 0) {
            Mensagem.mesagemAlerta("O Caixa não tem saldo de dinheiro suficiente!", iptValor.getScene().getWindow());
            return;
        }
        Plano_contas conta = cbConta.getValue();
        // "D" records a debit against the destination account, with no payment form.
        LancamentoCaixa.gravar(LancamentoCaixa.novo("D", "Transferência", valor, "Transferência para " + conta.getDescricao(), conta.getId_plano_contas(), null));
        caixaConferidoController.refresh();
        fechar(event);
    }

    @FXML
    private void fechar(ActionEvent event) {
        Modulo.fecharJanela(iptValor.getScene());
    }
}
