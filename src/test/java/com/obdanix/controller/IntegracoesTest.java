/*
 * Before all tests, the port of the Integracoes url must answer; if nothing listens there,
 * ServidorDelivery is started in this JVM. iFood is then switched on with merchant 2 in the
 * in-memory config. After all tests, config.ini is read back from disk to drop those changes. The
 * tests drive the board and read the events that the server recorded from url/eventos.
 */
package com.obdanix.controller;

import static com.obdanix.controller.PedidoBalcaoTest.sql;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.obdanix.ECF.Util.OFile;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.app.Substitutos;
import com.obdanix.app.TesteBase;
import com.obdanix.stubs.ServidorDelivery;

import java.io.File;
import java.net.URI;
import java.util.List;

import javafx.scene.control.TableView;

import org.ini4j.Wini;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.testfx.util.WaitForAsyncUtils;

/** The dispatch board with iFood on (shop 2 of the platforms' stand-in, closed). */
class IntegracoesTest extends TesteBase {

    static String url = OFile.iniConfig.get("Integracoes", "url");

    @BeforeAll
    static void ligarIfood() throws Exception {
        String porta = String.valueOf(URI.create(url).getPort());
        Substitutos.garantir(Integer.parseInt(porta), () -> ServidorDelivery.main(new String[]{porta}));
        OFile.iniConfig.put("Integracoes", "ifood", "true");
        OFile.iniConfig.put("Integracoes", "merchant", "2");
    }

    @AfterAll
    static void restaurarConfig() throws Exception {
        OFile.iniConfig = new Wini(new File("config.ini"));
    }

    static List<String> eventos() throws Exception {
        // Returns one event per line; a count taken before the actions lets a test look only at
        // the new events.
        return new String(URI.create(url + "/eventos").toURL().openStream().readAllBytes()).lines().toList();
    }

    /**
     * Does not wait for rows; callers wait for the count they need.
     */
    TableView<Pedido> quadro() {
        clickOn("Delivery");
        clickOn("Expedição");
        WaitForAsyncUtils.waitForFxEvents();
        return lookup("#tblPedidos").queryTableView();
    }

    void selecionar(TableView<Pedido> t, int id) {
        // Selects by order id instead of by row position.
        interact(() -> t.getSelectionModel().clearAndSelect(t.getItems().stream().map(Pedido::getId_pedido).toList().indexOf(id)));
    }

    @Test
    void cadaAcaoDoQuadroEnviaSeuEventoUmaVez() throws Exception {
        PedidoBalcaoTest.pedido("Produção");
        sql("insert into pedido (id_pedido, id_empresa, id_mesa, id_cliente, situcao, tipo_pedido, nome, forma_pagamento, total_pedido, desconto, desconto_cliente, taxa_entrega, "
                + "dt_abertura) values (2, 1, 1, 9, 'Produção', 'D', 'BETO', 'Dinheiro', 20, 0, 0, 0, now())");
        // With no where clause, both orders are marked as coming from IFOOD.
        sql("update pedido set origem = 'IFOOD'");
        int antes = eventos().size();
        TableView<Pedido> t = quadro();
        WaitForAsyncUtils.waitFor(10, SECONDS, () -> t.getItems().size() == 2);
        selecionar(t, 1);
        for (String acao : new String[]{"#btnAcaoPronto", "#btnAcaoEntregar", "#btnAcaoEntregue"}) {
            clickOn(acao);
        }
        selecionar(t, 2);
        clickOn("#btnAcaoCancelar").clickOn("Sim");
        clickOn(".dialog-pane .combo-box").clickOn("801 - Cliente desistiu do pedido").clickOn("OK");
        // Waits for at least four new events, then one more second so that a repeated event would
        // show; sorting removes arrival order before the exact comparison.
        WaitForAsyncUtils.waitFor(10, SECONDS, () -> eventos().size() >= antes + 4);
        WaitForAsyncUtils.sleep(1, SECONDS);
        assertEquals(List.of("1 DISPATCH", "1 Entregue", "1 START_PREPARATION", "2 REQUEST_CANCEL"),
                eventos().subList(antes, eventos().size()).stream().sorted().toList());
    }

    @Test
    void quadroMostraALojaESuaSituacao() {
        quadro();
        // The store name and state are the ones the server reports for merchant 2.
        assertEquals("Restaurante Bairro | Fechada - Fora do horário de funcionamento",
                lookup("#labelLojaIfood").queryLabeled().getText() + " | " + lookup("#labelSituacaoLojaIfood").queryLabeled().getText());
    }
}
