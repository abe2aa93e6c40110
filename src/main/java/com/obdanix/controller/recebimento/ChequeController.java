/*
 * Collects the cheque details for a receipt. initialize shows the static valor and sets the due
 * date to today by default. confirmar requires a number and a due date, then builds a Cheque from
 * the typed bank fields and the caller's valor. It passes the Cheque to AdiantamentoController
 * through its static cheque field, which is set before one adicionar call and reset after it, and
 * then closes.
 */
package com.obdanix.controller.recebimento;

import com.obdanix.ECF.model.Cheque;
import com.obdanix.ECF.model.Forma_quitacao;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.controller.AdiantamentoController;
import com.obdanix.paf.util.Mensagem;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;
import java.math.BigDecimal;
import java.net.URL;
import java.time.LocalDate;
import java.util.ResourceBundle;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;

/**
 * The cheque taken for a payment.
 */
public class ChequeController implements Initializable {
    public static Pedido pedido;
    public static BigDecimal valor;
    public static BigDecimal valorPedido;
    public static Forma_quitacao forma;
    public static AdiantamentoController adiantamentoController;

    @FXML
    private Label lblValor;
    @FXML
    private TextField iptBanco, iptAgencia, iptConta, iptNumero, iptTitular;
    @FXML
    private DatePicker dtVencimento;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        lblValor.setText("Cheque de " + OUtils.formataParaMoeda(valor));
        dtVencimento.setValue(LocalDate.now());
    }

    @FXML
    private void confirmar(ActionEvent event) {
        // isBlank treats a number of only spaces as missing. Bank, agency, account and holder may
        // stay empty.
        if (iptNumero.getText().isBlank() || dtVencimento.getValue() == null) {
            Mensagem.mesagemAlerta("Informe o número e o vencimento do cheque!", lblValor.getScene().getWindow());
            return;
        }
        Cheque c = new Cheque();
        c.setBanco(iptBanco.getText());
        c.setAgencia(iptAgencia.getText());
        c.setConta(iptConta.getText());
        c.setNumero(iptNumero.getText());
        c.setTitular(iptTitular.getText());
        c.setValor(valor);
        c.setDt_vencimento(OUtils.convertLocalDateToDate(dtVencimento.getValue()));
        // The cheque is set just before adicionar and replaced with an empty Cheque right after,
        // so only this receipt carries it. If adicionar throws, the reset does not run.
        AdiantamentoController.cheque = c;
        adiantamentoController.adicionar();
        AdiantamentoController.cheque = new Cheque();
        fechar(event);
    }

    @FXML
    private void fechar(ActionEvent event) {
        Modulo.fecharJanela(lblValor.getScene());
    }
}
