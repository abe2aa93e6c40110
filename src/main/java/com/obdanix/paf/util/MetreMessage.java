/*
 * Input and message dialogs built on Mensagem.exibir: alerts, confirmation, password and text
 * prompts, and a cancellation-reason picker. dialogo builds the shared OK/Cancelar dialog and
 * texto adds a text result. OK leads to the field's content, and other buttons lead to null. The
 * choices and threading follow Mensagem's rules: calls block until the dialog closes, and the
 * owner comes from the window, else the region.
 */
package com.obdanix.paf.util;

import com.obdanix.ECF.Util.CriptoUtils;
import com.obdanix.pojo.MotivoCancelamento;

import java.util.List;

import javafx.application.Platform;
import javafx.scene.control.Alert;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Dialog;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputControl;
import javafx.scene.layout.Region;
import javafx.stage.Window;
import javafx.util.StringConverter;

import static com.obdanix.paf.util.Mensagem.CANCELAR;
import static com.obdanix.paf.util.Mensagem.OK;

public class MetreMessage {

    /**
     * Leaves the result converter to the caller. Focus is queued with runLater so it runs after
     * the dialog appears.
     */
    private static <T> Dialog<T> dialogo(String titulo, String msg, javafx.scene.Node campo) {
        Dialog<T> d = new Dialog<>();
        d.setTitle(titulo);
        d.setHeaderText(msg);
        d.getDialogPane().setContent(campo);
        d.getDialogPane().getButtonTypes().addAll(OK, CANCELAR);
        Platform.runLater(campo::requestFocus);
        return d;
    }

    private static String texto(String titulo, String msg, TextInputControl campo, Region region) {
        return Mensagem.exibir(() -> {
            Dialog<String> d = dialogo(titulo, msg, campo);
            // OK returns the field text, which may be empty; cancel or close returns null.
            d.setResultConverter(b -> b == OK ? campo.getText() : null);
            return d;
        }, region, null);
    }

    public static void dialogAlert(String msg, Region region, Window window) {
        Mensagem.exibir(() -> Mensagem.alerta(Alert.AlertType.WARNING, "Atenção", msg), region, window);
    }

    public static void dialogInformacao(String msg, Region region, Window window) {
        Mensagem.exibir(() -> Mensagem.alerta(Alert.AlertType.INFORMATION, "Informação", msg), region, window);
    }

    public static boolean dialogConfirm(String titulo, String msg, Region region, Window window) {
        // When both region and window are given, the window becomes the owner and the region only
        // serves as the overlay.
        return Mensagem.exibir(() -> Mensagem.alerta(Alert.AlertType.CONFIRMATION, titulo, msg, Mensagem.SIM, Mensagem.NAO), region, window) == Mensagem.SIM;
    }

    public static String dialogPassword(String msg, Region region) {
        return texto("Senha", msg, new PasswordField(), region);
    }

    public static String dialogPassword(String msg, Region region, boolean criptografar) {
        String s = dialogPassword(msg, region);
        // Encryption is applied only to non-empty input, so null from a cancel and an empty entry
        // come back unchanged.
        return s == null || s.isEmpty() || !criptografar ? s : CriptoUtils.criptografaSenha(s);
    }

    public static String dialogText(String titulo, String msg, Region region) {
        return texto(titulo, msg, new TextField(), region);
    }

    public static String dialogComboBox(String titulo, List<MotivoCancelamento> motivos, Region region) {
        return Mensagem.exibir(() -> {
            ComboBox<MotivoCancelamento> cb = new ComboBox<>();
            cb.getItems().setAll(motivos);
            cb.setPrefWidth(400);
            cb.setConverter(new StringConverter<MotivoCancelamento>() {
                @Override
                public String toString(MotivoCancelamento m) {
                    // Items are shown as "codigo - motivo"; a null item shows as an empty string.
                    return m == null ? "" : m.getCodigo() + " - " + m.getMotivo();
                }

                @Override
                public MotivoCancelamento fromString(String s) {
                    // Text is never converted back into a MotivoCancelamento.
                    return null;
                }
            });
            Dialog<String> d = dialogo(titulo, "Selecione o motivo", cb);
            // There are three outcomes: null on cancel, an empty string for OK with no choice, and
            // otherwise the chosen reason serialized to JSON with OUtils.gson.
            d.setResultConverter(b -> b != OK ? null : cb.getValue() == null ? "" : OUtils.gson.toJson(cb.getValue()));
            return d;
        }, region, null);
    }
}
