/*
 * Main window controller. On load it registers itself in a static field, which lets other screens
 * reach its conteudo pane, and it shows the current user's name. Menu handlers either swap the
 * pane's content through Modulo or open separate windows owned by this one. The static controller
 * fields let screens reach each other without direct references.
 */
package com.obdanix.controller;

import com.obdanix.paf.util.Modulo;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;

/**
 * The shell: a menu on the left and the {@code conteudo} pane where the Modulo.to* calls load
 * each screen.
 */
public class AppControllerController implements Initializable {

    /**
     * Set in initialize; ConferenciasCaixaController.voltar uses it to reload the caixa screen
     * into conteudo.
     */
    public static AppControllerController appControllerController;
    public static CaixaConferidoController caixaConferidoController;
    public static ExpedicaoController expedicaoController;
    public static ConsultaProdutoController consultaProdutoController;
    public static NotaSerieDController notaSerieDController;
    public static Object pConsultarProdutoController;

    @FXML
    public AnchorPane conteudo;
    @FXML
    private Label lblUsuario;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        appControllerController = this;
        // Needs SessaoController.usuarioCorrente already set, which MainApp guarantees by starting
        // the session before loading this FXML.
        lblUsuario.setText(SessaoController.usuarioCorrente.getNome());
    }

    public void home() {
        // Empties the content pane, leaving only the menu visible.
        conteudo.getChildren().clear();
    }

    @FXML
    private void abrirCaixa(ActionEvent event) throws Exception {
        Modulo.toCaixa(conteudo);
    }

    @FXML
    private void abrirDelivery(ActionEvent event) throws Exception {
        Modulo.toBalcao(conteudo);
    }

    @FXML
    private void abrirConsultaProduto(ActionEvent event) {
        // The new window is owned by the main window; init is then called on the static
        // consultaProdutoController, which has to hold that screen's controller by this point.
        Modulo.novaJanelaAnchorDecorated(getClass().getResource("/fxml/ConsultaProdutoFXML.fxml"), conteudo.getScene().getWindow());
        consultaProdutoController.init();
    }

    @FXML
    private void abrirNFCe(ActionEvent event) {
        Modulo.novaJanelaAnchorDecoratedMax(getClass().getResource("/fxml/NFCeEmitidasFXML.fxml"), conteudo.getScene().getWindow());
    }
}
