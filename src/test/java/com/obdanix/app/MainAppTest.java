/*
 * Checks the session that TesteBase opens: a wrong password returns no user and leaves admin as
 * the current user, and with no register open the Caixa screen shows the administrator, with
 * opening enabled and withdrawal disabled.
 */
package com.obdanix.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obdanix.controller.SessaoController;

import javafx.scene.control.Button;
import javafx.scene.control.Label;

import org.junit.jupiter.api.Test;

class MainAppTest extends TesteBase {

    @Test
    void loginAbreOCaixaSemCaixaAberto() {
        // Runs before the current-user check, so a failed lookup must not replace the session
        // user.
        assertNull(MainApp.buscarUsuario("admin", "errada"));
        assertEquals("admin", SessaoController.usuarioCorrente.getUsuario());
        clickOn("Caixa");
        assertEquals("Administrador", lookup("#lblResponsavel").queryAs(Label.class).getText());
        assertFalse(lookup("#btnAbrir").queryAs(Button.class).isDisabled());
        assertTrue(lookup("#btnSangria").queryAs(Button.class).isDisabled());
    }
}
