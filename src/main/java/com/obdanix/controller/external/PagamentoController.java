/*
 * Pays a supplier in cash out of the caixa. initialize masks the amount field and loads the caixa
 * plans of accounts. confirmar checks the amount and the chosen account, then writes one "D" caixa
 * entry described as "Pagamento: " plus the supplier text and booked on that account. It then
 * refreshes the caixaConferidoController that the caller set and closes the window.
 */
package com.obdanix.controller.external;

import com.obdanix.ECF.model.Plano_contas;
import com.obdanix.ECF.model.enums.CaixaItemStatus;
import com.obdanix.controller.CaixaConferidoController;
import com.obdanix.controller.LancamentoCaixa;
import com.obdanix.controller.SessaoController;
import com.obdanix.paf.util.MaskFieldUtil;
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
 * Supplier payment paid out of the caixa in cash.
 */
public class PagamentoController implements Initializable {
    public static CaixaConferidoController caixaConferidoController;

    @FXML
    private ComboBox<Plano_contas> cbConta;
    @FXML
    private TextField iptFornecedor;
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
        // The supplier field is not checked. A blank one gives the description "Pagamento: " with
        // nothing after it.
        if (valor == null || LancamentoCaixa.falta(cbConta.getValue(), "Escolha o plano de contas!", cbConta)) {
            return;
        }
        LancamentoCaixa.gravar(LancamentoCaixa.novo("D", CaixaItemStatus.PAGAMENTO.getDescricao(), valor,
                "Pagamento: " + iptFornecedor.getText(), cbConta.getValue().getId_plano_contas(), null));
        caixaConferidoController.refresh();
        fechar(event);
    }

    @FXML
    private void fechar(ActionEvent event) {
        Modulo.fecharJanela(iptValor.getScene());
    }
}
