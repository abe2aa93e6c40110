/*
 * Tests consumer invoice issuing against a local SEFAZ stub on port 8097. It covers issuing from
 * the screen, the ICMS group and amounts per item, the background transmitter's contingency
 * handling, reprint, details and cancellation. Orders are seeded straight into the database by
 * pedido and issued by emitir through NFCEUtil.EmitirNFCe, which must report success. notas and
 * nota read the resulting rows back by order number. The ICMS tests call Icms.getImposto directly
 * with a hand-built Tributo, item and Prod, then read the group it fills.
 */
package com.obdanix.nfce;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.swconsultoria.nfe.schema_4.enviNFe.TNFe.InfNFe.Det;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TNFe.InfNFe.Det.Imposto.ICMS;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TNFe.InfNFe.Det.Imposto.ICMS.ICMS00;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TNFe.InfNFe.Det.Imposto.ICMS.ICMS20;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TNFe.InfNFe.Det.Prod;

import com.obdanix.ECF.Util.OFile;
import com.obdanix.ECF.model.Nota_saida;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.ECF.model.Tributo;
import com.obdanix.app.Substitutos;
import com.obdanix.app.TesteBase;
import com.obdanix.controller.SessaoController;
import com.obdanix.dao.DefaultDao;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javafx.scene.Parent;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.testfx.api.FxToolkit;
import org.testfx.util.NodeQueryUtils;
import org.testfx.util.WaitForAsyncUtils;

import sefaz.SefazNfce;

class NFCeTest extends TesteBase {

    @BeforeAll
    static void sefaz() throws Exception {
        // Starts the stub once for the class, on the port the webservices file points to.
        Substitutos.garantir(8097, () -> SefazNfce.iniciar(8097));
    }

    @AfterEach
    void fecharJanelas() throws Exception {
        // Closes the stages after each test so dialogs left open do not carry over into the next
        // one.
        FxToolkit.cleanupStages();
    }

    /** Today's finished counter order: X-BURGUER 25.00 (CST 000) and 2 REFRIGERANTE LATA 12.00 (CST 060), paid 37.00 in cash. */
    private Pedido pedido(int id) {
        DefaultDao d = SessaoController.defaultDao;
        // The 37 total equals 25 plus two at 6, and one cash receipt of 37 covers it.
        d.pedidoService.executar("insert into pedido (id_pedido, id_empresa, tipo_pedido, situcao, total_pedido, valor_recebido, desconto, dt_fechamento) "
                + "values (:p1, 1, 'B', 'Finalizado', 37, 37, 0, now())", id);
        d.pedidoItemService.executar("insert into pedido_item (id_pedido, id_produto, produto, quantidade, preco, total) "
                + "values (:p1, 1, 'X-BURGUER', 1, 25, 25), (:p1, 3, 'REFRIGERANTE LATA', 2, 6, 12)", id);
        d.pedidoRecebimentoService.executar("insert into pedido_recebimento (id_pedido, id_empresa, id_forma_quitacao, valor_recebido, status) "
                + "values (:p1, 1, 1, 37, 'Recebido')", id);
        return d.pedidoService.getByID(id, new Pedido());
    }

    private Nota_saida emitir(int id) {
        // The number passed is getUltimaNFe as text. The method's true result is asserted before
        // the note is read back.
        assertTrue(NFCEUtil.EmitirNFCe(pedido(id), SessaoController.parametroNFCE.getUltimaNFe().toString(), null, null, false, null, false));
        return nota(id);
    }

    private List<Nota_saida> notas(int pedido) {
        // The order id is bound as a string.
        return SessaoController.defaultDao.notaSaidaService.listar("select * from nota_saida where num_pedido = :p1", String.valueOf(pedido));
    }

    private Nota_saida nota(int pedido) {
        // Takes the first row, and throws if the order has no note.
        return notas(pedido).get(0);
    }

