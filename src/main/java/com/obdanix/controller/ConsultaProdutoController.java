/*
 * Runs a product search dialog: each opening loads the product list, either from the session's
 * cached list or from a background query, and shows it in a table that filters as the user types.
 * A choice made by double-click, Enter or the confirm button closes the window and passes the
 * product to every caller controller held in the static fields, then resets those fields and
 * clears the caches. Callers must set their static reference before init, and init needs conteudo
 * already in a shown window. The caller's Region r is shown while the dialog is open and hidden
 * again when it closes.
 */
package com.obdanix.controller;

import com.obdanix.ECF.model.Produto;
import com.obdanix.animations.FadeInUpTransition;
import com.obdanix.paf.util.Mensagem;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIcon;
import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import java.io.IOException;
import java.net.URL;
import java.text.Normalizer;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;

import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Paint;
import javafx.util.Duration;

import org.comtel2000.keyboard.control.DefaultLayer;
import org.comtel2000.keyboard.control.KeyBoardPopup;
import org.comtel2000.keyboard.control.KeyBoardPopupBuilder;

/**
 * FXML builds this once through initialize; init then runs on each opening, and recarregarProdutos
 * runs it again.
 */
public class ConsultaProdutoController implements Initializable {

  @FXML public TextField iptPesquisa;
  @FXML private Label lblProdutoSelecionado;
  @FXML private Button btnCancelar;
  @FXML private Button btnConfirmar;
  @FXML private TableView<Produto> tblProdutos;
  @FXML private TableColumn<Produto, VBox> colProduto;
  @FXML private TableColumn<Produto, String> colPreco;
  @FXML private TableColumn<Produto, ?> colBarras;
  @FXML private TableColumn<Produto, VBox> colEstoque;
  @FXML private TableColumn<Produto, VBox> colTipo;

  // Estruturas principais
  private final ObservableList<Produto> dataProdutos = FXCollections.observableArrayList();
  private FilteredList<Produto> filteredData;
  @FXML private AnchorPane conteudo;

  // Estado da aplicação
  public static Produto produtoSelecionado;
  /**
   * Set by the opener before init; notificarControllers hands the product to each non-null one and
   * sets it back to null.
   */
  public static HomeController homeController = null;
  public static PedidoBalcaoController balcaoController = null;
  public static BalancaController balancaController;
  public static NovaBalancaController novabalancaController;
  /**
   * Taken from the home or counter controller in configurarRegion and shown while the dialog is
   * open.
   */
  public static Region r;
  @FXML private Button btnTeclado;
  @FXML private Button btnRecarregar;

  // Cache para otimização
  private final Map<String, String> normalizedCache = new ConcurrentHashMap<>();
  private Timeline searchTimeline;
  /**
   * Keyed by product instance; a price is fixed at its first computation, so limparDados clears
   * this on every init to pick up the current counter mode.
   */
  private final Map<Produto, String> precoCache = new ConcurrentHashMap<>();

  @Override
  public void initialize(URL url, ResourceBundle rb) {
    // Lets other screens reach this instance; cleanup sets it back to null.
    AppControllerController.consultaProdutoController = this;
    initializeTableColumns();
    initializeFilteredList();
    initializeSearchDebounce();
    setupEventHandlers();

    Platform.runLater(() -> new FadeInUpTransition(tblProdutos).play());
  }

  private void initializeTableColumns() {
    // Configuração das colunas
    colBarras.setCellValueFactory(new PropertyValueFactory<>("cod_barra"));

    colPreco.setCellValueFactory(
        cellData -> {
          // The price is computed once per product and then reused on every cell refresh.
          String preco = precoCache.computeIfAbsent(cellData.getValue(), this::calcularPreco);
          return new SimpleStringProperty(preco);
        });

    colProduto.setCellValueFactory(
        cellData -> {
          VBox vb = createProdutoCell(cellData.getValue());
          return new SimpleObjectProperty<>(vb);
        });

    colTipo.setCellValueFactory(
        cellData -> {
          VBox vb = createTipoCell(cellData.getValue());
          return new SimpleObjectProperty<>(vb);
        });

    colEstoque.setCellValueFactory(
        cellData -> {
          VBox vb = createEstoqueCell(cellData.getValue());
          return new SimpleObjectProperty<>(vb);
        });
  }

  private void initializeFilteredList() {
    // An always-true predicate shows every loaded product until a search runs.
    filteredData = new FilteredList<>(dataProdutos, p -> true);
    tblProdutos.setItems(filteredData);
  }

