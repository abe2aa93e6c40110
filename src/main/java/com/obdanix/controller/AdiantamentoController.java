/*
 * Runs a JavaFX dialog that records partial payments against an open order before the bill is
 * closed. The caller must set the static `pedido`, `mesa` and `fechamentoContaController` before
 * the FXML loads, because `initialize` and `calcularDiferencas` read them at once. The user types
 * an amount, which a text listener caps at the remaining balance, and then picks a payment form.
 * `selecionaForma` passes this controller and the order context to the matching payment window
 * through that window's static fields. That window calls back `adicionar` to queue a
 * `Pedido_recebimento` in `recebimentos`, and `calcularDiferencas` then recomputes the received
 * and remaining labels. `confirmarAdiantamento` persists each queued receipt through
 * `fechamentoContaController.Receber`, prints the receipts and closes the dialog.
 */
package com.obdanix.controller;

import com.google.gson.Gson;
import com.obdanix.ECF.Util.LogUtils;
import com.obdanix.ECF.Util.Util;
import com.obdanix.ECF.model.Adiantamento;
import com.obdanix.ECF.model.Administradora;
import com.obdanix.ECF.model.Administradora_tipo;
import com.obdanix.ECF.model.Bandeira;
import com.obdanix.ECF.model.Cheque;
import com.obdanix.ECF.model.Cliente;
import com.obdanix.ECF.model.Contas_receber;
import com.obdanix.ECF.model.Forma_quitacao;
import com.obdanix.ECF.model.Mesa;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_recebimento;
import com.obdanix.ECF.model.Pedido_recebimento_item;
import com.obdanix.ECF.model.Resultado;
import com.obdanix.components.RecebimentoItemComponentController;
import com.obdanix.controller.recebimento.AdministradoraCartaoController;
import com.obdanix.controller.recebimento.ChequeController;
import com.obdanix.controller.recebimento.ColaboradorController;
import com.obdanix.controller.recebimento.NotinhaController;
import com.obdanix.controller.recebimento.RecebimentoCreditoController;
import com.obdanix.controller.recebimento.RecebimentoTEFController;
import com.obdanix.paf.util.MaskFieldUtil;
import com.obdanix.paf.util.Mensagem;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;
import com.obdanix.paf.util.RelatorioUtil;
import com.obdanix.view.AdiantamentoView;

import java.io.FileNotFoundException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.stage.Window;
import javafx.stage.WindowEvent;

/**
 * Almost all state shared with the payment windows lives in static fields, so only one instance of
 * this dialog can work at a time; `init` resets part of that state each time a dialog opens.
 */
public class AdiantamentoController implements Initializable {

    public static RecebimentoItemComponentController recebimentoItemController;
    /**
     * Set from outside when items are being paid. `confirmarAdiantamento` calls its `sair` and
     * drops the reference before persisting anything.
     */
    public static RecebimentoItemController RecebimentoItemController;
    public static AdiantamentoController adiantamentoController;
    /**
     * The order being paid. `calcularDiferencas` reads its total during `init`, so it must be
     * non-null before the FXML loads.
     */
    public static Pedido pedido;
    public static Mesa mesa;
    /**
     * Receipts queued in this dialog and not yet persisted. The list is static and outlives a
     * closed dialog, which is why `init` clears it.
     */
    public static ObservableList<Pedido_recebimento> recebimentos = FXCollections.observableArrayList();
    public static ObservableList<Pedido_recebimento> recebidos = FXCollections.observableArrayList();
    /**
     * The bill-closing screen that owns this dialog. Its `region` is shown while the dialog is
     * open, and its `Receber` method persists each receipt.
     */
    public static FechamentoContaController fechamentoContaController;
    /**
     * `bandeira`, `administradora`, `cheque`, `at`, `cr` and `resultado` carry what the payment
     * windows collected. `init` replaces them with fresh objects, and `adicionar()` copies their
     * ids or JSON into the next receipt.
     */
    public static Bandeira bandeira;
    public static Administradora administradora;
    public static Cheque cheque;
    public static Administradora_tipo at;
    public static Contas_receber cr;
    /**
     * When non-null, `adicionar()` attaches this receivable id to the new receipt. `init` does not
     * reset it.
     */
    public static Integer id_conta_receber;
    public static Resultado resultado;
    public static Adiantamento adiantamento;
    public static Cliente cliente;
    /**
     * The payment form that `abreJanelaNotinha` passes on, instead of the combo box value.
     */
    public static Forma_quitacao fqSelecionada;
    /**
     * Serialized `Adiantamento` that `adicionar()` copies onto the receipt. On confirm it is
     * deserialized and inserted before `Receber` runs.
     */
    public static String adiantamentoJSON = null;
    public static List<Pedido_recebimento_item> pedidoRecebimentoItemList;