    /**
     * After issuing from the list of orders without a note, the test waits up to 30 seconds for
     * the note row. It checks the note is authorized, linked back from the order, and has one ICMS
     * block per item in its XML: 00 for the burger, 60 for the soft drink, plus the authorization
     * protocol.
     */
    @Test
    void emitirPedidoFinalizadoGeraNotaAutorizadaComUmIcmsPorItem() throws Exception {
        pedido(100);
        clickOn("#btnNFCe");
        clickOn("Pedidos sem NFC-e");
        WaitForAsyncUtils.waitFor(5, TimeUnit.SECONDS, () -> NodeQueryUtils.isVisible().test(lookup("#btnPesquisarPedidos").query()));
        clickOn("#btnPesquisarPedidos");
        clickOn("100");
        clickOn("#btnEmitir");
        WaitForAsyncUtils.waitFor(30, TimeUnit.SECONDS, () -> !notas(100).isEmpty());
        Nota_saida ns = nota(100);
        assertEquals("Autorizada", ns.getSituacao());
        assertNotNull(ns.getProtocolo_autorizacao());
        assertEquals(ns.getId_nota_saida(), SessaoController.defaultDao.pedidoService.getByID(100, new Pedido()).getNfce());
        String xml = NFCEUtil.xmlDa(ns);
        // Splitting on "<ICMS>" gives one more piece than there are blocks, hence the minus one.
        assertEquals(2, xml.split("<ICMS>").length - 1);
        assertTrue(xml.contains("<ICMS00>") && xml.contains("<ICMS60>") && xml.contains("<protNFe"));
    }

    @Test
    void icms000E020CalculamBaseEImpostoDoItem() {
        Tributo t = new Tributo();
        t.setAliquota_icms_ecf(new BigDecimal("18.00"));
        t.setPerc_red_icms(new BigDecimal("33.33"));
        Prod comDesconto = new Prod();
        comDesconto.setVDesc("10.00");
        comDesconto.setVOutro("2.00");
        ICMS00 normal = new Icms("000").getImposto(new ICMS(), item("100.00"), t, comDesconto).getICMS00();
        // The base is 100 less the 10 discount plus the 2 other charges, 92.00, and 18% of it is
        // 16.56.
        assertEquals("92.00", normal.getVBC());
        assertEquals("16.56", normal.getVICMS());
        // 18% of 10.05 is 1.809, which becomes 1.80, so the tax is cut rather than rounded up.
        assertEquals("1.80", new Icms("000").getImposto(new ICMS(), item("10.05"), t, new Prod()).getICMS00().getVICMS());
        ICMS20 reduzida = new Icms("020").getImposto(new ICMS(), item("100.00"), t, new Prod()).getICMS20();
        // Reducing the 100 base by 33.33% gives 66.67, and 18% of that is 12.0006, shown as 12.00.
        assertEquals("66.67", reduzida.getVBC());
        assertEquals("12.00", reduzida.getVICMS());
        assertEquals("33.33", reduzida.getPRedBC());
        // With company type A, the same item gives a zero base, rate and tax.
        SessaoController.empresaLogada.setTipo_empresa("A");
        ICMS00 tipoA = new Icms("000").getImposto(new ICMS(), item("100.00"), t, comDesconto).getICMS00();
        assertEquals(List.of("0.00", "0.00", "0.00"), List.of(tipoA.getVBC(), tipoA.getPICMS(), tipoA.getVICMS()));
    }

    @Test
    void icmsEscolheOGrupoPeloCstOuCsosn() {
        // CSTs 040 and 041 both fill the ICMS40 group, each keeping its own two-digit code.
        assertEquals("40", grupo("040").getICMS40().getCST());
        assertEquals("41", grupo("041").getICMS40().getCST());
        assertEquals("60", grupo("060").getICMS60().getCST());
        assertEquals("0.00", grupo("060").getICMS60().getVICMSSTRet());
        assertEquals("102", grupo("102").getICMSSN102().getCSOSN());
        assertEquals("500", grupo("500").getICMSSN500().getCSOSN());
        // An unknown code fills none of the groups.
        ICMS desconhecido = grupo("999");
        assertTrue(desconhecido.getICMS00() == null && desconhecido.getICMS40() == null && desconhecido.getICMS60() == null
                && desconhecido.getICMSSN102() == null && desconhecido.getICMSSN500() == null);
    }

