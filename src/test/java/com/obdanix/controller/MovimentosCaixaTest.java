/*
 * Drives the cash screen's movement dialogs as an operator would, then checks the stored cash
 * items, the related tables and the balance on screen. Each test opens the cash with abrirCaixa,
 * clicks a movement button, fills in and confirms the dialog, and then reads back the entries of
 * one type with itens and the balance label with saldo. Those helpers come from
 * CaixaConferidoControllerTest. Amounts are typed as digits read in cents, so "5000" is stored as
 * 50. Some tests then double-click the listed entry and confirm to reverse it, checking that the
 * balance and the linked credit both return.
 */
package com.obdanix.controller;

import static com.obdanix.controller.CaixaConferidoControllerTest.abrirCaixa;
import static com.obdanix.controller.CaixaConferidoControllerTest.itens;
import static com.obdanix.controller.CaixaConferidoControllerTest.saldo;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obdanix.ECF.model.Caixa_item;
import com.obdanix.app.TesteBase;

import java.math.BigDecimal;

import javafx.scene.Node;

import org.junit.jupiter.api.Test;
import org.testfx.api.FxRobot;
import org.testfx.matcher.control.LabeledMatchers;

class MovimentosCaixaTest extends TesteBase {

    /**
     * Clicks the combo first so its list is showing, then clicks the list cell whose text equals
     * the item.
     */
    static void escolher(FxRobot r, String combo, String item) {
        r.clickOn(combo).clickOn(r.lookup(".list-cell").match(LabeledMatchers.hasText(item)).queryAs(Node.class));
    }

    /**
     * The value is compared with compareTo, so 30 and 30.00 count as equal whatever their
     * BigDecimal scale. The plan id is compared as an Integer, so an item with no plan fails
     * against any given number.
     */
    static void confere(Caixa_item ci, String movimento, String valor, Integer plano) {
        assertEquals(movimento, ci.getTipo_movimento());
        assertEquals(0, new BigDecimal(valor).compareTo(ci.getValor()));
        assertEquals(plano, ci.getId_plano_contas());
    }

    /**
     * Runs a single-value query through the cash item service, used to read balances kept outside
     * caixa_item.
     */
    static BigDecimal valor(String sql) {
        return SessaoController.defaultDao.caixaItemService.CustomQueryBigdecimal(sql);
    }

    /**
     * An empty value is refused with a warning and leaves no Troco entry. Typing 5000 then gives a
     * 50 credit, and from an empty opening a balance of 50,00.
     */
    @Test
    void trocoRecusaValorVazioELancaCredito() {
        abrirCaixa(this, "");
        clickOn("#btnTroco").clickOn("Confirmar");
        assertTrue(lookup("Informe um valor acima de zero!").tryQuery().isPresent());
        clickOn("OK");
        assertTrue(itens("Troco").isEmpty());
        clickOn("#iptValor").write("5000").clickOn("Confirmar");
        confere(itens("Troco").get(0), "C", "50", 2);
        assertEquals("R$ 50,00", saldo(this));
    }

    /**
     * From a 100 opening, a 30 supplier payment is a debit that leaves 70,00.
     */
    @Test
    void pagamentoDeFornecedorSaiDoCaixa() {
        abrirCaixa(this, "10000");
        clickOn("#btnPagamento");
        escolher(this, "#cbConta", "Pagamento");
        clickOn("#iptFornecedor").write("Padaria").clickOn("#iptValor").write("3000").clickOn("Confirmar");
        confere(itens("Pagamento").get(0), "D", "30", 5);
        assertEquals("R$ 70,00", saldo(this));
    }

    /**
     * A 40 transfer out of a 100 opening is a debit that leaves 60,00.
     */
    @Test
    void transferenciaLevaDinheiroParaOutraConta() {
        abrirCaixa(this, "10000");
        clickOn("#btnTransferencias");
        escolher(this, "#cbConta", "Cofre");
        clickOn("#iptValor").write("4000").clickOn("Confirmar");
        confere(itens("Transferência").get(0), "D", "40", 6);
        assertEquals("R$ 60,00", saldo(this));
    }

