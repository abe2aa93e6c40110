/*
 * Dialog that finds a delivery order by number and puts it in focus on the dispatch board held in
 * the static expedicaoController, which must be set before the dialog is used. The typed text is
 * checked, the orders table is queried, and the board's current rows are searched for the hit
 * before anything is loaded into the board.
 */
package com.obdanix.controller;

import com.obdanix.ECF.model.Pedido;
import com.obdanix.paf.util.Mensagem;
import com.obdanix.paf.util.Modulo;
import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.TextField;

/**
 * Finds a delivery order by its number and selects it on the board, showing it there when the
 * board's list does not hold it.
 */
public class LocalizarContaController implements Initializable {
    public static ExpedicaoController expedicaoController;
    @FXML
    private TextField iptNumeroPedido;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
    }

    @FXML
    private void localizar(ActionEvent event) {
        String numero = iptNumeroPedido.getText().trim();
        // Only digits pass, so empty input or input like "12a" stops here, before Integer.valueOf
        // can see it.
        if (!numero.matches("\\d+")) {
            Mensagem.mesagemAlerta("Informe o número do pedido.", iptNumeroPedido.getScene().getWindow());
            return;
        }
        // The one number is matched against both id_pedido and numero_pedido, and the newest id
        // comes first, so when both columns match different orders the highest id wins.
        List<Pedido> achados = SessaoController.defaultDao.pedidoService.listar("select * from pedido where id_empresa = :p1 and tipo_pedido = 'D' and (id_pedido = :p2 or numero_pedido = :p2) order by id_pedido desc",
                SessaoController.empresaLogada.getId_empresa(), Integer.valueOf(numero));
        if (achados.isEmpty()) {
            Mensagem.mesagemAlerta("Pedido " + numero + " não encontrado.", iptNumeroPedido.getScene().getWindow());
            return;
        }
        Integer id = achados.get(0).getId_pedido();
        Pedido p = expedicaoController.tblPedidos.getItems().stream().filter(x -> id.equals(x.getId_pedido())).findFirst().orElse(null);
        // When the order is not on the board, the board is given a one-item list and its first row
        // is taken as the found order.
        if (p == null) {
            expedicaoController.popularTabela(achados.subList(0, 1));
            p = expedicaoController.tblPedidos.getItems().get(0);
        }
        // Clearing before selecting leaves only this order selected, even if the table allows
        // several.
        expedicaoController.tblPedidos.getSelectionModel().clearSelection();
        expedicaoController.tblPedidos.getSelectionModel().select(p);
        expedicaoController.tblPedidos.scrollTo(p);
        fechar(event);
    }

    @FXML
    private void fechar(ActionEvent event) {
        Modulo.fecharJanela(iptNumeroPedido.getScene());
    }
}
