/*
 * Each test starts from one paid account. The register is opened, SQL inserts order 10 with its
 * item, receipt 20 and the matching cash credit labelled Conta 10, and the screen is refreshed.
 * The tests then change the receipt's payment form, cancel the account, try a cancel that the
 * fiscal printer refuses, and confer the receipt, checking both the screen and the tables.
 */
package com.obdanix.controller;

import static com.obdanix.controller.CaixaConferidoControllerTest.abrirCaixa;
import static com.obdanix.controller.CaixaConferidoControllerTest.itens;
import static com.obdanix.controller.CaixaConferidoControllerTest.saldo;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obdanix.app.TesteBase;
import com.obdanix.paf.ecf.Ecf;

import javafx.scene.control.TableView;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ContasCaixaTest extends TesteBase {

    static String sql(String consulta) {
        // Returns one value as text, compared by the tests as e.g. "1" or "Cancelado".
        return SessaoController.defaultDao.caixaItemService.CustomQueryString(consulta);
    }

    @BeforeEach
    void contaPaga() {
        // An empty value opens the register with no opening amount, so after the cancel the
        // balance is 0 + 50 − 50 = R$ 0,00.
        abrirCaixa(this, "");
        var s = SessaoController.defaultDao.caixaItemService;
        // Fixed ids link the rows, since receipt 20 and the cash item both point at order 10, and
        // the tests query by these ids.
        s.executar("insert into pedido (id_pedido, id_empresa, id_mesa, situcao, total_pedido, valor_recebido) values (10, 1, 1, 'Finalizado', 50, 50)");
        s.executar("insert into pedido_item (id_pedido, id_produto, produto, quantidade, preco, total) values (10, 1, 'X-BURGUER', 2, 25, 50)");
        s.executar("insert into pedido_recebimento (id_pedido_recebimento, id_pedido, id_empresa, id_forma_quitacao, valor_recebido, status) values (20, 10, 1, 1, 50, 'Recebido')");
        s.executar("insert into caixa_item (id_caixa, id_forma_quitacao, id_pedido, id_pedido_recebimento, valor, tipo_movimento, tipo, forma_quitacao, historico, data, hora) "
                + "values (:p1, 1, 10, 20, 50, 'C', 'Recebimento', 'Dinheiro', 'Conta 10', now(), now())", SessaoController.caixaCorrente.getId_caixa());
        interact(AppControllerController.caixaConferidoController::refresh);
    }

    @Test
    void alteraAFormaDeUmRecebimento() {
        doubleClickOn("Conta 10");
        MovimentosCaixaTest.escolher(this, "#cbForma", "Cartão de Débito");
        clickOn("Confirmar");
        assertEquals("Cartão de Débito", itens("Recebimento").get(0).getForma_quitacao());
        // The new form must also reach pedido_recebimento, not only the cash item.
        assertEquals("3", sql("select id_forma_quitacao from pedido_recebimento where id_pedido_recebimento = 20"));
        assertTrue(from(lookup("#gridTotalizadores").queryParent()).lookup("Cartão de Débito").tryQuery().isPresent());
    }

    @Test
    void cancelaAUltimaContaRecebida() {
        clickOn("#btnCancelarCupom").clickOn("Sim").clickOn("OK").clickOn("Confirmar");
        // Cancelling adds an Estorno debit of the same 50 and marks the original receipt as
        // reversed.
        assertEquals("D 50.00", sql("select concat_ws(' ', tipo_movimento, valor) from caixa_item where tipo = 'Estorno'"));
        assertTrue(itens("Recebimento").get(0).getEstornado());
        assertEquals("Cancelado", sql("select situcao from pedido where id_pedido = 10"));
        // Product 1's stock reads 52.000 and its stock movements sum to 2.000, which are the
        // order's two units coming back.
        assertEquals("52.000 2.000", sql("select concat_ws(' ', estoque, (select sum(quantidade) from estoque_item where id_produto = 1)) from produto where id_produto = 1"));
        assertEquals("R$ 0,00", saldo(this));
    }

    @Test
    void cupomQueOECFNaoCancelaDeixaAContaRecebida() {
        // The coupon row uses a new Ecf's serial number and last COO, so the order looks printed
        // on this device; after the attempt the order stays Finalizado and the receipt is not
        // reversed.
        SessaoController.defaultDao.caixaItemService.executar("insert into cupom_fiscal (id_pedido, ccf, numero_serie, coo) values (10, '1', :p1, :p2)",
                new Ecf().getNumeroSerie(), new Ecf().getNumUltimoCupom());
        SessaoController.ecf = new Ecf();
        clickOn("#btnCancelarCupom").clickOn("Sim");
        assertEquals("Finalizado", sql("select situcao from pedido where id_pedido = 10"));
        assertFalse(itens("Recebimento").get(0).getEstornado());
    }

    @Test
    void confereAsContasRecebidas() {
        // Conferring the selected account sets conferido = 1 and removes it from the pending
        // table.
        clickOn("#btnConferenciaContas").clickOn("Conta 10").clickOn("Conferir selecionadas");
        assertEquals("1", sql("select count(*) from pedido_recebimento where conferido = 1"));
        assertTrue(lookup("#tblContas").queryAs(TableView.class).getItems().isEmpty());
    }
}
