/*
 * Drives the delivery screen through three tabs that run in order: a client is found or saved, the
 * order tab is unlocked to collect items and payment, and the saved order can be followed on the
 * dispatch board. Item and total handling is delegated to BalcaoView, and client form filling to
 * DeliveryView, both built on this controller. The flag alterandoDelivery and pedidoCorrente
 * switch salvarPedido from creating an order to rewriting an existing one. limpar returns every
 * control to the client tab for the next order, and the board controller is loaded lazily and
 * cleaned up when the screen leaves its scene.
 */
package com.obdanix.controller;

import com.obdanix.ECF.model.Caixa;
import com.obdanix.ECF.model.Cliente;
import com.obdanix.ECF.model.Forma_quitacao;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.ECF.model.Telefone;
import com.obdanix.dao.ClienteDao;
import com.obdanix.paf.util.MaskFieldUtil;
import com.obdanix.paf.util.Mensagem;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;
import com.obdanix.paf.util.RelatorioUtil;
import com.obdanix.view.BalcaoView;
import com.obdanix.view.DeliveryView;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.URL;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;
import javafx.beans.property.SimpleStringProperty;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Region;

/**
 * Delivery screen: the client tab (phone search, address by CEP, client save), the order tab (items
 * through the product lookup, payment, save) and the dispatch board tab.
 */
