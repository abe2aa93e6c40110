/*
 * Drives bill closing from the dispatch board, covering each way an order gets paid. These are
 * cash receipts with change, partial payments in several forms, surcharges, batch receipt of
 * selected orders and card payments through a TEF pin pad. Each test seeds orders with pedido,
 * then opens the cash and the board with quadro, and starts the closing window with receber or the
 * batch button. Results land in pedido, pedido_recebimento, caixa_item, contas_receber and the
 * card and bank movement tables, and are awaited with esperar where they appear later. Tests
 * needing outside services bring up a stub SEFAZ or management server first. The TEF test puts the
 * shared session settings back in a finally block.
 */
package com.obdanix.controller;

import static com.obdanix.controller.CaixaConferidoControllerTest.abrirCaixa;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obdanix.ECF.Util.OFile;
import com.obdanix.ECF.db.SqlMap;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.app.Substitutos;
import com.obdanix.app.TesteBase;
import com.obdanix.conexao.Conexao;
import com.obdanix.stubs.ServidorGestao;
import com.rallato.elgin.PinPadElgin;

import java.io.File;
import java.net.URI;

import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;

import org.junit.jupiter.api.Test;
import org.testfx.matcher.control.LabeledMatchers;
import org.testfx.util.WaitForAsyncUtils;

import sefaz.SefazNfce;

/** Bill closing, cash receipt, partial payments, batch receipt and TEF, from the dispatch board. */
class RecebimentoTest extends TesteBase {

    /**
     * Returns the first column of the query as text, for comparison with concat_ws results.
     */
    static String valor(String sql) {
        return SessaoController.defaultDao.pedidoService.CustomQueryString(sql);
    }

    /** Order id of client 1, delivered by PEDRO and awaiting conferência: 30,00 in the forma. */
    static void pedido(int id, String forma) {
        // id and forma bind to :p1 and :p2. The 30 total already includes the 5 fee, so every
        // receipt below is measured against 30.
        SessaoController.defaultDao.pedidoService.executar("insert into pedido (id_pedido, id_empresa, id_mesa, id_cliente, situcao, tipo_pedido, nome, forma_pagamento, "
                + "total_pedido, taxa_entrega, desconto_cliente, nome_entregador, dt_abertura) values (:p1, 1, 1, 1, 'Aguardando Conferência', 'D', 'Maria Souza', :p2, 30, 5, 0, 'PEDRO', now())", id, forma);
    }

    /**
     * Polls the query for up to 20 seconds until it returns the expected text, then drains FX
     * events so the screen matches the database.
     */
    void esperar(String sql, String esperado) throws Exception {
        WaitForAsyncUtils.waitFor(20, SECONDS, () -> esperado.equals(valor(sql)));
        WaitForAsyncUtils.waitForFxEvents();
    }

    /**
     * Opens the cash with no initial amount before going to the board. It then waits until exactly
     * linhas orders are listed, so later clicks land on loaded rows.
     */
    TableView<Pedido> quadro(int linhas) throws Exception {
        abrirCaixa(this, "");
        clickOn("Delivery").clickOn("Expedição");
        TableView<Pedido> t = lookup("#tblPedidos").queryTableView();
        WaitForAsyncUtils.waitFor(10, SECONDS, () -> t.getItems().size() == linhas);
        return t;
    }

    /** The board's Receber Conta on the first order, then the bill closing's button of the forma. */
    void receber(String forma) throws Exception {
        quadro(1);
        clickOn("#lblNome").clickOn("#btnAcaoFinalizar");
        // The forma must equal a button's text exactly, or the lookup finds nothing.
        clickOn(lookup(".button").match(LabeledMatchers.hasText(forma)).queryAs(Node.class));
    }

    /**
     * eraseText(6) removes up to six characters of the previous amount before the new digits are
     * written.
     */
    void parcial(String valor, String forma) {
        clickOn("#iptValorAdiantado").eraseText(6).write(valor);
        escolher(lookup("#cbFormaRecebimento").query(), forma);
    }

    /** Picks the item from the combo's list (the forma combo's own focus listener may close the first click's list). */
    void escolher(Node combo, String item) {
        // Clicks at most three times, stopping as soon as the list shows, then clicks the matching
        // cell inside the combo popup only.
        for (int i = 0; i < 3 && !((ComboBox<?>) combo).isShowing(); i++) {
            clickOn(combo);
        }
        clickOn(lookup(".combo-box-popup .list-cell").match(LabeledMatchers.hasText(item)).queryAs(Node.class));
    }

