/*
 * Exercises the delivery order screen, the product lookup and the dispatch board through the UI,
 * then checks the rows written to pedido, pedido_item, cliente and bairro. A stub of the public
 * ViaCep postal-code service is brought up once for the class. Tests either build an order on the
 * delivery tab or seed one straight into the database with pedido. They then open the board with
 * quadro, press an action button and compare a query result with the expected text. Status buttons
 * on the board show their label in upper case over a count in brackets, which contagem reads.
 */
package com.obdanix.controller;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obdanix.ECF.Util.OFile;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Produto;
import com.obdanix.app.Substitutos;
import com.obdanix.app.TesteBase;
import com.obdanix.stubs.ServidorViaCep;

import java.net.URI;
import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.control.TableView;
import javafx.scene.input.KeyCode;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.testfx.util.WaitForAsyncUtils;

/** Delivery screen, product lookup and dispatch board, driven as a user does. */
class PedidoBalcaoTest extends TesteBase {

    /**
     * The port is taken from the ViaCep url in the ini config, so the stub listens where the
     * screen sends its requests. Substitutos.garantir is given that port and a starter for the
     * stub.
     */
    @BeforeAll
    static void viaCep() throws Exception {
        int porta = URI.create(OFile.iniConfig.get("ViaCep", "url")).getPort();
        Substitutos.garantir(porta, () -> ServidorViaCep.main(new String[]{String.valueOf(porta)}));
    }

    /**
     * Runs a statement through the order service; the parameters bind in order to :p1, :p2 and so
     * on.
     */
    static void sql(String sql, Object... parametros) {
        SessaoController.defaultDao.pedidoService.executar(sql, parametros);
    }

    /**
     * Returns the first column of the query as text, which the assertions compare with concat_ws
     * strings.
     */
    static String valor(String sql) {
        return SessaoController.defaultDao.pedidoService.CustomQueryString(sql);
    }

    /** Client 9 (ANA, phone "(11) 3333-4444") and her order 1 in the situation, X-BURGUER 25 + fee 5. */
    static void pedido(String situacao) {
        sql("insert into cliente (id_cliente, id_empresa, nome, inativo, cartao) values (9, 1, 'ANA', 0, 0)");
        sql("insert into telefone (id_cliente, numero) values (9, '(11) 3333-4444')");
        // The situation is bound to :p1, so each test picks the board column the order starts in.
        // The item is left in Produção.
        sql("insert into pedido (id_pedido, id_empresa, id_mesa, id_cliente, situcao, tipo_pedido, nome, numero_telefone, logradouro_entrega, numero_entrega, "
                + "forma_pagamento, total_pedido, taxa_entrega, desconto, desconto_cliente, dt_abertura) values (1, 1, 1, 9, :p1, "
                + "'D', 'ANA', '(11) 3333-4444', 'RUA A', '10', 'Dinheiro', 30, 5, 0, 0, now())", situacao);
        sql("insert into pedido_item (id_pedido, id_produto, produto, quantidade, preco, total, situacao) values (1, 1, 'X-BURGUER', 1, 25, 25, 'Produção')");
    }

    /**
     * Sets the text inside interact so the change runs on the FX thread, instead of typing it key
     * by key.
     */
    void texto(String id, String texto) {
        interact(() -> lookup(id).queryTextInputControl().setText(texto));
    }

    String campo(String id) {
        return lookup(id).queryTextInputControl().getText();
    }

    /**
     * Polls the condition for up to 10 seconds, then drains pending FX events so later lookups see
     * the state it waited for. A timeout throws and fails the test.
     */
    void esperar(java.util.concurrent.Callable<Boolean> condicao) throws Exception {
        WaitForAsyncUtils.waitFor(10, SECONDS, condicao);
        WaitForAsyncUtils.waitForFxEvents();
    }

    /** Picks the first product the lookup shows for the text typed on the order tab. */
    void produto(String busca) throws Exception {
        texto("#iptPesquisarProduto", busca);
        clickOn("#btnConsultarProduto");
        TableView<Produto> t = lookup("#tblProdutos").queryTableView();
        // The search has to narrow to exactly one product before Enter is pressed. Enter in the
        // search field then takes that row into the order.
        esperar(() -> t.getItems().size() == 1);
        clickOn("#iptPesquisa").type(KeyCode.ENTER);
    }

