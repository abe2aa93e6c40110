/*
 * Lists the scheduled orders kept in SessaoController.pedidosAgendados, one text line each, in a
 * window that only closes.
 */
package com.obdanix.controller;

import com.obdanix.ECF.model.Pedido;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;
import java.net.URL;
import java.util.ResourceBundle;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.ListView;

/**
 * Warns of the scheduled orders due soon and not yet printed (SessaoController.pedidosAgendados).
 */
public class PedidosAgendadosController implements Initializable {
    @FXML
    private ListView<String> lstPedidos;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        for (Pedido p : SessaoController.pedidosAgendados) {
            // Each line shows id, name, scheduled date and time and status; the list is read once,
            // at load.
            lstPedidos.getItems().add("Pedido " + p.getId_pedido() + " - " + p.getNome() + " - agendado para " + OUtils.formataDataTime(p.getDt_agendamento()) + " - " + p.getSitucao());
        }
    }

    @FXML
    private void fechar(ActionEvent event) {
        Modulo.fecharJanela(lstPedidos.getScene());
    }
}