    String texto(String id) {
        // The lookup is limited to nodes under #vBoxGEral.
        return from(lookup("#vBoxGEral")).lookup(id).queryTextInputControl().getText();
    }

    /**
     * Confirming after Limpar with nothing entered shows a warning and keeps the window open. The
     * R$ 50 button on a 30 bill gives 20,00 change. The receipt and the cash credit are stored as
     * 30, not the 50 handed over, and the cash list names the order 0/1.
     */
    @Test
    void dinheiroComTrocoFinalizaELancaNoCaixa() throws Exception {
        pedido(1, "Dinheiro");
        receber("Dinheiro");
        clickOn("Limpar").clickOn("#btnConfirmar").clickOn("OK");
        assertTrue(lookup("#btnConfirmar").queryButton().getScene().getWindow().isShowing());
        clickOn("Limpar").clickOn("R$ 50");
        assertEquals("R$ 20,00", texto("#iptTroco"));
        clickOn("#btnConfirmar");
        esperar("select situcao from pedido", "Finalizado");
        assertEquals("30.00 Recebido 1", valor("select concat_ws(' ', valor_recebido, status, id_forma_quitacao) from pedido_recebimento"));
        assertEquals("30.00", valor("select valor_recebido from pedido"));
        assertEquals("C 30.00 Recebimento Dinheiro 8", valor("select concat_ws(' ', tipo_movimento, valor, tipo, forma_quitacao, id_plano_contas) from caixa_item where id_pedido = 1"));
        clickOn("Caixa");
        assertTrue(lookup("Recebimento da conta/pedido 0/1").tryQuery().isPresent());
    }

    /**
     * A first 20 in Notinha leaves 10 open, and the order still awaits conferência. The second
     * entry, 50 by credit card, is stored as 10, the amount remaining, with its card data. That
     * finishes the order at 30, with a card movement of 10 and two receipt cash items.
     */
    @Test
    void parcialDeixaORestanteEOCartaoFechaAConta() throws Exception {
        pedido(1, "Dinheiro");
        receber("Pagamento parcial");
        parcial("2000", "Notinha");
        // Confirmar is looked up inside #cbCliente's parent rather than across the whole scene.
        clickOn(from(lookup("#cbCliente").query().getParent()).lookup("Confirmar").queryButton()).clickOn("#btnConfirarAdiantamento");
        assertEquals("Aguardando Conferência 20.00", valor("select concat_ws(' ', situcao, valor_recebido) from pedido"));
        assertEquals("1 20.00", valor("select concat_ws(' ', count(*), sum(valor_recebido)) from pedido_recebimento"));
        assertEquals("R$ 10,00", lookup("#lblRestante").queryLabeled().getText());
        clickOn("Pagamento parcial");
        parcial("5000", "Cartão de Crédito");
        escolher(lookup("#cbAdministradora").query(), "REDE");
        escolher(lookup("#cbBandeira").query(), "VISA");
        clickOn(from(lookup("#cbBandeira").query().getParent()).lookup("Confirmar").queryButton());
        clickOn("#btnConfirarAdiantamento");
        assertEquals("Finalizado 30.00", valor("select concat_ws(' ', situcao, valor_recebido) from pedido"));
        assertEquals("10.00 1 1 1", valor("select concat_ws(' ', valor_recebido, id_administradora, id_administradora_tipo, id_bandeira) from pedido_recebimento where id_forma_quitacao = 2"));
        assertEquals("C 10.00", valor("select concat_ws(' ', tipo, valor) from movimento_cartao"));
        assertEquals("2", valor("select count(*) from caixa_item where tipo = 'Recebimento'"));
        // The Finalizado filter then lists this single order.
        clickOn("#btnFinalizado");
        TableView<Pedido> t = lookup("#tblPedidos").queryTableView();
        WaitForAsyncUtils.waitFor(10, SECONDS, () -> t.getItems().size() == 1);
        assertEquals("FINALIZADO\n(1)", lookup("#btnFinalizado").queryButton().getText());
    }

    /**
     * A pickup order paid in cash gets a consumer invoice through the SEFAZ stub on port 8097. The
     * wait ends once the linked note is Autorizada.
     */
    @Test
    void retiradaPagaEmiteANFCe() throws Exception {
        Substitutos.garantir(8097, () -> SefazNfce.iniciar(8097));
        pedido(1, "Dinheiro");
        SessaoController.defaultDao.pedidoService.executar("update pedido set retirada = 1");
        receber("Dinheiro");
        clickOn("#btnConfirmar");
        esperar("select ns.situacao from pedido p join nota_saida ns on ns.id_nota_saida = p.nfce", "Autorizada");
    }

