/*
 * Runs the cash register screen: it shows the current register's state, its movement table with a
 * net total for each payment method, and a tab listing the open self-service registers. From here
 * the user opens the dialogs for opening and closing the register, withdrawals, supplies,
 * payments, vouchers, deposits and cancellations. Almost all state is static in SessaoController
 * (current register, user, access rights, local and company parameters, data access object); this
 * controller reads and rewrites it. It also stores itself in other controllers' static fields so
 * their dialogs can call back into it, mostly through refresh(). refresh reloads the register,
 * sets buttons and labels, then rebuilds both tables through carregarColunasTabela and
 * carregarColunasTabelaAutoAtendimento.
 */
package com.obdanix.controller;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXTabPane;
import com.obdanix.ECF.Util.CriptoUtils;
import com.obdanix.ECF.Util.LogUtils;
import com.obdanix.ECF.model.Acesso;
import com.obdanix.ECF.model.Adiantamento;
import com.obdanix.ECF.model.Auditoria;
import com.obdanix.ECF.model.Caixa;
import com.obdanix.ECF.model.Caixa_item;
import com.obdanix.ECF.model.Centro_Custo;
import com.obdanix.ECF.model.Cliente;
import com.obdanix.ECF.model.Colaborador;
import com.obdanix.ECF.model.Cupom_fiscal;
import com.obdanix.ECF.model.Estoque;
import com.obdanix.ECF.model.Forma_quitacao;
import com.obdanix.ECF.model.Mesa;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.ECF.model.Pedido_recebimento;
import com.obdanix.ECF.model.Perfil;
import com.obdanix.ECF.model.Usuario;
import com.obdanix.ECF.model.enums.CaixaItemStatus;
import com.obdanix.app.MainApp;
import com.obdanix.components.Atalhos;
import com.obdanix.controller.exceptions.ExceptionCupomFiscal;
import com.obdanix.controller.external.PagamentoController;
import com.obdanix.controller.external.RowCaixaAutoatendimentoFXMLController;
import com.obdanix.paf.util.FiscalUtil;
import com.obdanix.paf.util.Mensagem;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;
import com.obdanix.pojo.PedidoStatus;
import com.obdanix.pojo.TipoTerminal;
import com.obdanix.service.CaixaService;
import com.obdanix.view.EstoqueView;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIcon;
import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.geometry.Rectangle2D;
import javafx.scene.CacheHint;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Tab;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Paint;
import javafx.stage.Screen;

/**
 * Reversals kept here (fiscal coupon, account, supplier payment, employee and client advances)
 * follow one pattern: flag the original caixa_item rows as estornado, insert a new caixa_item for
 * the reversal, adjust any client or employee credit, and run ProcessaValoresDoCaixa on the
 * register before the screen is refreshed.
 */
public class CaixaConferidoController implements Initializable {

    @FXML
    private Button btnAbrir;
    @FXML
    private Button btnFechar;
    @FXML
    private Button btnSangria;
    @FXML
    private Button btnSuprimento;
    @FXML
    private Label lblTotalEntradas;
    @FXML
    private Label lblTotalSaidas;
    @FXML
    private Label lblSaldo;
    @FXML
    private Label lblResponsavel;
    @FXML
    private Label lblSituacaoCaixa;
    @FXML
    private TableView<Caixa_item> tblMovimentoCaixa;
    @FXML
    private StackPane placeholder;
    @FXML
    private TableColumn<Caixa_item, String> colDataHora;
    @FXML
    private TableColumn<Caixa_item, Label> colHistorico;
    @FXML
    private TableColumn<Caixa_item, HBox> colTipo;
    @FXML
    private TableColumn<Caixa_item, String> colValor;
    @FXML
    private TableColumn<Caixa_item, String> coltpo;
    @FXML
    private Button btnSair1;
    @FXML
    public AnchorPane conteudo;
    Rectangle2D primScreenBounds = Screen.getPrimary().getVisualBounds();
    /**
     * Every movement item of the current register, reloaded by carregaCaixaItens. Once the filter
     * listeners are attached, any change to this list rebuilds itensCaixaFiltrados.
     */
    private final ObservableList<Caixa_item> itensCaixa = FXCollections.observableArrayList();
    /**
     * The list the movement table actually displays after a load. It holds the items of itensCaixa
     * that pass matchesFilter for the text in iptFiltro.
     */
    ObservableList<Caixa_item> itensCaixaFiltrados = FXCollections.observableArrayList();
    /**
     * Groups built by calcularTotalizadores, one list of items per id_forma_quitacao. Items with
     * no payment method are left out of every group.
     */
    Collection<List<Caixa_item>> itensPorFormaRecebimento = new ArrayList<>();
    /**
     * Net cash for the register, credits minus debits of the group labelled "Dinheiro". It is set
     * to zero in initialize and only overwritten when such a group exists. It is public, so other
     * classes can read it.
     */
    public BigDecimal saldoDinheiro;
    @FXML
    private TableColumn<Caixa_item, String> colForma;
    @FXML
    private Button btnPagamento;
    @FXML
    public GridPane gridTotalizadores;
    @FXML
    private Button btnCancelarCupom;
    @FXML
    public Button btnVale;
    @FXML
    private Label lblDataAbertura;
    @FXML
    private Button btnDeposito;
    @FXML
    private Button btnMenuFiscal;
    @FXML
    private Button btnConferenciaContas;
    @FXML
    private VBox gridLateral;
    @FXML
    private HBox idGridHorizontal;
    @FXML
    private Button btnRecebimentoClientes;
    @FXML
    private TextField iptFiltro;
    @FXML
    private Label lblTotalPresumido;
    @FXML
    private AnchorPane vBoxValorPresumido;
    @FXML
    private HBox hBox;
    @FXML
    private Button btnTransferencias;
    @FXML
    private Button btnTroco;
    @FXML
    private HBox gridAcoes;
    @FXML
    private Label lblCancelarCupom;
    @FXML
    public Region region;
    @FXML
    private JFXTabPane tabPanePrincipal;
    @FXML
    private Tab tabCaixaAuto;
    @FXML
    public JFXButton btnLiberacaoConferencia;
    @FXML
    private TableView<Caixa> tblCaixas;
    @FXML
    private TableColumn<Caixa, HBox> colCaixas;

    private Map<String,RowCaixaAutoatendimentoFXMLController> controllerMap = new HashMap<>();

    /**
     * Open self-service registers shown in tblCaixas. A listener added in initialize removes the
     * self-service tab when this list is empty and adds it back otherwise.
     */
    private ObservableList<Caixa> caixasAuto = FXCollections.observableArrayList();
    private static Map<String, HBox> boxMap = new HashMap<>();
    private String string;
    /**
     * Set on the first successful carregaCaixaItens so that the listeners on itensCaixa and
     * iptFiltro are attached only once, however often the screen is refreshed.
     */
    private boolean filtroLigado;