    TableView<Pedido> quadro() throws Exception {
        clickOn("Delivery");
        clickOn("Expedição");
        TableView<Pedido> t = lookup("#tblPedidos").queryTableView();
        // The board fills its table asynchronously, so the code waits for a first row before
        // clicking on it.
        esperar(() -> !t.getItems().isEmpty());
        // Clicking #lblNome picks the first order, which the action buttons then act on.
        clickOn("#lblNome");
        return t;
    }

    String contagem(String id) {
        return lookup(id).queryButton().getText();
    }

    @Test
    void pedidoDoTelefoneAteAConferencia() throws Exception {
        clickOn("Delivery");
        texto("#iptTelefone", "(11) 98765-4321");
        clickOn("#btnPesquisarCliente");
        texto("#iptNome", "Maria Silva");
        texto("#iptCep", "01001000");
        clickOn("#btnCep");
        texto("#iptNumero", "100");
        clickOn("#btnSalvarCliente");
        clickOn("#btnConfirmarTelefone");
        produto("101");
        clickOn("#btnSalvarPedido");
        // The new client is saved from the phone search with the address filled in from the
        // postal-code stub. Product 101 then gives a 27.00 order of type D on table 1.
        assertEquals("Produção D 1 27.00 MARIA SILVA PRAÇA DA SÉ", valor("select concat_ws(' ', situcao, tipo_pedido, id_mesa, total_pedido, nome, logradouro_entrega) from pedido"));
        assertEquals("X-BURGUER 27.00", valor("select concat_ws(' ', produto, total) from pedido_item"));

        quadro();
        assertEquals("PRODUÇÃO\n(1)", contagem("#btnProducao"));
        // Each row holds three values: the action button, the status button expected to count the
        // order afterwards, and the situation then stored. The rows follow the order of the
        // board's steps.
        String[][] passos = {{"#btnAcaoPronto", "#btnAguardandoEntrega", "Aguardando Entrega"}, {"#btnAcaoEntregar", "#btnSaiuEntrega", "Saiu Entrega"},
            {"#btnAcaoEntregue", "#btnEntregue", "Entregue"}, {"#btnAcaoFinalizar", "#btnConferencia", "Aguardando Conferência"}};
        for (String[] p : passos) {
            clickOn(p[0]);
            assertEquals(p[2].toUpperCase() + "\n(1)", contagem(p[1]));
            assertEquals(p[2], valor("select situcao from pedido"));
        }
        // After the four steps the production count is back to zero and the items have moved to
        // Registrado.
        assertEquals("PRODUÇÃO\n(0)", contagem("#btnProducao"));
        assertEquals("Registrado", valor("select distinct situacao from pedido_item"));
    }

    /**
     * With the company requiring a courier, the deliver action asks for one. Picking collaborator
     * 7 stores its id and name along with the departure time, and the Saiu Entrega filter then
     * lists just this order.
     */
    @Test
    void entregadorEscolhidoLevaOPedido() throws Exception {
        pedido("Aguardando Entrega");
        sql("insert into colaborador (id_colaborador, id_empresa, nome) values (7, 1, 'PEDRO')");
        SessaoController.parametroEmpresaLogado.setRequer_entregador_delivery(true);
        quadro();
        clickOn("#btnAcaoEntregar");
        clickOn("PEDRO").clickOn("#btnConfirmar");
        assertEquals("Saiu Entrega 7 PEDRO", valor("select concat_ws(' ', situcao, id_colaborador_entregador, nome_entregador) from pedido where dt_saiu_entrega is not null"));
        assertEquals("SAIU ENTREGA\n(1)", contagem("#btnSaiuEntrega"));
        clickOn("#btnSaiuEntrega");
        assertEquals(1, lookup("#tblPedidos").queryTableView().getItems().size());
    }

    /**
     * Cancelling needs a confirmation and a reason typed in the dialog's text field. The reason
     * ends observacao after "Cancelamento: ", and the items are cancelled together with the order.
     */
    @Test
    void cancelamentoPedeOMotivo() throws Exception {
        pedido("Produção");
        quadro();
        clickOn("#btnAcaoCancelar").clickOn("Sim");
        clickOn(".dialog-pane .text-field").write("Cliente desistiu").clickOn("OK");
        assertEquals("Cancelado", valor("select situcao from pedido"));
        assertTrue(valor("select observacao from pedido").endsWith("Cancelamento: Cliente desistiu"));
        assertEquals("Cancelado", valor("select distinct situacao from pedido_item"));
        assertEquals("CANCELADO\n(1)", contagem("#btnCancelado"));
    }

