package com.obdanix.controller;

import com.obdanix.ECF.model.Cliente;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.view.BalcaoView;
import com.obdanix.view.DeliveryView;
import java.net.URL;
import java.util.ResourceBundle;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.layout.Region;

public class PedidoBalcaoController implements Initializable {
    public static String tipo;
    public static Thread th;
    @FXML
    public Region region;
    @FXML
    public TabPane pane;
    @FXML
    public Tab tabCliente, tabPedido;
    @FXML
    public TextField iptTelefone, iptCep, iptLogradouro, iptNumero, iptBairro, iptCidade, iptUF, iptComplemento, iptReferencia, iptPesquisarProduto;
    @FXML
    public TextArea iptObservacao;
    @FXML
    public TableView<Cliente> tblClientes;
    @FXML
    public TableView<Pedido_item> tblPedido;
    @FXML
    public Button btnPesquisarCliente, btnNovoCliente, btnConfirmarTelefone, btnSairDelivery;
    @FXML
    public ToggleButton btnEntrega;
    public Boolean alterandoDelivery = false;
    public String historicoAlteracaoDelivery;
    public Pedido pedidoCorrente;
    public Pedido pedidoSemAtelracao;
    public BalcaoView balcaoView;
    public DeliveryView deliveryView;

    public void validaEntrega() {
    }

    public void validaRetirada() {
    }

    public void toReceber(Pedido pedido) {
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
    }
}
