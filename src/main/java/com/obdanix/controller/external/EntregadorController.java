/*
 * Sends a batch of orders out for delivery with one courier. The caller sets the static pedidos
 * list before opening the window. initialize lists the company's colaboradores, names the order
 * ids, and keeps Confirmar disabled while no courier is selected. confirmar stamps each order with
 * Saiu_Entrega status, the current time, the courier and sincronizado false, merges each one, and
 * then closes. A double click on a courier confirms, but only while the button is enabled.
 */
package com.obdanix.controller.external;

import com.obdanix.ECF.model.Colaborador;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.controller.ExpedicaoController;
import com.obdanix.controller.SessaoController;
import com.obdanix.paf.util.Modulo;
import com.obdanix.pojo.PedidoStatus;
import java.net.URL;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;
import java.util.stream.Collectors;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.input.MouseEvent;

/**
 * Courier window: the chosen colaborador takes the orders awaiting delivery out ("Saiu Entrega").
 */
public class EntregadorController implements Initializable {
    public static ExpedicaoController expedicaoController;
    public static List<Pedido> pedidos;
    @FXML
    private ListView<Colaborador> lstEntregadores;
    @FXML
    private Label lblPedidos;
    @FXML
    private Button btnConfirmar;

    /** The company's colaboradores, the couriers to choose from. */
    static List<Colaborador> entregadores() {
        // AlteracaoEntregadorController reuses this query, so both windows offer the same list,
        // ordered by name.
        return SessaoController.defaultDao.colaboradorService.listar(
                "select * from colaborador where id_empresa = :p1 order by nome", SessaoController.empresaLogada.getId_empresa());
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        lstEntregadores.getItems().setAll(entregadores());
        // For example, orders 12 and 15 show as "Pedidos: 12, 15", and an empty list shows only
        // "Pedidos: ".
        lblPedidos.setText("Pedidos: " + pedidos.stream().map(p -> String.valueOf(p.getId_pedido())).collect(Collectors.joining(", ")));
        btnConfirmar.disableProperty().bind(lstEntregadores.getSelectionModel().selectedItemProperty().isNull());
    }

    @FXML
    private void confirmar(ActionEvent event) {
        // c is not null when this runs from the enabled button or from selecionar, because both
        // are gated by the binding set in initialize.
        Colaborador c = lstEntregadores.getSelectionModel().getSelectedItem();
        for (Pedido p : pedidos) {
            p.setSitucao(PedidoStatus.Saiu_Entrega.getStatus());
            p.setSincronizado(false);
            p.setDt_saiu_entrega(new Date());
            p.setId_colaborador_entregador(c.getId_colaborador());
            p.setNome_entregador(c.getNome());
            // Each order is merged by its own call, and the call's result is not used.
            SessaoController.defaultDao.pedidoService.mergenoreturn(p);
        }
        sair(event);
    }

    @FXML
    private void selecionar(MouseEvent event) {
        if (event.getClickCount() == 2 && !btnConfirmar.isDisabled()) {
            // Passes null as the event. confirmar hands it on to sair, which ignores it and closes
            // the window through the list's scene.
            confirmar(null);
        }
    }

    @FXML
    private void sair(ActionEvent event) {
        Modulo.fecharJanela(lstEntregadores.getScene());
    }
}
