/*
 * Receives one open receivable of a client into the caixa. The client list holds only clients with
 * an Aberto receivable in the logged company; choosing one loads that client's open receivables by
 * due date. Confirming stores a Recebimento, records a caixa credit linked to it and to the
 * receivable, marks the receivable Pago and refreshes the caixa conference screen.
 */
package com.obdanix.controller;

import com.obdanix.ECF.model.Caixa_item;
import com.obdanix.ECF.model.Cliente;
import com.obdanix.ECF.model.Contas_receber;
import com.obdanix.ECF.model.Forma_quitacao;
import com.obdanix.ECF.model.Recebimento;
import com.obdanix.ECF.model.enums.CaixaItemStatus;
import com.obdanix.paf.util.Modulo;

import java.net.URL;
import java.util.Date;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TableView;

/**
 * Receives an open account (contas_receber) of a client into the caixa.
 */
public class RecebimentoClienteController implements Initializable {

    @FXML
    private ComboBox<Cliente> cbCliente;
    @FXML
    private TableView<Contas_receber> tblContas;
    @FXML
    private ComboBox<Forma_quitacao> cbForma;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        cbCliente.getItems().setAll(SessaoController.defaultDao.clienteService.listar("select * from cliente where id_cliente in "
                + "(select id_cliente from contas_receber where situacao = :p1 and id_empresa = :p2) order by nome", "Aberto", SessaoController.empresaLogada.getId_empresa()));
        // The table is filled only by choosing a client, so a selected receivable always belongs
        // to the client in the combo.
        cbCliente.valueProperty().addListener((o, a, c) -> tblContas.getItems().setAll(SessaoController.defaultDao.contasReceberService.listar(
                "select * from contas_receber where situacao = :p1 and id_cliente = :p2 order by dt_vencimento", "Aberto", c.getId_cliente())));
        // Only the forms coded D, CC, CD and CH can be chosen, and the session's cash form is the
        // default.
        cbForma.getItems().setAll(SessaoController.defaultDao.formasQuitacaoService.listar("select * from forma_quitacao where forma in ('D', 'CC', 'CD', 'CH')"));
        cbForma.setValue(SessaoController.formaQuitacaoDinheiro);
    }

    @FXML
    private void confirmar(ActionEvent event) {
        Contas_receber cr = tblContas.getSelectionModel().getSelectedItem();
        // The checks short-circuit: the form is checked only once a receivable is chosen.
        if (LancamentoCaixa.falta(cr, "Escolha a conta a receber!", tblContas) || LancamentoCaixa.falta(cbForma.getValue(), "Escolha a forma!", cbForma)) {
            return;
        }
        Recebimento r = new Recebimento();
        r.setId_empresa(SessaoController.empresaLogada.getId_empresa());
        r.setId_cliente(cr.getId_cliente());
        r.setValor(cr.getValor());
        r.setData(new Date());
        // The inserted receipt is kept so its id can be linked to the caixa item below.
        r = SessaoController.defaultDao.recebimentoService.insert(r);
        // "C" enters the whole receivable value as a credit, with the receivable's account and the
        // chosen form.
        Caixa_item ci = LancamentoCaixa.novo("C", CaixaItemStatus.RECEBIMENTO.getDescricao(), cr.getValor(),
                "Recebimento do cliente " + cbCliente.getValue().getNome() + " - " + cr.getNum_docto(), cr.getId_conta(), cbForma.getValue());
        ci.setId_recebimento(r.getId_recebimento());
        ci.setId_contas_receber(cr.getId_contas_receber());
        LancamentoCaixa.gravar(ci);
        // The receivable leaves the Aberto lists only after the caixa entry is stored.
        SessaoController.defaultDao.contasReceberService.executar("update contas_receber set situacao = :p1 where id_contas_receber = :p2", "Pago", cr.getId_contas_receber());
        AppControllerController.caixaConferidoController.refresh();
        fechar(event);
    }

    @FXML
    private void fechar(ActionEvent event) {
        Modulo.fecharJanela(tblContas.getScene());
    }
}