    @Test
    void transmissorAutorizaContingenciaERejeitadaVaiParaNotasErro() throws Exception {
        String ws = OFile.iniConfig.get("NFCe", "webservices");
        Path semSefaz = Files.createTempFile("sefaz-fora", ".ini");
        // The copy points every service at port 1, where nothing listens, so issuing falls into
        // contingency. The original path is put back in finally.
        Files.writeString(semSefaz, Files.readString(Path.of(ws)).replace(":8097/", ":1/"));
        OFile.iniConfig.put("NFCe", "webservices", semSefaz.toString());
        Nota_saida ruim;
        try {
            assertEquals(NFCEUtil.CONTINGENCIA, emitir(100).getSituacao());
            ruim = emitir(101);
        } finally {
            OFile.iniConfig.put("NFCe", "webservices", ws);
        }
        DefaultDao d = SessaoController.defaultDao;
        // Changed after signing: SEFAZ no longer matches the signature.
        d.xmlService.executar("update xml set xml = replace(xml, 'X-BURGUER', 'X-SALADA') where id_nota_saida = :p1", ruim.getId_nota_saida());
        // Moving the last attempt four hours back makes the notes due for the transmitter's next
        // run.
        d.notaSaidaService.executar("update nota_saida set dt_tentativa_emissao = now() - interval 4 hour");
        TransmissorNfce transmissor = new TransmissorNfce();
        // transmitir is private, so it is called by reflection on one transmitter, whose notasErro
        // is read afterwards.
        Method transmitir = TransmissorNfce.class.getDeclaredMethod("transmitir");
        transmitir.setAccessible(true);
        transmitir.invoke(transmissor);
        assertEquals("Autorizada", nota(100).getSituacao());
        assertNotNull(nota(100).getProtocolo_autorizacao());
        assertEquals(List.of(ruim.getNumero()), transmissor.notasErro.stream().map(Nota_saida::getNumero).toList());
        assertEquals(NFCEUtil.CONTINGENCIA, nota(101).getSituacao());
        // The altered note stays in contingency, with a rejection reason starting with code 297.
        assertTrue(nota(101).getRetorno_motivo_cancelamento().startsWith("297"));
        // The next batch reports the note that fails again once, without the earlier batch's failure.
        d.notaSaidaService.executar("update nota_saida set dt_tentativa_emissao = now() - interval 4 hour");
        transmitir.invoke(transmissor);
        assertEquals(List.of(ruim.getNumero()), transmissor.notasErro.stream().map(Nota_saida::getNumero).toList());
    }

    /**
     * CST 030 fills ICMS30 with modBCST 4 and a zero ST base; 051 fills ICMS51 with only the
     * origin and the code.
     */
    @Test
    void cst030E051VaoAosSeusGrupos() {
        String xml = xmlCom("030", "051");
        assertTrue(xml.contains("<ICMS30><orig>0</orig><CST>30</CST><modBCST>4</modBCST><vBCST>0.00</vBCST>"), xml);
        assertTrue(xml.contains("<ICMS51><orig>0</orig><CST>51</CST></ICMS51>"), xml);
    }

    @Test
    void cst010E090LevamOIcmsDoItemAosSeusGrupos() {
        String xml = xmlCom("010", "090");
        assertTrue(xml.contains("<ICMS10><orig>0</orig><CST>10</CST><modBC>0</modBC><vBC>25.00</vBC><pICMS>18.00</pICMS><vICMS>4.50</vICMS><modBCST>4</modBCST>"), xml);
        assertTrue(xml.contains("<ICMS90><orig>0</orig><CST>90</CST><modBC>0</modBC><vBC>12.00</vBC>"), xml);
        // The burger's 25.00 at 18% gives 4.50. The total base adds the soft drink's 12.00 to
        // reach 37.00, while the total tax stays 4.50.
        assertTrue(xml.contains("<ICMSTot><vBC>37.00</vBC><vICMS>4.50</vICMS>"), xml);
        assertEquals("70", grupo("070").getICMS70().getCST());
    }

