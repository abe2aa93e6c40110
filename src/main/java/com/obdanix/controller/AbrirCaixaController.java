/*
 * Opening-of-caixa dialog. confirmar inserts a new open caixa for the logged user and company,
 * with periodo taken from the current hour. When the typed amount is positive it also adds a cash
 * credit item recording that amount. It then makes the new caixa the session's current one,
 * refreshes the caixa screen and closes itself.
 */
package com.obdanix.controller;

import com.obdanix.ECF.model.Caixa;
import com.obdanix.ECF.model.Caixa_item;
import com.obdanix.paf.util.MaskFieldUtil;
import com.obdanix.paf.util.Modulo;

import java.math.BigDecimal;
import java.net.URL;
import java.time.LocalTime;
import java.util.Date;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.TextField;

public class AbrirCaixaController implements Initializable {
    /**
     * Must be set by whoever opens this dialog before confirmar runs, since confirmar calls
     * refresh on it.
     */
    public static CaixaConferidoController caixaConferidoController;

    @FXML
    private TextField iptValorAbertura;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // The field becomes a monetary field, which lets getMonetaryFieldValue read it back as a
        // BigDecimal.
        MaskFieldUtil.novoMonetaryField(iptValorAbertura);
    }

    @FXML
    private void confirmar(ActionEvent event) {
        int hora = LocalTime.now().getHour();
        Caixa c = new Caixa();
        c.setId_empresa(SessaoController.empresaLogada.getId_empresa());
        c.setId_usuario(SessaoController.usuarioCorrente.getId_usuario());
        c.setDt_caixa(new Date());
        // Hours 0–11 give "Manhã", 12–17 "Tarde", and 18–23 "Noite"; for example, 14h falls
        // through the first test and matches hour < 18, giving "Tarde".
        c.setPeriodo(hora < 12 ? "Manhã" : hora < 18 ? "Tarde" : "Noite");
        c.setSituacao("Aberto");
        // Reassigned with the insert's result so c carries the generated id_caixa that the opening
        // item links to below.
        c = SessaoController.defaultDao.caixaService.insert(c);
        BigDecimal valor = MaskFieldUtil.getMonetaryFieldValue(iptValorAbertura);
        // A zero amount creates the caixa with no opening item; only a value above zero is
        // recorded.
        if (valor.signum() > 0) {
            Caixa_item ci = new Caixa_item();
            ci.setId_caixa(c.getId_caixa());
            ci.setData(new Date());
            ci.setHora(new Date());
            ci.setHistorico("Abertura de caixa");
            ci.setValor(valor);
            ci.setTipo_movimento("C");
            ci.setTipo("Abertura");
            ci.setForma_quitacao("Dinheiro");
            // Relies on formaQuitacaoDinheiro that MainApp.iniciarSessao loaded as forma "D".
            ci.setId_forma_quitacao(SessaoController.formaQuitacaoDinheiro.getId_forma_quitacao());
            SessaoController.defaultDao.caixaItemService.insert(ci);
        }
        // Set before refresh so the refreshed screen sees the new caixa as current.
        SessaoController.caixaCorrente = c;
        caixaConferidoController.refresh();
        fechar(event);
    }

    @FXML
    private void fechar(ActionEvent event) {
        Modulo.fecharJanela(iptValorAbertura.getScene());
    }
}