    /**
     * The 20 advance is a debit that also raises collaborator 1's current credit to 20. Reversing
     * it by double-clicking the entry and answering Sim zeroes that credit and restores the 100,00
     * balance.
     */
    @Test
    void valeDoFuncionarioEOSeuEstorno() {
        abrirCaixa(this, "10000");
        clickOn("#btnVale");
        escolher(this, "#cbColaborador", "João Garçom");
        clickOn("#iptValor").write("2000").clickOn("Confirmar");
        Caixa_item ci = itens("Adiantamento").get(0);
        confere(ci, "D", "20", 3);
        assertEquals(0, new BigDecimal("20").compareTo(valor("select credito_atual from colaborador where id_colaborador = 1")));
        assertEquals("R$ 80,00", saldo(this));
        doubleClickOn("Vale ao colaborador João Garçom").clickOn("Sim");
        assertEquals(0, BigDecimal.ZERO.compareTo(valor("select credito_atual from colaborador where id_colaborador = 1")));
        assertEquals("R$ 100,00", saldo(this));
    }

    /**
     * A 30 debit-card deposit is a credit linked to an advance record; it raises client 1's credit
     * to 30 and writes a card movement of type D. Reversing it zeroes both the credit and the
     * balance.
     */
    @Test
    void depositoDeCreditoNoCartaoEOSeuEstorno() {
        abrirCaixa(this, "");
        clickOn("#btnDeposito");
        escolher(this, "#cbCliente", "Maria Souza");
        escolher(this, "#cbForma", "Cartão de Débito");
        clickOn("#iptValor").write("3000").clickOn("Confirmar");
        Caixa_item ci = itens("Recebimento").get(0);
        confere(ci, "C", "30", 3);
        assertNotNull(ci.getId_adiantamento());
        assertEquals(0, new BigDecimal("30").compareTo(valor("select credito from cliente where id_cliente = 1")));
        assertEquals("D", SessaoController.defaultDao.caixaItemService.CustomQueryString("select tipo from movimento_cartao"));
        assertEquals("R$ 30,00", saldo(this));
        doubleClickOn("Crédito depositado pelo cliente Maria Souza").clickOn("Sim");
        assertEquals(0, BigDecimal.ZERO.compareTo(valor("select credito from cliente where id_cliente = 1")));
        assertEquals("R$ 0,00", saldo(this));
    }

    /**
     * The prepaid credit goes to client 2, the card client picked in the combo, and raises its
     * credit by 10.
     */
    @Test
    void creditoPrePagoVaiParaOCartao() {
        abrirCaixa(this, "");
        clickOn("Crédito pré-pago");
        escolher(this, "#cbCliente", "Cartão 001");
        clickOn("#iptValor").write("1000").clickOn("Confirmar");
        confere(itens("Recebimento").get(0), "C", "10", 3);
        assertEquals(0, new BigDecimal("10").compareTo(valor("select credito from cliente where id_cliente = 2")));
        assertEquals("R$ 10,00", saldo(this));
    }

    /**
     * Picking the receivable labelled NF 15 settles it in full: a 40 credit tied to receivable 1
     * and to a receipt record, with the receivable now Pago.
     */
    @Test
    void recebimentoDeClienteQuitaAConta() {
        abrirCaixa(this, "");
        clickOn("#btnRecebimentoClientes");
        escolher(this, "#cbCliente", "Maria Souza");
        clickOn("NF 15").clickOn("Confirmar");
        Caixa_item ci = itens("Recebimento").get(0);
        confere(ci, "C", "40", 7);
        assertEquals(1, ci.getId_contas_receber());
        assertNotNull(ci.getId_recebimento());
        assertEquals("Pago", SessaoController.defaultDao.caixaItemService.CustomQueryString("select situacao from contas_receber where id_contas_receber = 1"));
        assertEquals("R$ 40,00", saldo(this));
    }
}
