/*
 * Records a cash session with three movements, totals them, and checks both the HTML summary from
 * EmailUtil.totalizaCaixa and what EmailUtil.enviarEmailApi hands to the e-mail stub. The send
 * goes to the port of the configured Email url. The stub is started with only that port, so it
 * stores each message in a folder of its own under target/outbox, and the test searches that
 * folder afterwards. The items are run through ProcessaValoresDoCaixa before the summary is
 * rendered.
 */
package com.obdanix.paf.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obdanix.ECF.Util.OFile;
import com.obdanix.ECF.model.Caixa;
import com.obdanix.ECF.model.Caixa_item;
import com.obdanix.app.Substitutos;
import com.obdanix.app.TesteBase;
import com.obdanix.controller.SessaoController;
import com.obdanix.stubs.ServidorEmail;

import java.math.BigDecimal;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

class EmailUtilTest extends TesteBase {

    @Test
    void resumoDoCaixaDoDiaVaiComoAnexoEPulaOQueNaoExiste() throws Exception {
        int porta = URI.create(OFile.iniConfig.get("Email", "url")).getPort();
        Substitutos.garantir(porta, () -> ServidorEmail.main(new String[]{String.valueOf(porta)}));
        Caixa caixa = new Caixa();
        caixa.setDt_caixa(new Date());
        caixa.setId_empresa(1);
        caixa.setId_usuario(1);
        // The caixa returned by insert is kept because movimento links each item to its id_caixa.
        caixa = SessaoController.defaultDao.caixaService.insert(caixa);
        caixa.setDt_caixa(new Date()); // the date handed in keeps its time of day
        // Dinheiro nets 50 - 20 = 30 and Cartão de Crédito nets 30 - 0 = 30. Across both forms
        // that gives 80 in C rows, 20 in D rows and a balance of 60, which are the figures the
        // assertions below expect.
        movimento(caixa, "Dinheiro", "C", "50");
        movimento(caixa, "Dinheiro", "D", "20");
        movimento(caixa, "Cartão de Crédito", "C", "30");
        SessaoController.defaultDao.caixaDao.ProcessaValoresDoCaixa(caixa);

        String html = new EmailUtil().totalizaCaixa(caixa);

        // The user row shows 80,00, 20,00 and 60,00 in Brazilian currency format, with comma
        // decimals, followed by the total balance header.
        assertTrue(html.contains("<td>Administrador</td><td></td><td></td><td>R$ 80,00</td><td>R$ 20,00</td><td>R$ 60,00</td></tr><tr><th>Saldo total</th><th>R$ 60,00</th>"), html);
        assertTrue(html.contains("<tr><td>Dinheiro</td><td>R$ 50,00</td><td>R$ 20,00</td><td>R$ 30,00</td></tr>"), html);
        assertTrue(html.contains("<tr><td>Cartão de Crédito</td><td>R$ 30,00</td><td>R$ 0,00</td><td>R$ 30,00</td></tr>"), html);

        Path anexo = Files.writeString(Files.createTempFile("caixa", ".html"), html);
        String nome = anexo.getFileName().toString();
        // The second attachment path does not exist. The call is still expected to return true,
        // and only the temporary file appears among the stored attachments.
        assertTrue(EmailUtil.enviarEmailApi(List.of("gerente@exemplo.com", "dono@exemplo.com"), List.of(anexo.toString(), "/nao/existe.pdf"),
                "Caixa do dia", "Restaurante Modelo", "Segue o resumo"));
        Path pasta;
        try (Stream<Path> s = Files.list(Path.of("target/outbox"))) {
            // Each message gets its own folder, so the folder holding this test's temporary file
            // name identifies the message sent here, even if earlier runs left other messages in
            // the outbox.
            pasta = s.filter(p -> Files.exists(p.resolve(nome))).findFirst().orElseThrow();
        }
        String mensagem = Files.readString(pasta.resolve("mensagem.txt"));
        assertTrue(mensagem.contains("Para: gerente@exemplo.com, dono@exemplo.com\n"), mensagem);
        assertTrue(mensagem.contains("Assunto: Caixa do dia\nAnexos: " + nome + "\n\nSegue o resumo"), mensagem);
        // Byte-for-byte equality, including the ã of Cartão, shows that the attachment came
        // through the multipart round trip unchanged.
        assertEquals(html, Files.readString(pasta.resolve(nome)));
    }

    /**
     * Inserts one movement of the given payment form into the caixa. As the expected rows show,
     * tipo C counts in the first value column and D in the second. The value string becomes an
     * exact BigDecimal, so "50" stays 50 with no rounding.
     */
    private static void movimento(Caixa caixa, String forma, String tipo, String valor) {
        Caixa_item i = new Caixa_item();
        i.setId_caixa(caixa.getId_caixa());
        i.setForma_quitacao(forma);
        i.setTipo_movimento(tipo);
        i.setValor(new BigDecimal(valor));
        SessaoController.defaultDao.caixaItemService.insert(i);
    }
}
