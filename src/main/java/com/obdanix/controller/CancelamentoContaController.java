/*
 * Lists the pedidos of the current caixa that are finalised and have a credit item not yet
 * reversed, newest first with the newest preselected. On confirm it asks the caixa screen to
 * reverse the chosen one. The window closes only when the reversal succeeds.
 */
package com.obdanix.controller;

import com.obdanix.ECF.model.Pedido;
import com.obdanix.paf.util.Mensagem;
import com.obdanix.paf.util.Modulo;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.TableView;

/**
 * Cancels a paid account of the current caixa, the last one preselected, through estornaConta.
 */
public class CancelamentoContaController implements Initializable {
    public static CaixaConferidoController caixaConferidoController;

    @FXML
    private TableView<Pedido> tblPedidos;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Ordering by id_pedido descending puts the most recent account first, which is the row
        // selectFirst picks below.
        tblPedidos.getItems().setAll(SessaoController.defaultDao.pedidoService.listar("select * from pedido where situcao = :p1 and id_pedido in "
                + "(select id_pedido from caixa_item where id_caixa = :p2 and tipo_movimento = 'C' and estornado = 0) order by id_pedido desc",
                "Finalizado", SessaoController.caixaCorrente.getId_caixa()));
        tblPedidos.getSelectionModel().selectFirst();
    }

    @FXML
    private void confirmar(ActionEvent event) {
        Pedido p = tblPedidos.getSelectionModel().getSelectedItem();
        if (LancamentoCaixa.falta(p, "Escolha a conta a cancelar!", tblPedidos)) {
            return;
        }
        // Passes the pedido id both as an Integer and as text, with an empty string between. A
        // false result shows an alert and leaves the window open so the operator can try again.
        if (!caixaConferidoController.estornaConta(p.getId_pedido(), "", p.getId_pedido().toString())) {
            Mensagem.mesagemAlerta("Não foi possível cancelar a conta!", tblPedidos.getScene().getWindow());
            return;
        }
        // Refresh runs only after a successful reversal, before the window closes.
        caixaConferidoController.refresh();
        fechar(event);
    }

    @FXML
    private void fechar(ActionEvent event) {
        Modulo.fecharJanela(tblPedidos.getScene());
    }
}
