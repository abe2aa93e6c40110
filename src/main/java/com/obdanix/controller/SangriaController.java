/*
 * Records a cash withdrawal from the open cash register through a JavaFX dialog. initialize checks
 * that a withdrawal account is configured. It then shows the cash balance kept by the shared
 * static caixaConferidoController, masks the value field as money, loads the on-screen keyboard,
 * and keeps confirm disabled until both value and observation hold text. confirmarSangria builds a
 * debit Caixa_item and saves it only after the fiscal printer accepts the withdrawal, or saves it
 * directly and prints a receipt when no fiscal printer is attached. It then refreshes
 * caixaConferidoController, opens the cash drawer if one is configured and closes the window.
 * caixaConferidoController must be assigned before this FXML loads, because initialize reads its
 * saldoDinheiro.
 */
package com.obdanix.controller;

import com.jfoenix.controls.JFXButton;
import com.rallato.services.interfaces.Impressoes;
import com.obdanix.ECF.Util.OFile;
import com.obdanix.ECF.model.Caixa_item;
import com.obdanix.ECF.model.Plano_contas;
import com.obdanix.ECF.model.Usuario;
import com.obdanix.app.MainApp;
import com.obdanix.controller.external.TecladoFXMLController;
import com.obdanix.paf.util.ComprovantesFactory;
import com.obdanix.paf.util.FiscalUtil;
import com.obdanix.paf.util.GavetaUtils;
import com.obdanix.paf.util.MaskFieldUtil;
import com.obdanix.paf.util.Mensagem;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;
import com.obdanix.paf.util.RelatorioUtil;

import java.awt.print.PrinterException;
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
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.geometry.Rectangle2D;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.VBox;
import javafx.stage.Screen;

import net.sf.jasperreports.engine.JRException;

public class SangriaController implements Initializable {

    @FXML
    private AnchorPane teclado;
    @FXML
    private BorderPane borderPane;
    @FXML
    private TextField iptValorRetirar;
    @FXML
    private Label iptSaldo;
    @FXML
    private TextArea iptObservacao;

    Rectangle2D primScreenBounds = Screen.getPrimary().getVisualBounds();
    /**
     * Static, so it is shared by every instance; it supplies the balance shown and checked here
     * and is refreshed after a successful withdrawal.
     */
    public static CaixaConferidoController caixaConferidoController;
    @FXML
    private VBox gridSaldo;
    @FXML
    private VBox gridLeft;
    @FXML
    private JFXButton btnConfirmar;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // When no withdrawal account is configured the window is closed once it is shown, since
        // the scene is not attached yet while initialize runs.
        if (SessaoController.parametroEmpresaLogado.getId_plano_contas_sangria() == null) {
            Mensagem.mensagemAlerta("A Conta de sangria não está parametrizado. \n Faça a parametrização em Empresa > Parametro > Caixa > Plano de Contas Sangria ");
            Platform.runLater(() -> Modulo.fecharJanela(iptValorRetirar.getScene()));
        }
        // The keyboard's static cena and abs are assigned before its FXML loads, so they are
        // already set when that controller is created; deferring lets btnConfirmar.getScene()
        // return the real scene.
        Platform.runLater(() -> {
            TecladoFXMLController.cena = btnConfirmar.getScene();
            TecladoFXMLController.abs = teclado;
            try {
                teclado.getChildren().add(FXMLLoader.load(MainApp.class.getResource("/fxml/TecladoFXML.fxml")));
            } catch (IOException ex) {
                Logger.getLogger(SangriaController.class.getName()).log(Level.SEVERE, null, ex);
            }
        });
        iptSaldo.setText(OUtils.formataParaMoeda(caixaConferidoController.saldoDinheiro));
        MaskFieldUtil.novoMonetaryField(iptValorRetirar);
        iptValorRetirar.requestFocus();

        // Confirm stays disabled while either field is empty, e.g. a value of 10,00 with a blank
        // observation keeps it off.
        btnConfirmar.disableProperty().bind(Bindings.equal(iptValorRetirar.textProperty(), "").or((Bindings.equal(iptObservacao.textProperty(), ""))));
        // The earlier requestFocus runs before the window is showing; this repeats it once the
        // window is displayed.
        Platform.runLater(iptValorRetirar::requestFocus);

