// Stands in for the management/licence server (parametro_empresa.url_webservice_gestao): POST /services/valida
// with the terminal's JSON is always refused (situacao "Bloqueado", bloqueado true) and no key is ever issued.
// Also stands in for the public-IP lookup ServicoUsuario asks ([IpPublico] url): GET /ip answers the caller's address.
// Run: java stubs/java/com/obdanix/stubs/ServidorGestao.java [porta=8095]
package com.obdanix.stubs;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.time.LocalDate;

public class ServidorGestao {

    public static void main(String[] args) throws IOException {
        HttpServer s = HttpServer.create(new InetSocketAddress(args.length > 0 ? Integer.parseInt(args[0]) : 8095), 0);
        s.createContext("/services/valida", t -> {
            String pedido = new String(t.getRequestBody().readAllBytes(), UTF_8);
            String cnpj = pedido.matches("(?s).*\"cnpj\"\\s*:\\s*\"[^\"]*\".*") ? pedido.replaceAll("(?s).*\"cnpj\"\\s*:\\s*\"([^\"]*)\".*", "$1") : "";
            responder(t, "{\"cnpj\":\"" + cnpj + "\",\"situacao\":\"Bloqueado\",\"bloqueado\":true,\"diasVencimento\":0,\"data_bloqueio\":\"" + LocalDate.now() + "\"}");
        });
        s.createContext("/ip", t -> responder(t, t.getRemoteAddress().getAddress().getHostAddress()));
        s.start();
    }

    private static void responder(HttpExchange t, String texto) throws IOException {
        byte[] b = texto.getBytes(UTF_8);
        t.sendResponseHeaders(200, b.length);
        t.getResponseBody().write(b);
        t.close();
    }
}
