/*
 * Tests the dispatch board's windows by clicking on orders inserted through SQL.
 * PedidoBalcaoTest.pedido gives order 1 for ANA, totalling R$ 30,00 by these assertions, and
 * pedido2 adds order 2. Each test seeds its data before quadro opens the board, because quadro
 * waits for rows. Invalid or unchanged input gets a message, acknowledged with OK, and the checks
 * then read back the database through valor or the shown labels and tables.
 */
package com.obdanix.controller;

import static com.obdanix.controller.PedidoBalcaoTest.pedido;
import static com.obdanix.controller.PedidoBalcaoTest.sql;
import static com.obdanix.controller.PedidoBalcaoTest.valor;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.app.TesteBase;
import com.obdanix.paf.util.OUtils;

import java.time.LocalDate;
import java.util.Date;
import java.util.List;

import javafx.scene.control.DatePicker;
import javafx.scene.control.Labeled;
import javafx.scene.control.TableView;

import org.junit.jupiter.api.Test;
import org.testfx.util.WaitForAsyncUtils;

/** The dispatch board's other windows, each opened through its action on the board. */
class ExpedicaoJanelasTest extends TesteBase {

    /**
     * Opens Delivery > Expedição, waits up to 10 seconds for the table to fill, then drains
     * pending FX events; with no order on the board, waitFor throws TimeoutException.
     */
    TableView<Pedido> quadro() throws Exception {
        clickOn("Delivery");
        clickOn("Expedição");
        TableView<Pedido> t = lookup("#tblPedidos").queryTableView();
        WaitForAsyncUtils.waitFor(10, SECONDS, () -> !t.getItems().isEmpty());
        WaitForAsyncUtils.waitForFxEvents();
        return t;
    }

    /** Order 2 of BIA in the situation, total 40. */
    static void pedido2(String situacao) {
        sql("insert into pedido (id_pedido, id_empresa, situcao, tipo_pedido, nome, numero_telefone, forma_pagamento, total_pedido, taxa_entrega, desconto, desconto_cliente, dt_abertura) "
                + "values (2, 1, :p1, 'D', 'BIA', '(11) 5555-6666', 'Dinheiro', 40, 0, 0, 0, now())", situacao);
    }

    /**
     * Labeled covers both labels and buttons.
     */
    String texto(String id) {
        return lookup(id).queryAs(Labeled.class).getText();
    }

    @Test
    void alteracaoTrocaOEntregador() throws Exception {
        pedido("Saiu Entrega");
        sql("insert into colaborador (id_colaborador, id_empresa, nome) values (7, 1, 'PEDRO'), (8, 1, 'JOAO')");
        sql("update pedido set id_colaborador_entregador = 7, nome_entregador = 'PEDRO'");
        quadro();
        // Confirming without choosing another courier shows a message and keeps courier 7.
        clickOn("#lblNome").clickOn("#btnAcaoAlterar").clickOn("#btnConfirmar").clickOn("OK");
        assertEquals("7", valor("select id_colaborador_entregador from pedido"));
        // Choosing JOAO saves id 8 with his name, and the board text then ends in (JOAO).
        clickOn("JOAO").clickOn("#btnConfirmar");
        assertEquals("8 JOAO", valor("select concat_ws(' ', id_colaborador_entregador, nome_entregador) from pedido"));
        assertTrue(lookup(n -> n instanceof Labeled && String.valueOf(((Labeled) n).getText()).endsWith("(JOAO)")).tryQuery().isPresent());
    }

    @Test
    void detalheMostraItensTotaisERecebimentos() throws Exception {
        pedido("Entregue");
        // A receipt of 10 against a total of 30 leaves Falta R$ 20,00.
        sql("insert into pedido_recebimento (id_pedido, id_empresa, id_forma_quitacao, valor_recebido, status) values (1, 1, 1, 10, 'Recebido')");
        quadro();
        clickOn("#lblNome").clickOn("#btnAcaoVer");
        assertEquals("X-BURGUER", lookup("#tblItens").queryTableView().getItems().stream().map(i -> ((Pedido_item) i).getProduto()).findFirst().get());
        assertTrue(texto("#lblTotais").endsWith("Total R$ 30,00"));
        assertEquals("Recebido R$ 10,00   Falta R$ 20,00", texto("#lblRecebido"));
        assertTrue(from(lookup("#tblRecebimentos").queryAll()).lookup("Dinheiro").tryQuery().isPresent());
    }

