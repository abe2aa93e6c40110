/*
 * Drives the delivery dispatch screen. It loads the company's delivery orders from the database
 * and shows them in a two-column table whose cells are per-order row components, sorted by id
 * either way round. It keeps one count button per status and moves selected orders through
 * Produção, Aguardando Entrega, Saiu Entrega, Entregue, Aguardando Conferência, Finalizado and
 * Cancelado, printing slips and issuing NFC-e along the way; each change is sent to the
 * integrations on a thread of its own. Orders sit in three lists: pedidos holds the last load,
 * pedidosFiltrados the subset matching the phone field, and the table a sorted copy made by
 * setTableItens. The status searches store their choice in
 * SessaoController.statusSelecionadoExpedicao, which the timed refresh reads to replay the last
 * search. initialize queues init and then startComponents on the JavaFX thread, startComponents
 * ends by starting the timed refresh, and cleanup shuts both executors down so this instance never
 * refreshes again.
 */
package com.obdanix.controller;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.integracao.ifood.model.Action;
import com.jfoenix.controls.JFXButton;
import com.rallato.integracao.IntegracaoPopPedidosService;
import com.rallato.services.IntegracoesServices;
import com.obdanix.ECF.Util.CriptoUtils;
import com.obdanix.ECF.Util.Util;
import com.obdanix.ECF.db.SqlMap;
import com.obdanix.ECF.model.Acesso;
import com.obdanix.ECF.model.Caixa;
import com.obdanix.ECF.model.Caixa_item;
import com.obdanix.ECF.model.Cliente;
import com.obdanix.ECF.model.Mesa;
import com.obdanix.ECF.model.Nota_saida;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.ECF.model.Pedido_recebimento;
import com.obdanix.ECF.model.Perfil;
import com.obdanix.ECF.model.Usuario;
import com.obdanix.app.MainApp;
import com.obdanix.conexao.Conexao;
import com.obdanix.controller.cache.ComponentPool;
import com.obdanix.controller.cache.DataCache;
import com.obdanix.controller.cache.LimitedCache;
import com.obdanix.controller.external.AlteracaoEntregadorController;
import com.obdanix.controller.external.EntregadorController;
import com.obdanix.controller.external.RecebimentosDeliveryController;
import com.obdanix.controller.external.RowExpedicaoFXMLController;
import com.obdanix.controller.external.TecladoFXMLController;
import com.obdanix.controller.recebimento.CaixaRecebimentoController;
import com.obdanix.nfce.NFCEUtil;
import com.obdanix.paf.util.ComprovantesFactory;
import com.obdanix.paf.util.FiscalUtil;
import com.obdanix.paf.util.Mensagem;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;
import com.obdanix.paf.util.RelatorioUtil;
import com.obdanix.pojo.MotivoCancelamento;
import com.obdanix.pojo.ObjectValue;
import com.obdanix.pojo.PedidoStatus;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIcon;
import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.URL;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.concurrent.Worker;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.geometry.Bounds;
import javafx.geometry.Pos;
import javafx.scene.CacheHint;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Paint;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;
import javafx.stage.Window;

/**
 * The controller stores itself in static fields of other controllers (AppControllerController,
 * SessaoController, EntregadorController and others) so that those screens can call back into it.
 * It reads most of its configuration from SessaoController statics, so those must be populated
 * before the FXML that owns this controller is loaded.
 */
public class ExpedicaoController implements Initializable {