    /**
     * While an order is being altered, the leave button is disabled. Adding product 103 to the
     * seeded order gives 25 + 6 + the 5 fee = 36.00, keeps the fee, and leaves two items in
     * Produção.
     */
    @Test
    void alteracaoGuardaItensNovosEATaxa() throws Exception {
        pedido("Produção");
        quadro();
        clickOn("#btnAcaoAlterar");
        assertTrue(lookup("#btnSairDelivery").queryButton().isDisabled());
        assertEquals("ANA", campo("#iptNome"));
        assertEquals("RUA A", campo("#iptLogradouro"));
        clickOn("#btnConfirmarTelefone");
        produto("103");
        clickOn("#btnSalvarPedido");
        assertEquals("Produção 36.00 5.00", valor("select concat_ws(' ', situcao, total_pedido, taxa_entrega) from pedido where dt_alteracao is not null"));
        assertEquals("2", valor("select count(*) from pedido_item where situacao = 'Produção'"));
        assertTrue(!lookup("#btnSairDelivery").queryButton().isDisabled());
    }

    /**
     * The order is finished straight in the database after the board has loaded it. The ready
     * action then finds it already received, shows a warning and leaves the situation unchanged.
     */
    @Test
    void pedidoRecebidoEmOutroLugarEhRecusado() throws Exception {
        pedido("Produção");
        quadro();
        sql("update pedido set situcao = 'Finalizado'");
        clickOn("#btnAcaoPronto");
        assertNotNull(lookup("O Pedido 1 já foi recebido!").tryQuery().orElse(null));
        clickOn("OK");
        assertEquals("Finalizado", valor("select situcao from pedido"));
    }

    /**
     * Each case types a text and waits for the joined descriptions of the listed products. An
     * unaccented word finds the accented name. Reference 103 finds one product while 10 finds
     * none, so a reference must match whole, not as a prefix.
     */
    @Test
    void consultaIgnoraAcentoEReferenciaEhExata() throws Exception {
        clickOn("Consulta de produtos");
        TableView<Produto> t = lookup("#tblProdutos").queryTableView();
        String[][] casos = {{"acai", "AÇAÍ 500ML"}, {"103", "REFRIGERANTE LATA"}, {"10", ""}};
        for (String[] c : casos) {
            texto("#iptPesquisa", c[0]);
            esperar(() -> t.getItems().stream().map(Produto::getDescricao).collect(Collectors.joining()).equals(c[1]));
        }
        clickOn("#btnCancelar");
    }

    /**
     * A phone typed without punctuation still finds the client, and the field is rewritten in the
     * stored format.
     */
    @Test
    void telefoneFormatadoAchaOCliente() throws Exception {
        pedido("Finalizado");
        clickOn("Delivery");
        texto("#iptTelefone", "11 33334444");
        clickOn("#btnPesquisarCliente");
        assertEquals("ANA", campo("#iptNome"));
        assertEquals("(11) 3333-4444", campo("#iptTelefone"));
    }

    /**
     * A longer neighbourhood name is seeded first. Looking up the same postal code twice fills the
     * address from the stub and leaves exactly one neighbourhood row with the returned name.
     */
    @Test
    void cepPreencheEnderecoECriaBairroUmaVez() throws Exception {
        sql("insert into bairro (id_cidade, nome) values (1, 'Bela Vista Nova')");
        clickOn("Delivery");
        for (int i = 0; i < 2; i++) {
            texto("#iptCep", "01310100");
            clickOn("#btnCep");
        }
        assertEquals("AVENIDA PAULISTA|Bela Vista|São Paulo|SP", String.join("|", campo("#iptLogradouro"), campo("#iptBairro"), campo("#iptCidade"), campo("#iptUF")));
        assertEquals("1", valor("select count(*) from bairro where nome = 'Bela Vista'"));
    }

    /**
     * Two counter orders placed without a client share one default client with the all-zero tax
     * number. Both orders point at that client and are stored as pickup.
     */
    @Test
    void consumidorFinalCriadoUmaVez() throws Exception {
        clickOn("Delivery");
        for (int i = 0; i < 2; i++) {
            clickOn("#btnEntrega").clickOn("#btnConfirmarTelefone");
            produto("104");
            clickOn("#btnSalvarPedido");
        }
        List<String> ids = List.of(valor("select count(*) from cliente where cgcpf = '000.000.000-00'"),
                valor("select count(*) from pedido p join cliente c on c.id_cliente = p.id_cliente where p.retirada = 1 and c.nome = 'CONSUMIDOR FINAL'"));
        assertEquals(List.of("1", "2"), ids);
    }
}
