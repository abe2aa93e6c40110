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

    static void abrirCaixa(FxRobot r, String valor) {
        r.clickOn("Caixa").clickOn("Abrir caixa").write(valor).clickOn("Abrir");
    }

    static List<Caixa_item> itens(String tipo) {
        return SessaoController.defaultDao.caixaItemService.listar("select * from caixa_item where tipo = :p1", tipo);
    }

    static String saldo(FxRobot r) {
        return r.lookup("#lblSaldo").queryAs(Label.class).getText();
    }

    static int pdfs() {
        String[] l = new File(System.getProperty("user.home"), "PDF").list();
        return l == null ? 0 : l.length;
    }

    static void esperarPdf(int antes) throws Exception {
        WaitForAsyncUtils.waitFor(20, TimeUnit.SECONDS, () -> pdfs() > antes);
    }

    @Test
    void abrirCaixaHabilitaOsBotoes() {
        abrirCaixa(this, "10000");
        assertEquals("Aberto", SessaoController.caixaCorrente.getSituacao());
        assertTrue(lookup("#btnAbrir").queryAs(Button.class).isDisabled());
        assertFalse(lookup("#btnSangria").queryAs(Button.class).isDisabled());
        assertFalse(lookup("#btnSuprimento").queryAs(Button.class).isDisabled());
        assertEquals(0, new BigDecimal("100.00").compareTo(itens("Abertura").get(0).getValor()));
        assertEquals("R$ 100,00", saldo(this));
    }

    @Test
    void filtroReduzOsMovimentos() {
        abrirCaixa(this, "10000");
        SessaoController.defaultDao.caixaItemService.executar("insert into caixa_item (id_caixa, id_forma_quitacao, valor, tipo_movimento, tipo, forma_quitacao, historico, data, hora) "
                + "values (:p1, 1, 20, 'D', 'Sangria', 'Dinheiro', 'Sangria: banco', now(), now())", SessaoController.caixaCorrente.getId_caixa());
        interact(AppControllerController.caixaConferidoController::refresh);
        TableView<?> tabela = lookup("#tblMovimentoCaixa").queryAs(TableView.class);
        assertEquals(2, tabela.getItems().size());
        clickOn("#iptFiltro").write("banco");
        assertEquals(1, tabela.getItems().size());
        assertEquals("Sangria", ((Caixa_item) tabela.getItems().get(0)).getTipo());
    }

    @Test
    void estornoDeContaPagaLancaEstornoEDevolveEstoque() {
        abrirCaixa(this, "");
        var s = SessaoController.defaultDao.caixaItemService;
        s.executar("insert into pedido (id_pedido, id_empresa, id_mesa, situcao, total_pedido, valor_recebido) values (10, 1, 1, 'Finalizado', 50, 50)");
        s.executar("insert into pedido_item (id_pedido, id_produto, produto, quantidade, preco, total) values (10, 1, 'X-BURGUER', 2, 25, 50)");
        s.executar("insert into pedido_recebimento (id_pedido_recebimento, id_pedido, id_empresa, id_forma_quitacao, valor_recebido, status) values (20, 10, 1, 1, 50, 'Recebido')");
        s.executar("insert into caixa_item (id_caixa, id_forma_quitacao, id_pedido, id_pedido_recebimento, valor, tipo_movimento, tipo, forma_quitacao, historico, data, hora) "
                + "values (:p1, 1, 10, 20, 50, 'C', 'Recebimento', 'Dinheiro', 'Conta 10', now(), now())", SessaoController.caixaCorrente.getId_caixa());
        interact(() -> {
            assertTrue(AppControllerController.caixaConferidoController.estornaConta(10, "", "1"));
            AppControllerController.caixaConferidoController.refresh();
        });
        Caixa_item estorno = itens("Estorno").get(0);
        assertEquals("D", estorno.getTipo_movimento());
        assertEquals(0, new BigDecimal("50.00").compareTo(estorno.getValor()));
        assertTrue(itens("Recebimento").get(0).getEstornado());
        assertEquals("Cancelado", s.CustomQueryString("select situcao from pedido where id_pedido = 10"));
        assertEquals(0, new BigDecimal("52").compareTo(s.CustomQueryBigdecimal("select estoque from produto where id_produto = 1")));
        assertEquals(0, new BigDecimal("2").compareTo(s.CustomQueryBigdecimal("select sum(quantidade) from estoque_item where id_produto = 1")));
        assertEquals("R$ 0,00", saldo(this));
    }
}
