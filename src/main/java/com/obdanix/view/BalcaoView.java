package com.obdanix.view;

import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.ECF.model.Produto;
import com.obdanix.controller.PedidoBalcaoController;
import com.obdanix.paf.util.MaskFieldUtil;
import com.obdanix.paf.util.OUtils;
import java.math.BigDecimal;
import java.math.RoundingMode;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

/**
 * Items and total of the order on the delivery screen.
 */
public class BalcaoView {
    public ObservableList<Pedido_item> itensPedido = FXCollections.observableArrayList();
    private final PedidoBalcaoController c;

    public BalcaoView(PedidoBalcaoController c) {
        this.c = c;
    }

    /**
     * Items plus delivery fee; also puts the items back in the table, which the board may have
     * given another list.
     */
    public BigDecimal total() {
        // The fee in iptTaxa is the starting value of the sum, so an order with no items totals
        // just the fee. Items of 10.00 and 5.50 with a 4.00 fee give 19.50.
        return itensPedido.stream().map(Pedido_item::getTotal).reduce(MaskFieldUtil.getMonetaryFieldValue(c.iptTaxa), BigDecimal::add);
    }

    public void calcularTotalPedido() {
        c.tblPedido.setItems(itensPedido);
        c.lblTotal.setText(OUtils.formataParaMoeda(total()));
    }

    /**
     * Adds one unit of the product picked in the lookup, at the counter or delivery price when it
     * has one; an empty pick adds nothing.
     */
    public void carregaProdutoPesquisado(Produto produto) {
        if (produto == null || produto.getId_produto() == null) {
            return;
        }
        // The tipo is compared ignoring case. Any tipo other than balcao or delivery leaves no
        // special price.
        Double especial = "balcao".equalsIgnoreCase(PedidoBalcaoController.tipo) ? produto.getPreco_balcao()
                : "delivery".equalsIgnoreCase(PedidoBalcaoController.tipo) ? produto.getPreco_delivery() : null;
        Pedido_item i = new Pedido_item();
        i.setId_produto(produto.getId_produto());
        i.setProduto(produto.getDescricao());
        i.setQuantidade(BigDecimal.ONE);
        // A special price of zero or less counts as none. A special price is rounded half up to
        // two decimals, so 7.125 becomes 7.13.
        i.setPreco(especial != null && especial > 0 ? BigDecimal.valueOf(especial).setScale(2, RoundingMode.HALF_UP) : produto.getPreco());
        // The quantity is one, so the total equals the price.
        i.setTotal(i.getPreco());
        i.setBalanca(produto.getBalanca());
        i.setItem_promocional(false);
        i.setAlterado(false);
        i.setSituacao("Produção");
        itensPedido.add(i);
        // The total is recalculated before the search field is cleared.
        calcularTotalPedido();
        c.iptPesquisarProduto.clear();
    }
}
