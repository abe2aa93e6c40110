/*
 * Runs a card or PIX sale on the pin-pad and records it as a receipt. initialize takes the amount
 * from the payment screen's iptValorAdiantado. confirmar sends that amount with the forma code to
 * the session's TEF device. TEFUtilView then works from the returned data to set administradora,
 * tipo and bandeira and to store the transaction, and the receipt is added through
 * AdministradoraCartaoController.adicionar.
 */
package com.obdanix.controller.recebimento;

import com.obdanix.ECF.model.Administradora;
import com.obdanix.ECF.model.Administradora_tipo;
import com.obdanix.ECF.model.Bandeira;
import com.obdanix.ECF.model.Forma_quitacao;
import com.obdanix.ECF.model.Mesa;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.controller.AdiantamentoController;
import com.obdanix.controller.FechamentoContaController;
import com.obdanix.controller.SessaoController;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;
import com.rallato.controllers.util.TEFUtilView;
import com.rallato.elgin.PinPadElgin;
import com.rallato.elgin.impl.RetornoElgin;
import java.math.BigDecimal;
import java.net.URL;
import java.util.ResourceBundle;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import org.apache.log4j.Logger;

/**
 * Card or PIX sale on the pin-pad; the approval gives the administradora, tipo and bandeira of
 * the receipt and is saved as a transacao_tef.
 */
public class RecebimentoTEFController implements Initializable {
    public static AdiantamentoController ac;
    public static FechamentoContaController fc;
    public static Forma_quitacao forma;
    public static Pedido pedido;
    public static Mesa mesa;

    @FXML
    private Label lblValor;
    private BigDecimal valor;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        valor = OUtils.moneyToBigDecimal(ac.iptValorAdiantado);
        lblValor.setText(forma.getDescricao() + " " + OUtils.formataParaMoeda(valor));
    }

    @FXML
    private void confirmar(ActionEvent event) {
        // The cast requires the session's tef to be a PinPadElgin; any other type throws
        // ClassCastException here.
        RetornoElgin r = ((PinPadElgin) SessaoController.tef).vender(valor, forma.getForma());
        TEFUtilView t = new TEFUtilView(new Administradora(), new Administradora_tipo(), null, null, Logger.getLogger(getClass()));
        t.verificarConfiguracaoAdministradora(r, valor, pedido, mesa);
        // The administradora, tipo and bandeira read on the next line are whatever TEFUtilView
        // holds after both calls, so these calls must come first.
        t.inserirTransacaoTef(r, valor, pedido);
        // A null bandeira is replaced with an empty Bandeira, the same empty object that
        // AdministradoraCartaoController.adicionar leaves behind after each receipt.
        AdministradoraCartaoController.adicionar(ac, t.administradora, t.at, t.bandeira == null ? new Bandeira() : t.bandeira);
        fechar(event);
    }

    @FXML
    private void fechar(ActionEvent event) {
        Modulo.fecharJanela(lblValor.getScene());
    }
}
