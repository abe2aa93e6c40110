/*
 * Shows modal dialogs: alerts, errors, a yes/no confirmation and a money prompt. Each call blocks
 * its caller until the dialog closes, from any thread. fx moves the work onto the JavaFX thread
 * when needed. exibir builds the dialog there, picks its owner window and keeps an optional
 * overlay region visible while the dialog is open. Results are compared by identity with the
 * shared ButtonType constants, which MetreMessage reuses.
 */
package com.obdanix.paf.util;

import java.math.BigDecimal;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonBar.ButtonData;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.control.TextField;
import javafx.scene.layout.Region;
import javafx.stage.Window;

public class Mensagem {

    /**
     * Shared button instances; callers test results with ==, so dialogs must use these exact
     * objects.
     */
    static final ButtonType OK = new ButtonType("OK", ButtonData.OK_DONE);
    static final ButtonType CANCELAR = new ButtonType("Cancelar", ButtonData.CANCEL_CLOSE);
    static final ButtonType SIM = new ButtonType("Sim", ButtonData.YES);
    static final ButtonType NAO = new ButtonType("Não", ButtonData.NO);

    /** Runs on the FX thread and waits for the result, from any thread. */
    static <T> T fx(Callable<T> c) {
        try {
            if (Platform.isFxApplicationThread()) {
                return c.call();
            }
            FutureTask<T> t = new FutureTask<>(c);
            Platform.runLater(t);
            return t.get();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Shows the dialog over the owner (else the region's window) with the region overlay shown, and waits. */
    static <T> T exibir(Callable<Dialog<T>> fabrica, Region region, Window owner) {
        return fx(() -> {
            Dialog<T> d = fabrica.call();
            // An explicit owner wins; otherwise the region's window is used if it is attached to a
            // scene, else the dialog has no owner.
            Window o = owner != null ? owner : region != null && region.getScene() != null ? region.getScene().getWindow() : null;
            if (o != null) {
                d.initOwner(o);
            }
            // The region's earlier visibility is saved and restored in finally, so the overlay
            // goes back even if showAndWait throws.
            boolean visivel = region != null && region.isVisible();
            if (region != null) {
                region.setVisible(true);
            }
            try {
                // Closing the dialog without a result yields null.
                return d.showAndWait().orElse(null);
            } finally {
                if (region != null) {
                    region.setVisible(visivel);
                }
            }
        });
    }

    static Alert alerta(Alert.AlertType tipo, String titulo, String msg, ButtonType... botoes) {
        // With no buttons given, a single OK button is used.
        Alert a = new Alert(tipo, msg, botoes.length == 0 ? new ButtonType[]{OK} : botoes);
        a.setTitle(titulo);
        a.setHeaderText(null);
        return a;
    }

    static Window janela(Scene s) {
        return s == null ? null : s.getWindow();
    }

    public static void mensagemAlerta(String msg) {
        mensagemAlerta(msg, null);
    }

    public static void mensagemAlerta(String msg, Region region) {
        exibir(() -> alerta(Alert.AlertType.WARNING, "Atenção", msg), region, null);
    }

    public static void mesagemAlerta(String msg, Window window) {
        exibir(() -> alerta(Alert.AlertType.WARNING, "Atenção", msg), null, window);
    }

    public static void mensagemErro(String msg) {
        exibir(() -> alerta(Alert.AlertType.ERROR, "Erro", msg), null, null);
    }

    public static void mesagemErroNoPalco(String msg, Scene scene) {
        exibir(() -> alerta(Alert.AlertType.ERROR, "Erro", msg), null, janela(scene));
    }

    public static boolean mensagemConfirm(String msg) {
        // True only when Sim is pressed; Não or closing the window gives false.
        return exibir(() -> alerta(Alert.AlertType.CONFIRMATION, "Confirmação", msg, SIM, NAO), null, null) == SIM;
    }

    public static BigDecimal mensagemInformacaoMoney(String msg, Scene scene) {
        BigDecimal v = exibir(() -> {
            TextField campo = new TextField();
            MaskFieldUtil.monetaryField(campo);
            Dialog<BigDecimal> d = new Dialog<>();
            d.setTitle("Valor");
            d.setHeaderText(msg);
            d.getDialogPane().setContent(campo);
            d.getDialogPane().getButtonTypes().addAll(OK, CANCELAR);
            // OK returns the parsed field, which is zero when the field is empty; any other button
            // returns null.
            d.setResultConverter(b -> b == OK ? MaskFieldUtil.getMonetaryFieldValue(campo) : null);
            // Focus is requested later, after the dialog has been shown.
            Platform.runLater(campo::requestFocus);
            return d;
        }, null, janela(scene));
        // Cancel becomes zero, so callers cannot tell a cancel from an entered 0.
        return v == null ? BigDecimal.ZERO : v;
    }
}