    @Test
    void localizarSelecionaPedidoForaDoQuadro() throws Exception {
        pedido("Produção");
        // Order 1 in Produção keeps the board non-empty so that quadro's wait ends; order 2 is
        // Finalizado and is the one to find.
        pedido2("Finalizado");
        SessaoController.empresaLogada.setDados_seguros(true);
        TableView<Pedido> t = quadro();
        // Localizar with no number shows a message first, closed with OK.
        clickOn("#btnLocalizarConta").clickOn("#btnLocalizar").clickOn("OK");
        clickOn("#iptNumeroPedido").write("2").clickOn("#btnLocalizar");
        assertEquals(2, t.getSelectionModel().getSelectedItem().getId_pedido());
    }

    @Test
    void pesquisaPorClienteESituacao() throws Exception {
        pedido("Finalizado");
        pedido2("Produção");
        TableView<Pedido> t = quadro();
        clickOn("#btnPesquisaAvancada");
        // Searching with no start date is refused with a message; the date is then set back to
        // today.
        interact(() -> lookup("#dtInicio").queryAs(DatePicker.class).setValue(null));
        clickOn("#btnPesquisar").clickOn("OK");
        interact(() -> lookup("#dtInicio").queryAs(DatePicker.class).setValue(LocalDate.now()));
        // The filters leave only order 1, because order 2 is in Produção and BIA's phone, (11)
        // 5555-6666, does not contain 3333.
        clickOn("#iptCliente").write("3333");
        interact(() -> lookup("#cbSituacao").queryComboBox().getSelectionModel().select("Finalizado"));
        clickOn("#btnPesquisar");
        assertEquals(List.of(1), t.getItems().stream().map(Pedido::getId_pedido).toList());
        assertTrue(!SessaoController.expedicaoController.region.isVisible());
    }

    @Test
    void configuracaoGravaParametros() throws Exception {
        pedido("Produção");
        quadro();
        clickOn("#btnConfig");
        // Saving an empty timeout shows a message, and the parameter table then holds 60.
        interact(() -> lookup("#iptTimeout").queryTextInputControl().setText(""));
        clickOn("#btnSalvar").clickOn("OK");
        assertEquals("60", valor("select timeout_tela_delivery from parametro_empresa"));
        // Saving 90 with both boxes ticked stores "90 1 1".
        clickOn("#iptTimeout").write("90").clickOn("#cbRequerEntregador").clickOn("#cbViaEntregador").clickOn("#btnSalvar");
        assertEquals("90 1 1", valor("select concat_ws(' ', timeout_tela_delivery, requer_entregador_delivery, imprime_via_entregador_nao_fiscal) from parametro_empresa"));
    }

    @Test
    void agendadoProximoAbreOAviso() throws Exception {
        pedido("Produção");
        // An order scheduled 10 minutes ahead makes the board open a notice listing it, which OK
        // closes.
        sql("update pedido set dt_agendamento = now() + interval 10 minute");
        quadro();
        assertTrue(lookup("#lstPedidos").queryListView().getItems().get(0).toString().startsWith("Pedido 1 - ANA - agendado para"));
        clickOn("OK");
    }

    @Test
    void abaAgendamentosListaOsAgendados() throws Exception {
        pedido("Produção");
        // An order one day ahead is listed under Agendamentos; the expected time is read with
        // time() from the database so it matches the stored value.
        sql("update pedido set dt_agendamento = now() + interval 1 day");
        quadro();
        clickOn("Agendamentos");
        String amanha = OUtils.formataData(OUtils.addDia(new Date(), 1));
        assertTrue(from(lookup("#tblAgendamentos").queryAll()).lookup(amanha + " " + valor("select time(dt_agendamento) from pedido")).tryQuery().isPresent());
    }

    @Test
    void abaEntregadoresSomaPorEntregador() throws Exception {
        pedido("Saiu Entrega");
        pedido2("Entregue");
        // With no where clause both orders get PEDRO, so his row counts 2 orders and 30 + 40 = R$
        // 70,00.
        sql("update pedido set id_colaborador_entregador = 7, nome_entregador = 'PEDRO'");
        SessaoController.parametroEmpresaLogado.setRequer_entregador_delivery(true);
        quadro();
        clickOn("Entregadores");
        assertEquals(List.of("PEDRO", "2", "R$ 70,00", "1 (Saiu Entrega), 2 (Entregue)"), lookup("#tblEntregas").queryTableView().getItems().get(0));
    }
}
