/*
 * Tests both ways of closing the register. The default conferred close records Dinheiro in the
 * closed register's notes. tipoFechamento 0 switches to a blind close, where the operator types
 * what was counted. fechado checks that the session lost its register id, that opening is enabled
 * again and that the stored row reads Fechado.
 */
package com.obdanix.controller;

import static com.obdanix.controller.CaixaConferidoControllerTest.abrirCaixa;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obdanix.ECF.model.Caixa;
import com.obdanix.app.TesteBase;

import javafx.scene.control.Button;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.Test;

class FechamentoCaixaTest extends TesteBase {

    Caixa fechado(Integer id) {
        assertNull(SessaoController.caixaCorrente.getId_caixa());
        assertFalse(lookup("#btnAbrir").queryAs(Button.class).isDisabled());
        Caixa c = SessaoController.defaultDao.caixaService.getByID(id, new Caixa());
        assertEquals("Fechado", c.getSituacao());
        return c;
    }

    @Test
    void fechamentoConferidoFechaOCaixa() {
        abrirCaixa(this, "10000");
        Integer id = SessaoController.caixaCorrente.getId_caixa();
        clickOn("#btnFechar").clickOn("Confirmar fechamento");
        assertTrue(fechado(id).getObservacoes().contains("Dinheiro: R$ 100,00"));
    }

    @Test
    void fechamentoCegoGuardaOsValoresContados() {
        SessaoController.parametrosLocais.setTipoFechamento("0");
        abrirCaixa(this, "10000");
        Integer id = SessaoController.caixaCorrente.getId_caixa();
        // Confirming the blind close before any count is typed shows a message, and the register
        // stays open.
        clickOn("#btnFechar").clickOn("Confirmar").clickOn("OK");
        assertEquals("Aberto", SessaoController.caixaCorrente.getSituacao());
        // The notes keep the typed 95,00, not the 100,00 the register opened with.
        clickOn(lookup("#gridFormas .text-field").queryAs(TextField.class)).write("9500").clickOn("Confirmar");
        assertTrue(fechado(id).getObservacoes().contains("Dinheiro: R$ 95,00"));
    }
}
