/*
 * Builds one rounded grey card for a kiosk order list from a Pedido_item. The left column holds
 * the product name, a "quantity x unit price" line and, for items shared across several orders,
 * one detail line per order. The right column holds the item total and, for promotional items, a
 * yellow badge. The constructor styles the card before building its children, and each detail line
 * triggers its own table-number lookup through SessaoController.defaultDao.
 */
package com.rallato.controllers.kiosk;

import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.controller.SessaoController;
import com.obdanix.paf.util.OUtils;

import java.util.List;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

public class CardItem extends HBox {
    private Pedido_item item; // Modelo de dados
    private VBox parent;   // Componente pai

    // Elementos visuais
    private HBox coluna1;
    private HBox coluna2;
    private Label description;
    private Label quantity;
    private Label total;

    public CardItem(Pedido_item pedido_item, VBox parent) {
        this.item = pedido_item;
        this.parent = parent;
        setStyle();
        createComponents();
    }

    private void setStyle() {
        this.setWidth(5000);
        this.setHeight(70);
        this.setPadding(new Insets(2, 10, 2, 10));
        this.setStyle("-fx-background-color: #cbcbcb; -fx-background-radius : 10px;-fx-border-radius: 10px");
        // NEVER keeps the card at its own height instead of stretching when the parent VBox has
        // spare vertical space.
        VBox.setVgrow(this, Priority.NEVER);
    }

    private void createComponents() {
        // Inicializar componentes
        description = new Label(this.item.getProduto());
        // Integer-valued quantities drop their decimals through setScale(0), so 2.000 shows as
        // "2". Otherwise weighed items (getBalanca true) get a " kg" suffix, as in "0.350 kg", and
        // any other item shows the raw decimal. The formatted unit price follows " x ".
        quantity = new Label((OUtils.isInteiro(this.item.getQuantidade()) ? this.item.getQuantidade().setScale(0) : this.item.getBalanca() ?this.item. getQuantidade() + " kg" : this.item.getQuantidade()) + " x " + OUtils.formataParaMoeda(this.item.getPreco())
                );
        total = new Label(OUtils.formataParaMoeda(this.item.getTotal()));
        coluna1 = new HBox();
        coluna2 = new HBox();
        //adicinar labels com os numeros da mesa e a soma da quantidade
        VBox row = new VBox();

        // Adicionar componentes em colunas
        row.getChildren().addAll(description, quantity);
   // Verificar se o solicitante tem mais de um pedido e listar a quantidade e o total de cada item e a mesa.
        if(item.getSolicitante() != null && !item.getSolicitante().isEmpty() && item.getSolicitante().split(",").length > 1) {
            // The split test above counts a leading comma as an extra empty element. So ",12"
            // yields two parts and passes, while "12," yields one and shows no details. The comma
            // is stripped from the model item itself, so the change persists on the Pedido_item.
            if(item.getSolicitante().startsWith(",")) {
                // recortar a primeira vírgula se tiver
                item.setSolicitante(item.getSolicitante().substring(1));
            }
             // The whole comma-separated solicitante string goes to the query. Detail lines are
             // added only when it returns more than one item.
             List<Pedido_item> itens = SessaoController.defaultDao.pedidoDao.listaItensByPedido(item.getSolicitante());
             if (itens != null && itens.size() > 1) {
                 for (Pedido_item i : itens) {
                      HBox linha = criarLinhaDetalhe(i);
                      row.getChildren().add(linha);
                 }
             }
        }
        coluna1.getChildren().add(row);

        VBox row2  = new VBox();

        row2.getChildren().add(total);
        row2.setAlignment(Pos.TOP_RIGHT);


        if(this.item.getItem_promocional()){
            Label label = new Label("promocional");
            label.setPadding(new Insets(5));
            label.setStyle("-fx-background-color: #f8c100;" +
                    " -fx-font-size: 11px;" +
                    " -fx-fill: white;" +
                    " -fx-text-fill: white;" +
                    " -fx-font-weight: bold;" +
                    " -fx-border-radius: 10px;" +
                    " -fx-background-radius: 10px;");
            row2.getChildren().add(label);

        }

        coluna2.getChildren().add(row2);

        // Alinhamento das colunas
        HBox.setHgrow(coluna1, Priority.ALWAYS);
        // coluna1 grows into all free width, which pushes this column, holding the total and
        // badge, to the right edge.
        coluna2.setAlignment(Pos.CENTER_RIGHT);


        // Adicionar colunas ao HBox
        this.getChildren().add(coluna1);
        this.getChildren().add(coluna2);

        // Estilo CSS
        description.setStyle("-fx-font-weight: bold; -fx-font-size: 25px;");
        description.getStyleClass().add("text-default");

        quantity.setStyle("-fx-font-size: 20px;");
        quantity.getStyleClass().add("text-default");

        total.setStyle("-fx-font-weight: bold; -fx-font-size: 25px;");
        total.getStyleClass().add("text-default");
    }




    /**
     * Builds a detail row for one item: the table number returned for the item's id_pedido sits
     * above a small "comanda" caption, followed by the item's quantity and total. coluna1 grows,
     * which keeps the quantity label to the right.
     */
    public HBox criarLinhaDetalhe(Pedido_item i) {
        HBox linha = new HBox();
        linha.setPrefWidth(600);
        // Widths 0 0 1 0 (top, right, bottom, left) draw only a bottom divider between detail
        // rows.
        linha.setStyle("-fx-border-color: #959494; -fx-border-width: 0 0 1 0; -fx-border-style: solid;");

        String numero = SessaoController.defaultDao.mesaDao.retornarNumeroDaMesaPorIdPedido(i.getId_pedido());
        VBox coluna1 = new VBox();
        Label numeroComanda = new Label(numero);
        // The negative paddings here and on the caption pull the number and "comanda" caption
        // closer together.
        numeroComanda.setStyle("-fx-font-size: 16px; -fx-font-weight: bold; -fx-opacity: 0.9; -fx-padding: 0 0 -1px 0");
        coluna1.getChildren().add(numeroComanda);
        Label labelcom = new Label("comanda");



        labelcom.setStyle("-fx-font-size: 11px; -fx-opacity: 0.6; -fx-padding: -2px 0 0 0;");


        coluna1.getChildren().add(labelcom);

        linha.getChildren().add(coluna1);
        Label quantidadeTotal = new Label("qnt: " + OUtils.isInteiroReturn(i.getQuantidade()) + " ("+OUtils.formataParaMoeda(i.getTotal()) + ")");
        quantidadeTotal.setStyle("-fx-font-size: 16px; -fx-font-weight: bold; -fx-opacity: 0.9");
        linha.getChildren().add(quantidadeTotal);
        HBox.setHgrow(coluna1, Priority.ALWAYS);
        linha.setAlignment(Pos.CENTER_LEFT);
        return linha;
    }

}
