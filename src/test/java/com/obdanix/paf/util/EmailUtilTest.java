package com.obdanix.paf.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obdanix.ECF.Util.OFile;
import com.obdanix.app.Substitutos;
import com.obdanix.stubs.ServidorEmail;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

class EmailUtilTest {

    @Test
    void emailChegaNaCaixaDeSaidaComOAnexoEPulaOQueNaoExiste() throws Exception {
        int porta = URI.create(OFile.iniConfig.get("Email", "url")).getPort();
        Substitutos.garantir(porta, () -> ServidorEmail.main(new String[]{String.valueOf(porta)}));
        Path anexo = Files.writeString(Files.createTempFile("caixa", ".html"), "<p>resumo</p>");
        String nome = anexo.getFileName().toString();

        assertTrue(EmailUtil.enviarEmailApi(List.of("gerente@exemplo.com", "dono@exemplo.com"), List.of(anexo.toString(), "/nao/existe.pdf"),
                "Caixa do dia", "Restaurante Modelo", "Segue o resumo"));

        Path pasta;
        try (Stream<Path> s = Files.list(Path.of("target/outbox"))) {
            pasta = s.filter(p -> Files.exists(p.resolve(nome))).findFirst().orElseThrow();
        }
        String mensagem = Files.readString(pasta.resolve("mensagem.txt"));
        assertTrue(mensagem.contains("Para: gerente@exemplo.com, dono@exemplo.com\n"), mensagem);
        assertTrue(mensagem.contains("Assunto: Caixa do dia\nAnexos: " + nome + "\n\nSegue o resumo"), mensagem);
        assertEquals("<p>resumo</p>", Files.readString(pasta.resolve(nome)));
    }
}