    /**
     * Holds the row component of the status column, keyed by the order id as a string. Each row is
     * built once per id through computeIfAbsent, and rc.carregar(pedido) runs only at that moment.
     * After that, only the background colour follows status changes, through setarCorDelivery.
     */
    private final LimitedCache<String, HBox> boxMap = new LimitedCache<>(500);
    /**
     * Holds the VBox that carries the origin logo in the first column, keyed by order id. It pairs
     * with imageCache, which holds the ImageView placed inside that box.
     */
    private final LimitedCache<String, VBox> imageBoxMap = new LimitedCache<>(500);
    /**
     * Keyed by order id rather than by image path. Two orders from the same origin therefore each
     * load and keep their own ImageView, which is needed anyway because a JavaFX node can have
     * only one parent.
     */
    private final LimitedCache<String, ImageView> imageCache = new LimitedCache<>(200);
    /**
     * Filled alongside boxMap when a row loads its FXML successfully. The selection listener reads
     * it to collapse the previous row. An id whose FXML failed, or whose cell was never rendered,
     * has no entry here.
     */
    private final LimitedCache<String, RowExpedicaoFXMLController> controllerMap = new LimitedCache<>(500);
    /**
     * This single daemon thread runs both the timed refresh and the 300 ms phone-filter debounce,
     * so those tasks never run at the same time. Being a daemon thread, it does not keep the JVM
     * alive on exit.
     */
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "ExpedicaoScheduler");
        t.setDaemon(true);
        return t;
    });

    /**
     * These two daemon threads run the database work of loadDataInBackground and the completion
     * step that clears refreshPending, keeping that work off the JavaFX thread.
     */
    private final ExecutorService backgroundExecutor = Executors.newFixedThreadPool(2, r -> {
        Thread t = new Thread(r, "ExpedicaoBackground");
        t.setDaemon(true);
        return t;
    });
    /**
     * Set when a refresh chain starts and cleared when it completes. A timer tick that finds it
     * set does nothing, so a slow database load never piles up overlapping refreshes. It is
     * volatile because the scheduler thread sets it and a background thread clears it.
     */
    private volatile boolean refreshPending = false;
    /**
     * Tells the pedidos list listener to skip rebuilding pedidosFiltrados while updateUIWithData
     * is running.
     */
    private volatile boolean isUpdating = false;
    /**
     * Keeps the last background load. isExpired decides whether loadDataInBackground reuses it or
     * queries the database again.
     */
    private final DataCache dataCache = new DataCache();
    /**
     * Supplies the VBox, HBox and Label instances used for cells and generated labels in place of
     * creating new ones each time.
     */
    private final ComponentPool componentPool = new ComponentPool();

    /**
     * This instance uses an explicit date pattern, so the JSON round trip in
     * carregaInformacoesAlteraPedido reads its own date output back when it deep-copies an order.
     */
    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
    /**
     * Appended to the phone field by registrarTeclado. Nothing in this class assigns it after its
     * declaration.
     */
    private String digit = "";
    /**
     * Static and set from outside. Leaving, editing and receiving an order all dereference it, so
     * it must be set before any of those actions runs.
     */
    public static PedidoBalcaoController balcaoController;
    private List<MotivoCancelamento> motivosCancelamento;
    /**
     * Both print flags are overwritten in initialize from the local parameters. They are read only
     * by imprimirViaCompleta and imprimirViaSimples.
     */
    Boolean imprimeCompletaDelivery = true;
    Boolean imprimeSimplesDelivery = true;
    FontAwesomeIconView retirada = new FontAwesomeIconView(FontAwesomeIcon.BELL_ALT);
    FontAwesomeIconView envio = new FontAwesomeIconView(FontAwesomeIcon.MOTORCYCLE);
    /**
     * Captured on the JavaFX thread in init. It stays null if the text field had no scene yet, and
     * it is passed as the owner window to alerts and child windows.
     */
    private Window _window;
    private WebEngine webEngine;
    /**
     * Holds the result of the last load or status search. Its change listener, added in
     * startComponents, rebuilds pedidosFiltrados on every change.
     */
    ObservableList<Pedido> pedidos = FXCollections.observableArrayList();
    /**
     * Rebuilt from pedidos by updateFilteredData, or set directly by the status searches. The
     * table never shows this list itself; setTableItens always hands the table a sorted copy.
     */
    ObservableList<Pedido> pedidosFiltrados = FXCollections.observableArrayList();

    private List<ImageView> images = new ArrayList<>();
    /**
     * This service uses a second connection from Conexao.getSql2oHomologacao. aguardandoConferir
     * uses it to check that the current user has an open cash register on that connection.
     */
    SqlMap<Caixa> caixaService = new SqlMap<>(new Caixa(), Conexao.getSql2oHomologacao());

    private static final String LOGO_IMAGE_PATH = "/imagens/Logo.png";
    private static final String IFOOD_IMAGE_PATH = "/imagens/ifood.png";
    private static final String DELIVERY_DIRETO_IMAGE_PATH = "/imagens/Delivery-Direto.png";
    private static final String POP_IMAGE_PATH = "/imagens/POP.png";
    private static final String ANOTAAI_IMAGE_PATH = "/imagens/POP.png";
    @FXML
    private TextField iptTelefone;
    @FXML
    public TableView<Pedido> tblPedidos;
    @FXML
    private TableColumn<Pedido, Pedido> colSitu;
    @FXML
    private AnchorPane conteudo;
    @FXML
    private Button btnProducao;
    @FXML
    private Button btnAguardandoEntrega;
    @FXML
    private Button btnEntregue;
    @FXML
    private Button btnSaiuEntrega;
    @FXML
    private Button btnConferencia;
    @FXML
    private Button btnCancelado;
    @FXML
    private Button btnFinalizado;
    @FXML
    private Button btnAcaoPronto;
    @FXML
    private Button btnAcaoEntregar;
    @FXML
    private Button btnAcaoEntregue;
    @FXML
    private Button btnAcaoFinalizar;
    @FXML
    private Button btnAcaoCancelar;
    @FXML
    private Button btnAcaoSair;
    @FXML
    private Button btnAcaoAlterar;
    @FXML
    private Button btnAcaoPreConta;
    @FXML
    private Button btnAcaoVer;
    @FXML
    private Button btnReceberConta;
    @FXML
    private Button btnTodos;
    @FXML
    private Button btnLocalizarConta;
    @FXML
    private AnchorPane central;
    @FXML
    private VBox gridBUt;
    @FXML
    private AnchorPane acoes;
    @FXML
    private BorderPane bordered;
    @FXML
    private TableColumn<Pedido, Pedido> colS;
    @FXML
    public Region region;
    @FXML
    private JFXButton btnConfig;
    @FXML
    private AnchorPane teclado;
    @FXML
    private JFXButton btnAnteciparCupom;
    @FXML
    private volatile Label lblStatus;
    @FXML
    private CheckBox cbChegada;
    @FXML
    private CheckBox cbAplicativo;
    @FXML
    private StackPane region1;
    @FXML
    private Button btnAgendados;
    @FXML
    private HBox gridIfoodStatus;
    @FXML
    public Label labelLojaIfood;
    @FXML
    public Label labelSituacaoLojaIfood;
    @FXML
    public TabPane tabx;
    @FXML
    public Tab tabEntregador;
    @FXML
    public AnchorPane paneEntregadores;
    @FXML
    public AnchorPane paneEntregadores1;
    public WebView webViewRotas;
    public AnchorPane paneAgendamentos;

    /**
     * Holds the last pending filter task, so the next keystroke can cancel it before scheduling a
     * new one.
     */
    private ScheduledFuture<?> debounceFuture;
    /**
     * Typing "9", "98" and "987" with less than 300 ms between keys cancels the first two tasks,
     * so the filter runs once, 300 ms after the last key.
     */
    private final long DEBOUNCE_DELAY_MS = 300;

    // Map para otimizar lookup de estilos
    Map<String, String> situacaoToStyleMap = new HashMap<>();

    /**
     * FXMLLoader calls this after injecting the fields. init queues its work with runLater before
     * startComponents is queued, so the focus, window, store-status and tab setup runs first.
     * Exceptions at either stage are only printed, which leaves the screen partly set up.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        System.out.println("Iniciando ExpedicaoController otimizado...");
        // This overlay stays visible until startComponents hides it at its end, so it covers the
        // screen while the table loads.
        region1.setVisible(true);
        AppControllerController.expedicaoController = this;

        // Reading both print flags here means a change to the local parameters reaches this screen
        // only when a new controller is created.
        imprimeCompletaDelivery = SessaoController.parametrosLocais.getViaCompletaDespachoDelivery();
        imprimeSimplesDelivery = SessaoController.parametrosLocais.getViaSimplesDespachoDelivery();

        // The icons are sized and coloured once here. Paint.valueOf accepts hex colour strings
        // written without the leading '#'.
        setupIcons();

        try {
            init();

            Platform.runLater(() -> {
                try {
                    startComponents();
                    System.out.println("ExpedicaoController inicializado com sucesso!");
                } catch (Exception e) {
                    e.printStackTrace();
                    System.out.println("Erro na inicialização dos componentes: " + e.getMessage());
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("Erro na inicialização: " + e.getMessage());
        }
    }

    private void setupIcons() {
        retirada.setSize("21.0");
        retirada.setFill(Paint.valueOf("F44336"));
        envio.setSize("21.0");
        envio.setFill(Paint.valueOf("2962FF"));
    }

    /**
     * Everything runs inside runLater because the text field's scene, and therefore the window,
     * usually exists only after the FXML root has been attached. If the scene is still null, the
     * exception is swallowed and _window stays null.
     */
    public void init() {
        Platform.runLater(() -> {
            iptTelefone.requestFocus();
            try {
                _window = iptTelefone.getScene().getWindow();
            } catch (Exception e) {
                // Ignore
            }

            setupIfoodStatus();
            setupEntregadorTab();
        });
    }

    /**
     * The store-status strip is shown only when every one of these conditions holds: the
     * integration service exists, its config is active, it is enabled locally, and the merchant
     * has a name. Otherwise the strip keeps whatever visibility the FXML gave it. The status reads
     * "Aberta" when the merchant is available and "Fechada - " followed by the message subtitle
     * when it is not.
     */
    private void setupIfoodStatus() {
        if (SessaoController.integracoesServices != null
            && IntegracoesServices.IfoodConfig2 != null
            && IntegracoesServices.IfoodConfig2.getAtivo()
            && IntegracoesServices.ifoodLocal
            && SessaoController.merchant != null
            && SessaoController.merchant.getName() != null) {

            gridIfoodStatus.setVisible(true);
            labelLojaIfood.setText(SessaoController.merchant.getName());
            labelSituacaoLojaIfood.setText(
                SessaoController.merchantStatus.getAvailable() ? "Aberta"
                    : "Fechada - " + SessaoController.merchantStatus.getMessage().getSubtitle()
            );
        }
    }

    /**
     * The deliverer tab is removed when the company does not require a deliverer for delivery
     * orders. Nothing in this class adds it back, so the check effectively applies once per
     * controller instance.
     */
    private void setupEntregadorTab() {
        if (!SessaoController.parametroEmpresaLogado.getRequer_entregador_delivery()) {
            tabx.getTabs().remove(tabEntregador);
        }
    }

    /**
     * Schedules the timed refresh. It is called once, at the end of startComponents; each extra
     * call would add another timer. The chain loads data on backgroundExecutor, applies it on the
     * JavaFX thread, and clears refreshPending on a background thread.
     */
    public void threadDelivery() {

        if (SessaoController.parametroEmpresaLogado.getTimeout_tela_delivery().intValue() > 0) {
            // The parameter is in seconds and has a floor of 30. A value of 10 gives a 30 s
            // interval, 45 gives 45 s, and zero or a negative value skips scheduling entirely
            // because of the check above.
            Integer tempo = Math.max(SessaoController.parametroEmpresaLogado.getTimeout_tela_delivery().intValue(), 30);
            scheduler.scheduleWithFixedDelay(() -> {
                if (!refreshPending) {
                    refreshPending = true;
                    CompletableFuture.supplyAsync(this::loadDataInBackground, backgroundExecutor)
                        .thenAcceptAsync(this::updateUIWithRefreshData, Platform::runLater)
                        .whenCompleteAsync((result, throwable) -> {
                            // refreshPending is cleared in whenComplete, which runs on success and
                            // on failure alike. If it were cleared only on success, a single
                            // failed load would block every later tick.
                            refreshPending = false;
                            if (throwable != null) {
                                throwable.printStackTrace();
                            }
                        }, backgroundExecutor);
                }
            }, tempo, tempo, TimeUnit.SECONDS);
        }

    }

    /**
     * The map decides only whether to go on: an empty map, which is what loadDataInBackground
     * returns after an exception, means nothing happens. The orders and counts inside the map are
     * not used here. Instead, the search matching the saved status is replayed, and each search
     * queries the database itself on the JavaFX thread.
     */
    private void updateUIWithRefreshData(Map<String, Object> data) {
        if (data.isEmpty()) {
            return;
        }

        // The caller already delivers this method on the JavaFX thread, so this call queues the
        // work once more, behind whatever events are already pending.
        Platform.runLater(() -> {
            // The replayed searches clear the phone filter, so the typed text is put back below.
            String fone = iptTelefone.getText();
            if (SessaoController.statusSelecionadoExpedicao == null) {
                loadTableExpedicao(true);
            } else {
                try {
                    switch (SessaoController.statusSelecionadoExpedicao) {
                        case "Todos":
                            pesquisarTodos(new ActionEvent());
                            break;
                        case "Finalizado":
                            pesquisarFinalizados(new ActionEvent());
                            break;
                        case "Cancelado":
                            pesquisarCancelados(new ActionEvent());
                            break;
                        case "Aguardando Conferência":
                            pesquisarConferencia(new ActionEvent());
                            break;
                        case "Saiu Entrega":
                            pesquisarSaiuEntrega(new ActionEvent());
                            break;
                        case "Entregue":
                        // "Entregua" is handled the same as "Entregue", so either stored spelling
                        // replays the delivered search.
                        case "Entregua":
                            pesquisarEntregue(new ActionEvent());
                            break;
                        case "Aguardando Entrega":
                            pesquisarAguardandoEntrega(new ActionEvent());
                            break;
                        case "Produção":
                            pesquisarProducao(new ActionEvent());
                            break;
                        case "Agendados":
                            pesquisarAgendados(new ActionEvent());
                            break;
                        default:
                            loadTableExpedicao(true);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Writing the text back fires the phone-field listener, which schedules another filter
            // pass 300 ms later using the restored text.
            iptTelefone.setText(fone);

            try {
                // Passing null leaves the table rows as they are. Only the selection is restored
                // and the action buttons are recomputed for the selected order.
                populaAcoes(null);
            } catch (Exception e) {
                e.printStackTrace();
            }

        });

    }

    /**
     * The order of steps matters. Columns get their cell factories before any items are shown, and
     * the selection listener exists before the first load. loadTableExpedicao(false) queues its
     * load, so the pedidos listener added just after it is already attached when that load runs,
     * and the load's clear and addAll rebuild pedidosFiltrados.
     */
    public void startComponents() {
        long start = System.nanoTime();
        carregarColunasTabela();

        carregarTable();

        registerListeners();

        // Multiple selection is what makes the batch actions possible: receberContas, pronto,
        // entregue and the dispatch branch all loop over every selected order.
        tblPedidos.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
        carregarQuantidades();

        // With digit still holding its initial value, this call writes the field's own text back
        // unchanged.
        registrarTeclado();

        // The "localizar conta" button is removed unless the company has dados_seguros set and
        // tipoSistema is "Produção". Nothing in this class puts it back.
        if (!SessaoController.empresaLogada.getDados_seguros() || !SessaoController.tipoSistema.equals("Produção")) {
            gridBUt.getChildren().remove(btnLocalizarConta);
        }

        // The static scene and pane fields of TecladoFXMLController are set before its FXML is
        // loaded. A load failure is logged and leaves the keyboard pane empty.
        Platform.runLater(() -> {
            TecladoFXMLController.cena = btnConfig.getScene();
            TecladoFXMLController.abs = teclado;
            try {
                teclado.getChildren().add(FXMLLoader.load(MainApp.class.getResource("/fxml/TecladoFXML.fxml")));
            } catch (IOException ex) {
                Logger.getLogger(CaixaRecebimentoController.class.getName()).log(Level.SEVERE, null, ex);
            }
        });

        // Passing false still loads from the database here, because pedidos is empty on the first
        // call.
        loadTableExpedicao(false);

        if (pedidos != null) {
            // Every structural change to pedidos, such as clear, addAll or setAll, rebuilds
            // pedidosFiltrados unless isUpdating is set. The listener does not touch the table;
            // the table changes only when setTableItens is called.
            pedidos.addListener((ListChangeListener<Pedido>) change -> {
                if (!isUpdating) {
                    updateFilteredData();
                }
            });
        }

        iptTelefone.textProperty().addListener((observable, oldValue, newValue) -> {
            // cancel(false) removes a filter task that is still waiting, but does not interrupt
            // one that has already started running.
            if (debounceFuture != null && !debounceFuture.isDone()) {
                debounceFuture.cancel(false);
            }

            debounceFuture = scheduler.schedule(() -> {
                // The scheduler thread must not touch controls, so the filter and the table update
                // are handed to the JavaFX thread.
                Platform.runLater(() -> {
                    updateFilteredData();
                    setTableItens(tblPedidos, pedidosFiltrados);
                });
            }, DEBOUNCE_DELAY_MS, TimeUnit.MILLISECONDS);
        });

        // The two check boxes exclude each other, and each change re-sorts the rows the table
        // currently shows. With ids 12, 7 and 30, ticking cbChegada shows 7, 12, 30 and ticking
        // cbAplicativo shows 30, 12, 7. One click fires both listeners, so the sort runs twice.
        cbChegada.selectedProperty().addListener((observable, oldValue, newValue) -> {
            cbAplicativo.setSelected(!newValue);
            setTableItens(tblPedidos, tblPedidos.getItems());
        });

        cbAplicativo.selectedProperty().addListener((observable, oldValue, newValue) -> {
            cbChegada.setSelected(!newValue);
            setTableItens(tblPedidos, tblPedidos.getItems());
        });

        // Hides the loading overlay made visible in initialize, now that columns, listeners and
        // the first load request are in place.
        region1.setVisible(false);
        SessaoController.expedicaoController = this;
        threadDelivery();
    }

    /**
     * The image is looked up by order id first. On a miss it is loaded at 24×24 with aspect ratio
     * kept: from the file system through a "file:" URL when isExternalImage is true, otherwise
     * from the classpath. A missing classpath resource gives a null stream, the Image constructor
     * throws, and the fallback logo is used. That fallback is cached too, so a failing image is
     * not retried for the same order.
     */
    private ImageView getImageViewForPedido(Pedido pedido) {
        String pedidoId = pedido.getId_pedido().toString();

        // Check cache first
        ImageView cached = imageCache.get(pedidoId);
        if (cached != null) {
            return cached;
        }

        String imagePath = getImagePathForPedido(pedido);
        Boolean external = isExternalImage(pedido);

        try {
            ImageView imageView;
            if (external) {
                imageView = new ImageView(new Image("file:" + imagePath, 24, 24, true, true));
            } else {
                imageView = new ImageView(new Image(getClass().getResourceAsStream(imagePath), 24, 24, true, true));
            }
            imageView.setPreserveRatio(true);
            imageView.setSmooth(true);
            imageView.setCache(true);
            imageCache.put(pedidoId, imageView);
            return imageView;
        } catch (Exception e) {
            // Fallback to logo image
            ImageView fallback = new ImageView(new Image(getClass().getResourceAsStream(LOGO_IMAGE_PATH), 24, 24, true, true));
            imageCache.put(pedidoId, fallback);
            return fallback;
        }
    }

    /**
     * The origin is matched after toUpperCase, so "ifood", "Ifood" and "IFOOD" all select the same
     * image. A null or unrecognised origin gets the default logo.
     */
    private String getImagePathForPedido(Pedido pedido) {
        if (pedido.getOrigem() == null) {
            return LOGO_IMAGE_PATH;
        }

        switch (pedido.getOrigem().toUpperCase()) {
            case "IFOOD":
                return IFOOD_IMAGE_PATH;
            case "DELIVERY_DIRETO":
                return DELIVERY_DIRETO_IMAGE_PATH;
            case "ANOTAAI":
                return "/imagens/anota-ai.png";
            case "POPPEDIDOS":
                return getPopImagePath(pedido);
            default:
                return LOGO_IMAGE_PATH;
        }
    }

    /**
     * The order's deliveredby value is compared, ignoring case, first with the main POP service's
     * company and then with each dark-kitchen service; the first match supplies its logo. If
     * nothing matches, deliveredby is null, or the lookup throws, the generic POP image path is
     * returned.
     */
    private String getPopImagePath(Pedido pedido) {
        if (pedido.getDeliveredby() != null) {
            try {
                String loja = pedido.getDeliveredby();
                if (IntegracoesServices.pop.currentCompany.equalsIgnoreCase(loja)) {
                    return IntegracoesServices.pop.logo;
                } else {
                    Optional<IntegracaoPopPedidosService> opt = IntegracoesServices.popDarkKitchen.stream()
                        .filter(px -> px.currentCompany.equalsIgnoreCase(loja))
                        .findFirst();
                    return opt.isPresent() ? opt.get().logo : POP_IMAGE_PATH;
                }
            } catch (Exception e) {
                return POP_IMAGE_PATH;
            }
        }
        return POP_IMAGE_PATH;
    }

    /**
     * Loads an FXML file with a caller-supplied root and controller, so the file must use fx:root.
     * It returns that same root on success and null when loading fails with an IOException.
     */
    public Node loadReusableFXML(String fxmlPath, Object controller, Region root) {
        try {
            FXMLLoader loader = new FXMLLoader(MainApp.class.getResource(fxmlPath));
            loader.setClassLoader(SessaoController.cachingClassLoader);
            loader.setRoot(root);
            loader.setController(controller);
            loader.load();
            return root;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * True only when the origin is "POPPEDIDOS", ignoring case, and deliveredby is set. This is
     * the same case in which getPopImagePath looks up a store-specific logo.
     */
    private boolean isExternalImage(Pedido pedido) {
        return pedido.getOrigem() != null
            && pedido.getOrigem().equalsIgnoreCase("POPPEDIDOS")
            && pedido.getDeliveredby() != null;
    }

    /**
     * Both columns use the whole Pedido as their cell value, so each cell factory receives the
     * full order rather than a single property.
     */
    public void carregarColunasTabela() {
        System.out.println("Configurando colunas da tabela...");

        // Configurar coluna de imagem
        colS.setCellValueFactory(param -> new SimpleObjectProperty<>(param.getValue()));
        // Each cell remembers the box and id it last showed. A recycled cell that moves to a
        // different order fetches that order's box from imageBoxMap, while a repeated update for
        // the same order skips the lookup altogether.
        colS.setCellFactory(col -> new TableCell<Pedido, Pedido>() {
            private VBox cachedVBox;
            private String cachedPedidoId;

            @Override
            protected void updateItem(Pedido pedido, boolean empty) {
                super.updateItem(pedido, empty);

                // Clearing the graphic on empty rows stops recycled cells below the last order
                // from showing another order's logo.
                if (empty || pedido == null) {
                    setGraphic(null);
                    return;
                }

                String pedidoId = pedido.getId_pedido().toString();

                // Reutilizar VBox apenas se o pedido for o mesmo
                if (cachedVBox == null || !pedidoId.equals(cachedPedidoId)) {
                    // The box is built only the first time an id is seen. Later updates for that
                    // id return the cached box and its image.
                    cachedVBox = imageBoxMap.computeIfAbsent(pedidoId, k -> {
                        VBox box = componentPool.getVBox();
                        ImageView imageView = getImageViewForPedido(pedido);
                        box.getChildren().add(imageView);
                        box.setAlignment(Pos.CENTER);
                        return box;
                    });
                    cachedPedidoId = pedidoId;
                }

                setGraphic(cachedVBox);
            }
        });

        // Configurar coluna de situação
        colSitu.setCellValueFactory(param -> new SimpleObjectProperty<>(param.getValue()));
        // Works like the image column, but the graphic is a full row component loaded from
        // RowExpedicaoFXML, and its colour is re-applied on every update.
        colSitu.setCellFactory(col -> new TableCell<Pedido, Pedido>() {
            private HBox cachedBox;
            private String cachedPedidoId;

            @Override
            protected void updateItem(Pedido pedido, boolean empty) {
                super.updateItem(pedido, empty);

                if (empty || pedido == null) {
                    setGraphic(null);
                    return;
                }

                String pedidoId = pedido.getId_pedido().toString();

                // Só reutilizar se for o mesmo pedido
                if (cachedBox == null || !pedidoId.equals(cachedPedidoId)) {

                    // The row is built and loaded with the order only once per id. Later updates
                    // of that order's data do not call carregar again, so the row's content stays
                    // as it was first loaded, except for the colour set below.
                    cachedBox = boxMap.computeIfAbsent(pedidoId, k -> {
                        System.out.println("CRIANDO NOVO - ID: " + k);
                        try {
                            FXMLLoader loader = new FXMLLoader(MainApp.class.getResource("/fxml/RowExpedicaoFXML.fxml"));
                            loader.setClassLoader(SessaoController.cachingClassLoader);

                            HBox box = loader.load();
                            box.setId(pedidoId);  // CRÍTICO: definir ID

                            RowExpedicaoFXMLController rc = loader.getController();
                            rc.carregar(pedido);
                            box.setCache(true);
                            box.setCacheHint(CacheHint.SPEED);

                            // The row controller is stored under the same key as the row, so
                            // getControllerFromRow can reach it later from the order alone.
                            controllerMap.put(pedidoId, rc);
                            return box;
                        } catch (Exception e) {
                            e.printStackTrace();
                            // If the FXML fails, a pooled HBox with an error label is cached in
                            // place of the row, and no controller is stored. setarCorDelivery then
                            // finds no "vinfo" child and leaves it uncoloured.
                            HBox fallback = componentPool.getHBox();
                            Label errorLabel = new Label("Erro: " + pedidoId);
                            fallback.getChildren().add(errorLabel);
                            return fallback;
                        }
                    });

                    cachedPedidoId = pedidoId;
                }

                // The colour is applied on every update, not only when the row is created, because
                // the order's status may have changed while its row sat in boxMap.
                setarCorDelivery(pedido, cachedBox);
                setGraphic(cachedBox);
            }
        });

        System.out.println("Colunas configuradas com sucesso!");
    }

    /**
     * Returns the controller of the row built for this order. The result is null for a null order,
     * for an order whose cell was never rendered, and for one whose row FXML failed.
     */
    private RowExpedicaoFXMLController getControllerFromRow(Pedido pedido) {
        if (pedido != null) {
            return controllerMap.get(pedido.getId_pedido().toString());
        }
        return null;
    }

    /**
     * Receives several orders at once. Selected orders not yet in "Aguardando Conferência" go
     * through realizarConferencia, which moves only "Entregue" ones. For example, with A
     * (Entregue), B (Aguardando Conferência) and C (Saiu Entrega) selected, A is conferred and C
     * is left alone. If a register is open and this terminal has one of its own, A and B are
     * handed to RecebimentosDeliveryController. recebimentoLote is true for the duration and is
     * set to null, not false, at the end.
     */
    @FXML
    private void receberContas(ActionEvent event) {
        SessaoController.recebimentoLote = true;
        List<Pedido> pedidosSemConferencia = tblPedidos.getSelectionModel().getSelectedItems().stream()
            .filter(p -> !p.getSitucao().equalsIgnoreCase("Aguardando Conferência"))
            .collect(Collectors.toList());
        for (Pedido pedido : pedidosSemConferencia) {
            realizarConferencia(pedido);
            loadTableExpedicao(false);
        }
        // A null result means the company has no cash register with situacao 'Aberto'. The query
        // stops at the first register it finds.
        Caixa caixa = SessaoController.defaultDao.caixaService.Select("Select * from caixa where id_empresa = " + SessaoController.empresaLogada.getId_empresa() + " and situacao = 'Aberto' limit 1", new Caixa());
        if (caixa == null) {
            Mensagem.mesagemAlerta("Não existem caixas abertos na empresa.\nNão existem caixas abertos na empresa", _window);
        } else if (SessaoController.caixaCorrente.getId_caixa() == null) {
            Mensagem.mesagemAlerta("Somente terminais com perfil de caixa podem receber contas!", _window);
        } else {
            RecebimentosDeliveryController.rdv.pedidos = FXCollections.observableArrayList();
            // The filter runs after the conference step. Orders that realizarConferencia just
            // changed already report the new status, so they are included.
            RecebimentosDeliveryController.rdv.pedidos.addAll(tblPedidos.getSelectionModel().getSelectedItems().filtered(p -> p.getSitucao().equals("Aguardando Conferência")).stream().collect(Collectors.toList()));
            RecebimentosDeliveryController.expedicaoController = this;
            Modulo.novaJanelaAnchorDecorated(getClass().getResource("/fxml/RecebimentosDeliveryFXML.fxml"), _window, region);
        }
        SessaoController.recebimentoLote = null;
    }

    /**
     * Leaving first calls cleanup, which shuts down the refresh and debounce executors for good,
     * so coming back to this screen needs a new controller. It then selects the customer tab on
     * the counter screen, interrupts that screen's thread if there is one, and returns home.
     */
    @FXML
    private void sairExpedicao(ActionEvent event) {
        cleanup();
        balcaoController.pane.getSelectionModel().select(balcaoController.tabCliente);
        if (PedidoBalcaoController.th != null) {
            PedidoBalcaoController.th.interrupt();
            PedidoBalcaoController.th = null;
        }
        Modulo.toHome2();
        System.gc();
    }

    /**
     * When the selection changes, the previous row collapses and the buttons follow the newly
     * focused order. With two or more rows selected, if every selected order is in "Aguardando
     * Conferência" or "Entregue", receiving is enabled and finalising is disabled; any other mix
     * leaves both buttons as they were. With a single row selected, receiving is disabled. An
     * empty selection runs disableAllActionButtons.
     */
    public void registerListeners() {
        tblPedidos.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            if (oldValue != null) {
                RowExpedicaoFXMLController controller = getControllerFromRow(oldValue);
                if (controller != null) {
                    controller.getExpanded().setValue(false);
                }
            }

            if (newValue != null) {
                RowExpedicaoFXMLController newController = getControllerFromRow(newValue);
                updateButtonStatesForPedido(newValue);
                if (tblPedidos.getSelectionModel().getSelectedItems().size() > 1) {
                    List<Pedido> pedidosNaoRecebiveis = tblPedidos.getSelectionModel().getSelectedItems().stream()
                        .filter(f -> !f.getSitucao().equalsIgnoreCase(PedidoStatus.Aguardando_Conferencia.getStatus()) && !f.getSitucao().equalsIgnoreCase(PedidoStatus.Entregue.getStatus()))
                        .collect(Collectors.toList());
                    if (pedidosNaoRecebiveis.isEmpty()) {
                        btnAcaoFinalizar.setDisable(true);
                        btnReceberConta.setDisable(false);
                    }
                } else {
                    btnReceberConta.setDisable(true);
                }
            } else {
                disableAllActionButtons();
            }
        });
    }

    /**
     * Enables the action buttons for one order's status. Only "Aguardando Conferência" relabels
     * btnAcaoFinalizar as "Receber Conta"; every other known status labels it "Aguardando
     * Conferência". A pickup order waiting for delivery skips the dispatch step: "entregue" is
     * enabled and "entregar" is disabled. An unknown status leaves every button as it was.
     */
    private void updateButtonStatesForPedido(Pedido newValue) {
        switch (newValue.getSitucao()) {
            case "Produção":
                // Aguardando producao
                btnAcaoFinalizar.setText("Aguardando Conferência");
                btnAcaoPronto.setDisable(false);
                btnAcaoEntregar.setDisable(true);
                btnAnteciparCupom.setDisable(false);
                btnAcaoEntregue.setDisable(true);
                btnAcaoFinalizar.setDisable(true);
                btnAcaoCancelar.setDisable(false);
                btnAcaoAlterar.setDisable(false);
                btnAcaoVer.setDisable(false);
                break;

            // getRetirada is unboxed here, so the order's retirada flag must be set for this
            // branch to work.
            case "Aguardando Entrega":
                btnAcaoFinalizar.setText("Aguardando Conferência");

                if (newValue.getRetirada()) {
                    btnAcaoEntregar.setDisable(true);
                    btnAnteciparCupom.setDisable(false);
                    btnAcaoEntregue.setDisable(false);
                } else {
                    btnAcaoEntregar.setDisable(false);
                    btnAnteciparCupom.setDisable(false);
                    btnAcaoEntregue.setDisable(true);

                }
                btnAcaoPronto.setDisable(true);
                btnAcaoFinalizar.setDisable(true);
                btnAcaoCancelar.setDisable(false);
                btnAcaoAlterar.setDisable(false);
                btnAcaoVer.setDisable(false);
                break;
            case "Saiu Entrega":
                btnAcaoEntregue.setDisable(false);
                btnAcaoFinalizar.setText("Aguardando Conferência");
                btnAcaoPronto.setDisable(true);
                btnAcaoEntregar.setDisable(true);
                btnAnteciparCupom.setDisable(false);

                btnAcaoFinalizar.setDisable(true);
                btnAcaoCancelar.setDisable(false);
                btnAcaoAlterar.setDisable(false);
                btnAcaoVer.setDisable(false);
                btnAcaoPreConta.setDisable(false);
                break;
            case "Entregue":

                btnAcaoFinalizar.setDisable(false);
                btnAcaoFinalizar.setText("Aguardando Conferência");
                btnAcaoPronto.setDisable(true);
                btnAcaoEntregar.setDisable(true);
                btnAnteciparCupom.setDisable(false);
                btnAcaoEntregue.setDisable(true);
                btnAcaoCancelar.setDisable(true);
                btnAcaoAlterar.setDisable(false);
                btnAcaoVer.setDisable(false);
                btnAcaoPreConta.setDisable(false);

                break;
            case "Aguardando Conferência":
                btnAcaoFinalizar.setDisable(false);
                btnAcaoFinalizar.setText("Receber Conta");

                btnAcaoPronto.setDisable(true);
                btnAcaoEntregar.setDisable(true);
                btnAnteciparCupom.setDisable(false);
                btnAcaoEntregue.setDisable(true);
                btnAcaoCancelar.setDisable(true);
                btnAcaoAlterar.setDisable(false);
                btnAcaoVer.setDisable(false);
                btnAcaoPreConta.setDisable(false);

                break;

            case "Finalizado":
                btnAcaoFinalizar.setText("Aguardando Conferência");

                btnAcaoPronto.setDisable(true);
                btnAcaoEntregar.setDisable(true);
                btnAnteciparCupom.setDisable(true);
                btnAcaoPreConta.setDisable(false);
                btnAcaoCancelar.setDisable(true);
                btnAcaoFinalizar.setDisable(true);
                btnAcaoVer.setDisable(false);
                btnAcaoAlterar.setDisable(true);
                btnAcaoPreConta.setDisable(false);
                break;

            case "Cancelado":
                btnAcaoFinalizar.setText("Aguardando Conferência");

                btnAcaoPronto.setDisable(true);
                btnAcaoEntregar.setDisable(true);
                btnAnteciparCupom.setDisable(true);
                btnAcaoEntregue.setDisable(true);
                btnAcaoCancelar.setDisable(true);
                btnAcaoFinalizar.setDisable(true);
                btnAcaoVer.setDisable(false);
                btnAcaoPreConta.setDisable(true);
                btnAcaoAlterar.setDisable(true);
                break;
            default:
                break;
        }
    }

    /**
     * Called when nothing is selected. Every action button is disabled except the pre-bill button,
     * which is enabled; preConta itself does nothing when no order is selected.
     */
    private void disableAllActionButtons() {
        btnAcaoPronto.setDisable(true);
        btnAcaoEntregar.setDisable(true);
        btnAcaoEntregue.setDisable(true);
        btnAnteciparCupom.setDisable(true);
        btnAcaoCancelar.setDisable(true);
        btnAcaoFinalizar.setDisable(true);
        btnAcaoPreConta.setDisable(false);
        btnAcaoVer.setDisable(true);
        btnAcaoAlterar.setDisable(true);
    }

    /**
     * Re-applies the selection after an action has changed orders. Changed orders passed in
     * replace their own position in the table, which is found with indexOf. The saved positions
     * are then selected again. With positions [2, 5] and only 4 rows left, only position 2 is
     * re-selected. Selection is restored by position, not by id, so a re-sort in between can
     * select a different order.
     */
    public void populaAcoes(List<Pedido> peds) {
        // Salvar índices selecionados
        ObservableList<Integer> indices = FXCollections.observableArrayList(tblPedidos.getSelectionModel().getSelectedIndices());

        // Atualizar itens específicos se houver
        if (peds != null) {
            for (Pedido ped : peds) {
                int index = tblPedidos.getItems().indexOf(ped);
                if (index >= 0) {
                    tblPedidos.getItems().set(index, ped);
                }
            }
        }

        // Restaurar seleção baseada na quantidade
        if (indices.size() == 1) {
            // After the refresh, the buttons are recomputed from the currently selected order,
            // which may carry a status changed by the action that called this method.
            tblPedidos.refresh();

            if (!tblPedidos.getSelectionModel().getSelectedItems().isEmpty()) {
                verificarSituacaoUnica(tblPedidos.getSelectionModel().getSelectedItem());
            }

            if (!indices.isEmpty() && indices.get(0) < tblPedidos.getItems().size()) {
                tblPedidos.getSelectionModel().select(indices.get(0));
            }
        } else {
            // Múltipla seleção
            tblPedidos.refresh();

            for (Integer indice : indices) {
                if (indice < tblPedidos.getItems().size()) {
                    tblPedidos.getSelectionModel().select(indice);
                }
            }
        }
    }

    /**
     * pedidos is bound to the table first, and then setTableItens replaces the table's list with a
     * sorted copy of pedidosFiltrados, so that copy is what remains on screen. The cell value
     * factories are checked so that a call made before startComponents still gets working columns.
     */
    public void carregarTable() {
        // Configurar dados - executar apenas se necessário
        if (tblPedidos.getItems() != pedidos) {
            tblPedidos.setItems(pedidos);
        }

        if (colS.getCellValueFactory() == null || colSitu.getCellValueFactory() == null) {
            System.out.println("AVISO: Colunas não configuradas, reconfigurando...");
            carregarColunasTabela();
        }

        // Usar setTableItens otimizado
        setTableItens(tblPedidos, pedidosFiltrados);
    }

    /**
     * Colours the "vinfo" node inside the row by status, and unknown statuses are transparent. The
     * style map is filled on first use. A row without a "vinfo" child is left as it is.
     */
    public void setarCorDelivery(Pedido pedido, HBox vb) {

        if (situacaoToStyleMap.size() == 0) {
            // Pré-popular map de estilos para lookup rápido
            situacaoToStyleMap.put("Produção", "-fx-background-color: #4CAF50;");
            situacaoToStyleMap.put("Aguardando Entrega", "-fx-background-color: #29B6F6;");
            situacaoToStyleMap.put("Saiu Entrega", "-fx-background-color: #009688;");
            situacaoToStyleMap.put("Entregue", "-fx-background-color: #303F9F;");
            situacaoToStyleMap.put("Aguardando Conferência", "-fx-background-color: #78909C;");
            situacaoToStyleMap.put("Finalizado", "-fx-background-color: #FF8A65;");
            situacaoToStyleMap.put("Cancelado", "-fx-background-color: #EF5350;");
        }

        String situacao = pedido.getSitucao();
        // The radius values run top-left, top-right, bottom-right, bottom-left, so "8 0 0 8"
        // rounds only the left corners of the status strip.
        String baseStyle = " -fx-background-radius:  8 0 0 8; -fx-border-radius:  8 0 0 8 ";
        // For example, "Entregue" gives "-fx-background-color: #303F9F;" followed by the base
        // style, while a status missing from the map, such as "Agendados", gives a transparent
        // background with the same rounding.
        String style = situacaoToStyleMap.getOrDefault(situacao, "-fx-background-color: transparent;") + baseStyle;

        vb.getChildren().stream().filter(p -> "vinfo".equalsIgnoreCase(p.getId())).findFirst()
            .ifPresent(node -> node.setStyle(style));

    }

    /**
     * Shows the given orders sorted, without touching pedidos or pedidosFiltrados. The next
     * search, filter pass or refresh replaces what this call put in the table.
     */
    public void popularTabela(List<Pedido> itns) {
        ObservableList<Pedido> oItens = FXCollections.observableArrayList(itns);
        setTableItens(tblPedidos, oItens);
    }

    /**
     * pedidosFiltrados is rebuilt from scratch with the orders that OUtils.matchesFilter accepts
     * for the phone field, and then the sort is re-applied. An exception part-way through is
     * printed and leaves the list partly filled. The table is not updated here; callers follow up
     * with setTableItens.
     */
    private void updateFilteredData() {

        try {
            pedidosFiltrados.clear();
            pedidos.stream().filter(p -> OUtils.matchesFilter(p, iptTelefone))
                .forEach(p -> pedidosFiltrados.add(p));

            reapplyTableSortOrder();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Clearing the sort order and adding the same columns back makes TableView sort again with the
     * current column order. The copy is needed because clear() would otherwise empty the very list
     * being re-added.
     */
    private void reapplyTableSortOrder() {
        ArrayList<TableColumn<Pedido, ?>> sortOrder = new ArrayList<>(tblPedidos.getSortOrder());
        tblPedidos.getSortOrder().clear();
        tblPedidos.getSortOrder().addAll(sortOrder);
    }

    /**
     * Before cancelling, the order's status is checked in the database. The prompt shows
     * numero_pedido when sequential numbering is on and the order has one, and the id otherwise. A
     * user without the cancel permission must give a manager password, which is hashed with
     * CriptoUtils and compared against the administrators' hashes. Closing the password dialog
     * returns without a message; a wrong password shows an alert.
     */
    @FXML
    private void cancelarPedido(ActionEvent event) {
        if (tblPedidos.getSelectionModel().getSelectedItem() != null) {
            Pedido p = tblPedidos.getSelectionModel().getSelectedItem();
            if (verificarPedidoFinalizado(p)) {
                return;
            }
            Integer numPedido = p.getId_pedido();
            if (SessaoController.parametroEmpresaLogado.getTrabalha_pedido_sequencial_delivery() && p.getNumero_pedido() != null) {
                numPedido = p.getNumero_pedido();
            }
            if (Mensagem.mensagemConfirm("Você deseja cancelar o pedido " + numPedido + "?")) {
                motivosCancelamento = OUtils.carregaMotivosCancelamentoJSON();
                // Only reasons whose code is above 800 are kept. Integer.parseInt throws
                // NumberFormatException for any code that is not numeric.
                motivosCancelamento = motivosCancelamento.stream().filter(m -> Integer.parseInt(m.getCodigo()) > 800).collect(Collectors.toList());
                motivosCancelamento.stream().sorted((c1, c2) -> c1.getMotivo().compareTo(c2.getMotivo()));
                if (!SessaoController.acessoCorrente.getCancelar_conta()) {
                    String senha = MetreMessage.dialogPassword("Digite a Senha de Gerente:", region);
                    if (SessaoController.senhasAdministradores.contains(CriptoUtils.criptografaSenha(senha))) {
                        cancelar(p);
                    } else if (senha != null) {
                        MetreMessage.dialogAlert("Senha inválida!", region, _window);
                        return;
                    } else {
                        return;
                    }
                } else {
                    cancelar(p);
                }
            }
        }

    }

    /**
     * Builds an audit text: customer, phone, the address fields joined by spaces, one line per
     * item as "quantity x product(message)", and then the order serialised as JSON. Null fields
     * appear as the text "null" through StringBuilder. As a side effect, the loaded items are
     * attached to the order passed in, so they also appear in the JSON. If serialisation fails,
     * the text part is still returned.
     */
    public String getDadosPedidoAuditoria(Pedido p) {
        StringBuilder sb = new StringBuilder();
        sb.append("Cliente: ").append(p.getNome()).append("\n");
        sb.append("Telefone: ").append(p.getNumero_telefone()).append("\n");
        sb.append("Endereço: ").append(p.getTipo_logradouro_entrega()).append(" ")
            .append(p.getLogradouro_entrega()).append(" ").append(p.getNumero_entrega())
            .append(" ").append(p.getBairro_entrega()).append(" ").append(p.getComplemento_entrega())
            .append("\n");
        List<Pedido_item> itens = SessaoController.defaultDao.pedidoItemService.customSelect("select * from pedido_item where id_pedido = " + p.getId_pedido(), new Pedido_item());

        sb.append("Produtos: ").append("\n");
        for (Pedido_item iten : itens) {
            sb.append(iten.getQuantidade()).append(" x ").append(iten.getProduto())
                .append("(").append(iten.getMensagem()).append(")").append("\n");
        }
        p.setPedidoItemList(itens);
        try {
            sb.append(new Gson().toJson(p));
        } catch (Exception e) {

        }
        return sb.toString();
    }

    /**
     * First checks the stored copy of the order: a non-null num_pedido means it came from the
     * other side and blocks editing, with different messages in "Homologação" and "Produção". A
     * user without edit rights may type another user's password. That password is matched as plain
     * text against the administrators, whose profile and access then decide what happens. When no
     * administrator matches, get(0) throws IndexOutOfBoundsException, which is turned into an
     * alert.
     */
    @FXML
    private void AlterarPedido(ActionEvent event) {

        if (tblPedidos.getSelectionModel().getSelectedItem() != null) {
            Pedido pedido = tblPedidos.getSelectionModel().getSelectedItem();
            Pedido pedCheck = SessaoController.defaultDao.pedidoService.getByID(
                pedido.getId_pedido(), new Pedido());
            if (SessaoController.tipoSistema.equals("Homologação") && pedCheck.getNum_pedido() != null) {
                MetreMessage.dialogAlert("Este pedido já foi importado! Cancele-o ou receba-o na outra ponta!", null, null);
                return;
            }
            if (SessaoController.tipoSistema.equals("Produção") && pedCheck.getNum_pedido() != null) {
                MetreMessage.dialogAlert("Este pedido não pode sofrer modificações, \n"
                    + "para altera-lo, cancelar nesta ponta e editar na origem", null, null);
                return;
            }
        }

        if (SessaoController.acessoCorrente.getEdita_pedido_delivery()) {
            carregaInformacoesAlteraPedido();
        } else {
            String senha = MetreMessage.dialogPassword("Informe a senha com permissão", region, true);
            if (senha == null) {
                return;
            }
            try {
                Usuario usuario = SessaoController.usuariosAdministradores.stream()
                    .filter(u -> u.getSenha().equals(senha))
                    .collect(Collectors.toList()).get(0);
                Perfil perfil = SessaoController.defaultDao.perfilService.getByID(usuario.getId_perfil(), new Perfil());
                Acesso acesso = SessaoController.defaultDao.acessoService.getByID(perfil.getId_acesso(), new Acesso());
                // With a matching administrator, edit permission opens the editor. Without edit
                // permission and without the item-cancel permission, the message is "no
                // permission". Without edit permission but with the item-cancel permission, the
                // message reads "Senha inválida!".
                if (acesso.getEdita_pedido_delivery()) {
                    carregaInformacoesAlteraPedido();
                } else if (!acesso.getCancelar_item_pedido()) {
                    Mensagem.mensagemAlerta("Este usuário não possui permissão para editar pedido delivery!");
                } else {
                    Mensagem.mensagemAlerta("Senha inválida!");
                }
            } catch (IndexOutOfBoundsException io) {
                Mensagem.mensagemAlerta("A senha digitada não está associada a nenhum usuário com permissões administrativas!");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Two paths, chosen by status. "Produção" and "Aguardando Entrega" open the full editor on the
     * counter screen with the order's items, customer and address. "Saiu Entrega", "Entregue" and
     * "Aguardando Conferência" open only the deliverer-change window. Any other status does
     * nothing beyond the closing runLater.
     */
    public void carregaInformacoesAlteraPedido() {
        if (tblPedidos.getSelectionModel().getSelectedItem() != null) {
            Pedido pedido = tblPedidos.getSelectionModel().getSelectedItem();
            if (verificarPedidoFinalizado(pedido)) {
                return;
            }
            if (pedido.getSitucao().equals("Produção")
                || pedido.getSitucao().equals("Aguardando Entrega")) {

                // The items are loaded fresh from the database so that the editor starts from the
                // stored lines, not from whatever list the table row carried.
                pedido.setPedidoItemList(SessaoController.defaultDao.pedidoDao.carregarItensDoPedido(pedido.getId_pedido()));
                balcaoController.tipo = "delivery";
                balcaoController.pedidoCorrente = pedido;
                // The JSON round trip produces a separate object, so edits made to pedido later do
                // not change this baseline. It is handed to the counter screen as
                // pedidoSemAtelracao.
                Pedido semAlteracao = gson.fromJson(gson.toJson(pedido), Pedido.class);

                Platform.runLater(() -> {
                    balcaoController.alterandoDelivery = true;
                    balcaoController.historicoAlteracaoDelivery = "";
                    balcaoController.pedidoSemAtelracao = semAlteracao;
                    balcaoController.tabPedido.setDisable(false);
                    balcaoController.iptTelefone.setDisable(true);
                    balcaoController.tblClientes.setDisable(true);
                    balcaoController.btnPesquisarCliente.setDisable(true);
                    balcaoController.btnNovoCliente.setDisable(true);
                    // Confirming the phone loads the order's fee, change and payment form.
                    balcaoController.btnConfirmarTelefone.setDisable(false);
                    balcaoController.btnSairDelivery.setDisable(true);
                    balcaoController.validaEntrega();

                });

                // Every line of the order is marked as altered, both in the database and in the
                // in-memory items, before those items are added to the counter screen's lists.
                SessaoController.defaultDao.pedidoItemService.CustomMerge("update pedido_item set alterado = 1 where id_pedido = " + pedido.getId_pedido());
                for (Pedido_item i : pedido.getPedidoItemList()) {
                    i.setAlterado(Boolean.TRUE);
                }
                balcaoController.balcaoView.itensPedido.addAll(pedido.getPedidoItemList());
                balcaoController.iptTelefone.setText(pedido.getNumero_telefone());

                // A pickup order selects btnEntrega and queues validaRetirada; a delivery order
                // deselects it and queues validaEntrega. Each of these runs after the
                // validaEntrega call queued above.
                if (pedido.getRetirada()) {
                    balcaoController.btnEntrega.selectedProperty().set(true);
                    Platform.runLater(() -> {
                        balcaoController.validaRetirada();
                    });
                } else {
                    balcaoController.btnEntrega.selectedProperty().set(false);
                    Platform.runLater(() -> {
                        balcaoController.validaEntrega();
                    });
                }
                balcaoController.deliveryView.selecionarCliente(SessaoController.defaultDao.clienteService.getByID(pedido.getId_cliente(), new Cliente()));
                balcaoController.pane.getSelectionModel().select(balcaoController.tabCliente);
                balcaoController.tblPedido.setItems(FXCollections.observableArrayList(pedido.getPedidoItemList()));
                balcaoController.tblPedido.refresh();
                // The total is computed only after the items have been put in the counter table.
                balcaoController.balcaoView.calcularTotalPedido();
                try {
                    // The CEP falls back to an empty string. The other fields are passed as they
                    // are, and any exception while filling them is swallowed, leaving the
                    // remaining fields blank.
                    balcaoController.iptCep.setText((pedido.getCep_entrega() != null) ? pedido.getCep_entrega() : "");
                    balcaoController.iptLogradouro.setText(pedido.getLogradouro_entrega());
                    balcaoController.iptNumero.setText(pedido.getNumero_entrega());
                    balcaoController.iptBairro.setText(pedido.getBairro_entrega());
                    balcaoController.iptCidade.setText(pedido.getCidade_entrega());
                    balcaoController.iptUF.setText(pedido.getUf_entrega());
                    balcaoController.iptComplemento.setText(pedido.getComplemento_entrega());
                    balcaoController.iptReferencia.setText(pedido.getPonto_referencia());
                    balcaoController.iptObservacao.setText(pedido.getObservacao());
                } catch (Exception e) {
                }

            } else if (pedido.getSitucao().equals("Saiu Entrega")
                || pedido.getSitucao().equals("Entregue") || pedido.getSitucao().equals("Aguardando Conferência")) {
                AlteracaoEntregadorController.pedido = pedido;
                AlteracaoEntregadorController.expedicaoController = this;
                Modulo.novaJanelaAnchorDecorated(getClass().getResource("/fxml/AlteracaoEntregadorFXMl.fxml"), _window, region);
            }
            // This re-enable is queued after the disable queued above; an order being edited
            // keeps those settings.
            Platform.runLater(() -> {
                if (balcaoController.alterandoDelivery) {
                    return;
                }
                balcaoController.tabPedido.setDisable(true);

                balcaoController.iptTelefone.setDisable(false);
                balcaoController.tblClientes.setDisable(false);
                balcaoController.btnPesquisarCliente.setDisable(false);
                balcaoController.btnNovoCliente.setDisable(false);
                balcaoController.btnConfirmarTelefone.setDisable(false);
                balcaoController.btnSairDelivery.setDisable(false);
            });

        }

    }

    /**
     * Prints a pre-bill for the selected order. In "Produção" with a fiscal device present, the
     * fiscal report path is used unless the non-fiscal deliverer slip is enabled. In every other
     * case, printer type "1" uses ComprovantesFactory and any other type uses RelatorioUtil, which
     * is told whether the order has an alteration date.
     */
    @FXML
    private void preConta(ActionEvent event) {
        if (tblPedidos.getSelectionModel().getSelectedItem() != null) {
            Pedido pedido = tblPedidos.getSelectionModel().getSelectedItem();
            if (SessaoController.tipoSistema.equalsIgnoreCase("Produção") && SessaoController.ecf != null) {
                if (!SessaoController.parametroEmpresaLogado.getImprime_via_entregador_nao_fiscal()) {
                    FiscalUtil.imprimeRGEntregaDelivery(ComprovantesFactory.montaComprovanteEntregaDelivery(pedido, "1"));
                } else {
                    if (SessaoController.impressoraPadrao.getTipo().equals("1")) {
                        ComprovantesFactory.imprimeComprovanteEntregaDelivery(pedido, "1");
                    } else {
                        RelatorioUtil.imprimirComprovanteDelivery(pedido, "1", pedido.getDt_alteracao() != null);
                    }
                }
            } else {
                if (SessaoController.impressoraPadrao.getTipo().equals("1")) {
                    ComprovantesFactory.imprimeComprovanteEntregaDelivery(pedido, "1");
                } else {
                    RelatorioUtil.imprimirComprovanteDelivery(pedido, "1", pedido.getDt_alteracao() != null);
                }
            }

        }

    }

    /**
     * Loads the table (mesa) linked to the order and stores it, together with the order, in
     * DetalheContaController's static fields before opening the detail window.
     */
    @FXML
    private void VerConta(ActionEvent event) {
        Pedido p = tblPedidos.getSelectionModel().getSelectedItem();
        Mesa mesa = SessaoController.defaultDao.mesaService.getByID(p.getId_mesa(), new Mesa());
        DetalheContaController.mesa = mesa;
        DetalheContaController.pedido = p;
        Modulo.novaJanelaAnchorDecorated(getClass().getResource("/fxml/DetalheContaFXML.fxml"), _window, region);
    }

    /**
     * Counts orders per status for the register's date, or for today when there is no register or
     * date. Each of the eight buttons shows "STATUS\n(n)" and is disabled at zero. For example, a
     * result of [("Produção", 3)] enables PRODUÇÃO\n(3) and leaves the others at (0). A null
     * result leaves every button unchanged. The "Finalizado" count from the query is then replaced
     * by the cash-item count.
     */
    public void carregarQuantidades() {

        Date dataCaixaCorrente = SessaoController.caixaCorrente != null && SessaoController.caixaCorrente.getDt_caixa() != null
            ? SessaoController.caixaCorrente.getDt_caixa() : new Date();

        Map<String, Button> statusToButtonMap = new HashMap<>();
        statusToButtonMap.put("Entregue", btnEntregue);
        statusToButtonMap.put("Produção", btnProducao);
        statusToButtonMap.put("Agendados", btnAgendados);
        statusToButtonMap.put("Aguardando Entrega", btnAguardandoEntrega);
        statusToButtonMap.put("Saiu Entrega", btnSaiuEntrega);
        statusToButtonMap.put("Aguardando Conferência", btnConferencia);
        statusToButtonMap.put("Finalizado", btnFinalizado);
        statusToButtonMap.put("Cancelado", btnCancelado);

        List<ObjectValue> pedidoStatus = SessaoController.defaultDao.pedidoDao.countDelivery(dataCaixaCorrente);
        if (pedidoStatus == null) {
            return;
        }

        for (Map.Entry<String, Button> entry : statusToButtonMap.entrySet()) {
            String status = entry.getKey();
            // Keys are compared ignoring case, so a row "produção" from the query still fills the
            // "Produção" button.
            Optional<ObjectValue> opt = pedidoStatus.stream()
                .filter(p -> p.getKey().equalsIgnoreCase(status))
                .findFirst();
            Button button = entry.getValue();
            int quantidade = opt.isPresent() ? opt.get().getValue() : 0;

            updateButtonWithQuantity(button, status, quantidade);
        }
        int qntFinalizado = qtdePedidosDeliveryFinalizados();
        btnFinalizado.setText("FINALIZADO\n(" + qntFinalizado + ")");
        validaButton(btnFinalizado, qntFinalizado);
    }

    /**
     * The label uses the status text in upper case, so "Aguardando Conferência" shows as
     * "AGUARDANDO CONFERÊNCIA" above the count on a second line.
     */
    private void updateButtonWithQuantity(Button button, String status, int quantity) {
        button.setText(status.toUpperCase() + "\n(" + quantity + ")");
        validaButton(button, quantity);
    }

    /**
     * Only an exact zero disables the button; any other value, including a negative one, leaves it
     * enabled.
     */
    public void validaButton(Button button, int qnt) {
        button.setDisable(qnt == 0);

    }

    /**
     * Counts cash items of type 'Recebimento' flagged as closing an order and joined to delivery
     * orders (tipo_pedido 'D'), across every register opened on the same date formatted as
     * yyyy-MM-dd. Each matching cash item counts once, so an order with two closing receipts adds
     * 2.
     */
    public Integer qtdePedidosDeliveryFinalizados() {
        Date dataCaixaCorrente = SessaoController.caixaCorrente.getDt_caixa();
        if (dataCaixaCorrente == null) {
            dataCaixaCorrente = new Date();
        }
        String sql = "select count(*) from caixa_item ci , pedido p\n"
            + "where ci.id_caixa in (select c.id_caixa from caixa c where c.dt_caixa = '" + Util.formataData(dataCaixaCorrente, "yyyy-MM-dd") + "')\n"
            + "and ci.tipo = 'Recebimento' and ci.recebimento_encerramento_conta=1 AND p.id_pedido = ci.id_pedido AND p.tipo_pedido = 'D'";

        return SessaoController.defaultDao.pedidoService.CustomQueryInteger(sql);
    }

    /**
     * The status is saved so the timed refresh replays this search. Clearing the phone field also
     * schedules a filter pass 300 ms later. The cashier date is passed as it is, even when null.
     */
    @FXML
    public void pesquisarProducao(ActionEvent event) {
        SessaoController.statusSelecionadoExpedicao = "Produção";
        pedidos.clear();
        pedidosFiltrados.clear();
        limparC(event);
        pedidos.addAll(SessaoController.defaultDao.pedidoDao.pesquisarDeliveryPorData("Produção", SessaoController.caixaCorrente.getDt_caixa()));

        // By this point the pedidos listener may already have refilled pedidosFiltrados from the
        // new rows. Merging both into a HashSet keeps one copy of each order, as decided by
        // Pedido's equals and hashCode. The set's order does not matter because setTableItens
        // sorts by id.
        Set<Pedido> pedidosTemp = new HashSet<>();
        pedidosTemp.addAll(pedidos);
        pedidosTemp.addAll(pedidosFiltrados);

        pedidosFiltrados.clear();
        pedidosFiltrados.addAll(pedidosTemp);
        setTableItens(tblPedidos, pedidosFiltrados);
        lblStatus.setText("Produção");

    }

    /**
     * setAll copies every loaded order into pedidosFiltrados and replaces whatever the pedidos
     * listener produced, so the table shows the whole result whatever the phone field held.
     */
    @FXML
    public void pesquisarAgendados(ActionEvent event) {
        SessaoController.statusSelecionadoExpedicao = "Agendados";
        pedidos.clear();
        pedidosFiltrados.clear();
        limparC(event);
        pedidos.addAll(SessaoController.defaultDao.pedidoDao.pesquisarDeliveryPorData("Agendados", SessaoController.caixaCorrente.getDt_caixa()));
        pedidosFiltrados.setAll(pedidos);
        setTableItens(tblPedidos, pedidosFiltrados);
        lblStatus.setText("Agendados");
    }

    @FXML
    public void pesquisarAguardandoEntrega(ActionEvent event) {
        // Same pattern as the other status searches: save the status for the refresh, clear both
        // lists and the phone field, load by status and cashier date, then show everything that
        // was loaded.
        SessaoController.statusSelecionadoExpedicao = "Aguardando Entrega";
        pedidos.clear();
        pedidosFiltrados.clear();
        limparC(event);
        pedidos.addAll(SessaoController.defaultDao.pedidoDao.pesquisarDeliveryPorData("Aguardando Entrega", SessaoController.caixaCorrente.getDt_caixa()));
        pedidosFiltrados.setAll(pedidos);
        setTableItens(tblPedidos, pedidosFiltrados);
        lblStatus.setText("Aguardando Entrega");
    }

    @FXML
    public void pesquisarEntregue(ActionEvent event) {
        // This search always stores "Entregue", so the refresh replays it through the first of its
        // two delivered cases.
        SessaoController.statusSelecionadoExpedicao = "Entregue";
        pedidos.clear();
        pedidosFiltrados.clear();
        limparC(event);
        pedidos.addAll(SessaoController.defaultDao.pedidoDao.pesquisarDeliveryPorData("Entregue", SessaoController.caixaCorrente.getDt_caixa()));
        pedidosFiltrados.setAll(pedidos);
        setTableItens(tblPedidos, pedidosFiltrados);
        lblStatus.setText("Entregue");
    }

    @FXML
    public void pesquisarSaiuEntrega(ActionEvent event) {
        // Shows orders that have left for delivery on the cashier date. This is the list the
        // "entregue" action normally works on for non-pickup orders.
        SessaoController.statusSelecionadoExpedicao = "Saiu Entrega";
        pedidos.clear();
        pedidosFiltrados.clear();
        limparC(event);
        pedidos.addAll(SessaoController.defaultDao.pedidoDao.pesquisarDeliveryPorData("Saiu Entrega", SessaoController.caixaCorrente.getDt_caixa()));
        pedidosFiltrados.setAll(pedidos);
        setTableItens(tblPedidos, pedidosFiltrados);
        lblStatus.setText("Saiu Entrega");
    }

    @FXML
    public void pesquisarConferencia(ActionEvent event) {
        // Unlike the Produção, Agendados, Aguardando Entrega, Entregue and Saiu Entrega searches,
        // this one falls back to today when the register has no date.
        SessaoController.statusSelecionadoExpedicao = "Aguardando Conferência";
        pedidos.clear();
        pedidosFiltrados.clear();
        limparC(event);

        Date dataCaixaCorrente = SessaoController.caixaCorrente.getDt_caixa();
        if (dataCaixaCorrente == null) {
            dataCaixaCorrente = new Date();
        }
        pedidos.addAll(SessaoController.defaultDao.pedidoDao.pesquisarDeliveryPorData("Aguardando Conferência", dataCaixaCorrente));
        pedidosFiltrados.clear();
        pedidosFiltrados.addAll(pedidos);
        setTableItens(tblPedidos, pedidosFiltrados);
        lblStatus.setText("Aguardando Conferência");
    }

    /**
     * The table always receives a new sorted copy, never pedidosList itself. The new list replaces
     * the table's items only when it differs element by element from what is shown, so an
     * unchanged refresh keeps the current selection and scroll position. A null order id makes the
     * comparator throw, which is printed and leaves the table as it was.
     */
    private void setTableItens(TableView<Pedido> tbl, ObservableList<Pedido> pedidosList) {
        try {
            ObservableList<Pedido> sortedPeds = FXCollections.observableArrayList(pedidosList);

            // Ordem crescente por chegada, senão decrescente
            if (cbChegada != null && cbChegada.isSelected()) {
                // For example, ids [12, 7, 30] become [7, 12, 30] when cbChegada is ticked and
                // [30, 12, 7] otherwise.
                sortedPeds.sort(Comparator.comparing(Pedido::getId_pedido));
            } else {
                sortedPeds.sort(Comparator.comparing(Pedido::getId_pedido).reversed());
            }

            // Evitar reatribuição desnecessária
            if (!sortedPeds.equals(tbl.getItems())) {
                System.out.println("Atualizando tabela com " + sortedPeds.size() + " itens");
                tbl.setItems(sortedPeds);
                // The refresh is queued so that it runs after the new items have been applied to
                // the table.
                Platform.runLater(() -> {
                    tbl.refresh();
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("Erro em setTableItens: " + e.getMessage());
        }
    }

    @FXML
    public void pesquisarCancelados(ActionEvent event) {
        // The cashier date falls back to today, so cancelled orders are always searched for a
        // concrete date.
        SessaoController.statusSelecionadoExpedicao = "Cancelado";

        pedidos.clear();
        pedidosFiltrados.clear();
        limparC(event);
        Date dataCaixaCorrente = SessaoController.caixaCorrente.getDt_caixa();
        if (dataCaixaCorrente == null) {
            dataCaixaCorrente = new Date();
        }
        pedidos.addAll(SessaoController.defaultDao.pedidoDao.pesquisarDeliveryPorData("Cancelado", dataCaixaCorrente));
        pedidosFiltrados.setAll(pedidos);
        setTableItens(tblPedidos, pedidosFiltrados);
        lblStatus.setText("Cancelado");
    }

    /**
     * With a register that has an id, the search lists the closing receipts from every register on
     * that date and keeps only those "Finalizado" orders whose id appears among them. For example,
     * receipts for orders 4 and 9 leave only those two out of all finalised orders. Without a
     * register id, the search asks for "Finalizado" with a null date.
     */
    @FXML
    public void pesquisarFinalizados(ActionEvent event) {
        SessaoController.statusSelecionadoExpedicao = "Finalizado";
        pedidos.clear();
        pedidosFiltrados.clear();
        limparC(event);

        Date dataCaixaCorrente = SessaoController.caixaCorrente.getDt_caixa();
        if (dataCaixaCorrente == null) {
            dataCaixaCorrente = new Date();
        }

        if (SessaoController.caixaCorrente != null && SessaoController.caixaCorrente.getId_caixa() != null) {
            String sql = "select * from caixa_item ci\n"
                + "where ci.id_caixa in (select c.id_caixa from caixa c where c.dt_caixa = '" + OUtils.formataDataSQL(dataCaixaCorrente) + "')\n"
                + "and ci.tipo = 'Recebimento' and ci.recebimento_encerramento_conta=1";

            List<Caixa_item> itens = SessaoController.defaultDao.caixaItemService.customSelect(sql);

            pedidos.addAll(SessaoController.defaultDao.pedidoDao.pesquisarDelivery("Finalizado").stream()
                .filter(p -> itens.stream().map(i -> i.getId_pedido()).collect(Collectors.toList()).contains(p.getId_pedido()))
                .collect(Collectors.toList()));
        } else {
            pedidos.addAll(SessaoController.defaultDao.pedidoDao.pesquisarDeliveryPorData("Finalizado", null));
        }

        pedidosFiltrados.clear();
        pedidosFiltrados.addAll(pedidos);
        setTableItens(tblPedidos, pedidosFiltrados);
        lblStatus.setText("Finalizado");

    }

    @FXML
    public void pesquisarTodos(ActionEvent event) {
        SessaoController.statusSelecionadoExpedicao = "Todos";
        atualizar(event);
        lblStatus.setText("Todos");
    }

    /**
     * Appends digit to the current text, or uses digit alone when the field is empty. Both
     * branches give the same result: the text followed by digit.
     */
    public void registrarTeclado() {
        if (iptTelefone.getText().length() > 0) {
            iptTelefone.setText(iptTelefone.getText() + digit);
        } else {
            iptTelefone.setText(digit);
        }
    }

    /**
     * Clearing the text fires the phone-field listener once startComponents has registered it,
     * which schedules a filter pass 300 ms later.
     */
    private void limparC(ActionEvent event) {
        iptTelefone.setText("");
    }

    /**
     * The overlay region is shown before the search window opens, and the window receives this
     * controller through LocalizarContaController's static field.
     */
    @FXML
    private void localizarConta(ActionEvent event) {
        Bounds bounds = conteudo.getBoundsInLocal();
        Bounds screenBounds = conteudo.localToScreen(bounds);
        int x = (int) screenBounds.getMinX();
        int y = (int) screenBounds.getMinY();
        int width = (int) conteudo.getWidth();
        double h = conteudo.getHeight() + 65;

        LocalizarContaController.expedicaoController = this;
        region.setVisible(true);
        Modulo.novaJanelaAnchorDecorated(getClass().getResource("/fxml/LocalizarContaFXML.fxml"), _window, region);
    }

    /**
     * Passes this controller and the overlay region to the advanced search, so that screen can
     * hide the overlay and push its results back here.
     */
    @FXML
    private void pesquisaAvancada(ActionEvent event) {
        PesquisaExpedicaoController.expedicao = this;
        PesquisaExpedicaoController.region = region;
        region.setVisible(true);
        Modulo.novaJanelaAnchor(getClass().getResource("/fxml/PesquisaExpedicaoFXML.fxml"), _window);

    }

    /**
     * The empty status tells the timed refresh to take its default branch, and true forces a fresh
     * database load instead of a cache check.
     */
    @FXML
    public void atualizar(ActionEvent event) {
        SessaoController.statusSelecionadoExpedicao = "";
        loadTableExpedicao(true);
    }

    /**
     * carregarTable runs once the window call returns, re-binding the table and re-sorting
     * pedidosFiltrados, so a change to the arrival-order setting is visible straight away.
     */
    @FXML
    private void abreParametroDelivery(ActionEvent event) {
        Modulo.novaJanelaAnchorUNDecorated(getClass().getResource("/fxml/ConfiguracaoDeliveryFXML.fxml"), _window, region, Boolean.FALSE);
        carregarTable();
    }

    private void abreTeclado(ActionEvent event) {
        try {
            OUtils.abreTecladoAlpha();
        } catch (IOException ex) {
            Logger.getLogger(ExpedicaoController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Runs on backgroundExecutor. While dataCache has not expired, its orders and counts are
     * returned with fromCache set to true. Otherwise both are read from the database and stored in
     * the cache. Any exception gives an empty map, which every caller treats as "nothing to
     * apply".
     */
    private Map<String, Object> loadDataInBackground() {
        try {
            Map<String, Object> data = new HashMap<>();

            // If cache is still valid, don't reload from database
            if (!dataCache.isExpired()) {
                data.put("pedidos", dataCache.getPedidos());
                data.put("quantidades", dataCache.getQuantidades());
                data.put("fromCache", true);
                return data;
            }

            // Load pedidos data
            List<Pedido> pedidosData = loadPedidosFromDatabase();

            // Load quantidades data
            Map<String, Integer> quantidadesData = loadQuantidadesFromDatabase();
            dataCache.update(pedidosData, quantidadesData);

            data.put("pedidos", pedidosData);
            data.put("quantidades", quantidadesData);
            data.put("fromCache", false);

            return data;

        } catch (Exception e) {
            e.printStackTrace();
            return new HashMap<>();
        }
    }

    /**
     * Selects the company's delivery orders (tipo_pedido 'D') except those Finalizado, Cancelado
     * or Aguardando Aceite, newest id first. Fully paid orders are then finalised and dropped. A
     * failed query yields an empty list, which is cached and reported in the same way as a
     * genuinely empty result.
     */
    private List<Pedido> loadPedidosFromDatabase() {
        try {
            String sql = "select * from pedido  where id_empresa = " + SessaoController.empresaLogada.getId_empresa() + " and tipo_pedido = 'D' and situcao not in ('Finalizado','Cancelado','Aguardando Aceite')  order by id_pedido desc";
            List<Pedido> result = SessaoController.defaultDao.pedidoService.customSelect(sql, new Pedido());

            processRecebimentosInBatch(result);
            return result;

        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * Each order's payments with status 'Recebido' are summed. When the sum reaches the order
     * total, the id is collected; all collected ids are then finalised with one UPDATE and removed
     * from the list. For example, a total of 50.00 with receipts of 30 and 20 is finalised, while
     * 30 and 15 (45) is not. An exception during the loop skips the UPDATE, so no order from that
     * pass is finalised.
     */
    private void processRecebimentosInBatch(List<Pedido> pedidos) {
        if (pedidos.isEmpty()) {
            return;
        }

        try {
            // Pedidos já totalmente recebidos
            List<Integer> finalizados = new ArrayList<>();

            for (Pedido p : pedidos) {
                List<Pedido_recebimento> prs = SessaoController.defaultDao.pedidoRecebimentoService
                    .customSelect("Select * from pedido_recebimento pr where pr.status = 'Recebido' and pr.id_pedido = " + p.getId_pedido());

                if (prs != null && !prs.isEmpty() && prs.size() > 0) {
                    BigDecimal total = prs.stream()
                        .map(t -> t.getValor_recebido())
                        .reduce(BigDecimal.ZERO, BigDecimal::add);

                    // The values are compared as doubles, and "equal or greater" counts as fully
                    // paid, so an overpaid order is finalised too.
                    if (total.doubleValue() >= p.getTotal_pedido().doubleValue()) {
                        finalizados.add(p.getId_pedido());
                    }
                }
            }

            if (!finalizados.isEmpty()) {
                String updateSql = "UPDATE pedido SET situcao = 'Finalizado' WHERE id_pedido IN ("
                    + finalizados.stream().map(String::valueOf).collect(Collectors.joining(","))
                    + ")";
                SessaoController.defaultDao.pedidoService.execute(updateSql);

                pedidos.removeIf(p -> finalizados.contains(p.getId_pedido()));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a status-to-count map for the same date rule as carregarQuantidades. "Finalizado" is
     * always overwritten with the cash-item count, so that button shows receipts rather than order
     * rows.
     */
    private Map<String, Integer> loadQuantidadesFromDatabase() {
        Date dataCaixaCorrente = SessaoController.caixaCorrente != null && SessaoController.caixaCorrente.getDt_caixa() != null
            ? SessaoController.caixaCorrente.getDt_caixa() : new Date();

        List<ObjectValue> pedidoStatus = SessaoController.defaultDao.pedidoDao.countDelivery(dataCaixaCorrente);

        Map<String, Integer> result = new HashMap<>();
        if (pedidoStatus != null) {
            for (ObjectValue ov : pedidoStatus) {
                result.put(ov.getKey(), ov.getValue());
            }
        }

        // Add finalizado count
        result.put("Finalizado", qtdePedidosDeliveryFinalizados());

        return result;
    }

    /**
     * Receives the loaded data on the JavaFX thread. The orders are replaced only when the new
     * list differs from pedidos. The counts update the eight buttons, and a status missing from
     * the map shows 0.
     */
    private void updateUIWithData(Map<String, Object> data) {
        if (data.isEmpty()) {
            return;
        }

        try {
            // Raised while the lists change here, so the pedidos listener does not rebuild
            // pedidosFiltrados repeatedly in the middle of the update.
            isUpdating = true;

            @SuppressWarnings("unchecked")
            List<Pedido> newPedidos = (List<Pedido>) data.get("pedidos");

            @SuppressWarnings("unchecked")
            Map<String, Integer> quantidades = (Map<String, Integer>) data.get("quantidades");

            // Update table data
            if (newPedidos != null && !newPedidos.equals(pedidos)) {
                updatePedidosEfficiently(newPedidos);
            }

            // Update quantity buttons
            if (quantidades != null) {
                updateQuantidadeButtons(quantidades);
            }

        } finally {
            // The flag is reset as soon as this method returns. The work queued by
            // updatePedidosEfficiently runs later with the flag already false, so its clear and
            // addAll do reach the pedidos listener.
            isUpdating = false;
        }
    }

    /**
     * Copies the selected orders before replacing pedidos, then re-selects table rows whose order
     * id matches a saved one. The first row with that id wins. Matching by id rather than by
     * object means a freshly loaded copy of the same order can still be found.
     */
    private void updatePedidosEfficiently(List<Pedido> newPedidos) {
        Platform.runLater(() -> {
            try {
                // Store current selection for restoration
                List<Pedido> selectedItems = new ArrayList<>(tblPedidos.getSelectionModel().getSelectedItems());
                pedidos.clear();
                pedidos.addAll(newPedidos);
                for (Pedido selectedItem : selectedItems) {
                    for (int i = 0; i < tblPedidos.getItems().size(); i++) {
                        if (tblPedidos.getItems().get(i).getId_pedido().equals(selectedItem.getId_pedido())) {
                            tblPedidos.getSelectionModel().select(i);
                            break;
                        }
                    }
                }
                updateFilteredData();
            } catch (Exception e) {
                e.printStackTrace();
            }

        });
    }

    /**
     * Mirrors carregarQuantidades but reads from a ready map. Keys must match exactly, including
     * case and accents, unlike the case-insensitive match used there. For example, {"Cancelado":
     * 2} shows CANCELADO\n(2) enabled and every other button at (0), disabled.
     */
    private void updateQuantidadeButtons(Map<String, Integer> quantidades) {
        Map<String, Button> statusToButtonMap = new HashMap<>();
        statusToButtonMap.put("Entregue", btnEntregue);
        statusToButtonMap.put("Produção", btnProducao);
        statusToButtonMap.put("Agendados", btnAgendados);
        statusToButtonMap.put("Aguardando Entrega", btnAguardandoEntrega);
        statusToButtonMap.put("Saiu Entrega", btnSaiuEntrega);
        statusToButtonMap.put("Aguardando Conferência", btnConferencia);
        statusToButtonMap.put("Finalizado", btnFinalizado);
        statusToButtonMap.put("Cancelado", btnCancelado);

        for (Map.Entry<String, Button> entry : statusToButtonMap.entrySet()) {
            String status = entry.getKey();
            Button button = entry.getValue();

            int quantidade = quantidades.getOrDefault(status, 0);
            button.setText(status.toUpperCase() + "\n(" + quantidade + ")");
            button.setDisable(quantidade == 0);
        }
    }

    public void loadTableExpedicao(Boolean force) {
        tblPedidos.refresh();
        Platform.runLater(() -> {
            try {
                if (pedidos == null) {
                    pedidos = FXCollections.observableArrayList();
                }
                if (pedidos.isEmpty() || force) {

                    // Carga imediata a partir do banco
                    String sql = "select * from pedido  where id_empresa = " + SessaoController.empresaLogada.getId_empresa() + " and tipo_pedido = 'D' and situcao not in ('Finalizado','Cancelado','Aguardando Aceite')  order by id_pedido desc";
                    List<Pedido> result = SessaoController.defaultDao.pedidoService.customSelect(sql, new Pedido());
                    // The loop walks over a copy of result, because removing finalised orders from
                    // result while iterating over it directly would throw
                    // ConcurrentModificationException.
                    for (Pedido p : result.stream().collect(Collectors.toList())) {

                        try {
                            List<Pedido_recebimento> prs = SessaoController.defaultDao.pedidoRecebimentoService.customSelect("Select * from pedido_recebimento pr where pr.status = 'Recebido' and pr.id_pedido = " + p.getId_pedido());
                            if (prs != null && !prs.isEmpty()) {
                                if (prs.size() > 0) {
                                    BigDecimal total = prs.stream().map(t -> t.getValor_recebido()).reduce(BigDecimal.ZERO, BigDecimal::add);
                                    if (total.doubleValue() >= p.getTotal_pedido().doubleValue()) {
                                        SessaoController.defaultDao.pedidoService.execute("update pedido p set p.situcao = 'Finalizado' where p.id_pedido = " + p.getId_pedido());
                                        // Unlike processRecebimentosInBatch, each fully paid order
                                        // is finalised with its own UPDATE as soon as it is found.
                                        result.remove(p);
                                    }
                                }

                            }
                        } catch (Exception e) {

                        }

                    }
                    pedidos.clear();
                    pedidos.addAll(result);
                    pedidosFiltrados.clear();
                    pedidosFiltrados.addAll(result);

                    // The table gets a sorted copy of pedidos, not pedidosFiltrados, so the text
                    // in the phone field is not applied to this load.
                    setTableItens(tblPedidos, pedidos);

                    tblPedidos.refresh();

                    try {
                        // The counts are refreshed after the rows, and a failure there does not
                        // undo the table update.
                        carregarQuantidades();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (force || dataCache.isExpired()) {
                    CompletableFuture.supplyAsync(this::loadDataInBackground, backgroundExecutor)
                        .thenAcceptAsync(this::updateUIWithData, Platform::runLater)
                        .exceptionally(throwable -> {
                            throwable.printStackTrace();
                            return null;
                        });
                }
            } catch (Exception e) {
                e.printStackTrace();
                Platform.runLater(() -> MetreMessage.dialogAlert("O sistema não conseguiu carregar os dados da expedição!\n"
                    + "Clique na aba Cliente e clique novamente em expedição.", region, _window));
            }

            lblStatus.setText("Todos");
            handleAgendadosNotification();

        });
    }

    /**
     * An order is announced when it has a schedule date, has not been printed, has an
     * OUtils.intervaloTempo from now at or below tempo_aviso_pedido_agendado, and no announcement
     * window is open. For example, with the parameter at 30, an interval of 20 qualifies and one
     * of 45 does not. The flag is raised around the window call, so checks made while it is set
     * select nothing.
     */
    private void handleAgendadosNotification() {
        List<Pedido> pedidosAgendados = pedidos.stream()
            .filter(p -> p.getDt_agendamento() != null
            && (p.getPedido_impresso() == null || !p.getPedido_impresso())
            && OUtils.intervaloTempo(new Date(), p.getDt_agendamento())
            <= SessaoController.parametroEmpresaLogado.getTempo_aviso_pedido_agendado().intValue()
            && !SessaoController.janelapedidosAgendados)
            .collect(Collectors.toList());

        if (!pedidosAgendados.isEmpty()) {
            SessaoController.pedidosAgendados = pedidosAgendados;
            SessaoController.janelapedidosAgendados = true;
            Modulo.novaJanelaAnchorWait(MainApp.class.getResource("/fxml/PedidosAgendadosFXML.fxml"), true);
            SessaoController.janelapedidosAgendados = false;
        }
    }

    public void verificarSituacaoUnica(Pedido newValue) {
        updateButtonStatesForPedido(newValue);
    }

    @FXML
    private void SelecionarTabela(MouseEvent event) {

    }

    /**
     * Marks every selected order that is not finalised in the database as ready: status Aguardando
     * Entrega, unsynchronised, with a production end time. When validaChameiChegou allows it, the
     * order is sent to chameiChegouService. The integrations then receive READY_PICKUP for pickup
     * orders and START_PREPARATION for the others.
     */
    @FXML
    private void pronto(ActionEvent event) {
        for (Pedido p : tblPedidos.getSelectionModel().getSelectedItems()) {
            if (verificarPedidoFinalizado(p)) {
                continue;
            }
            p.setSitucao(PedidoStatus.Aguardando_Entrega.getStatus());
            p.setSincronizado(false);
            p.setDt_fim_producao(new Date());
            if (validaChameiChegou(p)) {
                IntegracoesServices.chameiChegouService.enviarPedido(p);
            }
            SessaoController.defaultDao.pedidoService.mergenoreturn(p);
            if (p.getRetirada()) {
                atualizarStatusDosPedidos(p, Action.READY_PICKUP, null);
            } else {
                atualizarStatusDosPedidos(p, Action.START_PREPARATION, null);
            }
        }
        // Passing the selected orders puts the changed objects back at their own rows before the
        // selection and the buttons are restored.
        populaAcoes(tblPedidos.getSelectionModel().getSelectedItems());
        carregarQuantidades();

    }

    /**
     * The status is read from the database rather than from the row, so an order received on
     * another terminal is also caught. The alert shows numero_pedido when sequential numbering is
     * on and the id otherwise. Callers skip the order when this returns true.
     */
    public Boolean verificarPedidoFinalizado(Pedido p) {
        String status = SessaoController.defaultDao.pedidoService.CustomQueryString("select situcao from pedido where id_pedido = " + p.getId_pedido());
        if (status.equals("Finalizado")) {
            String codigo = "";
            if (SessaoController.parametroEmpresaLogado.getTrabalha_pedido_sequencial_delivery()) {
                codigo = p.getNumero_pedido().toString();
            } else {
                codigo = p.getId_pedido().toString();
            }
            MetreMessage.dialogAlert("O Pedido " + codigo + " já foi recebido!", region, _window);

            return true;
        }
        return false;
    }

    /**
     * The first selected order decides the path. If it is a pickup order, each other pickup order
     * becomes Entregue, each non-pickup order waiting for delivery becomes Saiu Entrega, and every
     * order that is not finalised gets DISPATCH, including those left unchanged. Otherwise the
     * orders either go through the deliverer window, when a deliverer is required, or are all
     * marked Saiu Entrega directly.
     */
    @FXML
    private void SaiuParaEntrega(ActionEvent event) {
        if (tblPedidos.getSelectionModel().getSelectedItems().get(0).getRetirada()) {
            for (Pedido p : tblPedidos.getSelectionModel().getSelectedItems()) {
                if (verificarPedidoFinalizado(p)) {
                    continue;
                }
                if (p.getRetirada()) {
                    p.setSitucao(PedidoStatus.Entregue.getStatus());
                    p.setSincronizado(false);
                    p.setDt_retorno_entrega(new Date());
                    SessaoController.defaultDao.pedidoService.mergenoreturn(p);
                } else {
                    if (p.getSitucao().equals("Aguardando Entrega")) {
                        p.setSitucao(PedidoStatus.Saiu_Entrega.getStatus());
                        p.setSincronizado(false);
                        p.setDt_retorno_entrega(new Date());
                        SessaoController.defaultDao.pedidoService.mergenoreturn(p);
                    }
                }
                atualizarStatusDosPedidos(p, Action.DISPATCH, null);
            }
            populaAcoes(tblPedidos.getSelectionModel().getSelectedItems());
            carregarQuantidades();
        } else {
            if (SessaoController.parametroEmpresaLogado.getRequer_entregador_delivery()) {
                EntregadorController.expedicaoController = this;

                // Only orders in "Aguardando Entrega" go to the deliverer window, and only those
                // orders get DISPATCH below.
                EntregadorController.pedidos = tblPedidos.getSelectionModel().getSelectedItems().stream().filter(p -> p.getSitucao().equals("Aguardando Entrega")).collect(Collectors.toList());
                StringBuilder sb = new StringBuilder();
                EntregadorController.pedidos.forEach(p -> {
                    Integer numPedido = p.getId_pedido();
                    if (SessaoController.parametroEmpresaLogado.getTrabalha_pedido_sequencial_delivery()) {
                        numPedido = p.getNumero_pedido();
                    }
                    sb.append("Pedido ").append(numPedido).append(" - ")
                        .append("Cliente ").append(SessaoController.defaultDao.clienteService.CustomQueryString("select nome from cliente where id_cliente = "
                            + p.getId_cliente()))
                        .append("\n");
                });
                sb.append("_________________________\n");

                Modulo.novaJanelaAnchorUNDecorated(getClass().getResource("/fxml/EntregadorFXML.fxml"), _window, region, false);
                for (Pedido pedido : EntregadorController.pedidos) {
                    try {
                        atualizarStatusDosPedidos(pedido, Action.DISPATCH, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } else {
                // In this path every selected order is marked Saiu Entrega and gets a dispatch
                // time, whatever its current status.
                for (Pedido pedido : tblPedidos.getSelectionModel().getSelectedItems()) {
                    pedido.setSitucao(PedidoStatus.Saiu_Entrega.getStatus());
                    pedido.setSincronizado(false);
                    pedido.setDt_saiu_entrega(new Date());
                    SessaoController.defaultDao.pedidoService.mergenoreturn(pedido);

                    // The outer test lets an enabled expedicao_controla_entrega through, but the
                    // inner test prints only when imprime_via_abrir_pedido_delivery is false. So
                    // controla=true with abrir=true prints nothing, and controla=false with
                    // abrir=false prints both copies.
                    if (SessaoController.parametroEmpresaLogado.getExpedicao_controla_entrega() || !SessaoController.parametroEmpresaLogado.getImprime_via_abrir_pedido_delivery()) {
                        try {
                            if (!SessaoController.parametroEmpresaLogado.getImprime_via_abrir_pedido_delivery()) {
                                imprimirViaCompleta(pedido);
                                imprimirViaSimples(pedido);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    atualizarStatusDosPedidos(pedido, Action.DISPATCH, null);
                }

            }

            carregarQuantidades();
            populaAcoes(tblPedidos.getSelectionModel().getSelectedItems());
        }
    }

    /**
     * Prints the simple copy only when the local parameter read in initialize allows it.
     */
    private void imprimirViaSimples(Pedido pedido) {
        if (imprimeSimplesDelivery) {
            RelatorioUtil.imprimeViaSimples(pedido);
        }
    }

    /**
     * Printer type "1" goes through ComprovantesFactory and any other type through RelatorioUtil.
     * Both get an empty second argument, unlike the "1" passed by preConta.
     */
    private void imprimirViaCompleta(Pedido pedido) {
        if (imprimeCompletaDelivery) {
            if (SessaoController.impressoraPadrao.getTipo().equals("1")) {
                ComprovantesFactory.imprimeComprovanteEntregaDelivery(pedido, "");
            } else {
                RelatorioUtil.imprimirComprovanteDelivery(pedido, "", pedido.getDt_alteracao() != null);
            }
        }
    }

    /**
     * A non-pickup order moves to Entregue only from "Saiu Entrega", and a pickup order moves to
     * Entregue from any status. For a cash order, an observation records the change: troco_para
     * 100 with a total of 72.50 gives "Troco para 100,00 e o troco é 27,50", formatted by OUtils.
     * Non-cash orders get a card-machine note, which overwrites the previous observation. Every
     * order not finalised in the database gets a status update, even when it did not change.
     */
    @FXML
    private void entregue(ActionEvent event) {
        for (Pedido p : tblPedidos.getSelectionModel().getSelectedItems()) {
            if (verificarPedidoFinalizado(p)) {
                continue;
            }
            if (!p.getRetirada()) {
                if (p.getSitucao().equals("Saiu Entrega")) {
                    p.setSitucao(PedidoStatus.Entregue.getStatus());
                    p.setSincronizado(false);
                    p.setDt_retorno_entrega(new Date());

                    if (p.getForma_pagamento().equals("Dinheiro")) {
                        if (p.getTroco_para() != null && p.getTroco_para().doubleValue() > 0) {
                            p.setObservacao("Troco para " + OUtils.formataParaMoeda(p.getTroco_para()) + " e o troco é " + OUtils.formataParaMoeda(p.getTroco_para().subtract(p.getTotal_pedido())));
                        }
                    } else {
                        p.setObservacao("Levar maquina de cartão de crédito!");
                    }
                    SessaoController.defaultDao.pedidoService.mergenoreturn(p);
                    if (p.getOrigem() != null && !p.getOrigem().equals("POPSALES") && p.getOrigem().equals("POPPEDIDOS")) {
                    }
                }
            } else {
                p.setSitucao(PedidoStatus.Entregue.getStatus());
                p.setSincronizado(false);
                p.setDt_retorno_entrega(new Date());
                SessaoController.defaultDao.pedidoService.mergenoreturn(p);
                if (p.getOrigem() != null && !p.getOrigem().equals("POPSALES") && p.getOrigem().equals("POPPEDIDOS")) {
                }
            }

            atualizarStatusDosPedidos(p, null, null);
        }

        carregarQuantidades();
        populaAcoes(tblPedidos.getSelectionModel().getSelectedItems());

    }

    /**
     * Receives or confers, depending on the first selected order. If it is "Entregue", every
     * selected order goes through realizarConferencia. Otherwise, and only with an open register
     * on this terminal, the first selected order in "Aguardando Conferência" has its items set to
     * "Registrado" and becomes SessaoController.pedidoCorrente. The import, user-register and
     * contingency checks then run before the counter screen receives it.
     */
    @FXML
    private void aguardandoConferir(ActionEvent event) {
        List<Pedido> pedidosSelecionados = tblPedidos.getSelectionModel().getSelectedItems();
        if (pedidosSelecionados.get(0).getSitucao().equals("Entregue")) {
            for (Pedido p : tblPedidos.getSelectionModel().getSelectedItems()) {
                realizarConferencia(p);
            }
            carregarQuantidades();
            populaAcoes(pedidosSelecionados);
        } else {
            Caixa caixa = SessaoController.defaultDao.caixaService.Select("Select * from caixa where id_empresa = " + SessaoController.empresaLogada.getId_empresa() + " and situacao = 'Aberto' limit 1", new Caixa());
            if (caixa == null) {
                Mensagem.mesagemAlerta("Faça a abertura do caixa.", _window);
            } else if (SessaoController.caixaCorrente.getId_caixa() == null) {
                Mensagem.mesagemAlerta("Somente terminais com perfil de caixa podem receber contas!", _window);
            } else {
                SessaoController.mesaCorrente = SessaoController.mesaTemporaria;
                // The items are saved as "Registrado" before the import and contingency checks, so
                // they keep that state even when a check below ends the receipt.
                List<Pedido_item> itens = SessaoController.defaultDao.pedidoItemService.customSelect("select * from pedido_item where id_pedido = " + tblPedidos.getSelectionModel().getSelectedItems().filtered(p -> p.getSitucao().equals("Aguardando Conferência")).get(0).getId_pedido(), new Pedido_item());
                itens.stream().forEach(p -> {
                    p.setSituacao("Registrado");
                    SessaoController.defaultDao.pedidoItemService.mergenoreturn(p);
                });
                SessaoController.pedidoCorrente = tblPedidos.getSelectionModel().getSelectedItems().filtered(p -> p.getSitucao().equals("Aguardando Conferência")).get(0);
                Pedido pedCheck = SessaoController.defaultDao.pedidoService.getByID(SessaoController.pedidoCorrente.getId_pedido(), new Pedido());
                if (SessaoController.tipoSistema.equals("Homologação") && pedCheck.getNum_pedido() != null) {
                    MetreMessage.dialogAlert("Este pedido já foi importado! Cancele-o ou receba-o na outra ponta!", null, null);
                    return;
                } else if (SessaoController.tipoSistema.equals("Produção") && (SessaoController.empresaLogada.getDados_seguros() && SessaoController.pedidoCorrente.getNum_pedido() != null)) {
                    Caixa anotherCaixa = caixaService.Select("select * from caixa where situacao = 'Aberto' and id_usuario = " + SessaoController.usuarioCorrente.getId_usuario(), new Caixa());
                    if (anotherCaixa == null) {
                        MetreMessage.dialogAlert("O usuário " + SessaoController.usuarioCorrente.getUsuario() + " não possui caixa aberto na outra ponta!", null, null);
                        return;
                    }
                }

                // When verificaContingencias returns false, the contingency limit shown in the
                // message has been reached. The user can either stop or open the NFC-e list with
                // transmitir set; either way this order is not received in this call.
                if (SessaoController.tipoSistema.equals("Produção") && FiscalUtil.verificaContingencias() == false) {
                    MetreMessage.dialogAlert("Você atingiu o limite máximo("
                        + SessaoController.parametroNFCE.getContingencia() + ") de notas em contingência, por favor faça a transmissão para continuar o recebimento!", region, null);
                    if (!MetreMessage.dialogConfirm("Atenção!!!", "Deseja fazer a transmissão destas notas pendentes?", region, null)) {
                        return;
                    }
                    NFCeEmitidasController.transmitir = true;
                    Modulo.novaJanelaAnchorDecoratedMax(getClass().getResource("/fxml/NFCeEmitidasFXML.fxml"), null);

                } else {
                    balcaoController.toReceber(tblPedidos.getSelectionModel().getSelectedItems().filtered(p -> p.getSitucao().equals("Aguardando Conferência")).get(0));
                }
            }
        }

    }

    /**
     * Needs NFC-e parameters and a selected, saved order. Pickup orders are refused because they
     * issue their receipt only when paid. The order is reloaded from the database: without an nfce
     * value, a new note is issued using the number from getUltimaNFe. With one, the note_saida
     * whose num_pedido equals the order id is reprinted.
     */
    @FXML
    private void emitirCupom(ActionEvent event) {
        if (SessaoController.parametroNFCE != null) {
            if (tblPedidos.getSelectionModel().getSelectedItem() != null && tblPedidos.getSelectionModel().getSelectedItem().getId_pedido() != null) {
                if (tblPedidos.getSelectionModel().getSelectedItem().getRetirada()) {
                    MetreMessage.dialogAlert("Pedido de retirada somente emite cupom ao receber!", null, null);
                } else {
                    Pedido p = SessaoController.defaultDao.pedidoService.getByID(tblPedidos.getSelectionModel().getSelectedItem().getId_pedido(), new Pedido());
                    if (p.getNfce() == null) {
                        NFCEUtil.EmitirNFCe(tblPedidos.getSelectionModel().getSelectedItem(), SessaoController.parametroNFCE.getUltimaNFe().toString(), null, null, true, true, null);
                    } else {
                        Nota_saida ns = SessaoController.defaultDao.notaSaidaService.Select("Select * from nota_saida ns where ns.num_pedido = " + p.getId_pedido(), new Nota_saida());
                        NFCEUtil.reimprimirNota(ns);
                    }
                }
            } else {
                MetreMessage.dialogAlert("Selecione um pedido!", null, null);
            }
        } else {
            MetreMessage.dialogAlert("Você precisa de ter NFC-e configurada!", null, null);
        }
    }

    /**
     * Orders with neither an origin nor a comanda number take a free-text reason, which is
     * appended to the observation. For example, "Sem cebola" plus the reason "Cliente desistiu"
     * gives "Sem cebola\n\nCancelamento: Cliente desistiu". Other orders pick a reason (code above
     * 800) that arrives as JSON. Dismissing either dialog aborts the cancellation, and so does an
     * empty choice for an IFOOD order.
     */
    private void cancelar(Pedido pedido) {
        motivosCancelamento = OUtils.carregaMotivosCancelamentoJSON();
        motivosCancelamento = motivosCancelamento.stream().filter(m -> Integer.parseInt(m.getCodigo()) > 800).collect(Collectors.toList());
        motivosCancelamento.stream().sorted((c1, c2) -> c1.getMotivo().compareTo(c2.getMotivo()));
        MotivoCancelamento mc = null;
        if (pedido.getOrigem() == null && pedido.getNumero_comanda() == null) {
            String motivo = MetreMessage.dialogText("Cancelar Pedido!!!", "Informe o motivo do cancelamento!", region);
            if (motivo == null) {
                return;
            }
            pedido.setMotivo_cancelamento_integrado(pedido.getObservacao() + "\n\nCancelamento: " + motivo);
        } else {
            String jsonMotivo = MetreMessage.dialogComboBox("Cancelar Pedido!!!", motivosCancelamento, region);
            if (jsonMotivo == null) {
                return;
            }
            if (jsonMotivo.isEmpty() && "IFOOD".equalsIgnoreCase(pedido.getOrigem())) {
                return;
            }

            mc = new Gson().fromJson(jsonMotivo, MotivoCancelamento.class);
            pedido.setMotivo_cancelamento_integrado(jsonMotivo);
        }

        // The database cancellation runs before any integration is told, so a failing integration
        // call does not leave the order uncancelled on this side.
        SessaoController.defaultDao.pedidoDao.cancelarPedido(SessaoController.defaultDao.mesaService.getByID(pedido.getId_mesa(), new Mesa()), pedido.getMotivo_cancelamento_integrado(), pedido);

        loadTableExpedicao(false);

        // For POPPEDIDOS orders, the sending channel of the main store or of the matching dark
        // kitchen is stored in SessaoController.wApp before cancelPedido is called. If no store
        // matches, the channel stored earlier is used.
        if (pedido.getDeliveredby() != null && pedido.getOrigem() != null
            && pedido.getOrigem().equalsIgnoreCase("POPPEDIDOS")) {
            String loja = pedido.getDeliveredby();
            if (IntegracoesServices.pop.currentCompany.equalsIgnoreCase(loja)) {
                SessaoController.wApp = IntegracoesServices.pop.wapp;
            } else {
                Optional<IntegracaoPopPedidosService> opt = IntegracoesServices.popDarkKitchen.stream()
                    .filter(px -> px.currentCompany.equalsIgnoreCase(loja))
                    .findFirst();
                if (opt.isPresent()) {
                    SessaoController.wApp = opt.get().wapp;
                }
            }
            SessaoController.wApp.cancelarPedido(pedido);
        }

        if (pedido.getOrigem() != null && pedido.getOrigem().equalsIgnoreCase("Ifood")) {
            IntegracoesServices.cancelarIfood(pedido);
        }
        // mc is null for free-text cancellations, so only integrated orders send a structured
        // reason along with REQUEST_CANCEL.
        atualizarStatusDosPedidos(pedido, Action.REQUEST_CANCEL, mc);
        if (SessaoController.parametroEmpresaLogado.getImprime_cancelamento_delivery_cozinha()) {
            RelatorioUtil.imprimirCancelamentoDeliveryCozinha(pedido, SessaoController.usuarioCorrente);
        }
    }

    /**
     * Only an order in "Entregue" that is not finalised in the database moves to "Aguardando
     * Conferência". Its items are rewritten only when they are not already "Registrado", which
     * saves a write per line, and the order itself is saved last. The temporary table is set as
     * the current one for the receipt that follows.
     */
    private void realizarConferencia(Pedido p) {
        if (!verificarPedidoFinalizado(p) && p.getSitucao().equals("Entregue")) {
            p.setSitucao(PedidoStatus.Aguardando_Conferencia.getStatus());
            p.setSincronizado(false);
            p.setDt_retorno_entrega(new Date());
            SessaoController.mesaCorrente = SessaoController.mesaTemporaria;
            List<Pedido_item> itens = SessaoController.defaultDao.pedidoDao.listaItensByPedidoToCupomFiscal(p);
            itens.stream().forEach(pp -> {
                if (!pp.getSituacao().equals("Registrado")) {
                    pp.setSituacao("Registrado");
                    SessaoController.defaultDao.pedidoItemService.mergenoreturn(pp);
                }

            });
            SessaoController.defaultDao.pedidoService.mergenoreturn(p);
        }

    }

    /**
     * Every call starts a new thread and returns at once. Callers do not wait for the
     * integrations, a failure stays inside that thread, and several calls made in one loop may
     * reach the integrations in any order.
     */
    public void atualizarStatusDosPedidos(Pedido pedido, Action action, MotivoCancelamento mc) {
        new Thread(() -> IntegracoesServices.status(pedido, action, mc, null)).start();
    }

    // Label genLabel otimizado com reuso
    public Label genLabel(String text) {
        // The label comes from componentPool and gets its text, wrapping and a speed cache hint
        // here. Any style it already carries is left in place.
        Label label = componentPool.getLabel();
        label.setText(text);
        label.setWrapText(true);
        label.setCache(true);
        label.setCacheHint(CacheHint.SPEED);
        return label;
    }

    /**
     * Adds a bold font size in pixels. For example, size "14" sets "-fx-font-size: 14px;
     * -fx-font-weight:bold". The size text is inserted as given, so it must be a plain number.
     */
    public Label genLabel(String text, String size) {
        Label label = componentPool.getLabel();
        label.setText(text);
        label.setStyle("-fx-font-size: " + size + "px; -fx-font-weight:bold");
        label.setWrapText(true);
        label.setCache(true);
        label.setCacheHint(CacheHint.SPEED);
        return label;
    }

    @FXML
    private void Testaaaaaaaaaaaaaa(ActionEvent event
    ) {
    }

    @FXML
    public void onSelectPedidos(Event event) {

    }

    /**
     * The tab content is rebuilt each time the tab is selected. The card's minimum, preferred and
     * maximum size are all set to the pane's current size, so it keeps that size if the pane
     * resizes later. A null result from pesquisarAgendamentos leaves the pane empty. The pane is
     * then anchored to all four edges of its parent before the card is added.
     */
    @FXML
    public void onSelectAgendamentos(Event event
    ) {
        try {
            paneAgendamentos.getChildren().clear();
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/fxml/AgendamentosFXML.fxml"));
            loader.setClassLoader(SessaoController.cachingClassLoader);
            AnchorPane card = loader.load();
            card.setPrefHeight(paneAgendamentos.getHeight());
            card.setMaxHeight(paneAgendamentos.getHeight());
            card.setMinHeight(paneAgendamentos.getHeight());

            card.setPrefWidth(paneAgendamentos.getWidth());
            card.setMaxWidth(paneAgendamentos.getWidth());
            card.setMinWidth(paneAgendamentos.getWidth());

            AgendamentosController controller = loader.getController();
            List<Pedido> pedidos = SessaoController.defaultDao.pedidoDao.pesquisarAgendamentos();
            if (pedidos == null) {
                return;
            } else {
                controller.loadData(pedidos, paneAgendamentos.getWidth());
            }
            AnchorPane.setBottomAnchor(paneAgendamentos, 0.0);
            AnchorPane.setLeftAnchor(paneAgendamentos, 0.0);
            AnchorPane.setRightAnchor(paneAgendamentos, 0.0);
            AnchorPane.setTopAnchor(paneAgendamentos, 0.0);
            paneAgendamentos.getChildren().add(card);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilt on every selection, like the scheduling tab. The table rows that have a deliverer
     * are reloaded from the database in one IN query; for example, ids 10 and 12 give "... where
     * id_pedido in ( 10,12 )". When no row has a deliverer, the query is skipped and an empty list
     * is passed.
     */
    @FXML
    public void onSelectEntregador(Event event
    ) {
        try {
            paneEntregadores.getChildren().clear();
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/fxml/EntregasFXML.fxml"));
            loader.setClassLoader(SessaoController.cachingClassLoader);
            AnchorPane card = loader.load();
            card.setPrefHeight(paneEntregadores.getHeight());
            card.setMaxHeight(paneEntregadores.getHeight());
            card.setMinHeight(paneEntregadores.getHeight());

            card.setPrefWidth(paneEntregadores.getWidth());
            card.setMaxWidth(paneEntregadores.getWidth());
            card.setMinWidth(paneEntregadores.getWidth());

            EntregasController controller = loader.getController();
            List<Pedido> itens = new ArrayList<>();

            if (tblPedidos.getItems().stream().anyMatch(p -> p.getId_colaborador_entregador() != null)) {
                itens = SessaoController.defaultDao.pedidoService.customSelect("Select * From pedido where id_pedido in ( "
                    + tblPedidos.getItems().stream()
                        .filter(p -> p.getId_colaborador_entregador() != null)
                        .map(m -> m.getId_pedido().toString())
                        .collect(Collectors.joining(","))
                    + " )");
            }

            controller.loadData(itens, paneEntregadores.getWidth());
            AnchorPane.setBottomAnchor(paneEntregadores, 0.0);
            AnchorPane.setLeftAnchor(paneEntregadores, 0.0);
            AnchorPane.setRightAnchor(paneEntregadores, 0.0);
            AnchorPane.setTopAnchor(paneEntregadores, 0.0);
            paneEntregadores.getChildren().add(card);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when the local integration is on and the order is not a pickup. Each
     * origin then has its own configuration flag: a null origin uses getMetreAtivo, and "IFOOD",
     * "ANOTAAI", "POPPEDIDOS" and "DELIVERY_DIRETO" are matched ignoring case. Any other origin
     * gives false.
     */
    private Boolean validaChameiChegou(Pedido p) {
        Boolean enviar = false;
        if (IntegracoesServices.chameiChegouLocal && !p.getRetirada()) {
            if (p.getOrigem() == null
                && IntegracoesServices.chameiChegouService.getConfig().getMetreAtivo()) {
                enviar = true;
            }
            if (p.getOrigem() != null && p.getOrigem().equalsIgnoreCase("IFOOD")
                && IntegracoesServices.chameiChegouService.getConfig().getIFoodAtivo()) {
                enviar = true;
            }
            if (p.getOrigem() != null && p.getOrigem().equalsIgnoreCase("ANOTAAI")
                && IntegracoesServices.chameiChegouService.getConfig().getAnotaAiAtivo()) {
                enviar = true;
            }
            if (p.getOrigem() != null && p.getOrigem().equalsIgnoreCase("POPPEDIDOS")
                && IntegracoesServices.chameiChegouService.getConfig().getPopAtivo()) {
                enviar = true;
            }
            if (p.getOrigem() != null && p.getOrigem().equalsIgnoreCase("DELIVERY_DIRETO")
                && IntegracoesServices.chameiChegouService.getConfig().getDeliveryDiretoAtivo()) {
                enviar = true;
            }
        }

        return enviar;
    }

    /**
     * Prints the list sizes, the state of the cell value factories and the cache sizes, printing
     * "null" or "NULL" instead of failing when a value is missing.
     */
    public void debugTableState() {
        System.out.println("=== DEBUG TABLE STATE ===");
        System.out.println("Pedidos size: " + (pedidos != null ? pedidos.size() : "null"));
        System.out.println("PedidosFiltrados size: " + (pedidosFiltrados != null ? pedidosFiltrados.size() : "null"));
        System.out.println("Table items size: " + (tblPedidos.getItems() != null ? tblPedidos.getItems().size() : "null"));
        System.out.println("colS cell factory: " + (colS.getCellValueFactory() != null ? "OK" : "NULL"));
        System.out.println("colSitu cell factory: " + (colSitu.getCellValueFactory() != null ? "OK" : "NULL"));
        System.out.println("boxMap size: " + boxMap.size());
        System.out.println("imageBoxMap size: " + imageBoxMap.size());
        System.out.println("========================");
    }

    /**
     * webViewRotas must already be injected. Setting sun.net.http.allowRestrictedHeaders affects
     * the whole process, not just this view. Once the page reports SUCCEEDED, the restaurant
     * origin is set on the map through runLater; a FAILED load is only printed. JavaScript alerts
     * from the page go to standard output.
     */
    public void setupRotas() {
        webEngine = webViewRotas.getEngine();
        webEngine.setJavaScriptEnabled(true);

        System.setProperty("sun.net.http.allowRestrictedHeaders", "true");
        webEngine.setUserAgent("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/91.0.4472.124 Safari/537.36");

        // Carregar HTML
        webEngine.load(ExpedicaoController.class.getResource("/html/rotas.html").toExternalForm());

        // Listener para quando a página carregar
        webEngine.getLoadWorker().stateProperty().addListener((observable, oldState, newState) -> {
            if (newState == Worker.State.SUCCEEDED) {
                Platform.runLater(() -> {
                    definirOrigemRestaurante();
                    processarPedidos();
                });
                webEngine.executeScript("console.log('JavaFX conectado ao mapa!');");
            } else if (newState == Worker.State.FAILED) {
                Platform.runLater(() -> {
                    System.out.println("❌ Erro ao carregar o mapa");
                });
            }
        });

        // Tratar alerts JavaScript
        webEngine.setOnAlert(event -> {
            System.out.println("JavaScript Alert: " + event.getData());
        });
    }

    /**
     * The company address is built from the names of its neighbourhood and city plus the state
     * code "MG", then passed to the page's window.definirOrigemRestaurante. Single quotes are
     * escaped so the text stays inside the JavaScript string literal: a value containing a'b is
     * sent as a\'b. A script error or a null result is printed and ignored.
     */
    private void definirOrigemRestaurante() {
        String cidade = SessaoController.defaultDao.cidadeService.CustomQueryString("select nome from cidade where id_cidade = " + SessaoController.empresaLogada.getId_cidade());
        String bairro = SessaoController.defaultDao.bairroService.CustomQueryString("select nome from bairro where id_bairro = " + SessaoController.empresaLogada.getId_bairro());
        String endereco = SessaoController.empresaLogada.getEndereco(bairro, cidade, "MG");

        System.out.println("SETANDO O ENDEREÇO: " + endereco);
        String script = String.format("window.definirOrigemRestaurante('%s')", endereco.replace("'", "\\'"));
        try {
            Object resultado = webEngine.executeScript(script);
            System.out.println("Resultado definir origem: " + resultado.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void processarPedidos() {
    }

    /**
     * shutdownNow cancels the pending refresh and debounce tasks and interrupts any that are
     * running. Each executor then gets up to 5 seconds to stop, so this call can block the calling
     * thread for about 10 seconds. Once it has run, further scheduling on either executor throws
     * RejectedExecutionException. The lists and the table are cleared later, on the JavaFX thread.
     */
    public void cleanup() {
        try {
            // Shutdown schedulers
            if (scheduler != null && !scheduler.isShutdown()) {
                scheduler.shutdownNow();
                try {
                    if (!scheduler.awaitTermination(5, TimeUnit.SECONDS)) {
                        scheduler.shutdownNow();
                    }
                } catch (InterruptedException e) {
                    scheduler.shutdownNow();
                    Thread.currentThread().interrupt();
                }
            }

            if (backgroundExecutor != null && !backgroundExecutor.isShutdown()) {
                backgroundExecutor.shutdownNow();
                try {
                    if (!backgroundExecutor.awaitTermination(5, TimeUnit.SECONDS)) {
                        backgroundExecutor.shutdownNow();
                    }
                } catch (InterruptedException e) {
                    backgroundExecutor.shutdownNow();
                    Thread.currentThread().interrupt();
                }
            }

            // Clear collections on JavaFX thread
            Platform.runLater(() -> {
                try {
                    if (pedidos != null) {
                        pedidos.clear();
                    }
                    if (pedidosFiltrados != null) {
                        pedidosFiltrados.clear();
                    }
                    if (tblPedidos != null) {
                        tblPedidos.setItems(null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs cleanup if the garbage collector finalises this controller, which gives no guarantee
     * about when, or whether, that happens.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            cleanup();
        } finally {
            super.finalize();
        }
    }

    /**
     * Returns the window captured in init, which is null if the scene was not yet available at
     * that moment.
     */
    public Window get_window() {
        return _window;
    }

}