        // Closing type "0" hides the balance panel; only type "1" also enforces the balance check
        // in confirmarSangria.
        if (SessaoController.parametrosLocais.getTipoFechamento().equals("0")) {
            gridLeft.getChildren().remove(gridSaldo);
        }
    }

    private void closeFrame() {
        Modulo.fecharJanela(iptValorRetirar.getScene());
    }

    /**
     * Guards against a second confirmation creating a duplicate withdrawal; it is set before any
     * insert and reset only when the fiscal printer is busy or the fiscal withdrawal fails, so the
     * user can try again.
     */
    Boolean isClicked = false;

    @FXML
    private void confirmarSangria(ActionEvent event) throws PrinterException, IOException, JRException {
        // The comparison uses doubles: with a cash balance of 50.00, a request of 80.00 alerts and
        // returns before isClicked is touched, so the user can correct it.
        if (SessaoController.parametrosLocais.getTipoFechamento().equals("1")) {
            BigDecimal valor = MaskFieldUtil.getMonetaryFieldValue(iptValorRetirar);
            if (valor.doubleValue() > caixaConferidoController.saldoDinheiro.doubleValue()) {
                MetreMessage.dialogAlert("O Caixa não tem saldo de dinheiro suficiente!", null, iptValorRetirar.getScene().getWindow());
                return;
            }

        }

        if ("".equals(iptObservacao.getText()) && iptValorRetirar.getText().isEmpty()) {
            Mensagem.mensagemAlerta("O Campo valor á retirar e observação são obrigatórios!");
        } else {

            // A value of zero or less, such as 0,00, is rejected and the field text is selected so
            // it can be retyped.
            BigDecimal totalEntrada = OUtils.formatarValores(iptValorRetirar.getText());
            if (totalEntrada.doubleValue() <= 0) {
                Mensagem.mesagemAlerta("Informe um valor acima e zero!", iptValorRetirar.getScene().getWindow());
                iptValorRetirar.requestFocus();
                iptValorRetirar.selectAll();
                return;
            }
            // The guard comes after validation, so rejected input never locks the dialog; only an
            // attempt that reaches saving sets it.
            if (isClicked) {
                return;
            }
            if (!isClicked) {
                isClicked = true;
            }

            Caixa_item ci = new Caixa_item();
            ci.setId_caixa(SessaoController.caixaCorrente.getId_caixa());
            // The account is the configured withdrawal account, looked up by its id.
            ci.setId_plano_contas(SessaoController.defaultDao.planosContaService.getByID(SessaoController.parametroEmpresaLogado.getId_plano_contas_sangria(),new Plano_contas()).getId_plano_contas());
            // With retroactive registers enabled the item takes the register's date instead of
            // today, while the hour is always the current time.
            if (SessaoController.parametroEmpresaLogado.getPdv_caixa_retroativo()) {
                ci.setData(SessaoController.caixaCorrente.getDt_caixa());
            } else {
                ci.setData(new Date());
            }
            // The cost centre is optional: any exception while reading it, for example when no
            // session cost centre exists, leaves the item without one.
            try {
                ci.setId_centro_custo(SessaoController.centroCusto.getId_centro_custo());
            } catch (Exception e) {
            }
            ci.setHistorico("Sangria: " + iptObservacao.getText());
            ci.setValor(totalEntrada);
            // "D" marks a debit, the opposite of the "C" used for deposits.
            ci.setTipo_movimento("D");
            ci.setHora(new Date());
            ci.setForma_quitacao("Dinheiro");
            ci.setTipo("Sangria");

            ci.setId_forma_quitacao(SessaoController.formaQuitacaoDinheiro.getId_forma_quitacao());
            // With a fiscal printer attached, the item is saved only if the printer is free and
            // the fiscal withdrawal succeeds, so the record matches the printer; otherwise nothing
            // is saved and the window stays open. Without one it is saved directly and a receipt is
            // printed.
            if (SessaoController.ecf != null) {
                if (FiscalUtil.validaECFLivre()) {
                    if (FiscalUtil.sangria(totalEntrada, iptObservacao.getText())) {
                        SessaoController.defaultDao.caixaItemService.insert(ci);
                        // Runs after the insert, so the register's values are processed with the
                        // new item included.
                        SessaoController.defaultDao.caixaDao.ProcessaValoresDoCaixa(SessaoController.caixaCorrente);
                    } else {
                        Mensagem.mensagemErro("Erro ao emitir a sangria!");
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
                // These keys feed the report template used by the non-receipt printer path below.
                Map parametros = new HashMap();
                parametros.put("responsavel", SessaoController.defaultDao.usuarioService.getByID(SessaoController.usuarioCorrente.getId_usuario(),new Usuario()).getUsuario());
                parametros.put("valor", OUtils.formataParaMoeda(ci.getValor()));
                parametros.put("observacao", iptObservacao.getText());
                parametros.put("empresa", SessaoController.empresaLogada.getNome_fantasia());
                try {
                    // Printer type "1" prints a short receipt through ComprovantesFactory, and any
                    // other type prints the report template directly. A NullPointerException, such
                    // as one from a missing default printer, only shows an alert, because the item
                    // is already saved by then.
                    if (SessaoController.impressoraPadrao.getTipo().equals("1")) {
                        ComprovantesFactory.comprovanteSangriaSuprimento(
                                totalEntrada,
                                SessaoController.impressoraPadrao.getImpressora(),
                                "SANGRIA",
                                iptObservacao.getText());
                    } else {
                        RelatorioUtil.imprimirDireto(parametros, new ArrayList<>(), SessaoController.impressoraPadrao.getImpressora(), Impressoes.IMPRESSAO_SANGRIA.getPath());
                    }
                } catch (NullPointerException e) {
                    Mensagem.mesagemAlerta("Atenção a impressora padrão não está configurada!", iptObservacao.getScene().getWindow());
                }
            }
            // Reached only after a successful save on either path, so the balance window reflects
            // the new withdrawal.
            caixaConferidoController.refresh();

            // The drawer opens only when both the brand and printer keys exist in the Terminal
            // section of the ini configuration.
            if (OFile.iniConfig.get("Terminal", "marcaGaveta") != null && OFile.iniConfig.get("Terminal", "impressoraGaveta") != null) {
                String marca = OFile.iniConfig.get("Terminal", "marcaGaveta");
                String impressora = OFile.iniConfig.get("Terminal", "impressoraGaveta");
                System.out.println("VAI ABRIR A GAVETA PARA A MARCA  " + marca + " E IMPRESSORA " + impressora);
                if (marca != null && impressora != null) {
                    GavetaUtils.abrirGaveta(marca, impressora);
                }
            }

            // isClicked stays true here, but the window closes, so no second withdrawal can be
            // made from it.
            closeFrame();

        }
    }

    @FXML
    private void fecharJanela(ActionEvent event) {
        closeFrame();
    }

}
