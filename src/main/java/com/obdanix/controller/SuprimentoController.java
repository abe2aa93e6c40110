/*
 * Records a cash deposit into the open cash register through a JavaFX dialog. initialize shows the
 * register's balance and loads a searchable combo of cash accounts, preselected with the
 * configured deposit account. It also masks the value field and loads the on-screen keyboard.
 * confirmarSuprimento builds a credit Caixa_item for the chosen account and saves it only after
 * the fiscal printer accepts the deposit, or saves it directly and prints a receipt when no fiscal
 * printer is attached. It then opens the cash drawer if configured, refreshes the shared static
 * caixaConferidoController and closes the window. Unlike withdrawals, deposits are not checked
 * against the balance.
 */
package com.obdanix.controller;

import com.rallato.services.interfaces.Impressoes;
import com.obdanix.ECF.Util.OFile;
import com.obdanix.ECF.model.Caixa_item;
import com.obdanix.ECF.model.Plano_contas;
import com.obdanix.ECF.model.Usuario;
import com.obdanix.app.MainApp;
import com.obdanix.controller.external.TecladoFXMLController;
import com.obdanix.paf.util.ComprovantesFactory;
import com.obdanix.paf.util.FiscalUtil;
import com.obdanix.paf.util.FxUtilTest;
import com.obdanix.paf.util.GavetaUtils;
import com.obdanix.paf.util.MaskFieldUtil;
import com.obdanix.paf.util.Mensagem;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;
import com.obdanix.paf.util.RelatorioUtil;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.VBox;
import javafx.util.StringConverter;

public class SuprimentoController implements Initializable {

    @FXML
    private BorderPane borderPane;
    @FXML
    private AnchorPane teclado;
    @FXML
    private Label iptSaldo;
    @FXML
    private TextField iptValorEntrar;
    @FXML
    private TextArea iptObservacao;
    @FXML
    private Button btnConfirmar;

    /**
     * Static and shared; here it is only used after a successful deposit, so it must be set before
     * confirming.
     */
    public static CaixaConferidoController caixaConferidoController;
    @FXML
    private ComboBox<Plano_contas> iptConta;
    private final ObservableList<Plano_contas> contas = FXCollections.observableArrayList();
    @FXML
    private VBox gridLeft;
    @FXML
    private VBox gridSaldo;

    @Override
    public void initialize(URL url, ResourceBundle rb) {

        // When no deposit account is configured the window is closed once it is shown; the scene
        // does not exist yet here.
        if (SessaoController.parametroEmpresaLogado.getId_plano_contas_suprimento() == null ) {

            Mensagem.mensagemAlerta("A Conta de suprimento não está parametrizado. \n"
                    + " Faça a parametrização em Empresa > Parametro > Caixa > Plano de Contas Suprimento ");

            Platform.runLater(() -> Modulo.fecharJanela(iptConta.getScene()));

        }
        // The balance comes from the session's current register rather than from
        // caixaConferidoController.
        iptSaldo.setText(OUtils.formataParaMoeda(SessaoController.caixaCorrente.getSaldo()));

        MaskFieldUtil.novoMonetaryField(iptValorEntrar);

        iptValorEntrar.requestFocus();
        // Confirm stays disabled until both the value and the observation contain text.
        btnConfirmar.disableProperty().bind(Bindings.equal(iptValorEntrar.textProperty(), "").or((Bindings.equal(iptObservacao.textProperty(), ""))));
        // The combo is backed by this list of cash accounts, so the search and the converter only
        // ever see these entries.
        contas.addAll(SessaoController.defaultDao.contaCaixaDao.listarContasCaixa());
        iptConta.setItems(contas);
        // Matching is case-insensitive and by substring of each account's toString, e.g. typing
        // "CAIX" matches an entry whose text contains "caix".
        FxUtilTest.autoCompleteComboBoxPlus(iptConta, (typedText, itemToCompare) -> itemToCompare.toString().toLowerCase().contains(typedText.toLowerCase())
        );
        // The combo shows the description and an empty text for no selection. Typed text maps back
        // only on an exact description match; with no match it gives null, and with duplicate
        // descriptions any one of the matches may be returned.
        iptConta.setConverter(new StringConverter<Plano_contas>() {
            @Override
            public String toString(Plano_contas object) {
                if (object != null) {
                    return object.getDescricao();
                } else {
                    return "";
                }
            }

            @Override
            public Plano_contas fromString(String string) {
                return iptConta.getItems().stream().filter(p -> p.getDescricao().equals(string)).findAny().orElse(null);
            }
        });

        // Deferred until the window is shown, so the configured deposit account appears selected
        // but the user can still change it.
        Platform.runLater(() -> {
            iptConta.getSelectionModel().select(SessaoController.defaultDao.planosContaService.getByID(SessaoController.parametroEmpresaLogado.getId_plano_contas_suprimento(), new Plano_contas()));
        });

        Platform.runLater(iptValorEntrar::requestFocus);

        // Closing type "0" hides the balance panel.
        if (SessaoController.parametrosLocais.getTipoFechamento().equals("0")) {
            gridLeft.getChildren().remove(gridSaldo);
        }
        // Same keyboard setup as the withdrawal dialog: the static fields are set before loading,
        // inside runLater, so the scene already exists.
        Platform.runLater(() -> {
            TecladoFXMLController.cena = btnConfirmar.getScene();
            TecladoFXMLController.abs = teclado;
            try {
                teclado.getChildren().add(FXMLLoader.load(MainApp.class.getResource("/fxml/TecladoFXML.fxml")));
            } catch (IOException ex) {
                Logger.getLogger(SangriaController.class.getName()).log(Level.SEVERE, null, ex);
            }
        });

    }

