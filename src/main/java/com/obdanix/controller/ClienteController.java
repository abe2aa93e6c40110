/*
 * Lists the company's active, non-card clients other than CONSUMIDOR FINAL and writes the chosen
 * one's id into the static AdiantamentoController.pedido. When type is "2", it also opens the
 * cheque window before closing itself.
 */
package com.obdanix.controller;

import com.obdanix.ECF.model.Cliente;
import com.obdanix.paf.util.Modulo;
import java.net.URL;
import java.util.ResourceBundle;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.ComboBox;

/**
 * Picks the real client of an order of the consumidor final; type "2": for a cheque, whose window
 * opens next.
 */
public class ClienteController implements Initializable {
    /**
     * Set by the opener before this window loads; only the value "2" changes behaviour.
     */
    public static String type;
    public static AdiantamentoController adiantamentoController;
    public static FechamentoContaController fechamentoContaController;

    @FXML
    private ComboBox<Cliente> cbCliente;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Sorted by name; only clients with inativo = 0 and cartao = 0 in the logged company are
        // listed.
        cbCliente.getItems().setAll(SessaoController.defaultDao.clienteService.listar("select * from cliente where inativo = 0 and cartao = 0 and nome <> :p1 and id_empresa = :p2 order by nome",
                "CONSUMIDOR FINAL", SessaoController.empresaLogada.getId_empresa()));
    }

    @FXML
    private void confirmar(ActionEvent event) {
        if (LancamentoCaixa.falta(cbCliente.getValue(), "Escolha o cliente!", cbCliente)) {
            return;
        }
        // Writes into AdiantamentoController's static pedido, which must already exist when
        // confirm is pressed.
        AdiantamentoController.pedido.setId_cliente(cbCliente.getValue().getId_cliente());
        if ("2".equals(type)) {
            // Opened before fechar so the cheque window gets this window as its owner.
            Modulo.novaJanelaAnchor(getClass().getResource("/fxml/ChequeFXML.fxml"), cbCliente.getScene().getWindow(), null);
        }
        fechar(event);
    }

    @FXML
    private void fechar(ActionEvent event) {
        Modulo.fecharJanela(cbCliente.getScene());
    }
}