    @FXML
    public Region region;
    @FXML
    public TableView<Pedido_recebimento> tblAdiantamentos;
    @FXML
    public TableColumn<Pedido_recebimento, HBox> colValorAdiantamentos;
    @FXML
    public TableColumn<Pedido_recebimento, String> colFormaAdiantamentos;
    @FXML
    public TableColumn<Pedido_recebimento, String> colClienteAdiantamentos;
    @FXML
    public TableColumn<Pedido_recebimento, Button> colAcaoAdiantamentos;
    /**
     * The formatted remaining balance. It is both displayed and parsed back into a number by the
     * amount listener, and `calcularDiferencas` compares its text with "R$ 0,00".
     */
    @FXML
    public Label lblValorRestante;
    @FXML
    public Label lblTicketMedio;
    @FXML
    public Label lblNumeroPessoas;
    @FXML
    public TextField iptValorAdiantado;
    @FXML
    public ComboBox<Forma_quitacao> cbFormaRecebimento;
    @FXML
    public TextArea iptObservacao;
    @FXML
    public Label lblValorRecebido;
    @FXML
    public TextField iptNome;
    @FXML
    public Button btnAdd;
    /**
     * Holds the input controls. `calcularDiferencas` disables it once nothing remains to be paid.
     */
    @FXML
    public VBox gridComands;
    @FXML
    public Label lblTotalPedido;
    /**
     * Receipts already recorded for the order. Their `status` decides whether they count towards
     * the received total and the limit check.
     */
    @FXML
    public TableView<Pedido_recebimento> tblFeitos;
    @FXML
    public TableColumn<Pedido_recebimento, String> colFeitosValor;
    @FXML
    public TableColumn<Pedido_recebimento, String> colFeitosForma;
    @FXML
    public TableColumn<Pedido_recebimento, String> colFeitosCliente;
    @FXML
    public TableColumn<Pedido_recebimento, String> colFeitosData;
    @FXML
    public TextField iptValorEntregue;
    @FXML
    public TextField iptValorTroco;
    @FXML
    public TableColumn<Pedido_recebimento, Button> colButton2;
    @FXML
    private Button btnConfirarAdiantamento;
    @FXML
    private Button btnDigitarValor;
    /**
     * The last amount parsed from `iptValorAdiantado`. The amount text listener and
     * `selecionaForma` both write it.
     */
    BigDecimal valor = BigDecimal.ZERO;
    /**
     * Set on the first confirm so that a second click or key press cannot persist the same
     * receipts twice.
     */
    public Boolean isConfirmed = false;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Shows an overlay on the bill-closing screen while this dialog is open; both the close
        // request and `sair` hide it again.
        fechamentoContaController.region.setVisible(true);
        // Registers this instance in the session so that other controllers can reach the open
        // dialog.
        SessaoController.adiantamentoController = this;
        init();

