/*
 * Reassigns the courier of an order. initialize lists colaboradores through
 * EntregadorController.entregadores and shows the order's current courier, or "nenhum". confirmar
 * writes the new courier's id and name with sincronizado = 0, copies the same values into the
 * static Pedido, refreshes the dispatch actions for it, and reloads the order's row when
 * RowControllerRegistry holds one. Both static fields must be set before the window opens, because
 * initialize already reads pedido.
 */
package com.obdanix.controller.external;

import com.obdanix.ECF.model.Colaborador;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.controller.ExpedicaoController;
import com.obdanix.controller.SessaoController;
import com.obdanix.paf.util.Mensagem;
import com.obdanix.paf.util.Modulo;
import com.rallato.controllers.RowControllerRegistry;
import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;

/**
 * Changes the courier of an order already out (or delivered, or awaiting conferência).
 */
public class AlteracaoEntregadorController implements Initializable {
    public static Pedido pedido;
    public static ExpedicaoController expedicaoController;
    @FXML
    private ListView<Colaborador> lstEntregadores;
    @FXML
    private Label lblPedido;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        lstEntregadores.getItems().setAll(EntregadorController.entregadores());
        lblPedido.setText("Pedido " + pedido.getId_pedido() + " - entregador atual: " + (pedido.getNome_entregador() == null ? "nenhum" : pedido.getNome_entregador()));
    }

    @FXML
    private void confirmar(ActionEvent event) {
        Colaborador c = lstEntregadores.getSelectionModel().getSelectedItem();
        if (c == null) {
            Mensagem.mesagemAlerta("Escolha o novo entregador.", lstEntregadores.getScene().getWindow());
            return;
        }
        // The in-memory fields are set to the same values right after this, so populaAcoes works
        // on the changed order and not on the stale one.
        SessaoController.defaultDao.pedidoService.executar("update pedido set id_colaborador_entregador = :p1, nome_entregador = :p2, sincronizado = 0 where id_pedido = :p3",
                c.getId_colaborador(), c.getNome(), pedido.getId_pedido());
        pedido.setId_colaborador_entregador(c.getId_colaborador());
        pedido.setNome_entregador(c.getNome());
        pedido.setSincronizado(false);
        expedicaoController.populaAcoes(List.of(pedido));
        RowExpedicaoFXMLController linha = RowControllerRegistry.controllers.get(pedido.getId_pedido());
        if (linha != null) {
            // The row is loaded from a fresh getByID read, not from the edited static object, so
            // it shows what the database now holds.
            linha.carregar(SessaoController.defaultDao.pedidoService.getByID(pedido.getId_pedido(), new Pedido()));
        }
        sair(event);
    }

    @FXML
    private void sair(ActionEvent event) {
        Modulo.fecharJanela(lstEntregadores.getScene());
    }
}
