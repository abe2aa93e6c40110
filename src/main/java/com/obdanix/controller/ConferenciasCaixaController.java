/*
 * Only credit items that have a linked pedido_recebimento are listed, since the query uses an
 * inner join. Confirming sends one update per selected row and then reloads the list.
 */
package com.obdanix.controller;

import com.obdanix.ECF.model.Caixa_item;
import com.obdanix.paf.util.Mensagem;
import com.obdanix.paf.util.Modulo;

import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableView;

/**
 * Account check: the accounts received into the current caixa not yet conferred; the operator
 * marks the selected ones conferred (pedido_recebimento.conferido).
 */
public class ConferenciasCaixaController implements Initializable {

    @FXML
    private TableView<Caixa_item> tblContas;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Multiple selection lets several accounts be conferred in one click.
        tblContas.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
        carregar();
    }

    private void carregar() {
        // Filters on the current caixa, credit movements (tipo_movimento = 'C'), not reversed and
        // not conferred, ordered by item id.
        tblContas.getItems().setAll(SessaoController.defaultDao.caixaItemService.listar("select ci.* from caixa_item ci join pedido_recebimento pr on pr.id_pedido_recebimento = ci.id_pedido_recebimento "
                + "where ci.id_caixa = :p1 and ci.tipo_movimento = 'C' and ci.estornado = 0 and pr.conferido = 0 order by ci.id_caixa_item", SessaoController.caixaCorrente.getId_caixa()));
    }

    @FXML
    private void conferir(ActionEvent event) {
        if (tblContas.getSelectionModel().isEmpty()) {
            Mensagem.mesagemAlerta("Selecione as contas conferidas!", tblContas.getScene().getWindow());
            return;
        }
        for (Caixa_item ci : tblContas.getSelectionModel().getSelectedItems()) {
            // One update per selected item; the selection list is only read here, and the rows
            // change only on the reload below.
            SessaoController.defaultDao.pedidoRecebimentoService.executar("update pedido_recebimento set conferido = 1 where id_pedido_recebimento = :p1", ci.getId_pedido_recebimento());
        }
        // The reload drops the conferred rows, because the query shows only conferido = 0.
        carregar();
    }

    @FXML
    private void voltar(ActionEvent event) throws IOException {
        // Reloads the caixa screen into the shell's content pane through the shell's static
        // self-reference.
        Modulo.toCaixa(AppControllerController.appControllerController.conteudo);
    }
}
