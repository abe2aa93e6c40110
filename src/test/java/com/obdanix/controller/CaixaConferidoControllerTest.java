/*
 * Tests opening the cash register and filtering its movements. It also holds static helpers that
 * other tests import: one opens the register through its dialog, one reads caixa_item rows by
 * type, one reads the balance label and one counts the files in ~/PDF.
 */
package com.obdanix.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obdanix.ECF.model.Caixa_item;
import com.obdanix.app.TesteBase;

import java.io.File;
import java.math.BigDecimal;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;

import org.junit.jupiter.api.Test;
import org.testfx.api.FxRobot;
import org.testfx.util.WaitForAsyncUtils;

class CaixaConferidoControllerTest extends TesteBase {

    /**
     * Values are typed as plain digits; the tests type 10000 and expect R$ 100,00, so the last two
     * digits are cents.
     */
    static void abrirCaixa(FxRobot r, String valor) {
        r.clickOn("Caixa").clickOn("Abrir caixa").write(valor).clickOn("Abrir");
    }

    /**
     * :p1 binds tipo; with no order by, get(0) in the tests relies on a single matching row.
     */
    static List<Caixa_item> itens(String tipo) {
        return SessaoController.defaultDao.caixaItemService.listar("select * from caixa_item where tipo = :p1", tipo);
    }

    static String saldo(FxRobot r) {
        return r.lookup("#lblSaldo").queryAs(Label.class).getText();
    }

    static int pdfs() {
        String[] l = new File(System.getProperty("user.home"), "PDF").list();
        // File.list returns null when ~/PDF does not exist, which counts as 0.
        return l == null ? 0 : l.length;
    }

    static void esperarPdf(int antes) throws Exception {
        // Callers take pdfs() before starting a print; waitFor polls for up to 20 seconds and
        // throws TimeoutException if no new file appears.
        WaitForAsyncUtils.waitFor(20, TimeUnit.SECONDS, () -> pdfs() > antes);
    }

    @Test
    void abrirCaixaHabilitaOsBotoes() {
        abrirCaixa(this, "10000");
        assertEquals("Aberto", SessaoController.caixaCorrente.getSituacao());
        assertTrue(lookup("#btnAbrir").queryAs(Button.class).isDisabled());
        assertFalse(lookup("#btnSangria").queryAs(Button.class).isDisabled());
        assertFalse(lookup("#btnSuprimento").queryAs(Button.class).isDisabled());
        // compareTo ignores scale, so 100.00 matches whatever scale the column returns.
        assertEquals(0, new BigDecimal("100.00").compareTo(itens("Abertura").get(0).getValor()));
        assertEquals("R$ 100,00", saldo(this));
    }

    @Test
    void filtroReduzOsMovimentos() {
        abrirCaixa(this, "10000");
        // Inserts a withdrawal of 20 with banco in its history, then refreshes the screen on the
        // FX thread to show it.
        SessaoController.defaultDao.caixaItemService.executar("insert into caixa_item (id_caixa, id_forma_quitacao, valor, tipo_movimento, tipo, forma_quitacao, historico, data, hora) "
                + "values (:p1, 1, 20, 'D', 'Sangria', 'Dinheiro', 'Sangria: banco', now(), now())", SessaoController.caixaCorrente.getId_caixa());
        interact(AppControllerController.caixaConferidoController::refresh);
        TableView<?> tabela = lookup("#tblMovimentoCaixa").queryAs(TableView.class);
        // The two rows are the opening and the withdrawal; only the withdrawal's history contains
        // banco.
        assertEquals(2, tabela.getItems().size());
        clickOn("#iptFiltro").write("banco");
        assertEquals(1, tabela.getItems().size());
        assertEquals("Sangria", ((Caixa_item) tabela.getItems().get(0)).getTipo());
    }
}
