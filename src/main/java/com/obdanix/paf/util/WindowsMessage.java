/*
 * Logs the notice, then on the FX thread shows a dark label popup near the bottom-right corner of
 * the primary screen's visible area. The popup is owned by the first showing window and hides
 * itself after 4 seconds. With no showing window, only the log entry remains.
 */
package com.obdanix.paf.util;

import javafx.animation.PauseTransition;
import javafx.application.Platform;
import javafx.geometry.Rectangle2D;
import javafx.scene.control.Label;
import javafx.stage.Popup;
import javafx.stage.Screen;
import javafx.stage.Window;
import javafx.util.Duration;

import org.apache.log4j.Logger;

/** Desktop notice: a small popup in the screen's lower right corner that hides itself. */
public class WindowsMessage {

    private static final Logger LOG = Logger.getLogger(WindowsMessage.class);

    public void info(String titulo, String msg) {
        LOG.info(titulo + ": " + msg);
        try {
            Platform.runLater(() -> {
                Window dono = Window.getWindows().stream().filter(Window::isShowing).findFirst().orElse(null);
                if (dono == null) {
                    return;
                }
                Label l = new Label(titulo + "\n" + msg);
                l.setStyle("-fx-background-color: #323232; -fx-text-fill: white; -fx-padding: 12; -fx-background-radius: 6;");
                Popup p = new Popup();
                p.getContent().add(l);
                Rectangle2D tela = Screen.getPrimary().getVisualBounds();
                p.show(dono, tela.getMaxX() - 320, tela.getMaxY() - 100);
                PauseTransition t = new PauseTransition(Duration.seconds(4));
                t.setOnFinished(e -> p.hide());
                t.play();
            });
        } catch (IllegalStateException e) {
            LOG.warn("Sem JavaFX para exibir a notificação");
        }
    }
}
