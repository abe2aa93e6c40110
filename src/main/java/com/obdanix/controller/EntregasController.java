/*
 * Fills a per-courier summary table. loadData groups the given orders by courier name and appends
 * one row per courier: name, order count, summed total, and the order ids with their situation.
 * initialize binds column i of the table to element i of each row list.
 */
package com.obdanix.controller;

import com.obdanix.ECF.model.Pedido;
import com.obdanix.paf.util.OUtils;
import java.math.BigDecimal;
import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;
import java.util.TreeMap;
import java.util.stream.Collectors;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;

/**
 * The board's "Entregadores" tab: per courier, the orders taken, their count and total.
 */
public class EntregasController implements Initializable {
    @FXML
    private TableView<List<String>> tblEntregas;

    public void loadData(List<Pedido> pedidos, double largura) {
        // TreeMap keeps couriers in name order, and orders with no courier group under the empty
        // name. For example, two orders of 30.00 and 20.00 for one courier give count 2 and total
        // 50.00, and a null total counts as zero.
        pedidos.stream().collect(Collectors.groupingBy(p -> p.getNome_entregador() == null ? "" : p.getNome_entregador(), TreeMap::new, Collectors.toList()))
                .forEach((nome, lista) -> tblEntregas.getItems().add(List.of(nome, String.valueOf(lista.size()),
                OUtils.formataParaMoeda(lista.stream().map(p -> p.getTotal_pedido() == null ? BigDecimal.ZERO : p.getTotal_pedido()).reduce(BigDecimal.ZERO, BigDecimal::add)),
                lista.stream().map(p -> p.getId_pedido() + " (" + p.getSitucao() + ")").collect(Collectors.joining(", ")))));
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        for (int i = 0; i < tblEntregas.getColumns().size(); i++) {
            // The lambda needs an effectively final copy of the loop index.
            int coluna = i;
            ((TableColumn<List<String>, String>) tblEntregas.getColumns().get(i)).setCellValueFactory(c -> new ReadOnlyStringWrapper(c.getValue().get(coluna)));
        }
    }
}
