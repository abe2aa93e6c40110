/*
 * Records cash put into the caixa as change. confirmar reads the amount, writes one caixa entry of
 * type "C" booked on the logged-in company's supply plan of accounts, refreshes the
 * CaixaConferidoController held in the static field, and closes the window. The caller must set
 * that static field before confirmar runs.
 */
package com.obdanix.controller;

import com.obdanix.paf.util.MaskFieldUtil;
import com.obdanix.paf.util.Modulo;

import java.math.BigDecimal;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.TextField;

public class TrocoController implements Initializable {
    public static CaixaConferidoController caixaConferidoController;

    @FXML
    private TextField iptValor;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        MaskFieldUtil.novoMonetaryField(iptValor);
    }

    @FXML
    private void confirmar(ActionEvent event) {
        BigDecimal valor = LancamentoCaixa.valor(iptValor);
        // A null from LancamentoCaixa.valor refuses the amount, so nothing is written and the
        // window stays open for correction.
        if (valor == null) {
            return;
        }
        LancamentoCaixa.gravar(LancamentoCaixa.novo("C", "Troco", valor, "Troco para o caixa", SessaoController.parametroEmpresaLogado.getId_plano_contas_suprimento(), null));
        caixaConferidoController.refresh();
        fechar(event);
    }

    @FXML
    private void fechar(ActionEvent event) {
        Modulo.fecharJanela(iptValor.getScene());
    }
}
