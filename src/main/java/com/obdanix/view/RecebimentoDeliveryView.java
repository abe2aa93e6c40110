/*
 * Binds the batch receipt screen to the static pedidos list. The constructor loads the formas (as
 * descriptions), bandeiras and administradoras once and gives each row combos that write the
 * choice straight into its Pedido. A forma choice sets the forma, recomputes the machine tipo and
 * then the totals; a machine choice recomputes the tipo only; a bandeira choice only sets its id.
 * totalizar works on the amount to receive per order, total minus what was already received, and
 * sums it overall, for Notinha orders, per forma and per courier. Totals are recomputed only by
 * the constructor, a forma choice or an outside call to totalizar.
 */
package com.obdanix.view;

import com.obdanix.ECF.model.Administradora;
import com.obdanix.ECF.model.Administradora_tipo;
import com.obdanix.ECF.model.Bandeira;
import com.obdanix.ECF.model.Forma_quitacao;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.controller.SessaoController;
import com.obdanix.controller.external.RecebimentosDeliveryController;
import com.obdanix.dao.DefaultDao;
import com.obdanix.paf.util.OUtils;
import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.chart.PieChart;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;

/**
 * Batch receipt of delivered orders: per order the forma, the card's bandeira and the machine
 * (administradora, its tipo following the forma), the totals per forma and per courier.
 */
public class RecebimentoDeliveryView {
    /**
     * Static and shared: other code fills this list, and the table and every total read it
     * directly.
     */
    public static ObservableList<Pedido> pedidos = FXCollections.observableArrayList();
    private final RecebimentosDeliveryController c;

    public RecebimentoDeliveryView(RecebimentosDeliveryController c) {
        this.c = c;
        DefaultDao d = SessaoController.defaultDao;
        // Formas are kept as descriptions, so forma_pagamento holds that text, which tipo and
        // totalizar compare against literal values.
        List<String> formas = d.formasQuitacaoService.list().stream().map(Forma_quitacao::getDescricao).collect(Collectors.toList());
        List<Bandeira> bandeiras = d.bandeiraService.list();
        List<Administradora> maquinas = d.administradoraService.list();
        c.tblPedido.setItems(pedidos);
        c.colPedido.setCellValueFactory(p -> new SimpleStringProperty(String.valueOf(p.getValue().getId_pedido())));
        c.colCliente.setCellValueFactory(p -> new SimpleStringProperty(p.getValue().getNome()));
        c.colTotal.setCellValueFactory(p -> new SimpleStringProperty(OUtils.formataParaMoeda(aReceber(p.getValue()))));
        // The combo opens on the order's current forma; a choice updates the order, its machine
        // tipo and the totals in that order.
        c.colForma.setCellValueFactory(p -> combo(formas, p.getValue().getForma_pagamento(), f -> {
            p.getValue().setForma_pagamento(f);
            tipo(p.getValue());
            totalizar();
        }));
        // The bandeira whose id equals the order's is preselected; with no match the combo starts
        // empty.
        c.colTipoCartao.setCellValueFactory(p -> combo(bandeiras, bandeiras.stream().filter(b -> b.getId_bandeira().equals(p.getValue().getId_bandeira())).findFirst().orElse(null),
                b -> p.getValue().setId_bandeira(b.getId_bandeira())));
        // A machine choice changes the tipo but not the totals, since no total depends on the
        // machine.
        c.colMaquina.setCellValueFactory(p -> combo(maquinas, maquinas.stream().filter(a -> a.getId_administradora().equals(p.getValue().getId_administradora())).findFirst().orElse(null), a -> {
            p.getValue().setId_administradora(a.getId_administradora());
            tipo(p.getValue());
        }));
        totalizar();
    }

    /**
     * The value is set before the listener is added, so the initial selection does not call
     * escolha; a new combo is built on each call.
     */
    private static <T> ObservableValue<ComboBox> combo(List<T> itens, T valor, Consumer<T> escolha) {
        ComboBox<T> cb = new ComboBox<>(FXCollections.observableArrayList(itens));
        cb.setValue(valor);
        cb.valueProperty().addListener((o, a, n) -> escolha.accept(n));
        return new SimpleObjectProperty<>(cb);
    }

    /** The machine's tipo for the order's forma: D for Cartão de Débito, C for the other cards. */
    private static void tipo(Pedido p) {
        // "Cartão de Débito" asks for tipo D, and any other forma asks for C; e.g. "Cartão de
        // Crédito" gives C.
        List<Administradora_tipo> t = SessaoController.defaultDao.administradoraTipoService.listar("select * from administradora_tipo where id_administradora = :p1 and tipo = :p2",
                p.getId_administradora(), "Cartão de Débito".equals(p.getForma_pagamento()) ? "D" : "C");
        // The first matching tipo is used; with none found the order's tipo becomes null.
        p.setId_administradora_tipo(t.isEmpty() ? null : t.get(0).getId_administradora_tipo());
    }

    private static BigDecimal aReceber(Pedido p) {
        // E.g. a 50.00 order with 20.00 already received leaves 30.00 to receive.
        return p.getTotal_pedido().subtract(p.getValor_recebido());
    }

    private static BigDecimal soma(Function<Pedido, BigDecimal> valor) {
        // Null values are dropped before adding, which lets a mapper return null to leave an order
        // out of the sum.
        return pedidos.stream().map(valor).filter(Objects::nonNull).reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    public void totalizar() {
        c.lblTotalPedido.setText("Total dos pedidos: " + OUtils.formataParaMoeda(soma(Pedido::getTotal_pedido)));
        c.lblTotalRecebendo.setText("Recebendo: " + OUtils.formataParaMoeda(soma(RecebimentoDeliveryView::aReceber)));
        c.lblTotalEntrega.setText("Taxas de entrega: " + OUtils.formataParaMoeda(soma(Pedido::getTaxa_entrega)));
        // Only orders with forma "Notinha" contribute their amount to receive; the rest map to
        // null and are skipped.
        c.lblFaturado.setText("Faturado (notinha): " + OUtils.formataParaMoeda(soma(p -> "Notinha".equals(p.getForma_pagamento()) ? aReceber(p) : null)));
        // One label per forma, in the TreeMap's sorted key order.
        c.contentFormas.getChildren().setAll(somaPor(Pedido::getForma_pagamento).entrySet().stream()
                .map(e -> new Label(e.getKey() + ": " + OUtils.formataParaMoeda(e.getValue()))).collect(Collectors.toList()));
        // A null courier is grouped as "Sem entregador", since groupingBy does not accept null
        // keys; each slice's label carries its amount.
        c.chartEntregadores.getData().setAll(somaPor(p -> Objects.requireNonNullElse(p.getNome_entregador(), "Sem entregador")).entrySet().stream()
                .map(e -> new PieChart.Data(e.getKey() + " " + OUtils.formataParaMoeda(e.getValue()), e.getValue().doubleValue())).collect(Collectors.toList()));
    }

    private static Map<String, BigDecimal> somaPor(Function<Pedido, String> chave) {
        // Groups orders by the key into a sorted TreeMap, adding each group's amounts to receive
        // from zero.
        return pedidos.stream().collect(Collectors.groupingBy(chave, TreeMap::new, Collectors.reducing(BigDecimal.ZERO, RecebimentoDeliveryView::aReceber, BigDecimal::add)));
    }
}
