/*
 * Shows a read-only bill for the static pedido. The header adds the mesa number only when mesa is
 * set and not temporary. initialize loads the items and the pedido_recebimento rows. It sums the
 * item totals, adds both discounts, and reports what was received and what is still owed. Delivery
 * fee, acréscimo and the grand total come straight from the pedido. Both statics must be set
 * before the FXML is loaded, and pedido must not be null.
 */
package com.obdanix.controller;

import com.obdanix.ECF.model.Forma_quitacao;
import com.obdanix.ECF.model.Mesa;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.ECF.model.Pedido_recebimento;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;
import java.math.BigDecimal;
import java.net.URL;
import java.util.List;
import java.util.Objects;
import java.util.ResourceBundle;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;

/**
 * The order's bill: items, totals and the payments received.
 */
public class DetalheContaController implements Initializable {
    public static Mesa mesa;
    public static Pedido pedido;
    @FXML
    private Label lblPedido;
    @FXML
    private Label lblTotais;
    @FXML
    private Label lblRecebido;
    @FXML
    private TableView<Pedido_item> tblItens;
    @FXML
    private TableView<Pedido_recebimento> tblRecebimentos;
    @FXML
    private TableColumn<Pedido_recebimento, String> colForma;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        lblPedido.setText("Pedido " + pedido.getId_pedido() + " - " + pedido.getNome() + (mesa == null || Boolean.TRUE.equals(mesa.getTemporaria()) ? "" : " - mesa " + mesa.getNumero_mesa()) + " - " + pedido.getSitucao());
        List<Pedido_item> itens = SessaoController.defaultDao.pedidoDao.carregarItensDoPedido(pedido);
        tblItens.getItems().setAll(itens);
        // Cancelled items and items without a total are left out, so this sum can differ from
        // total_pedido, which is shown as stored.
        BigDecimal soma = itens.stream().filter(i -> !"Cancelado".equals(i.getSituacao())).map(Pedido_item::getTotal).filter(Objects::nonNull).reduce(BigDecimal.ZERO, BigDecimal::add);
        BigDecimal desconto = soma(pedido.getDesconto()).add(soma(pedido.getDesconto_cliente()));
        lblTotais.setText("Itens " + OUtils.formataParaMoeda(soma) + "   Taxa de entrega " + OUtils.formataParaMoeda(pedido.getTaxa_entrega())
                + "   Desconto " + OUtils.formataParaMoeda(desconto) + "   Acréscimo " + OUtils.formataParaMoeda(pedido.getAcrescimo())
                + "\nTotal " + OUtils.formataParaMoeda(pedido.getTotal_pedido()));
        // Each cell looks its forma up by id and shows its String.valueOf, so the column shows
        // whatever text that object gives.
        colForma.setCellValueFactory(c -> new ReadOnlyStringWrapper(String.valueOf(SessaoController.defaultDao.formasQuitacaoService.getByID(c.getValue().getId_forma_quitacao(), new Forma_quitacao()))));
        List<Pedido_recebimento> prs = SessaoController.defaultDao.pedidoRecebimentoService.listar("select * from pedido_recebimento where id_pedido = :p1 order by id_pedido_recebimento", pedido.getId_pedido());
        tblRecebimentos.getItems().setAll(prs);
        // Only rows with status Recebido count, and a null valor_recebido counts as zero.
        BigDecimal recebido = prs.stream().filter(r -> "Recebido".equals(r.getStatus())).map(r -> soma(r.getValor_recebido())).reduce(BigDecimal.ZERO, BigDecimal::add);
        // Falta is clamped at zero: a total of 80.00 with 100.00 received shows 0.00, not -20.00.
        lblRecebido.setText("Recebido " + OUtils.formataParaMoeda(recebido) + "   Falta " + OUtils.formataParaMoeda(soma(pedido.getTotal_pedido()).subtract(recebido).max(BigDecimal.ZERO)));
    }

    /**
     * Turns null into zero. It is used for discounts, received values and the total before any
     * arithmetic.
     */
    private static BigDecimal soma(BigDecimal v) {
        return v == null ? BigDecimal.ZERO : v;
    }

    @FXML
    private void fechar(ActionEvent event) {
        Modulo.fecharJanela(lblPedido.getScene());
    }
}
