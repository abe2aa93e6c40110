/*
 * Pays an employee a cash voucher out of the caixa. initialize masks the amount field and loads
 * the company's colaboradores by name. confirmar checks the amount and the choice, inserts an
 * Adiantamento of tipo "P", writes a "D" caixa entry linked to it by id_adiantamento, raises the
 * colaborador's credito_atual by the amount, refreshes the caixa screen held by
 * AppControllerController, and closes. The adiantamento is inserted first because the caixa entry
 * takes its plano de contas, observação and id from it.
 */
package com.obdanix.controller;

import com.obdanix.ECF.model.Adiantamento;
import com.obdanix.ECF.model.Caixa_item;
import com.obdanix.ECF.model.Colaborador;
import com.obdanix.ECF.model.enums.CaixaItemStatus;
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
 * Cash voucher to an employee: an adiantamento of the colaborador paid out of the caixa.
 */
public class ValesMonetariosFuncionarioController implements Initializable {

    @FXML
    private ComboBox<Colaborador> cbColaborador;
    @FXML
    private TextField iptValor;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        MaskFieldUtil.novoMonetaryField(iptValor);
        cbColaborador.getItems().setAll(SessaoController.defaultDao.colaboradorService.listar("select * from colaborador where id_empresa = :p1 order by nome",
                SessaoController.empresaLogada.getId_empresa()));
    }

    @FXML
    private void confirmar(ActionEvent event) {
        BigDecimal valor = LancamentoCaixa.valor(iptValor);
        Colaborador c = cbColaborador.getValue();
        // When the amount is null the check short-circuits, so falta is not called for the
        // colaborador.
        if (valor == null || LancamentoCaixa.falta(c, "Escolha o colaborador!", cbColaborador)) {
            return;
        }
        Adiantamento a = new Adiantamento();
        a.setId_colaborador(c.getId_colaborador());
        a.setObservacao("Vale ao colaborador " + c.getNome());
        // The insert's return value replaces a, so the next lines read id_plano_contas and
        // id_adiantamento from the returned object rather than from the one built here.
        a = SessaoController.defaultDao.adiantamentoService.insert(LancamentoCaixa.adiantamento(a, valor, "P"));
        Caixa_item ci = LancamentoCaixa.novo("D", CaixaItemStatus.ADIANTAMENTO.getDescricao(), valor, a.getObservacao(), a.getId_plano_contas(), null);
        ci.setId_adiantamento(a.getId_adiantamento());
        LancamentoCaixa.gravar(ci);
        // ifnull keeps a null credito_atual from turning the sum into SQL null. For example, null
        // plus 50.00 stores 50.00.
        SessaoController.defaultDao.colaboradorService.executar("update colaborador set credito_atual = ifnull(credito_atual, 0) + :p1 where id_colaborador = :p2",
                valor, c.getId_colaborador());
        AppControllerController.caixaConferidoController.refresh();
        fechar(event);
    }

    @FXML
    private void fechar(ActionEvent event) {
        Modulo.fecharJanela(iptValor.getScene());
    }
}
