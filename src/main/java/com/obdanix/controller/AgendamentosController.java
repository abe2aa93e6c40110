/*
 * Binds a list of pedidos to a one-column table that shows each pedido's dt_agendamento formatted
 * as date and time.
 */
package com.obdanix.controller;

import com.obdanix.ECF.model.Pedido;
import com.obdanix.paf.util.OUtils;
import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;

/**
 * The board's "Agendamentos" tab: open scheduled orders, soonest first.
 */
public class AgendamentosController implements Initializable {
    @FXML
    private TableView<Pedido> tblAgendamentos;
    @FXML
    private TableColumn<Pedido, String> colAgendamento;

    /**
     * Replaces all rows with the given list in the order received; any ordering is up to the
     * caller, and largura is not read.
     */
    public void loadData(List<Pedido> pedidos, double largura) {
        tblAgendamentos.getItems().setAll(pedidos);
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Each cell shows OUtils.formataDataTime of the pedido's dt_agendamento, read only when
        // the row is rendered.
        colAgendamento.setCellValueFactory(c -> new ReadOnlyStringWrapper(OUtils.formataDataTime(c.getValue().getDt_agendamento())));
    }
}