    @Test
    void csosn201E202VaoAosSeusGrupos() {
        String xml = xmlCom("201", "202");
        assertTrue(xml.contains("<ICMSSN201><orig>0</orig><CSOSN>201</CSOSN>"), xml);
        assertTrue(xml.contains("<ICMSSN202><orig>0</orig><CSOSN>202</CSOSN>"), xml);
    }

    /**
     * Reprinting with no note selected warns first. After the note whose XML rows were deleted is
     * chosen, it warns that the XML is missing.
     */
    @Test
    void imprimirDuasViasSemNotaOuSemXmlAvisa() {
        SessaoController.defaultDao.xmlService.executar("delete from xml where id_nota_saida = :p1", emitir(100).getId_nota_saida());
        clickOn("#btnNFCe");
        clickOn("#btnReimprimir1");
        assertTrue(lookup("Selecione uma nota!").tryQuery().isPresent());
        clickOn("OK");
        clickOn("Consumidor");
        clickOn("#btnReimprimir1");
        assertTrue(lookup("XML não encontrado para esta nota.").tryQuery().isPresent());
        clickOn("OK");
    }

    @Test
    void detalhesMostramValoresEItensDaNota() throws Exception {
        emitir(100);
        clickOn("#btnNFCe");
        clickOn("Consumidor");
        clickOn("#btnInfo");
        TableView<Det> itens = lookup("#tblProdutos").queryTableView();
        // The details window fills its items asynchronously, so the test waits for both lines
        // before reading labels from that window's root.
        WaitForAsyncUtils.waitFor(10, TimeUnit.SECONDS, () -> itens.getItems().size() == 2);
        Parent info = itens.getScene().getRoot();
        assertEquals("AUTORIZADA", from(info).lookup("#lblStatusNota").queryAs(Label.class).getText());
        assertEquals("R$ 37,00", from(info).lookup("#lblTotal").queryAs(Label.class).getText());
        assertEquals("100", from(info).lookup("#lblNumPedido").queryAs(Label.class).getText());
        assertEquals("X-BURGUER", itens.getItems().get(0).getProd().getXProd());
        // Column 8 of the second line shows its CST, 060.
        assertEquals("060", itens.getColumns().get(8).getCellData(1));
    }

    /**
     * Cancelling asks for a reason, then two dialogs are acknowledged. The stored reason is
     * followed by the protocol in brackets.
     */
    @Test
    void cancelarTornaANotaCancelada() {
        emitir(100);
        clickOn("#btnNFCe");
        clickOn("Consumidor");
        clickOn("#btnCancelarNota");
        write("Cliente desistiu da compra");
        clickOn("OK");
        clickOn("OK");
        Nota_saida ns = nota(100);
        assertEquals("Cancelada", ns.getSituacao());
        assertTrue(ns.getRetorno_motivo_cancelamento().startsWith("Cliente desistiu da compra (protocolo 1"));
    }

    /** The XML of order 100's note, X-BURGUER taxed under the first code and REFRIGERANTE LATA under the second. */
    private String xmlCom(String cstBurguer, String cstRefrigerante) {
        // Tributo 1 gets the first code and every other tributo the second; order 100 is then
        // issued and its XML returned.
        SessaoController.defaultDao.pedidoService.executar("update tributo set cst_csosn = if(id_tributo = 1, :p1, :p2)", cstBurguer, cstRefrigerante);
        return NFCEUtil.xmlDa(emitir(100));
    }

    private static ICMS grupo(String cstCsosn) {
        Tributo t = new Tributo();
        // Rate and reduction are zero, so only the group chosen by the code is under test.
        t.setAliquota_icms_ecf(BigDecimal.ZERO);
        t.setPerc_red_icms(BigDecimal.ZERO);
        return new Icms(cstCsosn).getImposto(new ICMS(), item("10.00"), t, new Prod());
    }

    private static Pedido_item item(String total) {
        // Builds an item with only its total set.
        Pedido_item i = new Pedido_item();
        i.setTotal(new BigDecimal(total));
        return i;
    }
}