    /**
     * A 5% surcharge on the cash forma turns 30 into 31.50. It has to appear once, and the same,
     * in the total, the acrescimo column, the amount received and the cash item.
     */
    @Test
    void acrescimoDaFormaEntraUmaVez() throws Exception {
        SessaoController.defaultDao.pedidoService.executar("update forma_quitacao set acrescimo_desconto = 'A', percentual_acrescimo_desconto = 5 where forma = 'D'");
        pedido(1, "Dinheiro");
        receber("Dinheiro");
        assertEquals("31,50", texto("#iptEntregue"));
        clickOn("#btnConfirmar");
        esperar("select situcao from pedido", "Finalizado");
        assertEquals("31.50 1.50 31.50", valor("select concat_ws(' ', total_pedido, acrescimo, valor_recebido) from pedido"));
        assertEquals("31.50", valor("select sum(valor) from caixa_item where tipo = 'Recebimento'"));
    }

    /**
     * Removing the surcharge brings the total back to 30, while the handed amount stays 31,50. The
     * change shown becomes 1,50, and 30.00 is stored.
     */
    @Test
    void acrescimoRemovidoRecalculaOTroco() throws Exception {
        SessaoController.defaultDao.pedidoService.executar("update forma_quitacao set acrescimo_desconto = 'A', percentual_acrescimo_desconto = 5 where forma = 'D'");
        pedido(1, "Dinheiro");
        receber("Dinheiro");
        clickOn("Remover").clickOn("Sim");
        assertEquals("R$ 1,50", texto("#iptTroco"));
        clickOn("#btnConfirmar");
        esperar("select situcao from pedido", "Finalizado");
        assertEquals("30.00 30.00", valor("select concat_ws(' ', total_pedido, valor_recebido) from pedido"));
    }

    /**
     * The order is deleted after the window opened, so the save fails and a message starting with
     * the recebimento error text appears. String.valueOf lets labels with null text be tested
     * without throwing.
     */
    @Test
    void falhaNoRecebimentoAvisaOOperador() throws Exception {
        pedido(1, "Dinheiro");
        receber("Dinheiro");
        SessaoController.defaultDao.pedidoService.executar("delete from pedido");
        clickOn("#btnConfirmar");
        WaitForAsyncUtils.waitFor(20, SECONDS, () -> lookup((Label l) -> String.valueOf(l.getText()).startsWith("Erro ao efetuar o recebimento")).tryQuery().isPresent());
        clickOn("OK");
    }

    /**
     * Three orders of 30, in cash, credit card and Notinha, are received together. The first
     * attempt is refused while the card order has no card data, and nothing is recorded. Once that
     * row's combos are filled, all three finish, the cash items add up to 90.00, and the Notinha
     * order becomes an open receivable of 30.00.
     */
    @Test
    void loteRecusaCartaoSemMaquinaERecebeTodos() throws Exception {
        pedido(1, "Dinheiro");
        pedido(2, "Cartão de Crédito");
        pedido(3, "Notinha");
        TableView<Pedido> t = quadro(3);
        interact(() -> t.getSelectionModel().selectAll());
        clickOn("#btnReceberConta").clickOn("Confirmar recebimento");
        clickOn("OK");
        assertEquals("0", valor("select count(*) from pedido_recebimento"));
        // The row is found by order id 2 in the table with id tblPedido, not the board's
        // tblPedidos.
        Node linha = lookup(".table-row-cell").match((TableRow<?> r) -> r.getItem() instanceof Pedido && ((Pedido) r.getItem()).getId_pedido() == 2 && r.getTableView().getId().equals("tblPedido")).query();
        // combos[1] and combos[2] are chosen by their position in the row, so the order of the
        // combos in that row matters.
        var combos = from(linha).lookup(".combo-box").queryAll().toArray(new Node[0]);
        escolher(combos[1], "VISA");
        escolher(combos[2], "REDE");
        clickOn("Confirmar recebimento");
        assertEquals("3", valor("select count(*) from pedido where situcao = 'Finalizado'"));
        assertEquals("90.00", valor("select sum(valor) from caixa_item where tipo = 'Recebimento'"));
        assertEquals("1 1 1", valor("select concat_ws(' ', id_administradora, id_administradora_tipo, id_bandeira) from pedido_recebimento where id_pedido = 2"));
        assertEquals("Aberto 30.00", valor("select concat_ws(' ', c.situacao, c.valor) from contas_receber c join pedido_recebimento r on r.id_contas_receber = c.id_contas_receber"));
    }

