/*
 * Opens FXML screens in one of two ways: as a new JavaFX stage, or by swapping the content of an
 * AnchorPane. Most public novaJanela variants fix the stage style, maximization, blocking and
 * modality, then pass through abrir. abrir logs any failure and hands it to Mensagem.mensagemErro
 * instead of throwing. janela loads the tree through carregar, builds the stage and shows it. A
 * Region passed in stays visible while that stage is open. The to* methods embed a screen in a
 * pane, and the toHome2 family delegates to AppControllerController.
 */
package com.obdanix.paf.util;

import com.obdanix.controller.AppControllerController;
import com.obdanix.controller.SessaoController;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;

import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Region;
import javafx.scene.paint.Color;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.Window;

import org.apache.log4j.Logger;

public class Modulo {

    private static final Logger LOG = Logger.getLogger(Modulo.class);

    /**
     * A null URL, which is what a missed getResource returns, fails here with its own message
     * rather than deep inside FXMLLoader. The class loader is set before load() so that classes
     * named in the FXML are resolved through the session controller's loader.
     */
    private static Parent carregar(URL url) throws IOException {
        if (url == null) {
            throw new FileNotFoundException("Tela não encontrada");
        }
        FXMLLoader loader = new FXMLLoader(url);
        loader.setClassLoader(SessaoController.cachingClassLoader);
        return loader.load();
    }

    private static void janela(URL url, Window dono, Region region, StageStyle estilo, String titulo, boolean maximizada, boolean aguardar, Modality modalidade) throws IOException {
        Parent root = carregar(url);
        Stage stage = new Stage(estilo);
        Scene scene = new Scene(root);
        // A transparent stage also needs a transparent scene fill, or the scene's default fill
        // paints a background around the root.
        if (estilo == StageStyle.TRANSPARENT) {
            scene.setFill(Color.TRANSPARENT);
        }
        stage.setScene(scene);
        // JavaFX accepts initOwner and initModality only before a stage is first shown, so both
        // must stay ahead of show/showAndWait.
        if (dono != null) {
            stage.initOwner(dono);
        }
        if (modalidade != null) {
            stage.initModality(modalidade);
        }
        if (titulo != null) {
            stage.setTitle(titulo);
        }
        stage.setMaximized(maximizada);
        // The region is shown for as long as the stage is up, and the hidden handler switches it
        // off again however the stage gets closed.
        if (region != null) {
            region.setVisible(true);
            stage.setOnHidden(e -> region.setVisible(false));
        }
        // showAndWait returns only after the stage hides, so callers of the blocking variants
        // resume once the screen is closed.
        if (aguardar) {
            stage.showAndWait();
        } else {
            stage.show();
        }
    }

    /**
     * WINDOW_MODAL blocks only the owner window, so modality is set only when there is an owner;
     * without one the stage keeps the default, non-modal behaviour.
     */
    private static Modality modal(Window dono) {
        return dono != null ? Modality.WINDOW_MODAL : null;
    }

    /**
     * Every exception is caught here, so the public variants built on abrir never throw to their
     * callers.
     */
    private static void abrir(URL url, Window dono, Region region, StageStyle estilo, String titulo, boolean maximizada, boolean aguardar) {
        try {
            janela(url, dono, region, estilo, titulo, maximizada, aguardar, modal(dono));
        } catch (Exception e) {
            LOG.error("Erro ao abrir " + url, e);
            Mensagem.mensagemErro("Erro ao abrir a tela: " + e.getMessage());
        }
    }

    public static void novaJanelaAnchor(URL url, Window dono) {
        novaJanelaAnchor(url, dono, null);
    }

    public static void novaJanelaAnchor(URL url, Window dono, Region region) {
        abrir(url, dono, region, StageStyle.DECORATED, null, false, true);
    }

    public static void novaJanelaAnchorDecorated(URL url, Window dono) {
        novaJanelaAnchorDecorated(url, dono, null, null);
    }

