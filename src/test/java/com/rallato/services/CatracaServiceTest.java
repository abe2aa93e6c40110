/*
 * Drives CatracaService against turnstiles over the network: mostly the TopData stub on the
 * configured port, in two tests a bare socket in its place, and in the last test the Galileo brand
 * backed by a database. Before each test TopData is enabled in the shared static OFile.iniConfig,
 * and afterwards that config is reloaded from config.ini, so changed brand, port or enabled flag
 * do not leak between tests. The stub's account table persists across tests in the same JVM, so
 * assertions mostly check membership rather than whole lists.
 */
package com.rallato.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obdanix.ECF.Util.OFile;
import com.obdanix.app.Substitutos;
import com.obdanix.stubs.CatracaTopData;

import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.IntStream;

import javax.swing.SwingUtilities;

import org.ini4j.Wini;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.sql2o.Connection;
import org.sql2o.Sql2o;
import org.testfx.util.WaitForAsyncUtils;

class CatracaServiceTest {

    /**
     * The stub is passed to Substitutos.garantir on the port read from config, and then TopData is
     * switched on in memory only.
     */
    @BeforeEach
    void habilitarTopData() throws Exception {
        String porta = OFile.iniConfig.get("Catraca", "porta");
        Substitutos.garantir(Integer.parseInt(porta), () -> CatracaTopData.main(new String[]{porta}));
        OFile.iniConfig.put("Catraca", "habilitada", "1");
        OFile.iniConfig.put("Catraca", "marca", "TopData");
    }

    @AfterEach
    void restaurarConfig() throws Exception {
        // Reloading from the working directory's config.ini drops every put made by the test and
        // by habilitarTopData. Without it, a changed port or brand would carry over into the next
        // test.
        OFile.iniConfig = new Wini(new File("config.ini"));
    }

    @Test
    void liberarEBloquearMudamAContaDaCatraca() {
        // Account "7" is reported as the zero-padded 000007. After liberarConta with true it must
        // be in the liberated list; after false it must be in the blocked list and out of the
        // liberated one.
        assertEquals("Sucesso", CatracaService.liberarConta("7", true));
        assertTrue(CatracaService.buscarContas(true).contains("000007"));
        assertEquals("Sucesso", CatracaService.liberarConta("7", false));
        assertTrue(CatracaService.buscarContas(false).contains("000007"));
        assertFalse(CatracaService.buscarContas(true).contains("000007"));
    }

    @Test
    void contaDesconhecidaEInexistente() {
        // The stub answers code 101 for an account missing from its table of 000001 to 000020, and
        // the service reports that as Inexistente.
        assertEquals("Inexistente", CatracaService.liberarConta("999", true));
    }

    @Test
    void listaAsContasLiberadasEBloqueadas() {
        CatracaService.liberarConta("1", true);
        List<String> todas = new ArrayList<>(CatracaService.buscarContas(true));
        assertTrue(todas.contains("000001"));
        todas.addAll(CatracaService.buscarContas(false));
        Collections.sort(todas);
        // The stub keeps each of its 20 accounts either liberated or blocked. The two lists
        // together, sorted, must therefore be exactly 000001 to 000020 with no gaps or repeats,
        // whatever earlier tests changed.
        assertEquals(IntStream.rangeClosed(1, 20).mapToObj(i -> String.format("%06d", i)).toList(), todas);
    }

    @Test
    void catracaDesabilitadaNaoFazNada() {
        OFile.iniConfig.put("Catraca", "habilitada", "0");
        // With habilitada set to 0, both calls return empty results: an empty string and an empty
        // list.
        assertEquals("", CatracaService.liberarConta("7", true));
        assertTrue(CatracaService.buscarContas(true).isEmpty());
    }

    @Test
    void listarContasFechaAConexao() throws Exception {
        // Port 0 picks a free port, so this socket replaces the stub and the test can read the
        // exact command and control the reply.
        try (ServerSocket catraca = new ServerSocket(0)) {
            OFile.iniConfig.put("Catraca", "porta", String.valueOf(catraca.getLocalPort()));
            // Runs asynchronously because buscarContas blocks on the socket until this test
            // answers.
            CompletableFuture<List<String>> contas = CompletableFuture.supplyAsync(() -> CatracaService.buscarContas(true));
            try (Socket s = catraca.accept(); BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()))) {
                // Bounds each read at one second, so a connection left open fails the test instead
                // of hanging it.
                s.setSoTimeout(1000);
                assertEquals("SIER;STCSI;1", in.readLine());
                s.getOutputStream().write("SIER;STCSI;1;000007;0\n".getBytes());
                assertEquals(List.of("000007"), contas.get(5, TimeUnit.SECONDS));
                // End of stream means the service closed its side of the connection after reading
                // the reply.
                assertNull(in.readLine());
            }
        }
    }

    @Test
    void catracaQueNaoRespondeNaoPrendeALiberacao() throws Exception {
        // This socket is never accepted, so a client can connect but nothing is ever answered.
        try (ServerSocket muda = new ServerSocket(0)) {
            OFile.iniConfig.put("Catraca", "porta", String.valueOf(muda.getLocalPort()));
            CompletableFuture<String> retorno = CompletableFuture.supplyAsync(() -> CatracaService.liberarConta("7", true));
            // The failure is shown in a dialog, closed here as the user would.
            // Closed until the call returns: a dialog closed while it is still opening stays modal.
            WaitForAsyncUtils.waitFor(15, TimeUnit.SECONDS, () -> {
                SwingUtilities.invokeAndWait(() -> Arrays.stream(Window.getWindows()).forEach(Window::dispose));
                return retorno.isDone();
            });
            // The failed call returns an empty string, the same value a disabled turnstile gives.
            assertEquals("", retorno.get());
        }
    }

    @Test
    void galileoAtualizaAContaNoSeuBanco() throws Exception {
        String usuario = OFile.iniConfig.get("Catraca", "usuario"), senha = OFile.iniConfig.get("Catraca", "senha");
        Substitutos.carregarGalileo(usuario, senha);
        // Drops the first five characters of the database url, such as a jdbc: prefix, so URI can
        // read the host and port that the Galileo brand is then pointed at.
        URI banco = URI.create(OFile.iniConfig.get("Banco", "url").substring(5));
        OFile.iniConfig.put("Catraca", "marca", "Galileo");
        OFile.iniConfig.put("Catraca", "ip", banco.getHost());
        OFile.iniConfig.put("Catraca", "porta", String.valueOf(banco.getPort()));

        assertEquals("Sucesso", CatracaService.liberarConta("3", true));
        assertEquals("Inexistente", CatracaService.liberarConta("999", true));
        // Reads back the account's liberado column in the galileo schema with the turnstile's
        // credentials, showing that "3" was stored as 000003.
        try (Connection c = new Sql2o("jdbc:mariadb://" + banco.getHost() + ":" + banco.getPort() + "/galileo", usuario, senha).open()) {
            assertTrue(c.createQuery("select liberado from conta where numero = '000003'").executeScalar(Boolean.class));
        }
    }
}