    /**
     * Order 2 already has 10 received, so its Notinha receivable is only the remaining 20.00, and
     * the order ends with 30.00 received.
     */
    @Test
    void loteCobraNaNotinhaSoORestante() throws Exception {
        pedido(1, "Dinheiro");
        pedido(2, "Notinha");
        SessaoController.defaultDao.pedidoService.executar("update pedido set valor_recebido = 10 where id_pedido = 2");
        TableView<Pedido> t = quadro(2);
        interact(() -> t.getSelectionModel().selectAll());
        clickOn("#btnReceberConta").clickOn("Confirmar recebimento");
        assertEquals("20.00", valor("select valor from contas_receber where id_pedido = 2"));
        assertEquals("Finalizado 30.00", valor("select concat_ws(' ', situcao, valor_recebido) from pedido where id_pedido = 2"));
    }

    /**
     * Runs three partial payments of 10 through the pin pad: two by credit card and one by debit
     * with the product switched to PIX. The configured provider and flag are created once, both
     * here and in the homologation database. All three transactions are logged, only the two card
     * ones carry a flag, and only the PIX one adds a bank movement of 10.
     */
    @Test
    void tefCriaAdministradoraUmaVezEPixSoMovimentaOBanco() throws Exception {
        // The management server stub listens on the port of the configured webservice URL.
        int porta = URI.create(SessaoController.parametroEmpresaLogado.getUrl_webservice_gestao()).getPort();
        Substitutos.garantir(porta, () -> ServidorGestao.main(new String[]{String.valueOf(porta)}));
        String url = OFile.iniConfig.get("Homologacao", "url");
        // Loads the schema script into the homologation database named by the last path segment of
        // its URL, and waits for the load to end before going on.
        new ProcessBuilder("mysql", "-uchef", "-pchef", url.substring(url.lastIndexOf('/') + 1)).redirectInput(new File("src/main/resources/sql/schema.sql")).start().waitFor();
        SessaoController.empresaLogada.setDados_seguros(true);
        SessaoController.iniTef.put("Configuracao", "ativo", "true");
        SessaoController.iniTef.put("PinPad", "provedor", "STONE");
        SessaoController.iniTef.put("PinPad", "bandeira", "ELO");
        // These TEF settings live in the session, so the finally block clears the device, turns
        // TEF off and drops the PinPad section even when the flow fails.
        SessaoController.tef = new PinPadElgin();
        try {
            pedido(1, "Dinheiro");
            receber("Pagamento parcial");
            for (String forma : new String[]{"Cartão de Crédito", "Cartão de Crédito", "Cartão de Débito"}) {
                // Only the last payment switches the product, so the first two go through as card
                // transactions.
                if (forma.endsWith("Débito")) {
                    SessaoController.iniTef.put("PinPad", "produto", "PIX");
                }
                parcial("1000", forma);
                clickOn("Iniciar transação");
            }
            clickOn("#btnConfirarAdiantamento");
        } finally {
            SessaoController.tef = null;
            SessaoController.iniTef.put("Configuracao", "ativo", "false");
            SessaoController.iniTef.remove("PinPad");
        }
        assertEquals("Finalizado", valor("select situcao from pedido"));
        assertEquals("1 1 1 1 1", valor("select concat_ws(' ', (select count(*) from cliente where nome = 'STONE' and cartao = 1), count(*), "
                + "(select count(*) from administradora_tipo t where t.id_administradora = a.id_administradora), (select count(*) from bandeira where nome = 'ELO'), "
                + "(select count(*) from administradora_bandeira b where b.id_administradora = a.id_administradora)) from administradora a where nome = 'STONE'"));
        assertEquals("3 2", valor("select concat_ws(' ', count(*), count(id_bandeira)) from transacao_tef"));
        assertEquals("1 10.00", valor("select concat_ws(' ', count(*), sum(valor)) from movimento_bancario"));
        // Queries the homologation connection directly to show the provider and the flag were
        // created there too, once each.
        assertEquals("1 1", new SqlMap<>(new Pedido(), Conexao.getSql2oHomologacao()).CustomQueryString(
                "select concat_ws(' ', (select count(*) from administradora where nome = 'STONE'), (select count(*) from bandeira where nome = 'ELO'))"));
    }
}