  private void initializeSearchDebounce() {
    // Debounce: each text change stops and restarts one 300 ms run, so typing "arr" quickly
    // filters once, 300 ms after the last key.
    searchTimeline =
        new Timeline(
            new KeyFrame(
                Duration.millis(300),
                e -> {
                  updateFilter();
                }));
    searchTimeline.setCycleCount(1);

    iptPesquisa
        .textProperty()
        .addListener(
            (obs, oldValue, newValue) -> {
              searchTimeline.stop();
              searchTimeline.play();
            });
  }

  private void setupEventHandlers() {
    // Configurações via ESC
    registrarEsc();

    // Botão confirmar desabilitado enquanto não houver seleção
    btnConfirmar
        .disableProperty()
        .bind(Bindings.isNull(tblProdutos.getSelectionModel().selectedItemProperty()));
  }

  private VBox createProdutoCell(Produto produto) {
    VBox vb = new VBox(2);

    Label produtoLabel = new Label(produto.getDescricao().toUpperCase());
    produtoLabel.setStyle("-fx-font-size: 14px; -fx-text-fill: black; -fx-font-weight: bold;");

    Label codLabel = new Label("#" + produto.getReferencia());
    codLabel.setStyle("-fx-font-size: 13px; -fx-text-fill: black;");

    vb.getChildren().addAll(produtoLabel, codLabel);
    return vb;
  }

  private VBox createTipoCell(Produto produto) {
    VBox vb = new VBox();
    FontAwesomeIconView icon =
        produto.getBalanca()
            ? new FontAwesomeIconView(FontAwesomeIcon.BALANCE_SCALE)
            : new FontAwesomeIconView(FontAwesomeIcon.BARCODE);
    icon.setFill(Paint.valueOf("03a9f4"));
    icon.setSize("22");
    vb.getChildren().add(icon);
    vb.setAlignment(Pos.CENTER);
    return vb;
  }

  private VBox createEstoqueCell(Produto produto) {
    VBox vb = new VBox();
    Label estoque = new Label(produto.getEstoque().toString());
    estoque.setStyle("-fx-font-size: 12px; -fx-text-fill: black;");
    vb.getChildren().add(estoque);

    // Only a positive real stock adds the second line; null or 0 shows the plain stock alone.
    if (produto.getEstoqueReal() != null && produto.getEstoqueReal() > 0) {
      Label estoqueReal = new Label("(" + produto.getEstoqueReal() + ")");
      estoqueReal.setStyle("-fx-font-size: 12px; -fx-text-fill: black");
      vb.getChildren().add(estoqueReal);
    }
    return vb;
  }

  /**
   * Starts from the base price and switches only when a counter controller is open, the mode
   * matches case-insensitively and that mode's price is above zero: base 10, balcao 8 and mode
   * "BALCAO" give 8, while a balcao price of 0 keeps 10.
   */
  private String calcularPreco(Produto produto) {
    String preco = OUtils.formataParaMoeda(produto.getPreco());

    if (balcaoController != null) {
      if (produto.getPreco_balcao() > 0
          && "balcao".equalsIgnoreCase(PedidoBalcaoController.tipo)) {
        preco = OUtils.formataParaMoeda(produto.getPreco_balcao());
      } else if (produto.getPreco_delivery() > 0
          && "delivery".equalsIgnoreCase(PedidoBalcaoController.tipo)) {
        preco = OUtils.formataParaMoeda(produto.getPreco_delivery());
      }
    }

    return preco;
  }

  private void updateFilter() {
    String filterText = iptPesquisa.getText();
    // Blank or whitespace-only text shows everything again.
    if (filterText == null || filterText.trim().isEmpty()) {
      filteredData.setPredicate(p -> true);
      return;
    }

    String normalizedFilter = getNormalizedString(filterText.toLowerCase().trim());
    filteredData.setPredicate(
        produto -> {
          // Matches the raw text, untrimmed and case-sensitive, so " 123" does not hit reference
          // "123" here.
          if (produto.getReferencia() != null && produto.getReferencia().equals(filterText)) {
            return true;
          }

          // Accent-blind substring match: "cafe" finds "Café Torrado", which normalizes to "cafe
          // torrado".
          String descricaoNormalizada = getNormalizedString(produto.getDescricao().toLowerCase());
          return descricaoNormalizada.contains(normalizedFilter);
        });
  }

  private String getNormalizedString(String text) {
    if (text == null || text.isEmpty()) return "";
    return normalizedCache.computeIfAbsent(
        text,
        key -> {
          // NFD splits an accented letter into its base letter plus a combining mark, which the
          // regex then removes.
          String normalized = Normalizer.normalize(key, Normalizer.Form.NFD);
          return normalized.replaceAll("[\\p{InCombiningDiacriticalMarks}]", "");
        });
  }