    public static void novaJanelaAnchorDecorated(URL url, Window dono, Region region) {
        novaJanelaAnchorDecorated(url, dono, region, null);
    }

    public static void novaJanelaAnchorDecorated(URL url, Window dono, Region region, String titulo) {
        abrir(url, dono, region, StageStyle.DECORATED, titulo, false, false);
    }

    public static void novaJanelaAnchorDecoratedMax(URL url, Window dono) {
        abrir(url, dono, null, StageStyle.DECORATED, null, true, false);
    }

    public static void novaJanelaAnchorTransparent(URL url, Window dono, Region region) {
        abrir(url, dono, region, StageStyle.TRANSPARENT, null, false, true);
    }

    /**
     * Unlike the other window variants, this one lets the IOException reach the caller. With modal
     * true but dono null, modal(dono) gives null, so the stage is not modal.
     */
    public static void novaJanelaAnchorTransparent(URL url, Window dono, boolean aguardar, boolean modal) throws IOException {
        janela(url, dono, null, StageStyle.TRANSPARENT, null, false, aguardar, modal ? modal(dono) : null);
    }

    public static void novaJanelaAnchorUNDecorated(URL url, Window dono, Region region, Boolean maximizada) {
        // A null maximizada counts as false.
        abrir(url, dono, region, StageStyle.UNDECORATED, null, Boolean.TRUE.equals(maximizada), true);
    }

    public static void novaJanelaAnchorWait(URL url, boolean modal) {
        try {
            // There is no owner, so modal=true uses APPLICATION_MODAL, which blocks every window
            // of the application until this one closes.
            janela(url, null, null, StageStyle.DECORATED, null, false, true, modal ? Modality.APPLICATION_MODAL : null);
        } catch (Exception e) {
            LOG.error("Erro ao abrir " + url, e);
            Mensagem.mensagemErro("Erro ao abrir a tela: " + e.getMessage());
        }
    }

    /**
     * A null scene, or a scene not attached to a window, is ignored. Off the FX thread the hide is
     * queued with runLater, because window calls belong on that thread.
     */
    public static void fecharJanela(Scene scene) {
        if (scene == null || scene.getWindow() == null) {
            return;
        }
        Window w = scene.getWindow();
        if (Platform.isFxApplicationThread()) {
            w.hide();
        } else {
            Platform.runLater(w::hide);
        }
    }

    /**
     * The path is resolved on the classpath; a leading slash means from its root, e.g.
     * "/fxml/PedidoBalcaoFXML.fxml".
     */
    public static void to(AnchorPane pane, String caminho) throws IOException {
        URL url = Modulo.class.getResource(caminho);
        if (url == null) {
            throw new FileNotFoundException(caminho);
        }
        Parent tela = carregar(url);
        // Zero on all four anchors stretches the loaded screen to fill the pane.
        AnchorPane.setTopAnchor(tela, 0.0);
        AnchorPane.setBottomAnchor(tela, 0.0);
        AnchorPane.setLeftAnchor(tela, 0.0);
        AnchorPane.setRightAnchor(tela, 0.0);
        // setAll replaces whatever screen the pane held before, rather than stacking a new one on
        // top.
        pane.getChildren().setAll(tela);
    }

    public static void toCaixa(AnchorPane pane) throws IOException {
        to(pane, "/fxml/CaixaConferidoFXML.fxml");
    }

    public static void toBalcao(AnchorPane pane) throws IOException {
        to(pane, "/fxml/PedidoBalcaoFXML.fxml");
    }

    public static void toConferenciasCaixa(AnchorPane pane) throws IOException {
        to(pane, "/fxml/ConferenciasCaixaFXML.fxml");
    }

    public static void toMenuFiscal() {
        novaJanelaAnchorDecorated(Modulo.class.getResource("/fxml/MenuFiscalFXML.fxml"), null);
    }

    public static void toHome2() {
        AppControllerController.appControllerController.home();
    }

    public static void toMesa2() {
        toHome2();
    }

    public static void toToten() throws IOException {
        toHome2();
    }
}