public class PedidoBalcaoController implements Initializable {
    /**
     * Set to "delivery" on every initialize; it is static, so the last screen initialized decides
     * its value.
     */
    public static String tipo;
    public static Thread th;
    @FXML
    public Region region;
    @FXML
    public TabPane pane;
    @FXML
    public Tab tabCliente, tabPedido, tabExpedicao;
    @FXML
    public TextField iptTelefone, iptNome, iptCep, iptLogradouro, iptNumero, iptBairro, iptCidade, iptUF, iptComplemento, iptReferencia, iptPesquisarProduto, iptTaxa, iptTroco;
    @FXML
    public TextArea iptObservacao;
    @FXML
    public TableView<Cliente> tblClientes;
    @FXML
    private TableColumn<Cliente, String> colNome, colEndereco;
    @FXML
    public TableView<Pedido_item> tblPedido;
    @FXML
    private TableColumn<Pedido_item, String> colProduto, colQuantidade, colPreco, colTotal;
    @FXML
    public Button btnPesquisarCliente, btnNovoCliente, btnConfirmarTelefone, btnSairDelivery;
    @FXML
    public ToggleButton btnEntrega;
    @FXML
    public ComboBox<Forma_quitacao> cbForma;
    @FXML
    public Label lblTotal;
    @FXML
    private GridPane gridEndereco;
    /**
     * When true, confirmarTelefone copies fee, change and payment from pedidoCorrente and
     * salvarPedido rewrites that order instead of creating one; limpar sets it back to false.
     */
    public Boolean alterandoDelivery = false;
    public String historicoAlteracaoDelivery;
    public Pedido pedidoCorrente;
    public Pedido pedidoSemAtelracao;
    public BalcaoView balcaoView;
    public DeliveryView deliveryView;
    private final ClienteDao clienteDao = new ClienteDao();
    /**
     * Board controller, null until the board tab is first chosen, and set back to null after an
     * edited order is saved so the next visit loads a fresh board.
     */
    private ExpedicaoController expedicao;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        tipo = "delivery";
        // Gives the session an empty Caixa when none is open, so code reading caixaCorrente finds
        // an object.
        if (SessaoController.caixaCorrente == null) {
            SessaoController.caixaCorrente = new Caixa();
        }
        // The views must exist before the listeners below, which call into them.
        balcaoView = new BalcaoView(this);
        deliveryView = new DeliveryView(this);
        colNome.setCellValueFactory(c -> new SimpleStringProperty(c.getValue().getNome()));
        colEndereco.setCellValueFactory(c -> new SimpleStringProperty(clienteDao.montarEnderecoCliente(c.getValue())));
        colProduto.setCellValueFactory(c -> new SimpleStringProperty(c.getValue().getProduto()));
        colQuantidade.setCellValueFactory(c -> new SimpleStringProperty(OUtils.isInteiroReturn(c.getValue().getQuantidade())));
        colPreco.setCellValueFactory(c -> new SimpleStringProperty(OUtils.formataParaMoeda(c.getValue().getPreco())));
        colTotal.setCellValueFactory(c -> new SimpleStringProperty(OUtils.formataParaMoeda(c.getValue().getTotal())));
        // Picking a client fills the form; the stored phone replaces the typed one unless it is
        // empty, so typing "9999" and picking a client with no stored number keeps "9999".
        tblClientes.getSelectionModel().selectedItemProperty().addListener((o, a, c) -> {
            if (c != null) {
                deliveryView.selecionarCliente(c);
                String fone = clienteDao.telefoneCliente(c.getId_cliente()).getNumero();
                iptTelefone.setText(fone.isEmpty() ? iptTelefone.getText() : fone);
            }
        });
        cbForma.getItems().setAll(SessaoController.defaultDao.formasQuitacaoService.list());
        // The first payment form is the default until the user picks another.
        cbForma.getSelectionModel().select(0);
        MaskFieldUtil.monetaryField(iptTaxa);
        MaskFieldUtil.monetaryField(iptTroco);
        // The total is recomputed on every change to the fee field, and once here so the label
        // starts with a value.
        iptTaxa.textProperty().addListener(o -> balcaoView.calcularTotalPedido());
        balcaoView.calcularTotalPedido();
        // When the pane loses its scene the screen has been replaced, so the board controller gets
        // its cleanup.
        pane.sceneProperty().addListener((o, a, s) -> {
            if (s == null && expedicao != null) {
                expedicao.cleanup();
            }
        });
    }

    /**
     * Delivery: the address grid and the fee are editable.
     */
    public void validaEntrega() {
        gridEndereco.setDisable(false);
        iptTaxa.setDisable(false);
    }

    /**
     * Pickup: the address is locked and the fee is cleared, so no fee stays in the total.
     */
    public void validaRetirada() {
        gridEndereco.setDisable(true);
        iptTaxa.clear();
        iptTaxa.setDisable(true);
    }

    /**
     * Opens the bill closing of the order and reloads the board when it closes.
     */
    public void toReceber(Pedido pedido) {
        // The order is handed to the closing screen through the session before its window opens.
        SessaoController.pedidoCorrente = pedido;
        Modulo.novaJanelaAnchor(getClass().getResource("/fxml/FechamentoContaFXML.fxml"), pane.getScene().getWindow(), region);
        // The board is reloaded only when it has been loaded already.
        if (expedicao != null) {
            expedicao.loadTableExpedicao(false);
        }
    }

    @FXML
    private void alternarEntrega(ActionEvent event) {
        // The toggle being selected means pickup, not delivery.
        if (btnEntrega.isSelected()) {
            validaRetirada();
        } else {
            validaEntrega();
        }
    }

    @FXML
    private void pesquisarCliente(ActionEvent event) {
        // One match is selected at once, which fires the selection listener; no match opens a
        // blank client; several are left for the user to choose.
        List<Cliente> clientes = clienteDao.listarClientes(iptTelefone.getText());
        tblClientes.getItems().setAll(clientes);
        if (clientes.size() == 1) {
            tblClientes.getSelectionModel().select(0);
        } else if (clientes.isEmpty()) {
            novoCliente(event);
        }
    }

    @FXML
    private void novoCliente(ActionEvent event) {
        // Clearing the selection fires the listener with null, which it ignores, so the form is
        // filled only by the blank client.
        tblClientes.getSelectionModel().clearSelection();
        deliveryView.selecionarCliente(new Cliente());
        iptNome.requestFocus();
    }

    @FXML
    private void pesquisarCep(ActionEvent event) {
        // The CEP lookup writes into the form's client, which is shown again so the found address
        // appears; focus moves to the house number, the part a CEP does not give.
        clienteDao.pesquisarEnderecoPorCep(iptCep.getText(), deliveryView.cliente, iptCep.getScene());
        deliveryView.mostrarEndereco(deliveryView.cliente);
        iptNumero.requestFocus();
    }

    /**
     * Inserts the client with the typed phone, or stores the typed address on the selected one.
     */
    @FXML
    private void salvarCliente(ActionEvent event) {
        Cliente c = deliveryView.cliente;
        if (iptNome.getText().isBlank() || iptTelefone.getText().isBlank()) {
            Mensagem.mensagemAlerta("Informe o nome e o telefone do cliente.", region);
            return;
        }
        // Decided before the merge, because the merge returns the client with its id.
        boolean novo = c.getId_cliente() == null;
        c.setId_empresa(SessaoController.empresaLogada.getId_empresa());
        c.setNome(iptNome.getText().trim().toUpperCase());
        // The logradouro is written only when the field differs from the client's composed one;
        // then tipo_logradouro is cleared and the typed text is stored whole.
        if (!DeliveryView.logradouro(c).equals(iptLogradouro.getText())) {
            c.setTipo_logradouro("");
            c.setLogradouro(iptLogradouro.getText());
        }
        c.setNumero(iptNumero.getText());
        c.setComplemento(iptComplemento.getText());
        c.setReferencia(iptReferencia.getText());
        c.setCep(iptCep.getText());
        // The merged client replaces the form's one so its id is there for the phone below and for
        // the order.
        deliveryView.cliente = SessaoController.defaultDao.clienteService.merge(c);
        // A phone row is added only for a new client; an existing client's phone is not stored
        // here.
        if (novo) {
            Telefone t = new Telefone();
            t.setId_cliente(deliveryView.cliente.getId_cliente());
            t.setNumero(iptTelefone.getText().trim());
            SessaoController.defaultDao.telefoneService.insertnoreturn(t);
        }
        tblClientes.getItems().setAll(deliveryView.cliente);
    }

    /**
     * Goes on to the order with the chosen client; a pickup order without one is for the consumidor final.
     */
    @FXML
    private void confirmarTelefone(ActionEvent event) {
        // A client without an id blocks a delivery order; a pickup order takes the consumidor
        // final instead.
        if (deliveryView.cliente.getId_cliente() == null) {
            if (!btnEntrega.isSelected()) {
                Mensagem.mensagemAlerta("Selecione ou salve o cliente.", region);
                return;
            }
            deliveryView.selecionarCliente(clienteDao.selecionarConsumidorFinal());
        }
        // In an edit the fee, change and payment come from the stored order; the payment is
        // matched by description and stays unchanged when no form matches.
        if (alterandoDelivery) {
            iptTaxa.setText(pedidoCorrente.getTaxa_entrega() == null ? "" : pedidoCorrente.getTaxa_entrega().toPlainString());
            iptTroco.setText(pedidoCorrente.getTroco_para() == null ? "" : pedidoCorrente.getTroco_para().toPlainString());
            cbForma.getItems().stream().filter(f -> f.getDescricao().equals(pedidoCorrente.getForma_pagamento())).findFirst().ifPresent(cbForma::setValue);
        }
        tabPedido.setDisable(false);
        pane.getSelectionModel().select(tabPedido);
        iptPesquisarProduto.requestFocus();
    }

    @FXML
    private void sairDelivery(ActionEvent event) {
        Modulo.toHome2();
    }

    @FXML
    private void consultarProduto(ActionEvent event) {
        // The product search is told which screen to return items to before its window opens.
        ConsultaProdutoController.balcaoController = this;
        Modulo.novaJanelaAnchorDecorated(getClass().getResource("/fxml/ConsultaProdutoFXML.fxml"), pane.getScene().getWindow());
        // These lines expect the window load to have set
        // AppControllerController.consultaProdutoController; the typed text is carried into its
        // search field.
        AppControllerController.consultaProdutoController.init();
        AppControllerController.consultaProdutoController.iptPesquisa.setText(iptPesquisarProduto.getText());
    }

    @FXML
    private void removerItem(ActionEvent event) {
        balcaoView.itensPedido.remove(tblPedido.getSelectionModel().getSelectedItem());
        balcaoView.calcularTotalPedido();
    }

    /**
     * Saves the new order (or the one being edited) in production with its items; items taken out
     * of an edited order are cancelled.
     */
    @FXML
    private void salvarPedido(ActionEvent event) {
        boolean retirada = btnEntrega.isSelected();
        // Items are always required, the address only for delivery.
        if (balcaoView.itensPedido.isEmpty() || (!retirada && DeliveryView.s(iptLogradouro.getText()).isBlank())) {
            Mensagem.mensagemAlerta("Informe o endereço de entrega e os produtos do pedido.", region);
            return;
        }
        Pedido p = alterandoDelivery ? pedidoCorrente : new Pedido();
        // Only an order without an id gets company, table, type "D", status Produção and zeroed
        // discounts; an existing one keeps these and only gets dt_alteracao.
        if (p.getId_pedido() == null) {
            p.setId_empresa(SessaoController.empresaLogada.getId_empresa());
            p.setId_mesa(SessaoController.mesaTemporaria.getId_mesa());
            p.setTipo_pedido("D");
            p.setSitucao("Produção");
            p.setDt_abertura(new Date());
            p.setDesconto(BigDecimal.ZERO);
            p.setAcrescimo(BigDecimal.ZERO);
            p.setDesconto_cliente(BigDecimal.ZERO);
            p.setPedido_impresso(false);
        } else {
            p.setDt_alteracao(new Date());
        }
        Cliente c = deliveryView.cliente;
        BigDecimal total = balcaoView.total();
        // Change is carried only when the amount given exceeds the total: with total 50 and 100
        // given, troco_para is 100 and valor_troco 50; with 50 given, both are zero.
        BigDecimal troco = MaskFieldUtil.getMonetaryFieldValue(iptTroco);
        p.setId_cliente(c.getId_cliente());
        p.setNome(c.getNome());
        p.setNumero_telefone(iptTelefone.getText());
        p.setRetirada(retirada);
        p.setLogradouro_entrega(iptLogradouro.getText());
        p.setNumero_entrega(iptNumero.getText());
        p.setComplemento_entrega(iptComplemento.getText());
        p.setBairro_entrega(iptBairro.getText());
        p.setCidade_entrega(iptCidade.getText());
        p.setUf_entrega(iptUF.getText());
        p.setCep_entrega(iptCep.getText());
        p.setPonto_referencia(iptReferencia.getText());
        p.setObservacao(iptObservacao.getText());
        p.setForma_pagamento(cbForma.getValue().getDescricao());
        p.setTaxa_entrega(MaskFieldUtil.getMonetaryFieldValue(iptTaxa));
        p.setTotal_pedido(total);
        p.setLevar_troco(troco.compareTo(total) > 0);
        p.setTroco_para(p.getLevar_troco() ? troco : BigDecimal.ZERO);
        p.setValor_troco(p.getLevar_troco() ? troco.subtract(total) : BigDecimal.ZERO);
        p.setSincronizado(false);
        // The merged order is kept so its id is there for the items.
        p = SessaoController.defaultDao.pedidoService.merge(p);
        // Every stored item of the order is marked Cancelado first; the loop then merges the items
        // still on the list, so a row removed from the list stays Cancelado.
        SessaoController.defaultDao.pedidoItemService.executar("update pedido_item set situacao = :p1 where id_pedido = :p2", "Cancelado", p.getId_pedido());
        for (Pedido_item i : balcaoView.itensPedido) {
            i.setId_pedido(p.getId_pedido());
            SessaoController.defaultDao.pedidoItemService.mergenoreturn(i);
        }
        // The delivery slip is printed only when the company parameter asks for it, and is told
        // whether this was an edit.
        if (SessaoController.parametroEmpresaLogado.getImprime_via_abrir_pedido_delivery()) {
            RelatorioUtil.imprimirComprovanteDelivery(p, "", alterandoDelivery);
        }
        // After an edit the board is cleaned up and dropped, so the next choice of its tab reloads
        // it.
        if (alterandoDelivery && expedicao != null) {
            expedicao.cleanup();
            expedicao = null;
            tabExpedicao.setContent(null);
        }
        limpar();
    }

    @FXML
    private void cancelarPedido(ActionEvent event) {
        limpar();
    }

    /**
     * Returns the screen to a fresh client search: edit state, items, client and fields are
     * cleared, delivery mode is restored and the order tab is locked until the next confirmation.
     */
    private void limpar() {
        alterandoDelivery = false;
        pedidoCorrente = null;
        pedidoSemAtelracao = null;
        balcaoView.itensPedido.clear();
        tblClientes.getItems().clear();
        iptTelefone.clear();
        iptObservacao.clear();
        iptTroco.clear();
        deliveryView.selecionarCliente(new Cliente());
        btnEntrega.setSelected(false);
        validaEntrega();
        iptTaxa.clear();
        tabPedido.setDisable(true);
        // An edit opened from the board locked the client controls; the next order needs them.
        iptTelefone.setDisable(false);
        tblClientes.setDisable(false);
        btnPesquisarCliente.setDisable(false);
        btnNovoCliente.setDisable(false);
        btnSairDelivery.setDisable(false);
        pane.getSelectionModel().select(tabCliente);
    }

    /**
     * Loads the board the first time its tab is chosen (again after an edit, whose rows it keeps),
     * and reloads its orders on the later ones.
     */
    @FXML
    private void abrirExpedicao(Event event) {
        // The handler also runs when the tab loses its selection, so it acts only on selection.
        if (!tabExpedicao.isSelected()) {
            return;
        }
        if (expedicao != null) {
            expedicao.loadTableExpedicao(true);
            return;
        }
        try {
            ExpedicaoController.balcaoController = this;
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/fxml/ExpedicaoFXML.fxml"));
            // FXML classes are loaded through the session's class loader.
            loader.setClassLoader(SessaoController.cachingClassLoader);
            tabExpedicao.setContent(loader.load());
            expedicao = loader.getController();
        } catch (IOException e) {
            // A failed load leaves expedicao null, so the next choice of the tab tries again.
            Mensagem.mensagemErro("Erro ao abrir a expedição: " + e.getMessage());
        }
    }
}
