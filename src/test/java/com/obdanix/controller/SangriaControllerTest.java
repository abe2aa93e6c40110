/*
 * Checks cash withdrawals: a debit to the withdrawal account plan, a lower balance and a printed
 * PDF. It also covers the route taken when the terminal is set to ECF, and the refusal of a
 * withdrawal larger than the cash on hand. Amounts are typed in cents on top of an opening made by
 * abrirCaixa.
 */
package com.obdanix.controller;

import static com.obdanix.controller.CaixaConferidoControllerTest.abrirCaixa;
import static com.obdanix.controller.CaixaConferidoControllerTest.itens;
import static com.obdanix.controller.CaixaConferidoControllerTest.saldo;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obdanix.ECF.Util.OFile;
import com.obdanix.ECF.model.Caixa_item;
import com.obdanix.app.MainApp;
import com.obdanix.app.TesteBase;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

class SangriaControllerTest extends TesteBase {

    @Test
    void sangriaLancaDebitoBaixaOSaldoEImprime() throws Exception {
        abrirCaixa(this, "10000");
        // PDFs are counted before the withdrawal so that esperarPdf can compare against that
        // count.
        int antes = CaixaConferidoControllerTest.pdfs();
        clickOn("Sangria").clickOn("#iptValorRetirar");
        // The on-screen keypad enters 3, 0, 0, 0, 9, and the arrow erases the 9, leaving 3000,
        // which is 30.00.
        clickOn("3").clickOn("0").clickOn("0").clickOn("0").clickOn("9").clickOn("←");
        clickOn("#iptObservacao").write("banco").clickOn("Confirmar");
        Caixa_item ci = itens("Sangria").get(0);
        assertEquals("D", ci.getTipo_movimento());
        assertEquals(0, new BigDecimal("30.00").compareTo(ci.getValor()));
        // The plan must match the company's configured withdrawal plan rather than a fixed id.
        assertEquals(SessaoController.parametroEmpresaLogado.getId_plano_contas_sangria(), ci.getId_plano_contas());
        assertEquals("R$ 70,00", saldo(this));
        CaixaConferidoControllerTest.esperarPdf(antes);
    }

    @Test
    void comECFAbreOMenuFiscalEASangriaPassaPeloFiscal() {
        // The terminal type is set to ECF only while the session restarts, and is set back to PDV
        // in finally.
        OFile.iniConfig.put("ParametrosLocais", "tipoECF", "ECF");
        try {
            MainApp.iniciarSessao(SessaoController.usuarioCorrente);
        } finally {
            OFile.iniConfig.put("ParametrosLocais", "tipoECF", "PDV");
        }
        abrirCaixa(this, "10000");
        assertTrue(lookup("#btnMenuFiscal").queryButton().isVisible());
        clickOn("Sangria").clickOn("#iptValorRetirar").write("3000");
        clickOn("#iptObservacao").write("banco").clickOn("Confirmar");
        assertEquals(0, new BigDecimal("30.00").compareTo(itens("Sangria").get(0).getValor()));
        assertEquals("R$ 70,00", saldo(this));
    }

    @Test
    void sangriaAcimaDoSaldoEmDinheiroERecusada() {
        // 80 requested against 50 in cash is refused, with no item written and the balance
        // unchanged.
        abrirCaixa(this, "5000");
        clickOn("Sangria").clickOn("#iptValorRetirar").write("8000");
        clickOn("#iptObservacao").write("banco").clickOn("Confirmar");
        assertTrue(lookup("O Caixa não tem saldo de dinheiro suficiente!").tryQuery().isPresent());
        clickOn("OK");
        assertTrue(itens("Sangria").isEmpty());
        assertEquals("R$ 50,00", saldo(this));
    }
}