  private void registrarEsc() {
    // Only the direct children of conteudo get the ESC handler, and pressing ESC goes through
    // fecharJanela, which runs the same close path as cancel except that it keeps
    // produtoSelecionado.
    conteudo
        .getChildren()
        .forEach(
            n -> {
              n.setOnKeyPressed(
                  event -> {
                    if (event.getCode() == KeyCode.ESCAPE) {
                      fecharJanela();
                    }
                  });
            });
  }

  /**
   * The order matters: the lists are cleared before loading, and the window's close handler needs
   * the scene, which exists only once the dialog is shown.
   */
  public void init() {
    limparDados();
    configurarRegion();
    carregarProdutosAsync();
    configurarEventosJanela();
    resetarSelecao();
  }

  private void limparDados() {
    dataProdutos.clear();
    precoCache.clear();
  }

  private void configurarRegion() {
    // The home controller wins over the counter controller; if neither is set, r keeps its value
    // from the last opening.
    if (homeController != null) {
      r = homeController.region;
    } else if (balcaoController != null) {
      r = balcaoController.region;
    }
    if (r != null) {
      r.setVisible(true);
    }
  }

  private void carregarProdutosAsync() {
    // A null session list forces a database query off the FX thread; otherwise the cached list is
    // reused.
    if (SessaoController.produtosPesquisados == null) {
      Task<List<Produto>> task =
          new Task<List<Produto>>() {
            @Override
            protected List<Produto> call() throws Exception {
              return SessaoController.defaultDao.produtoDao.listarProdutosVendeDireto();
            }
          };

      // onSucceeded runs on the FX thread, so the observable list can be filled here directly; it
      // is replaced, not added to, so a second load running at once shows each product once.
      task.setOnSucceeded(
          e -> {
            SessaoController.produtosPesquisados = task.getValue();
            // Temporary stock is applied before the list fills, in both branches.
            SessaoController.carregarEstoqueTemporario();
            dataProdutos.setAll(SessaoController.produtosPesquisados);

            Platform.runLater(
                () -> {
                  new FadeInUpTransition(tblProdutos).play();
                  // Refresh rebuilds the cells, so stock and price cells reflect the values just
                  // loaded.
                  tblProdutos.refresh();
                });
          });

      // A failed load prints the stack trace and tells the user; the table stays empty.
      task.setOnFailed(e -> {
        e.getSource().getException().printStackTrace();
        Mensagem.mensagemErro("Não foi possível carregar os produtos.");
      });

      new Thread(task).start();
    } else {
      SessaoController.carregarEstoqueTemporario();
      // dataProdutos was already cleared by limparDados in init, so addAll leaves one copy of each
      // product.
      dataProdutos.addAll(SessaoController.produtosPesquisados);

      Platform.runLater(
          () -> {
            new FadeInUpTransition(tblProdutos).play();
            tblProdutos.refresh();
          });
    }
  }

  private void configurarEventosJanela() {
    // Closing with the window's own close button only hides the region; it skips close, so no
    // caller is notified and the static references stay set.
    conteudo
        .getScene()
        .getWindow()
        .setOnCloseRequest(
            event -> {
              if (r != null) {
                r.setVisible(false);
              }
            });
  }

  private void resetarSelecao() {
    iptPesquisa.setText("");
    // An empty product acts as the "nothing chosen" marker until a row is picked.
    produtoSelecionado = new Produto();
    lblProdutoSelecionado.setText("");
  }

  @FXML
  private void cancelar(ActionEvent event) throws IOException {
    // Null makes close skip notifying callers.
    produtoSelecionado = null;
    limparCamposControllers();
    fecharJanela();
  }

  @FXML
  private void confirmar(ActionEvent event) throws IOException {
    // The button is enabled only with a table selection, and the product handed over is whatever
    // mudarLabel last stored.
    fecharJanela();
  }

  private void fecharJanela() {
    // Clearing the text restarts the debounce timeline, which cleanup then stops.
    iptPesquisa.setText("");
    if (r != null) {
      r.setVisible(false);
    }
    close();
  }

  private void limparCamposControllers() {
    if (homeController != null) {
      homeController.iptProduto.clear();
      homeController.iptProduto.requestFocus();
    } else if (balcaoController != null) {
      balcaoController.iptPesquisarProduto.clear();
      balcaoController.iptPesquisarProduto.requestFocus();
    }
  }

  /**
   * The window closes first; callers are notified after that, and cleanup then empties the lists
   * and caches.
   */
  private void close() {
    Modulo.fecharJanela(conteudo.getScene());

    if (produtoSelecionado != null) {
      notificarControllers(produtoSelecionado);
    }

    cleanup();
  }

