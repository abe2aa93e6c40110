package com.obdanix.app;

import java.io.File;
import java.io.IOException;
import java.net.Socket;

/** Starts a stand-in in this JVM when nothing answers on its port (.ci/run starts them beforehand). */
public final class Substitutos {

    public interface Inicio {
        void iniciar() throws Exception;
    }

    public static void garantir(int porta, Inicio inicio) throws Exception {
        try (Socket s = new Socket("127.0.0.1", porta)) {
        } catch (IOException e) {
            inicio.iniciar();
        }
    }

    /**
     * Feeds stubs/galileo.sql to the mysql client on stdin; a nonzero exit stops here.
     */
    public static void carregarGalileo(String usuario, String senha) throws Exception {
        if (new ProcessBuilder("mysql", "-u" + usuario, "-p" + senha).inheritIO().redirectInput(new File("stubs/galileo.sql")).start().waitFor() != 0) {
            throw new IllegalStateException("stubs/galileo.sql não carregou");
        }
    }
}
