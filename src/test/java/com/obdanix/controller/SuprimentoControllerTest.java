/*
 * Checks that a cash supply posts a credit to the configured supply account plan, raises the
 * balance and prints a PDF.
 */
package com.obdanix.controller;

import static com.obdanix.controller.CaixaConferidoControllerTest.abrirCaixa;
import static com.obdanix.controller.CaixaConferidoControllerTest.itens;
import static com.obdanix.controller.CaixaConferidoControllerTest.saldo;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.obdanix.ECF.model.Caixa_item;
import com.obdanix.app.TesteBase;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

class SuprimentoControllerTest extends TesteBase {

    @Test
    void suprimentoLancaCreditoEImprime() throws Exception {
        abrirCaixa(this, "");
        int antes = CaixaConferidoControllerTest.pdfs();
        // 2500 typed in cents becomes 25.00, which on an empty opening is the whole balance.
        clickOn("Suprimento").clickOn("#iptValorEntrar").write("2500");
        clickOn("#iptObservacao").write("troco").clickOn("Confirmar");
        Caixa_item ci = itens("Suprimento").get(0);
        assertEquals("C", ci.getTipo_movimento());
        assertEquals(0, new BigDecimal("25.00").compareTo(ci.getValor()));
        assertEquals(SessaoController.parametroEmpresaLogado.getId_plano_contas_suprimento(), ci.getId_plano_contas());
        assertEquals("R$ 25,00", saldo(this));
        CaixaConferidoControllerTest.esperarPdf(antes);
    }
}