    /**
     * Builds the screen state in this order: check the register against the database, register
     * this controller with the dialogs, load data through refresh, then show or hide controls
     * according to the terminal and the parameters. The visibility rules come after refresh, so
     * they override any button state that refresh has just set.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {

        // Verifica se o caixa em uso já foi fechado; se sim, volta para a tela de caixa
        if(SessaoController.caixaCorrente != null){
            if(SessaoController.caixaCorrente.getId_caixa() != null){
                // The situation is read directly from the caixa table, not from the copy in the
                // session, so a register closed elsewhere is detected when the screen opens.
                String situacaoCaixa = SessaoController.defaultDao.caixaService.CustomQueryString("Select c.situacao From Caixa c where c.id_caixa = "+ SessaoController.caixaCorrente.getId_caixa());
                if (situacaoCaixa.equalsIgnoreCase("Fechado")) {
                    try {
                        Mensagem.mensagemAlerta("O seu caixa já foi fechado!", region);
                        SessaoController.caixaCorrente = null;
                        // Execution continues after navigating away. caixaCorrente is now null, so
                        // the refresh() below starts from an empty Caixa with no id and only
                        // enables the open button.
                        Modulo.toCaixa(AppControllerController.appControllerController.conteudo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // The placeholder is visible exactly when the movement table is hidden, for example while
        // tipoFechamento "0" keeps the table hidden until liberarConferencia.
        placeholder.visibleProperty().bind(tblMovimentoCaixa.visibleProperty().not());
        // These dialog controllers keep a static reference to this screen so they can reach it,
        // typically to call refresh, after they finish their work.
        SangriaController.caixaConferidoController = this;
        SuprimentoController.caixaConferidoController = this;
        AbrirCaixaController.caixaConferidoController = this;
        PagamentoController.caixaConferidoController = this;
        AppControllerController.caixaConferidoController = this;
        TransferenciaFundosController.caixaConferidoController = this;
        // Starts from zero. calcularTotalizadores only replaces this value when one of its groups
        // is labelled "Dinheiro".
        saldoDinheiro = BigDecimal.ZERO;
        lblResponsavel.setText(SessaoController.usuarioCorrente.getNome());
        // refresh may replace SessaoController.caixaCorrente, so the checks below read the
        // reloaded register.
        refresh();
        if (SessaoController.caixaCorrente != null) {
            if (SessaoController.caixaCorrente.getId_caixa() != null) {
                btnFechar.setDisable(false);
            }
        }
        // Deferred to the next pulse of the JavaFX thread. From then on the Atalhos.ctrlM
        // accelerator on the main content's scene runs Modulo.toMesa2.
        Platform.runLater(() -> {
            colTipo.getStyleClass().add("colunm-center");
            AppControllerController.appControllerController.conteudo.getScene().getAccelerators().put(Atalhos.ctrlM, ()
                    -> Modulo.toMesa2()
            );;
        });
        //Atualizar Lateral conforme o tipo de terminal ativado
        if (SessaoController.ecf == null) {
            lblCancelarCupom.setText("Cancelar Conta");
            btnMenuFiscal.setVisible(false);
        } else {
            gridLateral.getChildren().removeAll(btnTroco);
            lblCancelarCupom.setText("Cancelar Cupom");
        }

        // setVisible(false) keeps the hidden button's place in the layout. The removals from
        // idGridHorizontal below take the button out of the layout entirely, so the remaining
        // buttons close up.
        if (!SessaoController.parametrosLocais.getEfetuaConferenciaContas()) {
            btnConferenciaContas.setVisible(false);
        }
        if (!SessaoController.parametrosLocais.getEfetuaPagamentosFornecedor()) {
            idGridHorizontal.getChildren().remove(btnPagamento);
        }
        if (!SessaoController.parametrosLocais.getEfetuaRecebimentoClientes()) {
            idGridHorizontal.getChildren().remove(btnRecebimentoClientes);
        }
        if (!SessaoController.parametrosLocais.getEfetuaValesFuncionarios()) {
            idGridHorizontal.getChildren().remove(btnVale);
        }
        if (!SessaoController.parametrosLocais.getRecebeAdiantamentoClientes()) {
            idGridHorizontal.getChildren().remove(btnDeposito);
        }

        // Closing type "0" hides the movement table and every total. Only liberarConferencia shows
        // them again, after a manager password. fecharCaixa treats any value other than "1" as a
        // blind closing.
        if(SessaoController.parametrosLocais.getTipoFechamento().equals(("0"))){
            btnLiberacaoConferencia.setDisable(false);
            tblMovimentoCaixa.setVisible(false);
            lblTotalEntradas.setVisible(false);
            lblTotalSaidas.setVisible(false);
            lblSaldo.setVisible(false);
            gridTotalizadores.setVisible(false);
        }
        // When the ecf is not free, the main register operations are disabled. This runs after
        // refresh, so it wins over the buttons that refresh enabled for an open register.
        if (SessaoController.ecf != null) {
            if (!FiscalUtil.validaECFLivre()) {
                btnAbrir.setDisable(true);
                btnFechar.setDisable(true);
                btnSangria.setDisable(true);
                btnTroco.setDisable(true);
                btnSuprimento.setDisable(true);
            }
        }else if(!SessaoController.parametroEmpresaLogado.getFaz_sangria_suprimento()){

            if(gridLateral.getChildren().contains(btnSuprimento)) {
                gridLateral.getChildren().remove(btnSuprimento);
            }
            if(gridLateral.getChildren().contains(btnSangria)) {
                gridLateral.getChildren().remove(btnSangria);
            }
        }

        // Keeps the self-service tab in step with caixasAuto. The clear() and addAll() in
        // carregaCaixasAuto each fire it, so the tab appears and disappears as registers open and
        // close.
        caixasAuto.addListener((ListChangeListener) change -> {
            if(caixasAuto.isEmpty()){
                tabPanePrincipal.getTabs().remove(tabCaixaAuto);
            }else{
                if(!tabPanePrincipal.getTabs().contains(tabCaixaAuto)) {
                    tabPanePrincipal.getTabs().add(tabCaixaAuto);
                }
            }
        });

    }


    /**
     * Opens the opening dialog over this window. AbrirCaixaController already points at this
     * controller, so it can refresh this screen afterwards.
     */
    @FXML
    private void abrirCaixa(ActionEvent event) throws IOException {
        Modulo.novaJanelaAnchorTransparent(
                this.getClass().getResource("/fxml/AbrirCaixaFXML.fxml"), lblResponsavel.getScene().getWindow(), true, true);
    }