    private void cancelarSuprimento(ActionEvent event) {
        closeFrame();
    }

    /**
     * Blocks duplicate deposits from repeated clicks; set before saving and reset only when the
     * fiscal printer is busy or the fiscal deposit fails, so the user can try again.
     */
    Boolean isClicked = false;

    @FXML
    private void confirmarSuprimento(ActionEvent event) {
        if ("".equals(iptObservacao.getText()) && iptValorEntrar.getText().isEmpty()) {
            Mensagem.mensagemAlerta("O Campo valor á retirar e observação são obrigatórios!");
            if (iptObservacao.getText().isEmpty()) {
                iptObservacao.setStyle("-fx-border-color:red");
            } else if (iptValorEntrar.getText().isEmpty()) {
                iptValorEntrar.setStyle("-fx-border-color:red");
            }
        } else {

            // Read through the money mask; zero or a negative amount is rejected, and the text is
            // selected for retyping.
            BigDecimal totalEntrada = MaskFieldUtil.getMonetaryFieldValue(iptValorEntrar);
            if (totalEntrada.doubleValue() <= 0) {
                Mensagem.mesagemAlerta("Informe um valor acima e zero!", iptValorEntrar.getScene().getWindow());
                iptValorEntrar.requestFocus();
                iptValorEntrar.selectAll();
                return;
            }
            // Checked only after validation, so invalid input never blocks a later attempt.
            if (isClicked) {
                return;
            }
            if (!isClicked) {
                isClicked = true;
            }
            Caixa_item ci = new Caixa_item();

            // With retroactive registers the register's date is used instead of today; the hour is
            // always the current time.
            if (SessaoController.parametroEmpresaLogado.getPdv_caixa_retroativo()) {
                ci.setData(SessaoController.caixaCorrente.getDt_caixa());
            } else {
                ci.setData(new Date());
            }
            ci.setId_caixa(SessaoController.caixaCorrente.getId_caixa());
            // A selected account is resolved through FxUtilTest, falling back to the combo's raw
            // value if that throws. With nothing selected, the configured deposit account is used.
            if (iptConta.getValue() != null) {
                try {
                    ci.setId_plano_contas(FxUtilTest.getComboBoxValue(iptConta).getId_plano_contas());
                } catch (Exception e) {
                    ci.setId_plano_contas(iptConta.getValue().getId_plano_contas());
                }
            } else {
                ci.setId_plano_contas(SessaoController.defaultDao.planosContaService.getByID(SessaoController.parametroEmpresaLogado.getId_plano_contas_suprimento(), new Plano_contas()).getId_plano_contas());
            }
            ci.setHistorico("Suprimento: " + iptObservacao.getText());
            ci.setValor(totalEntrada);
            // "C" marks a credit, the opposite of the withdrawal's "D".
            ci.setTipo_movimento("C");
            ci.setHora(new Date());
            ci.setForma_quitacao("Dinheiro");
            ci.setTipo("Suprimento");

            // Any exception while reading the session cost centre leaves the item without one.
            try {
                ci.setId_centro_custo(SessaoController.centroCusto.getId_centro_custo());
            } catch (Exception e) {
            }
            ci.setId_forma_quitacao(SessaoController.formaQuitacaoDinheiro.getId_forma_quitacao());
            // With a fiscal printer, the item is saved only after the printer is free and the
            // fiscal deposit succeeds, keeping the record and the printer in step; otherwise
            // nothing is saved and the window stays open.
            if (SessaoController.ecf != null) {
                if (FiscalUtil.validaECFLivre()) {
                    // The fiscal deposit receives the payment form set above ("Dinheiro"), so
                    // those setters must run before this call.
                    if (FiscalUtil.suprimento(totalEntrada, ci.getForma_quitacao())) {
                        SessaoController.defaultDao.caixaItemService.insert(ci);
                        // Processed after the insert, so the new deposit is included.
                        SessaoController.defaultDao.caixaDao.ProcessaValoresDoCaixa(SessaoController.caixaCorrente);
                    } else {
                        Mensagem.mensagemErro("Erro ao emitir o suprimento!");
                        isClicked = false;
                        return;
                    }
                } else {
                    Mensagem.mensagemAlerta("A impressora fiscal está ocupada!");
                    isClicked = false;
                    return;
                }
            } else {
                SessaoController.defaultDao.caixaItemService.insert(ci);
                SessaoController.defaultDao.caixaDao.ProcessaValoresDoCaixa(SessaoController.caixaCorrente);
                // Report parameters, used only when the default printer is not type "1".
                Map parametros = new HashMap();
                parametros.put("responsavel", SessaoController.defaultDao.usuarioService.getByID(SessaoController.usuarioCorrente.getId_usuario(), new Usuario()).getUsuario());
                parametros.put("valor", OUtils.formataParaMoeda(ci.getValor()));
                parametros.put("observacao", iptObservacao.getText());

                parametros.put("empresa", SessaoController.empresaLogada.getNome_fantasia());
                try {
                    // Type "1" prints a receipt labelled SUPRIMENTO; other types print the deposit
                    // report. A NullPointerException only alerts, because the item is already
                    // saved.
                    if (SessaoController.impressoraPadrao.getTipo().equals("1")) {
                        ComprovantesFactory.comprovanteSangriaSuprimento(
                                totalEntrada,
                                SessaoController.impressoraPadrao.getImpressora(),
                                "SUPRIMENTO",
                                iptObservacao.getText());
                    } else {
                        RelatorioUtil.imprimirDireto(parametros, new ArrayList<>(), SessaoController.impressoraPadrao.getImpressora(), Impressoes.IMPRESSAO_SUPRIMENTO.getPath());
                    }

                } catch (NullPointerException e) {
                    Mensagem.mesagemAlerta("Atenção a impressora padrão não está configurada!", iptObservacao.getScene().getWindow());
                }
            }

            // The drawer opens only when both Terminal keys are present in the ini configuration.
            if (OFile.iniConfig.get("Terminal", "marcaGaveta") != null && OFile.iniConfig.get("Terminal", "impressoraGaveta") != null) {
                String marca = OFile.iniConfig.get("Terminal", "marcaGaveta");

                String impressora = OFile.iniConfig.get("Terminal", "impressoraGaveta");
                System.out.println("VAI ABRIR A GAVETA PARA A MARCA  " + marca + " E IMPRESSORA " + impressora);
                if (marca != null && impressora != null) {
                    GavetaUtils.abrirGaveta(marca, impressora);
                }
            }

            // Here the refresh runs after the drawer, just before the window closes, and is
            // reached only after a successful save.
            caixaConferidoController.refresh();
            closeFrame();

        }
    }

    private void closeFrame() {
        // Any node of the dialog would do; the combo's scene identifies the window to close.
        Modulo.fecharJanela(iptConta.getScene());
    }

    @FXML
    private void fecharJanela(MouseEvent event) {
        closeFrame();
    }

    private boolean emiteSuprimento(BigDecimal valor, String forma) {
        boolean retorno = false;
        if (SessaoController.ecf.suprimento(valor, forma)) {
            return true;
        }

        return retorno;
    }
}