  /**
   * Every caller that is set gets the product, so more than one can be notified; the fiscal note
   * controller is notified but left set.
   */
  private void notificarControllers(Produto produto) {
    if (homeController != null) {
      homeController.carregarProdutoPesquisado(produto);
      homeController = null;
    }

    if (balcaoController != null) {
      balcaoController.balcaoView.carregaProdutoPesquisado(produto);
      balcaoController = null;
    }

    if (balancaController != null) {
      balancaController.setProdutoAdicional(produto);
      balancaController = null;
    }

    if (novabalancaController != null) {
      novabalancaController.setProdutoAdicional(produto);
      novabalancaController = null;
    }

    if (AppControllerController.notaSerieDController != null) {
      AppControllerController.notaSerieDController.carregaProdutoPesquisado(produto);
    }
  }

  private void cleanup() {
    // Limpar recursos
    dataProdutos.clear();
    precoCache.clear();
    normalizedCache.clear();
    AppControllerController.consultaProdutoController = null;
    AppControllerController.pConsultarProdutoController = null;
    // Stopping the timeline keeps a pending filter from running after the list has been cleared.
    if (searchTimeline != null) {
      searchTimeline.stop();
    }
  }

  @FXML
  private void selecionarItem(MouseEvent event) throws IOException {
    // A double-click picks the product and closes; a single click only previews it in the label; a
    // click with no selection resets the marker.
    if (tblProdutos.getSelectionModel().getSelectedItem() != null && event.getClickCount() == 2) {
      selecionaOItemDaConsulta();
    } else if (tblProdutos.getSelectionModel().getSelectedItem() != null) {
      mudarLabel();
    } else {
      produtoSelecionado = new Produto();
      lblProdutoSelecionado.setText("");
    }
  }

  private void mudarLabel() {
    if (tblProdutos.getSelectionModel().getSelectedItem() != null) {
      produtoSelecionado = tblProdutos.getSelectionModel().getSelectedItem();
      lblProdutoSelecionado.setText(produtoSelecionado.getDescricao());
    }
  }

  @FXML
  private void enterPesquisa(KeyEvent event) {
    if (event.getCode().equals(KeyCode.ENTER)) {
      handleEnterKey();
    } else if (event.getCode().equals(KeyCode.DOWN)) {
      handleDownKey();
    }
  }

  private void handleEnterKey() {
    // Enter picks the first visible row only when nothing is selected, rows exist and text was
    // typed; the rows follow the last applied filter, which can lag up to 300 ms behind the text.
    if (tblProdutos.getSelectionModel().getSelectedItem() == null
        && tblProdutos.getItems().size() > 0
        && iptPesquisa.getText().length() > 0) {
      produtoSelecionado = tblProdutos.getItems().get(0);
      // The callers are notified here, so close must not notify them again.
      notificarControllers(produtoSelecionado);
      produtoSelecionado = null;
      if (r != null) {
        r.setVisible(false);
      }
      close();
    }
  }

  private void handleDownKey() {
    // Down in the search field moves focus into the table and selects the first row, so the arrow
    // keys can continue there.
    if (tblProdutos.getItems().size() > 0) {
      tblProdutos.requestFocus();
      tblProdutos.getSelectionModel().select(0);
      produtoSelecionado = tblProdutos.getItems().get(0);
      mudarLabel();
    }
  }

  @FXML
  private void mudarSelecao(KeyEvent event) {
    if (event.getCode().equals(KeyCode.DOWN) || event.getCode().equals(KeyCode.UP)) {
      // Deferred so the label reads the selection after the table has handled the key.
      Platform.runLater(this::mudarLabel);
    } else if (event.getCode().equals(KeyCode.ENTER)
        && tblProdutos.getSelectionModel().getSelectedItem() != null) {
      selecionaOItemDaConsulta();
    }
  }

  public void selecionaOItemDaConsulta() {
    // With no selection this stores null, and close then notifies no one.
    produtoSelecionado = tblProdutos.getSelectionModel().getSelectedItem();
    if (r != null) {
      r.setVisible(false);
    }
    close();
  }

  @FXML
  private void abreTeclado(ActionEvent event) {
    // Focusing the field first makes the popup's keys go into the search field; each press builds
    // a new number-pad popup.
    iptPesquisa.requestFocus();
    // Criar o builder e aplicar as configurações
    KeyBoardPopupBuilder popKey = KeyBoardPopupBuilder.create();
    popKey.layer(DefaultLayer.NUMBLOCK);
    popKey.initLocale(Locale.US);

    // Construir o popup
    KeyBoardPopup pop = popKey.build();

    // Exibir o popup
    pop.show(btnTeclado.getScene().getWindow());
  }

  @FXML
  private void recarregarProdutos(ActionEvent event) {
    // Nulling the session list makes init query the database again instead of reusing the cached
    // products.
    SessaoController.produtosPesquisados = null;
    precoCache.clear();
    normalizedCache.clear();
    init();
  }
}