    /**
     * Closing goes ahead only when validarContasAbertas returns true. Closing type "1" swaps this
     * content for the checked-closing view (not as a self-service register); any other type opens
     * the blind-closing window instead.
     */
    @FXML
    public void fecharCaixa(ActionEvent event) throws IOException {

        if (validarContasAbertas()) {
            try {
                if (SessaoController.parametrosLocais.getTipoFechamento().equals("1")) {
                    FechamentoCaixaConferidoController.setCaixaAuto(false);
                    Modulo.to(conteudo, "/fxml/FechamentoCaixaConferidoFXML.fxml");
                } else {
                    Modulo.novaJanelaAnchorDecorated(
                            this.getClass().getResource("/fxml/FechamentoCaixaCegoFXML.fxml"), conteudo.getScene().getWindow(), region);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns false and shows a warning at the first blocking check. Open tables are counted only
     * when the parameter requires them closed, and open delivery orders only when that parameter
     * is on. The delivery count is added to qntas, but that step runs only when the table count
     * was zero, so the warning shows just the delivery count. Example: 0 open tables and 3 open
     * delivery orders give "Você tem 3 pedido(s) delivery aberto(s)".
     */
    public Boolean validarContasAbertas() {
        Integer qntas = 0;
        if (SessaoController.parametrosLocais.getObrigaFecharMesas()) {
            //Validar Contas de Autoatendimentos abertas.
            qntas = SessaoController.defaultDao.mesaService.CustomQueryInteger("select count(*) qnt from mesa where situacao  in ('Aberta','Recebendo') and inativo = 0 and id_empresa = " + SessaoController.empresaLogada.getId_empresa());
            if (qntas > 0) {
                Mensagem.mesagemAlerta("Você tem " + qntas + " conta(s) aberta(s).\nEncerre-as primeiramente.", btnSair1.getScene().getWindow());
                return false;
            }
        }
        if (SessaoController.parametrosLocais.getObrigaFecharContasDelivery()) {
            qntas += SessaoController.defaultDao.pedidoService.CustomQueryInteger("SELECT COUNT(*) FROM pedido p WHERE p.tipo_pedido = 'D' AND situcao NOT IN ('Cancelado','Finalizado','Agrupado') and id_empresa = " + SessaoController.empresaLogada.getId_empresa()).intValue();
            if (qntas > 0) {
                Mensagem.mesagemAlerta("Você tem " + qntas + " pedido(s) delivery aberto(s).\nEncerre-os primeiramente.", btnSair1.getScene().getWindow());

                return false;
            }
        }

        return true;
    }

    /**
     * Users allowed withdrawals and deposits (liberar_sangria_deposito) open the withdrawal window
     * directly. Anyone else must give a manager password. It is encrypted with CriptoUtils and
     * looked up in senhasAdministradores, the list of encrypted administrator passwords.
     * Cancelling the dialog or giving an empty password returns without a message.
     */
    @FXML
    private void sangria(ActionEvent event) throws IOException {
        if (SessaoController.acessoCorrente.getLiberar_sangria_deposito()) {
            Modulo.novaJanelaAnchorDecorated(
                    this.getClass().getResource("/fxml/SangriaFXML.fxml"), btnAbrir.getScene().getWindow(), region);
        } else {
            String pass = MetreMessage.dialogPassword("Informe a senha de gerente!!", null);
            if (pass == null) {
                return;
            }
            if (pass.isEmpty() || pass == null) {
                return;
            }
            pass = CriptoUtils.criptografaSenha(pass);

            if (SessaoController.senhasAdministradores.contains(pass) == false) {
                MetreMessage.dialogAlert("A senha não confere!", null, null);
                return;
            }
            Modulo.novaJanelaAnchorDecorated(
                    this.getClass().getResource("/fxml/SangriaFXML.fxml"), btnAbrir.getScene().getWindow(), region);
        }
    }

    /**
     * Same password rule as sangria, guarded by the same permission, but it opens the supply
     * window.
     */
    @FXML
    private void suprimento(ActionEvent event) throws IOException {
        if (SessaoController.acessoCorrente.getLiberar_sangria_deposito()) {
            Modulo.novaJanelaAnchorDecorated(
                    this.getClass().getResource("/fxml/SuprimentoFXML.fxml"), btnAbrir.getScene().getWindow(), region);
        } else {
            String pass = MetreMessage.dialogPassword("Informe a senha de gerente!!", null);
            if (pass == null) {
                return;
            }
            if (pass.isEmpty() || pass == null) {
                return;
            }
            pass = CriptoUtils.criptografaSenha(pass);

            if (SessaoController.senhasAdministradores.contains(pass) == false) {
                MetreMessage.dialogAlert("A senha não confere!", null, null);
                return;
            }
            Modulo.novaJanelaAnchorDecorated(
                    this.getClass().getResource("/fxml/SuprimentoFXML.fxml"), btnAbrir.getScene().getWindow(), region);
        }
    }

    /**
     * Leaves the register by terminal type: a TOTEN terminal goes to the kiosk screen, retail mode
     * goes to the counter inside this content, and anything else goes to the home screen.
     */
    @FXML
    private void sairCaixa(ActionEvent event) throws IOException {
        if (SessaoController.parametrosLocais.getTipoECF().equals(TipoTerminal.TOTEN.toString())) {
            Modulo.toToten();
        } else {
            if (SessaoController.varejo) {
                Modulo.toBalcao(conteudo);
            } else {
                Modulo.toHome2();
            }
        }
    }

    /**
     * Reloads SessaoController.caixaCorrente and fills the buttons and labels. A register with no
     * id counts as no register and only the open button is enabled. Any failure is logged and the
     * tables are still rebuilt at the end. Callers include the dialogs that stored this controller
     * and the reversal methods below.
     */
    public void refresh() {
        try {
            if (SessaoController.caixaCorrente == null) {
                SessaoController.caixaCorrente = new Caixa();
            }
            if (SessaoController.caixaCorrente.getId_caixa() != null) {
                // Reloads the register from the database so that totals and situation written by
                // other screens or dialogs are used.
                SessaoController.caixaCorrente = SessaoController.defaultDao.caixaService.getByID(SessaoController.caixaCorrente.getId_caixa(), new Caixa());
                // The period text chooses the company's cost centre: "Manhã" gives the morning
                // one, "Tarde" the afternoon one, and any other text the night one. The chosen
                // centre is later passed to the Caixa_item builders used for reversals.
                if(SessaoController.caixaCorrente.getPeriodo().contains("Manhã")){
                    SessaoController.centroCusto = SessaoController.defaultDao.centroCustoService.Select("select * from centro_custo where id_centro_custo =" +SessaoController.parametroEmpresaLogado.getId_centro_custo_matutino(),new Centro_Custo());
                }else  if(SessaoController.caixaCorrente.getPeriodo().contains("Tarde")){
                    SessaoController.centroCusto = SessaoController.defaultDao.centroCustoService.Select("select * from centro_custo where id_centro_custo =" +SessaoController.parametroEmpresaLogado.getId_centro_custo_vespertino(),new Centro_Custo());
                }else{
                    SessaoController.centroCusto = SessaoController.defaultDao.centroCustoService.Select("select * from centro_custo where id_centro_custo ="+ SessaoController.parametroEmpresaLogado.getId_centro_custo_noturno(),new Centro_Custo());
                }

                // ProcessaValoresDoCaixa runs on the register before its entrada, saida and saldo
                // totals are read into the labels below.
                SessaoController.defaultDao.caixaDao.ProcessaValoresDoCaixa(SessaoController.caixaCorrente);
                switch (SessaoController.caixaCorrente.getSituacao()) {
                    // An open register enables every operation button. The labels and the presumed
                    // total are filled below.
                    case "Aberto":
                        btnAbrir.setDisable(true);
                        btnFechar.setDisable(false);
                        btnSangria.setDisable(false);
                        btnTroco.setDisable(false);
                        btnSuprimento.setDisable(false);
                        btnSuprimento.setDisable(false);
                        btnCancelarCupom.setDisable(false);
                        btnPagamento.setDisable(false);
                        btnRecebimentoClientes.setDisable(false);
                        btnVale.setDisable(false);
                        btnDeposito.setDisable(false);
                        btnTransferencias.setDisable(false);
                        BigDecimal totalRecebido = BigDecimal.ZERO;
                        // The presumed total is the sum of total_pedido over this company's orders
                        // that are not finalized, cancelled or grouped, plus the register's
                        // non-reversed 'Recebimento' items. Example: 150.00 in open orders plus
                        // 320.00 received gives 470.00.
                        BigDecimal valorPrevistoContasAbertas = SessaoController.defaultDao.pedidoService.CustomQueryBigdecimal("select ifnull(sum(p.total_pedido),0) total from pedido p where p.situcao not in ('Finalizado','Cancelado','Agrupado') and p.id_empresa = :p1", SessaoController.empresaLogada.getId_empresa());

                        // If any label query fails here, the error is ignored and totalRecebido
                        // stays zero, so the presumed total falls back to the open-order value
                        // alone.
                        try {
                            lblSituacaoCaixa.setText(SessaoController.caixaCorrente.getSituacao());
                            lblResponsavel.setText(SessaoController.defaultDao.usuarioService.CustomQueryString("Select usuario from usuario where id_usuario = " + SessaoController.caixaCorrente.getId_usuario()));
                            lblTotalEntradas.setText(OUtils.formataParaMoeda(SessaoController.caixaCorrente.getTotal_entradas()));
                            lblTotalSaidas.setText(OUtils.formataParaMoeda(SessaoController.caixaCorrente.getTotal_saidas()));
                            lblSaldo.setText(OUtils.formataParaMoeda(SessaoController.caixaCorrente.getSaldo()));
                            lblDataAbertura.setText(OUtils.formataData(SessaoController.caixaCorrente.getDt_caixa()));
                            totalRecebido = SessaoController.defaultDao.caixaService.CustomQueryBigdecimal("select ifnull(sum(c.valor),0) total from caixa_item c where c.id_caixa = " + SessaoController.caixaCorrente.getId_caixa() + " and c.tipo = 'Recebimento' and c.estornado = 0;");

                        } catch (Exception e) {
                        }
                        BigDecimal previstoCaixa = valorPrevistoContasAbertas.add(totalRecebido);

                        lblTotalPresumido.setText(OUtils.formatToMoney(previstoCaixa));
                        break;
                    // A closed register enables opening again and shows its final totals. The
                    // other buttons keep whatever state they already had.
                    case "Fechado":
                        btnAbrir.setDisable(false);
                        lblSituacaoCaixa.setText(SessaoController.caixaCorrente.getSituacao());
                        lblResponsavel.setText(SessaoController.defaultDao.usuarioService.CustomQueryString("Select usuario from usuario where id_usuario = " + SessaoController.caixaCorrente.getId_usuario()));
                        lblTotalEntradas.setText(OUtils.formataParaMoeda(SessaoController.caixaCorrente.getTotal_entradas()));
                        lblTotalSaidas.setText(OUtils.formataParaMoeda(SessaoController.caixaCorrente.getTotal_saidas()));
                        lblSaldo.setText(OUtils.formataParaMoeda(SessaoController.caixaCorrente.getSaldo()));
                        break;
                    default:
                        btnAbrir.setDisable(false);
                        break;
                }
            } else {
                btnAbrir.setDisable(false);
            }
        } catch (Exception e) {
            LogUtils.error(e);
        }
        // Both tables are rebuilt even when the block above failed, so the screen always shows the
        // latest data it can load.
        carregarColunasTabela();
        carregarColunasTabelaAutoAtendimento();
    }

    /**
     * Installs the cell value factories of the movement table, replacing any installed by an
     * earlier refresh, and then loads the items. Each factory builds a new value every time the
     * table asks for a cell.
     */
    public void carregarColunasTabela() {
        itensCaixa.clear();
        colDataHora.setCellValueFactory(cellData -> {
            return new SimpleStringProperty(OUtils.formataData(cellData.getValue().getData()) + " " + cellData.getValue().getHora());
        });
        colHistorico.setCellValueFactory(cellData -> {
            // Long descriptions wrap inside the cell, and the tooltip shows the full text when the
            // row is too short for it.
            Label label = new Label(cellData.getValue().getHistorico());
            label.setWrapText(true);
            label.setTooltip(new Tooltip(cellData.getValue().getHistorico()));
            return new SimpleObjectProperty(label);
        });
        // Movement "C" (credit) shows an up arrow and any other code shows a down arrow. The raw
        // code is written beside the arrow.
        colTipo.setCellValueFactory(cellData -> {
            HBox vb = new HBox();
            FontAwesomeIconView UP = new FontAwesomeIconView(FontAwesomeIcon.ARROW_UP);
            UP.setFill(Paint.valueOf("4CAF50"));
            FontAwesomeIconView DOWN = new FontAwesomeIconView(FontAwesomeIcon.ARROW_DOWN);
            DOWN.setFill(Paint.valueOf("F44336"));
            if (cellData.getValue().getTipo_movimento().equals("C")) {
                vb.getChildren().add(UP);
            } else {
                vb.getChildren().add(DOWN);
            }
            vb.getChildren().add(new Label(cellData.getValue().getTipo_movimento()));
            vb.setSpacing(5);

            return new SimpleObjectProperty(vb);
        });

        coltpo.setCellValueFactory(new PropertyValueFactory<>("tipo"));
        // Credits are prefixed "+ " and every other movement "- ". Example: a debit of 30 shows as
        // "- " followed by the formatted 30.
        colValor.setCellValueFactory(cellData -> {
            return new SimpleStringProperty((cellData.getValue().getTipo_movimento().equals("C") ? "+ " : "- ") + OUtils.formataParaMoeda(cellData.getValue().getValor()));
        });
        // Builds the payment-method text. Card receipts from an order show "Cartão de Crédito" or
        // "Cartão de Débito", taken from the receipt's card administrator type. Items with both
        // id_recebimento and id_contas_receber show plain "Cartão". Other card items take the type
        // from the movimento_cartao row linked to the item's adiantamento. Each card cell runs its
        // query whenever the table asks for the value.
        colForma.setCellValueFactory(cellData -> {
            String formaQuitacao;
            if (cellData.getValue().getId_pedido_recebimento() != null) {

                if (cellData.getValue().getForma_quitacao().equals("Cartão")) {
                    formaQuitacao = "Cartão de " + SessaoController.defaultDao.formasQuitacaoService.CustomQueryString("select (select case ati.tipo when  'C' then 'Crédito' when  'D' then 'Débito' end as tipo  from administradora_tipo ati where ati.id_administradora_tipo = pr.id_administradora_tipo) as tipo from pedido_recebimento pr where pr.id_pedido_recebimento = " + cellData.getValue().getId_pedido_recebimento());
                } else {
                    formaQuitacao = cellData.getValue().getForma_quitacao();
                }
            } else if (cellData.getValue().getId_recebimento() != null && cellData.getValue().getId_contas_receber() != null) {
                formaQuitacao = cellData.getValue().getForma_quitacao().equals("Cartão") ? "Cartão" : cellData.getValue().getForma_quitacao();
            } else {
                formaQuitacao = cellData.getValue().getForma_quitacao().equals("Cartão") ? "Cartão de " + SessaoController.defaultDao.formasQuitacaoService.CustomQueryString(" SELECT case mc.tipo when  'C' then 'Crédito' when  'D' then 'Débito' end as tipo FROM movimento_cartao mc WHERE mc.id_adiantamento  = (SELECT c.id_adiantamento FROM caixa_item c WHERE c.id_caixa_item = " + cellData.getValue().getId_caixa_item() + ")") : cellData.getValue().getForma_quitacao();
            }
            return new SimpleStringProperty(formaQuitacao);
        });
        carregaCaixaItens();
    }

    /**
     * Installs the factory for the self-service registers table and then reloads that list. Each
     * cell loads its own row view and controller from FXML.
     */
    public void carregarColunasTabelaAutoAtendimento() {

        caixasAuto.clear();

        // Set up the table columns
        colCaixas.setCellValueFactory(cellData -> {
            HBox box = new HBox();
            try {
                // The row loads through the session's caching class loader. The HBox id is set to
                // the register id, and the row controller gets this screen and the Caixa to
                // display.
                FXMLLoader loader = new FXMLLoader(MainApp.class.getResource("/fxml/RowCaixaAutoatendimento.fxml"));
                loader.setClassLoader(SessaoController.cachingClassLoader);
                box = loader.load();
                box.setId(cellData.getValue().getId_caixa().toString());
                RowCaixaAutoatendimentoFXMLController rc = loader.getController();
                rc.setCcc(this);
                rc.carregar(cellData.getValue());
                box.setCache(true);
                box.setCacheHint(CacheHint.SPEED);
            }catch (Exception e){
                e.printStackTrace();
            }
            return new SimpleObjectProperty(box);
        });
        carregaCaixasAuto();
    }


    /**
     * Turns the totals grid's child count into a row index. Each payment method adds two children,
     * a label and a value, so counts 0, 2 and 4 map to rows 0, 1 and 2. The zero branch gives the
     * same result as 0 / 2.
     */
    public Integer montaLinhaGrid(int linha) {
        if (linha == 0) {
            return 0;
        } else {
            return linha / 2;
        }
    }

    /**
     * Rebuilds the per-method totals grid from the register's items. It needs caixaCorrente to
     * have an id; carregaCaixaItens, which calls it, checks that first. groupingBy collects into a
     * map with no set order, so the grid's row order is not fixed.
     */
    public void calcularTotalizadores() {
        List<Caixa_item> itensDoCaixa = SessaoController.defaultDao.caixaDao.listarItensDoCaixa(SessaoController.caixaCorrente.getId_caixa());
        itensPorFormaRecebimento = itensDoCaixa.stream().filter(i -> i.getId_forma_quitacao() != null).collect(Collectors.groupingBy(p -> p.getId_forma_quitacao())).values();

        gridTotalizadores.getChildren().clear();
        for (List<Caixa_item> list : itensPorFormaRecebimento) {
            Label label = new Label();
            Label value = new Label();
            label.setStyle("-fx-text-fill: #757575");
            value.setStyle("-fx-text-fill: #757575");
            int linha = gridTotalizadores.getChildren().size();
            // The row label is the payment-method description of the group's first item. Every
            // item in a group shares the same id_forma_quitacao.
            label.setText(list.get(0).getForma_quitacao());
            BigDecimal valorCredito = list.stream().filter(p -> p.getId_forma_quitacao().equals(list.get(0).getId_forma_quitacao()) && "C".equals(p.getTipo_movimento())).map(m -> m.getValor()).reduce(BigDecimal.ZERO, BigDecimal::add);
            BigDecimal valorDebito = list.stream().filter(p -> p.getForma_quitacao().equals(list.get(0).getForma_quitacao()) && "D".equals(p.getTipo_movimento())).map(m -> m.getValor()).reduce(BigDecimal.ZERO, BigDecimal::add);
            // The net shown is credits minus debits. Example: Dinheiro credits of 100 and 50 with
            // a debit of 30 show 120.
            value.setText(OUtils.formataParaMoeda(valorCredito.subtract(valorDebito)));
            gridTotalizadores.add(label, 0, montaLinhaGrid(linha));
            gridTotalizadores.add(value, 1, montaLinhaGrid(linha));
            // Only a group whose label is "Dinheiro", in any letter case, updates saldoDinheiro.
            if (label.getText().equalsIgnoreCase("Dinheiro")) {
                saldoDinheiro = valorCredito.subtract(valorDebito);
            }
        }
    }

    /**
     * Supplier payments use the same permission as withdrawals (liberar_sangria_deposito). Without
     * it, an encrypted manager password must be in senhasAdministradores before the payment window
     * opens.
     */
    @FXML
    private void pagamento(ActionEvent event) {
        if (!SessaoController.acessoCorrente.getLiberar_sangria_deposito()) {
            String pass = MetreMessage.dialogPassword("Informe a senha de gerente!!", null);
            if (pass == null) {
                return;
            }
            if (pass.isEmpty() || pass == null) {
                return;
            }
            pass = CriptoUtils.criptografaSenha(pass);

            if (SessaoController.senhasAdministradores.contains(pass) == false) {
                MetreMessage.dialogAlert("A senha não confere!", null, null);
                return;
            }
        }
        Modulo.novaJanelaAnchorDecorated(
                this.getClass().getResource("/fxml/PagamentoFXML.fxml"), lblResponsavel.getScene().getWindow(), region);

    }

    private void transferirValores(ActionEvent event) {
        Modulo.novaJanelaAnchorDecorated(
                this.getClass().getResource("/fxml/TransferenciaFluxoFXML.fxml"), lblResponsavel.getScene().getWindow());
    }

    /**
     * Asks for confirmation first. With an ecf, the last coupon number is read from the printer
     * and its fiscal record looked up. If a record is found, the account is reversed too, but only
     * after the printer cancellation succeeds. Without a record, only the printer cancellation
     * runs. Without an ecf, the account-cancel dialog opens for users with cancelar_conta or after
     * a valid administrator password. Every path that gets past the password prompts ends in
     * refresh().
     */
    @FXML
    private void cancelarCupom(ActionEvent event) {
        if (!MetreMessage.dialogConfirm("Atenção!!!", "Confirma o cancelamento?", region, btnSair1.getScene().getWindow())) {
            return;
        }
        if (SessaoController.ecf != null) {
            //Estornando um Cupom Fiscal
            FiscalUtil fu = new FiscalUtil();
            final String ultimoCooImpressora = SessaoController.ecf.getNumUltimoCupom();
            Cupom_fiscal cupom = fu.retornaUltimoCupomEmitidoByECF(SessaoController.ecf.getNumeroSerie(), ultimoCooImpressora);
            if (cupom != null) {
                //Abater o que estiver relacionado ao caixa_item no movimento de caixa, só depois que o ECF cancelar o cupom
                if (cancelaComVerificacoes(fu)) {
                    // After a successful printer cancellation, estornarMovimentoCaixa has already
                    // marked the receipts of the order in the printer's map as "Devolvido". If
                    // that is the same order, estornarCaixa inside estornaConta finds no receipt
                    // with status 'Recebido' and writes no second set of debit items.
                    estornaConta(cupom.getId_pedido(), "", cupom.getCcf());
                }

            } else {
                cancelaComVerificacoes(fu);
            }
        } else {
            if (SessaoController.acessoCorrente.getCancelar_conta()) {
                toCancelarConta();
            } else {
                MetreMessage.dialogAlert("Seu usuário não tem permissão para cancelar contas!", region, btnSair1.getScene().getWindow());
                String pass = MetreMessage.dialogPassword("Informe a senha!!", region);
                if (pass == null) {
                    return;
                }
                // The typed password is encrypted and must be found in senhasAdministradores. A
                // null password has already returned, so the failing branch only separates a wrong
                // password from an empty one.
                if (SessaoController.senhasAdministradores.indexOf(CriptoUtils.criptografaSenha(pass)) >= 0) {
                    toCancelarConta();
                } else if (!pass.isEmpty() && pass != null) {
                    MetreMessage.dialogAlert("A senha informada não confere!", region, btnAbrir.getScene().getWindow());
                } else {
                    MetreMessage.dialogAlert("Informe uma senha de gerente!", region, btnAbrir.getScene().getWindow());
                }

            }
        }
        refresh();
    }

    /**
     * Asks FiscalUtil to cancel the last coupon. The returned map gives success under "retorno"
     * and the order id under "pedido". Any exception is shown in an alert and the result stays
     * false. Only on success are the register movements reversed, before the confirmation message
     * is shown.
     */
    public boolean cancelaComVerificacoes(FiscalUtil fu) {
        Boolean cancelado = false;
        Map m = new HashMap();
        try {
            m = fu.cancelaUltimoCupom();
            cancelado = (Boolean) m.get("retorno");
        } catch (ExceptionCupomFiscal e) {
            MetreMessage.dialogAlert(e.getMessage(), region, btnSair1.getScene().getWindow());
        } catch (Exception e) {
            MetreMessage.dialogAlert(e.getMessage(), region, btnSair1.getScene().getWindow());
        }

        if (cancelado) {
            estornarMovimentoCaixa(m);
            MetreMessage.dialogInformacao("Cupom Fiscal Cancelado com sucesso!", region, btnSair1.getScene().getWindow());
        }
        return cancelado;
    }

    /**
     * Reverses the order named by the map's "pedido" value. The first loop writes one
     * "Cancelamento" debit item per received receipt, using the payment method's chart of
     * accounts, and flags that receipt's earlier items as estornado. The second loop marks each
     * receipt "Devolvido" and returns store-credit ("CR") amounts to the client. The order is then
     * cancelled with zero totals, the register is reprocessed and an audit row is written.
     */
    public void estornarMovimentoCaixa(Map m) {
        Pedido pedidoEncerrado = SessaoController.defaultDao.pedidoService.getByID((Integer) m.get("pedido"), new Pedido());
        List<Pedido_recebimento> recebimentos = SessaoController.defaultDao.pedidoRecebimentoService.customSelect("select * from pedido_recebimento where id_pedido = " + pedidoEncerrado.getId_pedido() + " and status = 'Recebido'", new Pedido_recebimento());

        //Mesa
        Mesa mesa = SessaoController.defaultDao.mesaService.Select("select * from mesa  where id_mesa in (select id_mesa from pedido where id_pedido = " + pedidoEncerrado.getId_pedido() + " ) and id_empresa =" + SessaoController.empresaLogada.getId_empresa(), new Mesa());

        for (Pedido_recebimento pr : recebimentos) {
            Caixa_item ci = new Caixa_item();
            ci.setId_caixa(SessaoController.caixaCorrente.getId_caixa());
            Forma_quitacao fq = SessaoController.defaultDao.formasQuitacaoService.getByID(pr.getId_forma_quitacao(), new Forma_quitacao());
            ci.setId_plano_contas(fq.getId_plano_contas());
            ci.setHistorico("Cancelamento referente à conta " + mesa.getNumero_mesa());
            ci.setValor(pr.getValor_recebido());
            ci.setTipo_movimento("D");
            ci.setTipo("Cancelamento");
            ci.setData(new Date());
            ci.setHora(new Date());
            ci.setId_pedido_recebimento(pr.getId_pedido_recebimento());
            ci.setForma_quitacao(fq.getDescricao());
            ci.setId_forma_quitacao(fq.getId_forma_quitacao());
            ci.setId_pedido(pedidoEncerrado.getId_pedido());
            SessaoController.defaultDao.caixaItemService.insert(ci);
            // Flags every item already linked to this receipt, including the "Cancelamento" item
            // inserted just above.
            SessaoController.defaultDao.caixaItemService.CustomMerge("update caixa_item set estornado = 1 where id_pedido_recebimento = " + pr.getId_pedido_recebimento());
        }
        for (Pedido_recebimento pr : recebimentos) {
            pr.setStatus("Devolvido");
            SessaoController.defaultDao.pedidoRecebimentoService.merge(pr);
            Forma_quitacao fq = SessaoController.defaultDao.formasQuitacaoService.getByID(pr.getId_forma_quitacao(), new Forma_quitacao());

            // For store credit paid by an identified client, the value is added back to the
            // client's credito. An adiantamento of type "R", origin "C", linked to the receipt,
            // records the return.
            if (fq.getForma().equals("CR")) {
                if (pr.getId_cliente() != null) {
                    Cliente cliente = SessaoController.defaultDao.clienteService.getByID(pr.getId_cliente(), new Cliente());
                    SessaoController.defaultDao.clienteService.CustomMerge("update cliente set credito = credito +" + pr.getValor_recebido() + " where id_cliente = " + pr.getId_cliente());
                    Adiantamento adiantamento = new Adiantamento();
                    adiantamento.setData(new Date());
                    adiantamento.setValor(pr.getValor_recebido());
                    adiantamento.setObservacao("Estorno de conta e o valor de " + OUtils.formataParaMoeda(pr.getValor_recebido()) + " retornou ao saldo retornou para a conta do cliente " + cliente.getNome());
                    adiantamento.setTipo("R");
                    adiantamento.setId_empresa(SessaoController.empresaLogada.getId_empresa());
                    adiantamento.setId_usuario(SessaoController.usuarioCorrente.getId_usuario());
                    adiantamento.setId_cliente(cliente.getId_cliente());
                    adiantamento.setOrigem("C");
                    adiantamento.setId_pedido_recebimento(pr.getId_pedido_recebimento());
                    SessaoController.defaultDao.adiantamentoService.insert(adiantamento);
                }
            }
        }
        pedidoEncerrado.setSitucao(PedidoStatus.Cancelado.getStatus());
        pedidoEncerrado.setValor_recebido(BigDecimal.ZERO);
        pedidoEncerrado.setTotal_pedido(BigDecimal.ZERO);
        pedidoEncerrado.setObservacao("");
        SessaoController.defaultDao.pedidoService.merge(pedidoEncerrado);
        // ProcessaValoresDoCaixa runs after all the debit items are inserted and the order is
        // saved.
        SessaoController.defaultDao.caixaDao.ProcessaValoresDoCaixa(SessaoController.caixaCorrente);

        Auditoria auditoria = new Auditoria();
        auditoria.setAcao("Cancelamento de Conta");
        auditoria.setDescricao("Cancelamento de Conta " + mesa.getNumero_mesa() + " - Pedido " + pedidoEncerrado.getId_pedido());
        auditoria.setData(new Date());
        auditoria.setData_corrida(new Date());
        auditoria.setHora(new Date());
        auditoria.setId_usuario(SessaoController.usuarioCorrente.getId_usuario());
        auditoria.setIp(SessaoController.ipMaquina);
        auditoria.setSession_id("Host: " + OUtils.getNamePC());
        SessaoController.defaultDao.auditoriaService.insert(auditoria);

    }

    /**
     * Registers this screen with the account-cancel dialog, warns that the last received account
     * will be cancelled, and opens that dialog.
     */
    private void toCancelarConta() {
        CancelamentoContaController.caixaConferidoController = this;
        MetreMessage.dialogAlert("O Sistema cancelará a ultima conta recebida!", region, btnAbrir.getScene().getWindow());
        Modulo.novaJanelaAnchorDecorated(
                this.getClass().getResource("/fxml/CancelamentoContaFXML.fxml"), btnAbrir.getScene().getWindow());
    }

    @FXML
    private void EmitirVale(ActionEvent event) {
        Modulo.novaJanelaAnchorTransparent(
                this.getClass().getResource("/fxml/ValesMonetariosFuncionarioFXML.fxml"), lblResponsavel.getScene().getWindow(), region);
    }

    /**
     * The deposit dialog gets a static reference to this screen before it opens.
     */
    @FXML
    private void depositarCredito(ActionEvent event) {
        DepositarCreditoController.caixaConferidoController = this;
        Modulo.novaJanelaAnchorDecorated(
                this.getClass().getResource("/fxml/DepositarCreditoFXML.fxml"), lblResponsavel.getScene().getWindow(), region);
    }

    @FXML
    private void conferirContas(ActionEvent event) throws IOException {
        Modulo.toConferenciasCaixa(conteudo);
    }

    @FXML
    private void abrirMenuFiscal(ActionEvent event) {
        Modulo.toMenuFiscal();
    }

    /**
     * A double-click on a movement picks an action by the item's fields. Already reversed: alert
     * only. A credit from an order receipt: change its payment method. A credit with no order
     * receipt and no contas_receber: cancel a client credit receipt. A debit: cancel a supplier
     * payment or an employee advance, by tipo; any other debit is refused. A credit with both
     * contas_receber and recebimento must be reversed in the management system. A credit with
     * contas_receber but no recebimento matches no branch and nothing happens.
     */
    @FXML
    private void selecionarRegistro(MouseEvent event) {
        //Estornar Recebimento
        if (event.getClickCount() == 2) {
            if (tblMovimentoCaixa.getSelectionModel().getSelectedItem() != null) {
                Caixa_item ci = tblMovimentoCaixa.getSelectionModel().getSelectedItem();
                //Conta já Estornada
                if (ci.getEstornado()) {
                    MetreMessage.dialogAlert("Movimento já estornado!", region, btnAbrir.getScene().getWindow());
                } else {
                    //Recebimento de Conta entrada
                    if ((ci.getId_pedido_recebimento() != null) && ci.getTipo_movimento().equals("C") && !ci.getEstornado()) {
                        alterarFormaRecebimentoDeConta(ci);
                    } else {
                        //Recebimento de Credito de Cliente entrada da conta do cliente
                        if (ci.getTipo_movimento().equals("C") && ci.getId_pedido_recebimento() == null && !ci.getEstornado() && ci.getId_contas_receber() == null) {
                            cancelarRecebimentoDeCreditoDeCliente(ci);
                        } else {
                            //Se for saida
                            if (ci.getTipo_movimento().equals("D")) {
                                //Pagamento de Fornecedor
                                if (ci.getTipo().equals(CaixaItemStatus.PAGAMENTO.getDescricao())) {
                                    cancelarPagamentoFornecedor(ci);
                                } else if (ci.getTipo().equals(CaixaItemStatus.ADIANTAMENTO.getDescricao())) {
                                    cancelarAdiantamentoValeCliente(ci);
                                } else {
                                    MetreMessage.dialogAlert("Contas de débito não podem ser alteradas!", region, btnAbrir.getScene().getWindow());

                                }
                            } else {
                                //Recebimento de Conta entrada e a conta de crédito já foi abatida.
                                if ((ci.getId_contas_receber() != null) && (ci.getId_recebimento() != null) && (!ci.getEstornado())) {
                                    MetreMessage.dialogAlert("Por favor, estorne este movimento no Sistema Gerencial!", region, btnAbrir.getScene().getWindow());
                                }
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * After confirmation, reverses an employee advance. It subtracts the advance from the
     * employee's credito_atual, marks the advance baixado, and flags the item as reversed and
     * processed ("S"). It then inserts the reversal item, reprocesses the register, records a
     * baixado "R" advance returning the value to the employee, and writes an audit row. The
     * reversal item is built from ci after id_adiantamento has been cleared, and the original
     * advance is loaded before that.
     */
    private void cancelarAdiantamentoValeCliente(Caixa_item ci) {

        if ((ci.getEstornado() != null) && (ci.getEstornado().equals(true))) {
            MetreMessage.dialogAlert("O adiantamento já foi cancelado!", region, btnSair1.getScene().getWindow());
        }
        if (MetreMessage.dialogConfirm("Atenção", "Confirma o cancelamento do adiantamento do colaborador?", region, btnSair1.getScene().getWindow())) {

            //Caixa Item
            //Pegar o id e o valor do adiantamento.
            Adiantamento ad = SessaoController.defaultDao.adiantamentoService.getByID(ci.getId_adiantamento(), new Adiantamento());
            //Atualizar crédito do colaborador
            SessaoController.defaultDao.colaboradorService.CustomMerge("UPDATE colaborador  SET credito_atual = (credito_atual - " + ad.getValor() + " ) WHERE id_colaborador  = " + ad.getId_colaborador());
            //Marcar adiantamento como Baixado

            ad.setBaixado(true);

            SessaoController.defaultDao.adiantamentoService.merge(ad);

            //Muda Flag do Item para estornado
            ci.setId_adiantamento(null);
            ci.setRecebimento_json(null);
            ci.setRecebimento_json_processado("S");
            ci.setEstornado(Boolean.TRUE);
            // The flagged item is saved before the reversal item is inserted and before
            // ProcessaValoresDoCaixa runs.
            SessaoController.defaultDao.caixaItemService.mergenoreturn(ci);
            //Criar Item de Caixa referente ao Adiantamento sendo estornado
            SessaoController.defaultDao.caixaItemService.insert(new Caixa_item().cancelarAdiantamento(ci,SessaoController.centroCusto));

            //Reprocessar o caixa
            SessaoController.defaultDao.caixaDao.ProcessaValoresDoCaixa(SessaoController.caixaCorrente);

            //Gerar um novo adiantamento de retorno do crédito
            Adiantamento adiantamento = new Adiantamento();
            // The returning advance uses the company's client-advance chart of accounts and copies
            // the original value and employee.
            adiantamento.setId_plano_contas(SessaoController.parametroEmpresaLogado.getId_plano_contas_adiantamento_cliente());
            adiantamento.setData(new Date());
            adiantamento.setValor(ad.getValor());
            adiantamento.setOrigem("C");
            adiantamento.setBaixado(true);
            adiantamento.setObservacao("Retorno de crédito do vale após o caixa "  + SessaoController.usuarioCorrente.getNome() + " fazer estorno no recebimento, referente ao adiantamento " + ad.getId_adiantamento() + "!");
            adiantamento.setTipo("R");
            adiantamento.setId_usuario(SessaoController.usuarioCorrente.getId_usuario());
            adiantamento.setId_empresa(SessaoController.empresaLogada.getId_empresa());
            adiantamento.setId_colaborador(ad.getId_colaborador());
            SessaoController.defaultDao.adiantamentoService.insert(adiantamento);

            Auditoria a = new Auditoria();
            a.setAcao("Estorno de Adiantamento");
            a.setData(new Date());
            a.setData_corrida(new Date());
            a.setHora(new Date());
            a.setId_usuario(SessaoController.usuarioCorrente.getId_usuario());
            a.setIp(SessaoController.ipMaquina);
            // The audit text names the user, the amount, the employee, the current time, and this
            // machine's IPv4 address and host name.
            a.setDescricao("O usuário " + SessaoController.usuarioCorrente.getNome() + "(" + SessaoController.usuarioCorrente.getUsuario() + ") fez o estorno de " + OUtils.formatToMoney(ad.getValor()) + " do colaborador " + SessaoController.defaultDao.colaboradorService.getByID(ad.getId_colaborador(), new Colaborador()).getNome() + "  na hora " + OUtils.formataDataTime(new Date()) + " pelo IP " + OUtils.getIPV4() + "(" + OUtils.getNamePC() + ")");
            SessaoController.defaultDao.auditoriaService.insertnoreturn(a);

            refresh();
        }
    }

    /**
     * After confirmation, flags the payment item as reversed and processed ("S"). It inserts the
     * item built by Caixa_item.cancelarPagamento with the current cost centre, then reprocesses
     * and refreshes the register.
     */
    private void cancelarPagamentoFornecedor(Caixa_item ci) {

        if ((ci.getEstornado() != null) && (ci.getEstornado().equals(true))) {
            MetreMessage.dialogAlert("O pagamento já foi cancelado!", region, btnSair1.getScene().getWindow());
        }

        if (MetreMessage.dialogConfirm("Atenção", "Confirma o cancelamento do pagamento?", region, btnSair1.getScene().getWindow())) {
            ci.setRecebimento_json(null);
            ci.setRecebimento_json_processado("S");
            ci.setEstornado(Boolean.TRUE);
            SessaoController.defaultDao.caixaItemService.mergenoreturn(ci);
            SessaoController.defaultDao.caixaItemService.insert(new Caixa_item().cancelarPagamento(ci,SessaoController.centroCusto));
            SessaoController.defaultDao.caixaDao.ProcessaValoresDoCaixa(SessaoController.caixaCorrente);
            refresh();
        }
    }

    /**
     * Acts only on items of type RECEBIMENTO with a linked advance; any other item is left
     * untouched without a message. After confirmation, it flags the item, marks the original
     * advance baixado, and records a mirror advance of type "P". It then inserts the reversal
     * item, lowers the client's credito by the item value, reprocesses the register, unlinks the
     * advance from recebimento rows and deletes its movimento_cartao rows.
     */
    private void cancelarRecebimentoDeCreditoDeCliente(Caixa_item ci) {
        if (ci.getTipo().equals(CaixaItemStatus.RECEBIMENTO.getDescricao())) {
            if (ci.getId_adiantamento() != null) {

                if ((ci.getEstornado() != null) && (ci.getEstornado().equals(true))) {
                    MetreMessage.dialogAlert("O recebimento já foi cancelado!", region, btnSair1.getScene().getWindow());
                }

                if (MetreMessage.dialogConfirm("Atenção", "Confirma o cancelamento do adiantamento do cliente?", region, btnSair1.getScene().getWindow())) {
                    //Muda Flag do Item para estornado
                    ci.setEstornado(Boolean.TRUE);
                    SessaoController.defaultDao.caixaItemService.mergenoreturn(ci);

                    //Adiantamento
                    SessaoController.defaultDao.adiantamentoService.CustomMerge("update adiantamento set baixado = 1 where id_adiantamento = " + ci.getId_adiantamento());

                    Adiantamento adiantamentoEntrada = SessaoController.defaultDao.adiantamentoService.getByID(ci.getId_adiantamento(), new Adiantamento());
                    Adiantamento adiantamentoSaida = new Adiantamento();
                    adiantamentoSaida.setId_recebimento(adiantamentoEntrada.getId_recebimento());
                    adiantamentoSaida.setData(new Date());
                    adiantamentoSaida.setValor(adiantamentoEntrada.getValor());
                    adiantamentoSaida.setOrigem("C");
                    adiantamentoSaida.setObservacao("Cancelamento do adiantamento de valor de cliente. Referente á: " + ci.getHistorico() + "");
                    adiantamentoSaida.setTipo("P");
                    adiantamentoSaida.setId_empresa(adiantamentoEntrada.getId_empresa());
                    adiantamentoSaida.setId_usuario(SessaoController.usuarioCorrente.getId_usuario());
                    adiantamentoSaida.setId_cliente(adiantamentoEntrada.getId_cliente());
                    // The advance returned by insert is passed to the reversal item builder, so
                    // the new caixa_item can refer to the stored outgoing advance.
                    Adiantamento retorno = SessaoController.defaultDao.adiantamentoService.insert(adiantamentoSaida);

                    SessaoController.defaultDao.caixaItemService.insert(new Caixa_item().cancelarAdiantamentoDeCliente(ci,SessaoController.centroCusto, retorno));

                    // The client's credit is lowered by the caixa item's value, not by the
                    // advance's value read above.
                    SessaoController.defaultDao.clienteService.CustomMerge("update cliente set credito = credito - " + ci.getValor() + " where id_cliente = " + adiantamentoEntrada.getId_cliente());

                    SessaoController.defaultDao.caixaDao.ProcessaValoresDoCaixa(SessaoController.caixaCorrente);
                    // The unlink and the delete use the same advance id. They run after
                    // ProcessaValoresDoCaixa, just before the refresh.
                    SessaoController.defaultDao.movimentoCartaoService.CustomMerge("update recebimento set id_adiantamento = null where id_adiantamento = " + ci.getId_adiantamento());
                    SessaoController.defaultDao.movimentoCartaoService.CustomMerge("delete from movimento_cartao where id_adiantamento = " + ci.getId_adiantamento());
                    refresh();
                }
            }
        }
    }

    /**
     * Users with alterar_forma_recebida open the change dialog directly. Otherwise the typed
     * password is compared, ignoring case, with each administrator's stored senha. The first
     * match's profile decides access. If no administrator matches, get(0) throws
     * IndexOutOfBoundsException, which shows the "not linked to any user" message. A null or empty
     * password returns silently.
     */
    private void alterarFormaRecebimentoDeConta(Caixa_item ci) {
        if (SessaoController.acessoCorrente.getAlterar_forma_recebida()) {
            toAlterarForma(ci);
        } else {

            MetreMessage.dialogAlert("Seu usuário não tem permissão para alterar forma!", region, btnAbrir.getScene().getWindow());
            String pass = MetreMessage.dialogPassword("Informe a senha com permissão", region, true);
            if (pass == null) {
                return;
            }
            if (pass.isEmpty() || pass == null) {
                return;
            }
            try {
                //Descobrir se é senha de um administrador!
                Usuario administrador = SessaoController.usuariosAdministradores.stream().filter(u -> u.getSenha().equalsIgnoreCase(pass)).collect(Collectors.toList()).get(0);

                Perfil p = SessaoController.defaultDao.perfilService.getByID(administrador.getId_perfil(), new Perfil());
                Acesso acesso = SessaoController.defaultDao.acessoService.getByID(p.getId_acesso(), new Acesso());

                //Descobrir se o administrador pode alterar meios de recebimentos
                if (acesso.getAlterar_forma_recebida()) {
                    toAlterarForma(ci);
                } else {
                    if (!acesso.getAlterar_forma_recebida()) {
                        Mensagem.mensagemAlerta("Este usuário não possui permissão para alterar registro recebido!");
                    } else {
                        Mensagem.mensagemAlerta("Senha inválida!");
                    }
                }
            } catch (IndexOutOfBoundsException io) {
                Mensagem.mensagemAlerta("A senha digitada não está associada a nenhum usuário com permissões administrativas!");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Gives the change dialog its item, the item's pedido_recebimento and this screen through
     * static fields, all set before the window titled "Alteração de Conta" opens.
     */
    private void toAlterarForma(Caixa_item ci) {
        CaixaAlteracaoRecebimentoController.caixa_item = ci;
        CaixaAlteracaoRecebimentoController.pedido_recebimento = SessaoController.defaultDao.pedidoRecebimentoService.getByID(ci.getId_pedido_recebimento(), new Pedido_recebimento());
        CaixaAlteracaoRecebimentoController.caixaConferidoController = this;
        Modulo.novaJanelaAnchorDecorated(this.getClass().getResource("/fxml/CaixaAlteracaoRecebimentoFXML.fxml"), btnCancelarCupom.getScene().getWindow(), region, "Alteração de Conta");
    }

    /**
     * Points AppControllerController back at this screen before opening the client receipt window.
     * Errors are logged, not shown.
     */
    @FXML
    private void receberClientes(ActionEvent event) {
        try {
            AppControllerController.caixaConferidoController = this;
            Modulo.novaJanelaAnchorDecorated(
                    this.getClass().getResource("/fxml/RecebimentoClienteFXML.fxml"), btnRecebimentoClientes.getScene().getWindow(), region);
        } catch (Exception e) {
            LogUtils.error(e);
        }
    }

    /**
     * Rebuilds the displayed list from the full list, keeping the items that pass matchesFilter.
     * The sort order is then applied again to the new contents.
     */
    private void updateFilteredData() {
        itensCaixaFiltrados.clear();
        //Preenchendo Lista com dados filtrados pela tabela
        itensCaixa.stream()
                .filter(c -> matchesFilter(c)).forEach(c -> itensCaixaFiltrados.add(c));
        reapplyTableSortOrder();
    }

    /**
     * Case-insensitive substring test on data and time, description, payment method, raw value,
     * formatted date and formatted time. An empty or null filter matches every item. The raw value
     * is compared through BigDecimal.toString, so a value of 12.50 matches "12.50" but not
     * "12,50". Example: "dinh" matches a "Dinheiro" item.
     */
    private boolean matchesFilter(Caixa_item item) {
        String filterString = iptFiltro.getText();
        if (filterString == null || filterString.isEmpty()) {
            // No filter --> Adicione todos os itens
            return true;
        }

        String lowerCaseFilterString = filterString.toLowerCase();
        if (item.getDataHora().toLowerCase().contains(lowerCaseFilterString)) {
            return true;
        } else if (item.getHistorico().toLowerCase().contains(lowerCaseFilterString)) {
            return true;
        } else if (item.getForma_quitacao().toLowerCase().contains(lowerCaseFilterString)) {
            return true;

        } else if (item.getForma_quitacao().toLowerCase().contains(lowerCaseFilterString)) {
            return true;

        } else if (item.getValor().toString().toLowerCase().contains(lowerCaseFilterString)) {
            return true;

        } else if (OUtils.formataData(item.getData()).toLowerCase().contains(lowerCaseFilterString)) {
            return true;

        } else if (OUtils.formataHora(item.getHora()).toLowerCase().contains(lowerCaseFilterString)) {
            return true;

        }
        return false; // Não corresponde
    }

    /**
     * Clearing the sort order and putting the same columns back makes the table sort its newly
     * filled items again.
     */
    private void reapplyTableSortOrder() {
        ArrayList<TableColumn<Caixa_item, ?>> sortOrder = new ArrayList<>(tblMovimentoCaixa.getSortOrder());
        tblMovimentoCaixa.getSortOrder().clear();
        tblMovimentoCaixa.getSortOrder().addAll(sortOrder);
    }

    /**
     * Transfers need liberar_transferencia_fundos or an encrypted manager password found in
     * senhasAdministradores. Either way, the transfer controller's ccc field is set to this screen
     * before its window opens.
     */
    @FXML
    private void transferirFundos(ActionEvent event) {
        if (SessaoController.acessoCorrente.getLiberar_transferencia_fundos()) {
            TransferenciaFundosController.ccc = this;
            Modulo.novaJanelaAnchorDecorated(
                    this.getClass().getResource("/fxml/TransferenciaFundosFXML.fxml"), iptFiltro.getScene().getWindow(), region);
        } else {
            String pass = MetreMessage.dialogPassword("Informe a senha de gerente!!", null);
            if (pass == null || pass.isEmpty()) {
                return;
            }
            pass = CriptoUtils.criptografaSenha(pass);

            if (SessaoController.senhasAdministradores.contains(pass) == false) {
                MetreMessage.dialogAlert("A senha não confere!", null, null);
                return;
            }
            TransferenciaFundosController.ccc = this;
            Modulo.novaJanelaAnchorDecorated(
                    this.getClass().getResource("/fxml/TransferenciaFundosFXML.fxml"), iptFiltro.getScene().getWindow(), region);
        }
    }

    /**
     * Reverses a whole account. It reverses the register movements and the stock, zeroes and
     * cancels the order, and frees its table (situation "Livre", no current order, zero total). It
     * returns true only when the order exists and everything completes. If no order is found, the
     * id is null and it returns false without changes. Any exception is printed and also gives
     * false.
     */
    public boolean estornaConta(Integer id_pedido, String motivo, String cupom) {
        boolean retorno = false;
        try {

            Pedido pedido = SessaoController.defaultDao.pedidoService.getByID(id_pedido, new Pedido());
            if (pedido.getId_pedido() != null) {
                Mesa mesa = SessaoController.defaultDao.mesaService.getByID(pedido.getId_mesa(), new Mesa());
                //Estornar o Movimento de Caixa
                estornarCaixa(mesa, pedido, cupom);

                //Estornar o Estoque
                estornarEstoque(pedido);
                //Deixar o Pedido Zerado
                pedido.setValor_recebido(BigDecimal.ZERO);
                pedido.setTotal_pedido(BigDecimal.ZERO);
                pedido.setSitucao(PedidoStatus.Cancelado.getStatus());
                mesa.setSituacao("Livre");
                mesa.setPedido_corrente(null);
                LogUtils.error("Liberação do pedido no estorno " + pedido.getId_pedido());
                mesa.setValor_total(BigDecimal.ZERO);
                SessaoController.defaultDao.pedidoService.merge(pedido);
                SessaoController.defaultDao.mesaService.merge(mesa);
                retorno = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retorno;
    }

    /**
     * Static, so it can run without an instance of this screen. For each receipt of the order
     * still marked 'Recebido', it flags the receipt's items, inserts an "Estorno" debit using the
     * company's reversal chart of accounts, marks the receipt "Devolvido", returns store credit to
     * the client and saves the receipt. The register is reprocessed, then every remaining
     * non-"Estorno" item of the order is flagged.
     */
    public static void estornarCaixa(Mesa mesa, Pedido pedido, String cupom) {
        String sql = "select * from pedido_recebimento where id_pedido = " + pedido.getId_pedido() + " and status = 'Recebido'";
        for (Pedido_recebimento pr : SessaoController.defaultDao.pedidoRecebimentoService.customSelect(sql)) {
            if (!"Devolvido".equals(pr.getStatus())) {
                System.out.println("VAI ESTORNOAR ESSE RECEBIMENTO " + pr.getId_pedido_recebimento());
                SessaoController.defaultDao.caixaItemService.CustomMerge("update caixa_item set estornado = 1 where id_pedido_recebimento = " + pr.getId_pedido_recebimento());
                //Lançando no caixa a devolução do estorno.
                Caixa_item ci = new Caixa_item();
                ci.setId_caixa(SessaoController.caixaCorrente.getId_caixa());
                Forma_quitacao fq = SessaoController.defaultDao.formasQuitacaoService.getByID(pr.getId_forma_quitacao(), new Forma_quitacao());
                // Example history: table 7, order 1234 and coupon "000456" give "Estorno da
                // conta/pedido 7/1234 pelo motivo: Cancelamento do ultimo docto de nº 000456".
                ci.setHistorico("Estorno da conta/pedido " + mesa.getNumero_mesa() + "/" + pedido.getId_pedido() + " pelo motivo: Cancelamento do ultimo docto de nº " + cupom);
                ci.setValor(pr.getValor_recebido());
                ci.setTipo_movimento("D");
                ci.setData(new Date());
                ci.setHora(new Date());
                ci.setId_pedido(pedido.getId_pedido());
                ci.setForma_quitacao(fq.getDescricao());
                ci.setId_forma_quitacao(pr.getId_forma_quitacao());
                ci.setId_pedido_recebimento(pr.getId_pedido_recebimento());
                ci.setId_plano_contas(SessaoController.parametroEmpresaLogado.getId_plano_contas_estorno_recebimentos());
                ci.setTipo("Estorno");
                SessaoController.defaultDao.caixaItemService.insert(ci);
                pr.setStatus("Devolvido");
                if (fq.getForma().equals("CR")) {
                    if (pr.getId_cliente() != null) {
                        Cliente cliente = SessaoController.defaultDao.clienteService.getByID(pr.getId_cliente(), new Cliente());
                        SessaoController.defaultDao.clienteService.CustomMerge("update cliente set credito = credito +" + pr.getValor_recebido() + " where id_cliente = " + pr.getId_cliente());
                        Adiantamento adiantamento = new Adiantamento();
                        adiantamento.setData(new Date());
                        adiantamento.setValor(pr.getValor_recebido());
                        adiantamento.setObservacao("Estorno de conta e o valor de " + OUtils.formataParaMoeda(pr.getValor_recebido()) + " retornou ao saldo retornou para a conta do cliente " + cliente.getNome());
                        adiantamento.setTipo("R");
                        adiantamento.setId_empresa(SessaoController.empresaLogada.getId_empresa());
                        adiantamento.setId_usuario(SessaoController.usuarioCorrente.getId_usuario());
                        adiantamento.setId_cliente(cliente.getId_cliente());
                        adiantamento.setOrigem("C");
                        adiantamento.setId_pedido_recebimento(pr.getId_pedido_recebimento());
                        SessaoController.defaultDao.adiantamentoService.insert(adiantamento);
                    }
                }
                SessaoController.defaultDao.pedidoRecebimentoService.merge(pr);
            }
        }
        SessaoController.defaultDao.caixaDao.ProcessaValoresDoCaixa(SessaoController.caixaCorrente);
        // Items of type 'Estorno' are left out, so the debit items inserted in the loop above stay
        // unflagged while all the other items of the order are flagged.
        SessaoController.defaultDao.caixaItemService.CustomMerge("update caixa_item ci set ci.estornado = 1 where ci.tipo != 'Estorno' and id_pedido = "+pedido.getId_pedido());
    }

    /**
     * Writes one stock header of type "Estorno de Conta" first. The stored header is then passed
     * to EstoqueView.estornarEstoque for each item returned by ItensMontagensRegistradosCancelados
     * from the order's pedido_item rows.
     */
    private void estornarEstoque(Pedido pedido) {
        EstoqueView estoqueView = new EstoqueView();
        //Estornar Estoque
        Estoque es = new Estoque();
        es.setDt_estoque(new Date());
        es.setDt_processamento(new Date());
        es.setId_empresa(SessaoController.empresaLogada.getId_empresa());
        es.setStatus(true);
        es.setTipo("Estorno de Conta");
        //Persistir o Estoque
        Estoque estRet = SessaoController.defaultDao.estoqueService.insert(es);
        /*Produtos*/
        Pedido_item pi = new Pedido_item();
        String sql = "select * from pedido_item where id_pedido = " + pedido.getId_pedido();
        List<Pedido_item> itens = pi.ItensMontagensRegistradosCancelados(SessaoController.defaultDao.pedidoItemService.customSelect(sql, new Pedido_item()), pedido);
        for (Pedido_item item : itens) {
            estoqueView.estornarEstoque(estRet, item, pedido);
        }

    }

    /**
     * The change dialog gets a static reference to this screen before it opens.
     */
    @FXML
    private void troco(ActionEvent event) {
        TrocoController.caixaConferidoController = this;
        Modulo.novaJanelaAnchorDecorated(
                this.getClass().getResource("/fxml/TrocoFXML.fxml"), iptFiltro.getScene().getWindow(), region);
    }

    /**
     * Shows the movement table and totals that closing type "0" hid in initialize. The value from
     * the password dialog must be found in senhasAdministradores. An empty or cancelled entry does
     * nothing, and a wrong one shows an alert.
     */
    @FXML
    private void liberarConferencia(ActionEvent event) {
        String senhaCripto = MetreMessage.dialogPassword("Informe a senha do Gerente", region, true);
        if (senhaCripto != null && !senhaCripto.trim().isEmpty()) {
            if (SessaoController.senhasAdministradores.contains(senhaCripto)) {
                tblMovimentoCaixa.setVisible(true);
                lblTotalEntradas.setVisible(true);
                lblTotalSaidas.setVisible(true);
                lblSaldo.setVisible(true);
                gridTotalizadores.setVisible(true);
            } else {
                MetreMessage.dialogAlert("Senha inválida!", region, btnLiberacaoConferencia.getScene().getWindow());
            }
        }
    }

    /**
     * Loads only when the register has an id; otherwise the table keeps its current items. It
     * reloads the full list, recomputes the per-method totals, copies every item into the
     * displayed list, and finally shows that list in the table.
     */
    public void carregaCaixaItens() {
        if (SessaoController.caixaCorrente.getId_caixa() != null) {
            itensCaixa.clear();
            itensCaixa.addAll(CaixaService.itensCaixa(SessaoController.caixaCorrente));
            tblMovimentoCaixa.setItems(itensCaixa);
            // Atualizar a tabela
            tblMovimentoCaixa.refresh();
            calcularTotalizadores();
            itensCaixaFiltrados.clear();
            itensCaixaFiltrados.addAll(itensCaixa);
            // The filter listeners are added on the first load only; each refresh comes back here.
            if (!filtroLigado) {
                filtroLigado = true;
                itensCaixa.addListener((ListChangeListener) change -> updateFilteredData());
                iptFiltro.textProperty().addListener((observable, oldValue, newValue) -> updateFilteredData());
            }
            // From here on the table shows itensCaixaFiltrados, so the listeners on itensCaixa and
            // iptFiltro control what the user sees.
            tblMovimentoCaixa.setItems(itensCaixaFiltrados);

        }
    }

    /**
     * Reloads every open register whose observacoes contain "Caixa de Autopagamento!" and runs
     * ProcessaValoresDoCaixa on each one before it is shown. The tab check is repeated on the next
     * pulse, after the list is filled.
     */
    public void carregaCaixasAuto() {
        caixasAuto.clear();
        caixasAuto.addAll(SessaoController.defaultDao.caixaService.customSelect("select * from caixa c where c.situacao = 'Aberto' and c.observacoes like '%Caixa de Autopagamento!%'", new Caixa()));
        caixasAuto.stream()
                .forEach(c -> {
                    SessaoController.defaultDao.caixaDao.ProcessaValoresDoCaixa(c);
                });
        tblCaixas.setItems(caixasAuto);
        // Atualizar a tabela
        tblCaixas.refresh();
        Platform.runLater(()->{
            if(caixasAuto.isEmpty()){
                tabPanePrincipal.getTabs().remove(tabCaixaAuto);
            }else{
                if(!tabPanePrincipal.getTabs().contains(tabCaixaAuto)) {
                    tabPanePrincipal.getTabs().add(tabCaixaAuto);
                }
            }
        });
    }




    /**
     * Opens the pre-paid credit window. DepositarCreditoController gets this screen through the
     * same static field that depositarCredito sets.
     */
    @FXML
    private void toPrePago(ActionEvent event) {
        DepositarCreditoController.caixaConferidoController = this;
        Modulo.novaJanelaAnchorTransparent(
                this.getClass().getResource("/fxml/DepositoCreditoPrePagoFXML.fxml"), btnAbrir.getScene().getWindow(), region);
    }
}
