/*
 * initialize recomputes the current caixa's values and shows the net of each forma, credits minus
 * debits from caixa_item, followed by the saldo. The static fechar is also used by the blind
 * closing. It recomputes again, marks the caixa Fechado with the given text as observacoes, saves
 * it, clears SessaoController.caixaCorrente and returns to the caixa screen. confirmar passes the
 * shown summary as that text.
 */
package com.obdanix.controller;

import com.obdanix.ECF.model.Caixa;
import com.obdanix.ECF.model.Caixa_item;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;

import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;

/**
 * Conferred closing: shows the caixa's balance per forma and closes it, keeping that summary.
 */
public class FechamentoCaixaConferidoController implements Initializable {

    @FXML
    private Label lblResumo;

    public static void setCaixaAuto(Boolean caixaAuto) {
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        Caixa c = SessaoController.caixaCorrente;
        SessaoController.defaultDao.caixaDao.ProcessaValoresDoCaixa(c);
        StringBuilder sb = new StringBuilder();
        // The rows carry only the query's two columns, forma_quitacao and valor. A credit of
        // 100.00 and a debit of 30.00 on one forma give 70.00.
        for (Caixa_item t : SessaoController.defaultDao.caixaItemService.listar("select forma_quitacao, sum(case when tipo_movimento = 'C' then valor else -valor end) valor "
                + "from caixa_item where id_caixa = :p1 group by forma_quitacao order by forma_quitacao", c.getId_caixa())) {
            sb.append(t.getForma_quitacao()).append(": ").append(OUtils.formataParaMoeda(t.getValor())).append('\n');
        }
        lblResumo.setText(sb.append("Saldo: ").append(OUtils.formataParaMoeda(c.getSaldo())).toString());
    }

    /** Closes the current caixa with the counted or conferred values and goes back to the cash register screen. */
    public static void fechar(String valores) throws IOException {
        Caixa c = SessaoController.caixaCorrente;
        // Recomputing right before saving makes the stored caixa carry the totals of every
        // movement present at closing.
        SessaoController.defaultDao.caixaDao.ProcessaValoresDoCaixa(c);
        c.setSituacao("Fechado");
        c.setObservacoes(valores);
        SessaoController.defaultDao.caixaService.mergenoreturn(c);
        // With no current caixa, LancamentoCaixa cannot write movements until another caixa is
        // opened.
        SessaoController.caixaCorrente = null;
        Modulo.toCaixa(AppControllerController.appControllerController.conteudo);
    }

    @FXML
    private void confirmar(ActionEvent event) throws IOException {
        fechar("Fechamento conferido\n" + lblResumo.getText());
    }

    @FXML
    private void voltar(ActionEvent event) throws IOException {
        Modulo.toCaixa(AppControllerController.appControllerController.conteudo);
    }
}