        // The scene is not attached while `initialize` runs, so the window lookup and the close
        // handler are deferred until it is.
        Platform.runLater(() -> {
            // Keeps the JavaFX runtime alive when this window, possibly the last one, is closed.
            Platform.setImplicitExit(false);
            final Window window = iptNome.getScene().getWindow();
            // Closing the window through its frame skips `sair`, so this handler repeats its
            // cleanup of the overlay and the item-payment list.
            window.setOnCloseRequest((WindowEvent event) -> {
                fechamentoContaController.region.setVisible(false);
                SessaoController.pagamentoDeItens.clear();
            });
            // When specific items are being paid, the amount comes from those items, so typing it
            // or opening the value dialog is blocked.
            if (SessaoController.pagamentoDeItens.size() > 0) {
                iptValorAdiantado.setDisable(true);
                btnDigitarValor.setDisable(true);
            } else {
                iptValorAdiantado.setDisable(false);
                btnDigitarValor.setDisable(false);
            }
        });
    }

    /**
     * Prefills the amount and the delivered value with the same figure, truncated to cents, so the
     * change starts at zero. For example, 12.349 becomes "12.34" in both fields.
     */
    public void loadDatas(BigDecimal valor, String nome) {
        System.out.println("valor.toString()" + valor.toString());
        iptValorEntregue.setText(valor.setScale(2, RoundingMode.DOWN).toString());
        iptValorAdiantado.setText(valor.setScale(2, RoundingMode.DOWN).toString());
        iptValorTroco.setText(BigDecimal.ZERO.toString());
        iptNome.setText(nome);
    }

    public void init() {
        // `AdiantamentoView` receives this controller before the masks and listeners below are
        // installed.
        new AdiantamentoView(this);
        MaskFieldUtil.monetaryField(iptValorAdiantado);
        MaskFieldUtil.monetaryField(iptValorEntregue);
        MaskFieldUtil.monetaryField(iptValorTroco);
        // The static queue may still hold entries from a previous dialog.
        recebimentos.clear();
        // Fills the total, received and remaining labels from the current `pedido` before any
        // listener reads `lblValorRestante`.
        calcularDiferencas();
        bandeira = new Bandeira();
        administradora = new Administradora();
        cheque = new Cheque();
        at = new Administradora_tipo();
        cr = new Contas_receber();
        resultado = new Resultado();
        listeners();
        // Only the first sub-change is inspected. An addition enables the confirm button and any
        // other change, such as a removal, disables it.
        tblAdiantamentos.getItems().addListener((ListChangeListener.Change<? extends Pedido_recebimento> c) -> {
            if (c.next()) {
                btnConfirarAdiantamento.setDisable(c.getAddedSize() <= 0);
            }
        });
    }

    public void removerListeners() {
        // A bound property throws when it is set directly, so the bindings are released here.
        cbFormaRecebimento.disableProperty().unbind();
        iptValorAdiantado.textProperty().removeListener((ObservableValue<? extends String> observable, String oldValue, String newValue) -> {
            if (newValue.isEmpty() || newValue == null || newValue.equals("")) {
                newValue = "0,00";
            }
            if (newValue.length() > 3) {
                BigDecimal valorRestante = new BigDecimal(lblValorRestante.getText().replace(" ", "").replace("R$", "").replace("$", "").replace("$ ", "").replace(".", "").replace(",", "."));
                if (iptValorAdiantado.getText() != null && !iptValorAdiantado.getText().isEmpty() && iptValorAdiantado.getText().length() > 0) {
                    valor = new BigDecimal(iptValorAdiantado.getText().replace(" ", "").replace("R$", "").replace("$", "").replace("$ ", "").replace(".", "").replace(",", "."));
                }
                if (valor.doubleValue() > valorRestante.doubleValue()) {
                    String valorRest = valorRestante.toString().replace(" ", "").replace("R$", "").replace("$", "").replace("$ ", "").replace(".", "").replace(",", ".");
                    iptValorAdiantado.setText(valorRest);
                }
                BigDecimal valorRecebido = recebidos.stream().map((m) -> m.getValor_recebido()).reduce(BigDecimal.ZERO, BigDecimal::add);
                BigDecimal valorRecebidoPedido = tblFeitos.getItems().stream().filter(p -> p.getStatus().equals("Recebido")).map((m) -> m.getValor_recebido()).reduce(BigDecimal::add).orElse(BigDecimal.ZERO);
                lblValorRecebido.setText(OUtils.formataParaMoeda(valorRecebido.add(valor).add(valorRecebidoPedido)));
            }
        });
        btnAdd.disableProperty().unbind();
        iptValorAdiantado.focusedProperty().removeListener((observable, oldValue, newValue) -> {
            if (newValue) {
                iptValorEntregue.selectAll();
                iptValorAdiantado.requestFocus();
            }
        });
        iptValorEntregue.textProperty().removeListener((observable, oldValue, newValue) -> {
            if (!iptValorAdiantado.getText().isEmpty()) {
                BigDecimal valorAdiantar = new BigDecimal(iptValorAdiantado.getText().replace(".", "").replace(",", "."));
                if (newValue != null) {
                    BigDecimal valorEntregue = new BigDecimal(newValue.replace(".", "").replace(",", "."));
                    BigDecimal troco = valorEntregue.subtract(valorAdiantar);
                    iptValorTroco.setText(troco.toString());
                }
            }
        });
        iptValorEntregue.focusedProperty().removeListener((observable, oldValue, newValue) -> {
            if (oldValue && !iptValorEntregue.getText().isEmpty()) {
                BigDecimal valorEntregue = OUtils.moneyToBigDecimal(iptValorEntregue);
                BigDecimal valorAdiantado = OUtils.moneyToBigDecimal(iptValorAdiantado);
                if (valorEntregue.doubleValue() >= valorAdiantado.doubleValue()) {
                    iptNome.requestFocus();
                } else {
                    Mensagem.mesagemAlerta("O Valor Entregue Não Pode Ser Menor do Que o Valor Adiantado!", cbFormaRecebimento.getScene().getWindow());
                    iptValorEntregue.requestFocus();
                    iptValorEntregue.selectAll();
                    iptValorEntregue.clear();
                }
            }
        });
        cbFormaRecebimento.focusedProperty().removeListener((observable, oldValue, newValue) -> {
            if (newValue) {
                cbFormaRecebimento.show();
            }
        });
    }

    public void listeners() {
        // The payment form cannot be picked until some amount is typed.
        cbFormaRecebimento.disableProperty().bind(Bindings.isEmpty(iptValorAdiantado.textProperty()));
        // Adding needs both an amount and a chosen payment form; `confirmarAdicao` checks this
        // same disabled state.
        btnAdd.disableProperty().bind(Bindings.isEmpty(iptValorAdiantado.textProperty()).or(Bindings.isNull(cbFormaRecebimento.valueProperty())));
        // Caps the typed amount at the remaining balance. Both texts are stripped of spaces, "R$"
        // and thousands dots, and the decimal comma becomes a dot. For example, "R$ 1.234,50"
        // parses to 1234.50, and typing 1.500,00 resets the text to "123450", the remaining value
        // with its dot removed.
        iptValorAdiantado.textProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue.isEmpty() || newValue == null || newValue.equals("")) {
                newValue = "0,00";
            }
            // Texts of three characters or fewer are partial entries and are not checked.
            if (newValue.length() > 3) {
                try {
                    BigDecimal valorRestante = new BigDecimal(lblValorRestante.getText().replace(" ", "").replace("R$", "").replace("$", "").replace("$ ", "").replace(".", "").replace(",", "."));
                    if (iptValorAdiantado.getText() != null && !iptValorAdiantado.getText().isEmpty() && iptValorAdiantado.getText().length() > 0) {
                        valor = new BigDecimal(iptValorAdiantado.getText().replace(" ", "").replace("R$", "").replace("$", "").replace("$ ", "").replace(".", "").replace(",", "."));
                    }
                    if (valor.doubleValue() > valorRestante.doubleValue()) {
                        String valorRest = valorRestante.toString().replace(" ", "").replace("R$", "").replace("$", "").replace("$ ", "").replace(".", "").replace(",", ".");
                        // The text is replaced later, outside this change notification, so the
                        // listener is not re-entered while it is still running.
                        Platform.runLater(() -> {
                            iptValorAdiantado.setText(valorRest);
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // On gaining focus, selects the delivered field's text and asks focus for this field
        // again.
        iptValorAdiantado.focusedProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue) {
                iptValorEntregue.selectAll();
                iptValorAdiantado.requestFocus();
            }
        });
        // Recomputes the change as delivered minus advanced on every edit of the delivered field.
        // For example, "50,00" against "32,50" gives 50.00 - 32.50, shown as "17.50".
        iptValorEntregue.textProperty().addListener((observable, oldValue, newValue) -> {
            if (!iptValorAdiantado.getText().isEmpty()) {
                BigDecimal valorAdiantar = new BigDecimal(iptValorAdiantado.getText().replace(".", "").replace(",", "."));
                if (newValue != null) {
                    BigDecimal valorEntregue = new BigDecimal(newValue.replace(".", "").replace(",", "."));
                    BigDecimal troco = valorEntregue.subtract(valorAdiantar);
                    iptValorTroco.setText(troco.toString());
                }
            }
        });
        // `oldValue` true means the delivered field just lost focus. Focus moves on to the name
        // only if the delivered value covers the amount; otherwise the user is alerted and sent
        // back.
        iptValorEntregue.focusedProperty().addListener((observable, oldValue, newValue) -> {
            if (oldValue && !iptValorEntregue.getText().isEmpty()) {
                BigDecimal valorEntregue = OUtils.moneyToBigDecimal(iptValorEntregue);
                BigDecimal valorAdiantado = OUtils.moneyToBigDecimal(iptValorAdiantado);
                if (valorEntregue.doubleValue() >= valorAdiantado.doubleValue()) {
                    iptNome.requestFocus();
                } else {
                    Mensagem.mesagemAlerta("O Valor Entregue Não Pode Ser Menor do Que o Valor Adiantado!", cbFormaRecebimento.getScene().getWindow());
                    iptValorEntregue.requestFocus();
                    iptValorEntregue.selectAll();
                }
            }
        });
        cbFormaRecebimento.focusedProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue) {
                cbFormaRecebimento.show();
            }
        });
        // Fires only when the whole selection model is replaced. Ordinary picks arrive through the
        // value listener below.
        cbFormaRecebimento.selectionModelProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue != null) {
                selecionaForma(newValue.getSelectedItem());
            }
        });
        // Clearing the selection after a pick sets the value to null, which this guard ignores.
        cbFormaRecebimento.valueProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue != null) {
                selecionaForma(newValue);
            }
        });
    }

    /**
     * Clearing the amount also disables the combo box and the add button through their bindings.
     */
    @FXML
    public void limparDados(ActionEvent event) {
        iptValorAdiantado.setText("");
        iptNome.setText("");
        iptObservacao.setText("");
        iptValorAdiantado.requestFocus();
    }

    private void selecionaForma(ActionEvent event) {
        System.out.println(event.getEventType());
    }

    /**
     * Dispatches on the form code. Each branch hands this controller, the amount and the order
     * context to the target window's static fields and then opens that window, which reports back
     * through `adicionar`. An amount of zero or less is refused: the field is reset to "0,01" and
     * no window opens.
     */
    public void selecionaForma(Forma_quitacao formaSelecionada) {
        valor = OUtils.moneyToBigDecimal(iptValorAdiantado);
        if (valor.doubleValue() > 0) {
            cbFormaRecebimento.hide();
            switch (formaSelecionada.getForma()) {
                case "CC":
                case "CD":
                    // The card terminal window is used only when a terminal object exists, the
                    // system type is "Produção", the network is reachable and the terminal config
                    // has `ativo` true. Otherwise the card administradora window takes the details
                    // by hand.
                    if (SessaoController.tef != null && SessaoController.tipoSistema.equals("Produção") && OUtils.netIsAvailable() && SessaoController.iniTef.get("Configuracao", "ativo", Boolean.class)) {
                        RecebimentoTEFController.ac = this;
                        RecebimentoTEFController.fc = fechamentoContaController;
                        RecebimentoTEFController.forma = formaSelecionada;
                        RecebimentoTEFController.pedido = pedido;
                        RecebimentoTEFController.mesa = mesa;
                        Modulo.novaJanelaAnchor(getClass().getResource("/fxml/RecebimentoTefFXML.fxml"), iptValorAdiantado.getScene().getWindow(), null);
                    } else {
                        AdministradoraCartaoController.forma = formaSelecionada;
                        AdministradoraCartaoController.mesa = mesa;
                        AdministradoraCartaoController.pedido = pedido;
                        AdministradoraCartaoController.adiantamentoController = this;
                        AdministradoraCartaoController.valor = new BigDecimal(iptValorAdiantado.getText().replace("R$", "").replace("$", "").replace("$ ", "").replace(".", "").replace(",", "."));
                        Modulo.novaJanelaAnchor(getClass().getResource("/fxml/AdministradoraCartaoFXML.fxml"), iptNome.getScene().getWindow(), null);
                    }
                    // Clearing is deferred until this value notification finishes. It also lets
                    // the same form trigger a new window next time, since the value listener fires
                    // only on a change.
                    Platform.runLater(() -> {
                        cbFormaRecebimento.getSelectionModel().clearSelection();
                    });
                    break;
                case "CH":
                    ChequeController.pedido = pedido;
                    ChequeController.valor = valor;
                    ChequeController.valorPedido = valor;
                    ChequeController.forma = formaSelecionada;
                    ChequeController.adiantamentoController = this;
                    // A cheque for an order whose client is named "CONSUMIDOR FINAL" first opens
                    // client selection, with situation and type "2". Any other client goes
                    // straight to the cheque window.
                    if (SessaoController.defaultDao.clienteService.getByID(pedido.getId_cliente(), new Cliente()).getNome().equals("CONSUMIDOR FINAL")) {
                        fechamentoContaController.situacao = "2";
                        ClienteController.type = "2";
                        ClienteController.adiantamentoController = this;
                        ClienteController.fechamentoContaController = fechamentoContaController;
                        Modulo.novaJanelaAnchor(getClass().getResource("/fxml/ClienteFXML.fxml"), iptNome.getScene().getWindow(), null);
                    } else {
                        ChequeController.adiantamentoController = this;
                        Modulo.novaJanelaAnchor(getClass().getResource("/fxml/ChequeFXML.fxml"), iptNome.getScene().getWindow(), null);
                    }
                    Platform.runLater(() -> {
                        cbFormaRecebimento.getSelectionModel().clearSelection();
                    });
                    break;
                // Code "D" opens no window and keeps the selection, so the add button stays
                // enabled and `adicionar()` records the form from the combo box.
                case "D":
                    break;
                case "N":
                    NotinhaController.valor = new BigDecimal(iptValorAdiantado.getText().replace("R$", "").replace("$", "").replace("$ ", "").replace(".", "").replace(",", "."));
                    NotinhaController.adiantamentoController = this;
                    NotinhaController.forma = formaSelecionada;
                    NotinhaController.setPedido(pedido);
                    NotinhaController.fechamentoContaController = fechamentoContaController;
                    Modulo.novaJanelaAnchorTransparent(getClass().getResource("/fxml/NotinhaFXML.fxml"), iptNome.getScene().getWindow(), null);
                    // Resets the session's client-selected flag after the window has been opened.
                    SessaoController.isSelectedCliente = false;
                    Platform.runLater(() -> {
                        cbFormaRecebimento.getSelectionModel().clearSelection();
                    });
                    break;
                case "V":
                    ColaboradorController.adiantamentoController = this;
                    ColaboradorController.valor = new BigDecimal(iptValorAdiantado.getText().replace("R$", "").replace("$", "").replace("$ ", "").replace(".", "").replace(",", "."));
                    ColaboradorController.forma = formaSelecionada;
                    ColaboradorController.pedido = pedido;
                    ColaboradorController.mesa = mesa;
                    ColaboradorController.fechamentoContaController = fechamentoContaController;
                    Modulo.novaJanelaAnchor(getClass().getResource("/fxml/ValesProdutosColaboradoresFXML.fxml"), iptNome.getScene().getWindow(), null);
                    Platform.runLater(() -> {
                        cbFormaRecebimento.getSelectionModel().clearSelection();
                    });
                    break;
                case "CR":
                    RecebimentoCreditoController.adiantamentoController = this;
                    RecebimentoCreditoController.pedido = pedido;
                    RecebimentoCreditoController.mesa = mesa;
                    RecebimentoCreditoController.valor = valor;
                    RecebimentoCreditoController.forma_quitacao = formaSelecionada;
                    Modulo.novaJanelaAnchor(getClass().getResource("/fxml/RecebimentoCreditoFXML.fxml"), iptNome.getScene().getWindow(), null);
                    Platform.runLater(() -> {
                        cbFormaRecebimento.getSelectionModel().clearSelection();
                    });
                    break;
                default:
                    break;
            }
        } else {
            Mensagem.mesagemAlerta("O Valor Recebido tem que ser maior do que 0", iptNome.getScene().getWindow());
            iptValorAdiantado.setText("0,01");
            iptValorAdiantado.requestFocus();
        }
    }

    /**
     * Reopens the receipt-note window with `fqSelecionada` as the form, so a caller must set that
     * field first.
     */
    public void abreJanelaNotinha() {
        NotinhaController.valor = new BigDecimal(iptValorAdiantado.getText().replace("R$", "").replace("$", "").replace("$ ", "").replace(".", "").replace(",", "."));
        NotinhaController.adiantamentoController = this;
        NotinhaController.forma = fqSelecionada;
        NotinhaController.setPedido(pedido);
        Modulo.novaJanelaAnchor(getClass().getResource("/fxml/NotinhaFXML.fxml"), iptNome.getScene().getWindow(), null);
    }

    /**
     * Hands the chosen client to the receipt-note window and reopens it over this dialog.
     */
    public void carregarDadosParaCliente(Cliente cliente) {
        NotinhaController.adiantamentoController = this;
        NotinhaController.cliente = cliente;
        Modulo.novaJanelaAnchorTransparent(getClass().getResource("/fxml/NotinhaFXML.fxml"), lblNumeroPessoas.getScene().getWindow(), null);
    }

    @FXML
    public void adicionar(ActionEvent event) {
        adicionar();
    }

    public void adicionar() {
        // Parses the amount by removing the currency sign and thousands dots and turning the comma
        // into a decimal point. For example, "R$ 1.200,50" becomes 1200.50.
        BigDecimal valorInformado = new BigDecimal(iptValorAdiantado.getText().replace("R$", "").replace("$", "").replace("$ ", "").replace(".", "").replace(",", "."));
        // Queued entries in the table count fully. Earlier receipts count unless their status is
        // "Devolvido", case ignored.
        BigDecimal valorRecebido = tblAdiantamentos.getItems().stream().map((m) -> m.getValor_recebido()).reduce(BigDecimal.ZERO, BigDecimal::add);
        BigDecimal valorJaRecebido = tblFeitos.getItems().stream().filter(c -> !c.getStatus().equalsIgnoreCase("Devolvido")).map((m) -> m.getValor_recebido()).reduce(BigDecimal.ZERO, BigDecimal::add);
        BigDecimal valorPedido = pedido.getTotal_pedido();
        // Rejects any amount that would push the received sum over the order total. For example,
        // with a total of 100, 60 queued and 30 already received, 20 more gives 110 and is
        // refused.
        if (valorInformado.doubleValue() > valorPedido.doubleValue() || valorRecebido.add(valorInformado).doubleValue() > valorPedido.doubleValue() || valorInformado.add(valorJaRecebido).doubleValue() > valorPedido.doubleValue() || valorJaRecebido.add(valorRecebido).add(valorInformado).doubleValue() > valorPedido.doubleValue()) {
            MetreMessage.dialogAlert("Não pode receber um valor maior que o pedido!", iptNome, null);
        } else {
             // The receivable is serialized only when a client has been set on it.
             String jsonCr = null;
            if(cr != null && cr.getId_cliente() != null)
                jsonCr = OUtils.gson.toJson(cr);
            
            // The combo box value must be non-null here. The add button and ENTER key enforce this
            // only through the button's disabled state.
            Pedido_recebimento pr = new Pedido_recebimento(pedido.getId_pedido(), new Date(), valorInformado, iptNome.getText(),
                    iptObservacao.getText(), cbFormaRecebimento.getValue().getId_forma_quitacao(), bandeira.getId_bandeira(),
                    administradora.getId_administradora(), null, SessaoController.empresaLogada.getId_empresa(),
                    at.getId_administradora_tipo(), null, pedido.getId_cliente(), jsonCr, 
                    OUtils.gson.toJson(cheque),OUtils.gson.toJson(resultado));
            
            if(id_conta_receber != null){
                pr.setId_contas_receber(id_conta_receber);
            }
            
           
            // For a receivable, the client name is read from the database and the formatted due
            // date is stored in the receipt's `nsu_tef` field.
            if (cr != null && cr.getId_cliente() != null) {
                pr.setNome_cliente(SessaoController.defaultDao.clienteService.CustomQueryString("select nome from cliente where id_cliente = " + cr.getId_cliente()));
                pr.setNsu_tef(OUtils.formataData(cr.getDt_vencimento()));
            }
            if ( adiantamentoJSON != null) {
                pr.setAdiantamento_json(adiantamentoJSON);
            }
                    
            // Queues the receipt and refreshes the labels, so the line below reads the updated
            // remaining balance.
            recebimentos.add(pr);
            calcularDiferencas();
            try {
                iptNome.setText("");
                iptObservacao.setText("");
                // Prefills the amount with the new remaining balance, minus its "R$ " prefix,
                // ready for the next entry.
                iptValorAdiantado.setText(lblValorRestante.getText().replace("R$ ", ""));
                iptNome.setText("");
                iptObservacao.setText("");
                 Platform.runLater(() -> {
                                cbFormaRecebimento.getSelectionModel().clearSelection();
                });
            } catch (Exception e) {
                LogUtils.info("Erro ao tentar limpar os campos! ");
                LogUtils.error(e);
            }
            iptValorAdiantado.requestFocus();
        }
    }

    /**
     * Callback for payment windows that build the receipt themselves. It skips the limit check in
     * `adicionar()` and clears the amount instead of prefilling it.
     */
    public void adicionar(Pedido_recebimento pr) {
        recebimentos.add(pr);
        calcularDiferencas();
        try {
            iptValorAdiantado.setText("");
        } catch (Exception e) {
            LogUtils.info("Erro ao adicionar pedido recebimento!");
            LogUtils.error(e);
        }
        iptNome.setText("");
        iptObservacao.setText("");
        iptValorAdiantado.requestFocus();
    }

    public void calcularDiferencas() {
        BigDecimal valorAdiantado = BigDecimal.ZERO;
        for (Pedido_recebimento pr : recebimentos) {
            valorAdiantado = valorAdiantado.add(pr.getValor_recebido());
        }
        lblTotalPedido.setText(OUtils.formataParaMoeda(pedido.getTotal_pedido()));
        if (lblValorRestante.getText().equals("R$ 0,00")) {
            gridComands.setDisable(true);
        } else {
            gridComands.setDisable(false);
        }
        // Received equals the entries in the pending table plus earlier receipts whose status is
        // exactly "Recebido". For example, 40 pending, 50 "Recebido" and 20 "Devolvido" give 90.
        lblValorRecebido.setText(OUtils.formataParaMoeda(tblAdiantamentos.getItems().stream().map((m) -> m.getValor_recebido()).reduce(BigDecimal::add).orElse(BigDecimal.ZERO).add(tblFeitos.getItems().stream().filter(p -> p.getStatus().equals("Recebido")).map((m) -> m.getValor_recebido()).reduce(BigDecimal::add).orElse(BigDecimal.ZERO))));
        // Remaining equals the order total minus that received sum, so a total of 150 leaves 60 in
        // that example.
        lblValorRestante.setText(OUtils.formataParaMoeda(pedido.getTotal_pedido().subtract(tblAdiantamentos.getItems().stream().map((m) -> m.getValor_recebido()).reduce(BigDecimal::add).orElse(BigDecimal.ZERO).add(tblFeitos.getItems().stream().filter(p -> p.getStatus().equals("Recebido")).map((m) -> m.getValor_recebido()).reduce(BigDecimal::add).orElse(BigDecimal.ZERO)))));

        // Checks the freshly written label text, so it depends on `formataParaMoeda` producing
        // exactly "R$ 0,00" for zero.
        if (lblValorRestante.getText().equals("R$ 0,00")) {
            gridComands.setDisable(true);
        } else {
            gridComands.setDisable(false);
        }
    }

    @FXML
    private void sair(ActionEvent event) {
        // Queued receipts must be removed or confirmed before the dialog can be left.
        if (tblAdiantamentos.getItems().size() > 0) {
            MetreMessage.dialogAlert("Exclua os recebimentos ou confirme o recebimento!", null, null);
            return;
        }
        // Releases the bindings, hides the overlay and clears the item-payment list before the
        // window closes.
        removeListerners();
        fechamentoContaController.region.setVisible(false);
        SessaoController.pagamentoDeItens.clear();
        Modulo.fecharJanela(iptNome.getScene());
    }

    @FXML
    private void confirmarAdiantamento(ActionEvent event) {
        if (isConfirmed) {
            return;
        } else {
            isConfirmed = true;
        }
        // Closes the item-payment window first and drops the reference, so it is not closed again.
        if (RecebimentoItemController != null) {
            RecebimentoItemController.sair(new ActionEvent());
            RecebimentoItemController = null;
        }
        NotinhaController nc = new NotinhaController();
        NotinhaController.fechamentoContaController = fechamentoContaController;
        // Printing is deferred until after this handler returns, so it sees the receivable ids
        // that the loop below assigns. Each receipt gets a printed advance receipt, plus a
        // promissory note when it refers to a receivable.
        Platform.runLater(() -> {
            for (Pedido_recebimento pr1 : recebimentos) {
                imprimeRelatorioAdiantamento(pr1);
                if (pr1.getId_contas_receber() != null) {
                    Contas_receber contaReceber = SessaoController.defaultDao.contasReceberService.getByID(pr1.getId_contas_receber(), cr);
                    nc.imprimirPromissoria(contaReceber, pedido);
                }
            }
        });
        // Persists every queued receipt in order, each through one call to `Receber`.
        for (Pedido_recebimento pr : recebimentos) {
            System.out.println("Adiantamento5: "+pr.getAdiantamento_json());
            Adiantamento ad = null;
            // An attached `Adiantamento` is inserted first, and the stored result is passed to
            // `Receber`.
            if (pr.getAdiantamento_json() != null) {
                ad = OUtils.gson.fromJson(pr.getAdiantamento_json(), Adiantamento.class);
                ad = SessaoController.defaultDao.adiantamentoService.insert(ad);
            }
            // Cleared for each receipt so that a receivable id from the previous iteration is not
            // carried over.
            fechamentoContaController.id_contas_receber = null;
            Contas_receber cr = null;
            if (pr.getContas_receber_json() != null) {
                Contas_receber contaDoJson = new Gson().fromJson(pr.getContas_receber_json(), Contas_receber.class);
                // A Contas_receber is inserted only when the serialized one has no id yet. The
                // receipt then keeps the id instead of the JSON, so the account is not inserted
                // twice for this record.
                if (contaDoJson.getId_contas_receber() == null) {
                     cr = SessaoController.defaultDao.contasReceberService.insert(contaDoJson);
                    pr.setId_contas_receber(cr.getId_contas_receber());
                    pr.setContas_receber_json(null);
                    fechamentoContaController.id_contas_receber = cr.getId_contas_receber();
                }
            }
            // A receipt that already refers to a receivable passes that id on, whether it was
            // inserted just above or set earlier.
            if (pr.getId_contas_receber() != null) {
                fechamentoContaController.id_contas_receber = pr.getId_contas_receber();
            }
            // The related records are looked up by the ids stored on the receipt, the cheque is
            // rebuilt from its JSON, and the payment is recorded as "Parcial" with zero as the
            // second amount.
            fechamentoContaController.Receber(mesa, pedido, SessaoController.defaultDao.formasQuitacaoService.getByID(pr.getId_forma_quitacao(), new Forma_quitacao()), pr.getValor_recebido(), BigDecimal.ZERO, pr.getObservacao(),
                    pr.getNome_cliente(), SessaoController.defaultDao.clienteService.getByID(pr.getId_cliente(), new Cliente()),
                    SessaoController.defaultDao.bandeiraService.getByID(pr.getId_bandeira(), new Bandeira()), SessaoController.defaultDao.administradoraService.getByID(pr.getId_administradora(), new Administradora()),
                    OUtils.gson.fromJson(pr.getCheque_json(), Cheque.class), SessaoController.defaultDao.administradoraTipoService.getByID(pr.getId_administradora_tipo(), new Administradora_tipo()),cr,  ad,"Parcial", null,null);

        }
        // After all receipts are persisted, prints the release slip for the order and closes the
        // dialog and its overlay.
        RelatorioUtil.emitirComprovanteLiberacao(pedido);
        Modulo.fecharJanela(iptNome.getScene());
        fechamentoContaController.region.setVisible(false);
        removeListerners();
        btnConfirarAdiantamento.setDisable(false);
    }

    @FXML
    private void confirmarForma(KeyEvent event) {
        // ENTER opens the payment form list and TAB moves on to the name field.
        if (event.getCode() == KeyCode.ENTER) {
            cbFormaRecebimento.show();
        } else if (event.getCode() == KeyCode.TAB) {
            iptNome.requestFocus();
        }
    }

    private void toObservacao(KeyEvent event) {
        if (event.getCode() == KeyCode.ENTER) {
            iptObservacao.requestFocus();
        }
    }

    @FXML
    private void confirmarAdicao(KeyEvent event) {
        // ENTER adds only when the add button would, with a value and a forma chosen.
        if (event.getCode() == KeyCode.ENTER && !btnAdd.isDisable()) {
            adicionar();
        }
    }

    @FXML
    private void abreDialogValor(ActionEvent event) {
        // Asks for the amount in a dialog and writes it back formatted as currency. The amount
        // text listener then caps it at the remaining balance.
        BigDecimal valor = Mensagem.mensagemInformacaoMoney("Informe o valor!", iptNome.getScene());
        iptValorAdiantado.setText(OUtils.formataParaMoeda(valor));
    }

    @FXML
    private void selecionarValorEntregue(MouseEvent event) {
        iptValorEntregue.selectAll();
    }

    @FXML
    private void SelecionarValor(KeyEvent event) {
        // On ENTER, compares delivered with advanced. Both cases move focus to the name, but only
        // a shortfall shows an alert.
        if (event.getCode() == KeyCode.ENTER && iptValorEntregue.getText() != null) {
            BigDecimal valorEntregue = OUtils.moneyToBigDecimal(iptValorEntregue);
            BigDecimal valorAdiantado = OUtils.moneyToBigDecimal(iptValorAdiantado);
            if (valorEntregue.doubleValue() >= valorAdiantado.doubleValue()) {
                // Focus changes are deferred until the key event has been handled.
                Platform.runLater(() -> {
                    iptNome.requestFocus();
                });
            } else {
                Mensagem.mensagemAlerta("O Valor Entregue Não Pode Ser Menor do Que o Valor Adiantado!");
                Platform.runLater(() -> {
                    iptNome.requestFocus();
                });
            }
        }
    }

    @FXML
    private void toEntregue(KeyEvent event) throws InterruptedException {
        // Copies the amount into the delivered field, so the change starts at zero, and moves
        // focus there.
        if (event.getCode() == KeyCode.ENTER || event.getCode() == KeyCode.TAB) {
            iptValorEntregue.setText(iptValorAdiantado.getText());
            iptValorEntregue.requestFocus();
            // Selecting all is deferred so that, once focus has settled, the next keystroke
            // replaces the copied value.
            Platform.runLater(() -> {
                iptValorEntregue.selectAll();
            });
        }
    }

    /**
     * Called by `sair` and `confirmarAdiantamento` as the dialog closes.
     */
    public void removeListerners() {
        iptValorAdiantado.textProperty().removeListener((ObservableValue<? extends String> observable, String oldValue, String newValue) -> {
            if (newValue.isEmpty() || newValue == null || newValue.equals("")) {
                newValue = "0,00";
            }
            if (newValue.length() > 3) {
                BigDecimal valorRestante = new BigDecimal(lblValorRestante.getText().replace(" ", "").replace("R$", "").replace("$", "").replace("$ ", "").replace(".", "").replace(",", "."));
                if (iptValorAdiantado.getText() != null && !iptValorAdiantado.getText().isEmpty() && iptValorAdiantado.getText().length() > 0) {
                    valor = new BigDecimal(iptValorAdiantado.getText().replace(" ", "").replace("R$", "").replace("$", "").replace("$ ", "").replace(".", "").replace(",", "."));
                }
                if (valor.doubleValue() > valorRestante.doubleValue()) {
                    String valorRest = valorRestante.toString().replace(" ", "").replace("R$", "").replace("$", "").replace("$ ", "").replace(".", "").replace(",", ".");
                    iptValorAdiantado.setText(valorRest);
                }
                BigDecimal valorRecebido = recebidos.stream().map((m) -> m.getValor_recebido()).reduce(BigDecimal.ZERO, BigDecimal::add);
                BigDecimal valorRecebidoPedido = tblFeitos.getItems().stream().filter(p -> p.getStatus().equals("Recebido")).map((m) -> m.getValor_recebido()).reduce(BigDecimal::add).orElse(BigDecimal.ZERO);
                lblValorRecebido.setText(OUtils.formataParaMoeda(valorRecebido.add(valor).add(valorRecebidoPedido)));
            }
        });
        // Releases the add button's binding so that its disabled state can be set directly.
        btnAdd.disableProperty().unbind();
        iptValorAdiantado.focusedProperty().removeListener((observable, oldValue, newValue) -> {
            if (newValue) {
                iptValorEntregue.selectAll();
                iptValorAdiantado.requestFocus();
            }
        });
        iptValorEntregue.textProperty().removeListener((observable, oldValue, newValue) -> {
            if (!iptValorAdiantado.getText().isEmpty()) {
                BigDecimal valorAdiantar = new BigDecimal(iptValorAdiantado.getText().replace(".", "").replace(",", "."));
                if (newValue != null) {
                    BigDecimal valorEntregue = new BigDecimal(newValue.replace(".", "").replace(",", "."));
                    BigDecimal troco = valorEntregue.subtract(valorAdiantar);
                    iptValorTroco.setText(troco.toString());
                }
            }
        });
        iptValorEntregue.focusedProperty().removeListener((observable, oldValue, newValue) -> {
            if (oldValue && !iptValorEntregue.getText().isEmpty()) {
                BigDecimal valorEntregue = OUtils.moneyToBigDecimal(iptValorEntregue);
                BigDecimal valorAdiantado = OUtils.moneyToBigDecimal(iptValorAdiantado);
                if (valorEntregue.doubleValue() >= valorAdiantado.doubleValue()) {
                    iptNome.requestFocus();
                } else {
                    Mensagem.mesagemAlerta("O Valor Entregue Não Pode Ser Menor do Que o Valor Adiantado!", cbFormaRecebimento.getScene().getWindow());
                    iptValorEntregue.requestFocus();
                    iptValorEntregue.selectAll();
                }
            }
        });
        cbFormaRecebimento.focusedProperty().removeListener((observable, oldValue, newValue) -> {
            if (newValue) {
                cbFormaRecebimento.show();
            }
        });
    }

    /**
     * Fills the advance receipt template with the payer's name, date and time, formatted value and
     * table number, then prints it on the session's default printer.
     */
    private void imprimeRelatorioAdiantamento(Pedido_recebimento pr) {
        try {
            Map parametros = new HashMap();
            parametros.put("nome", pr.getNome_cliente());
            parametros.put("dataHora", Util.getDataHora(pr.getDt_recebimento()));
            parametros.put("valor", OUtils.formatToMoney(pr.getValor_recebido()));
            // The table number comes from a subquery on the receipt's order, limited to the logged
            // company.
            parametros.put("conta", SessaoController.defaultDao.mesaService.CustomQueryString("select numero_mesa from mesa m where m.id_empresa = "
                    + SessaoController.empresaLogada.getId_empresa() + " and m.id_mesa = (select id_mesa from pedido where id_pedido = " + pr.getId_pedido() + ")"));
            RelatorioUtil.imprimirDestino(parametros, SessaoController.impressoraPadrao.getImpressora(), "COMPROVANTE_ADIANTAMENTO");
        } catch (FileNotFoundException e) {
            System.err.println("COMPROVANTE_ADIANTAMENTO não se encontra na pasta de comprovantes!");
        } catch (Exception e) {
            LogUtils.error(e);
        }

    }
}
