/*
 * The constructor binds the partial-payment controller's combo and two tables. The forma combo is
 * filled first, because both tables turn a receipt's forma id into its description by searching
 * the combo's items. The pending table is backed directly by the controller's static recebimentos
 * list, so each Excluir button changes that list and then has the controller recompute its
 * differences. The done table is loaded once from the database with the order's Recebido and
 * Devolvido receipts, oldest first, and is not refreshed by this code.
 */
package com.obdanix.view;

import com.obdanix.ECF.model.Forma_quitacao;
import com.obdanix.ECF.model.Pedido_recebimento;
import com.obdanix.controller.AdiantamentoController;
import com.obdanix.controller.SessaoController;
import com.obdanix.paf.util.OUtils;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

/**
 * Fills the partial-payment window: the pending receipts (the static list), the order's earlier
 * receipts and the formas.
 */
public class AdiantamentoView {

    public AdiantamentoView(AdiantamentoController c) {
        // forma() reads these items every time a cell renders, so a receipt whose forma id is not
        // among them shows an empty forma.
        c.cbFormaRecebimento.getItems().setAll(SessaoController.defaultDao.formasQuitacaoService.list());
        // The table shares the static list itself rather than a copy, so anything added to or
        // removed from recebimentos elsewhere appears here at once.
        c.tblAdiantamentos.setItems(AdiantamentoController.recebimentos);
        c.colValorAdiantamentos.setCellValueFactory(p -> new SimpleObjectProperty<>(new HBox(new Label(OUtils.formataParaMoeda(p.getValue().getValor_recebido())))));
        c.colFormaAdiantamentos.setCellValueFactory(p -> new SimpleStringProperty(forma(c, p.getValue())));
        c.colClienteAdiantamentos.setCellValueFactory(p -> new SimpleStringProperty(p.getValue().getNome_cliente()));
        // Each call builds a fresh button bound to that row's receipt; removal goes through the
        // list's equals, taking out the first equal entry.
        c.colAcaoAdiantamentos.setCellValueFactory(p -> {
            Button b = new Button("Excluir");
            b.setOnAction(e -> {
                AdiantamentoController.recebimentos.remove(p.getValue());
                // Recomputed after the removal so the differences no longer count the deleted
                // receipt.
                c.calcularDiferencas();
            });
            return new SimpleObjectProperty<>(b);
        });
        c.tblFeitos.getItems().setAll(SessaoController.defaultDao.pedidoRecebimentoService.listar("select * from pedido_recebimento where id_pedido = :p1 and status in (:p2, :p3) order by dt_recebimento",
                AdiantamentoController.pedido.getId_pedido(), "Recebido", "Devolvido"));
        c.colFeitosData.setCellValueFactory(p -> new SimpleStringProperty(OUtils.formataDataTime(p.getValue().getDt_recebimento())));
        c.colFeitosForma.setCellValueFactory(p -> new SimpleStringProperty(forma(c, p.getValue())));
        c.colFeitosValor.setCellValueFactory(p -> new SimpleStringProperty(OUtils.formataParaMoeda(p.getValue().getValor_recebido())));
        c.colFeitosCliente.setCellValueFactory(p -> new SimpleStringProperty(p.getValue().getNome_cliente()));
        // The status is shown as a disabled button, so it displays the value without offering an
        // action.
        c.colButton2.setCellValueFactory(p -> {
            Button b = new Button(p.getValue().getStatus());
            b.setDisable(true);
            return new SimpleObjectProperty<>(b);
        });
    }

    /**
     * The description of the first combo forma whose id equals the receipt's, or an empty string
     * when none matches.
     */
    private static String forma(AdiantamentoController c, Pedido_recebimento pr) {
        return c.cbFormaRecebimento.getItems().stream().filter(f -> f.getId_forma_quitacao().equals(pr.getId_forma_quitacao()))
                .map(Forma_quitacao::getDescricao).findFirst().orElse("");
    }
}
