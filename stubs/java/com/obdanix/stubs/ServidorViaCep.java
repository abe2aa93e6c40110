// Stands in for ViaCEP (GET /ws/<cep>/json/), answering from its own CEP table, one "cep;logradouro;bairro;localidade;uf"
// a line: a known CEP gets its address, an unknown one {"erro": true}, one that is not 8 digits HTTP 400.
// Run: java stubs/java/com/obdanix/stubs/ServidorViaCep.java [porta=8096] [tabela=stubs/ceps.txt]
package com.obdanix.stubs;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

public class ServidorViaCep {

    public static void main(String[] args) throws IOException {
        Map<String, String[]> ceps = new HashMap<>();
        for (String linha : Files.readAllLines(Path.of(args.length > 1 ? args[1] : "stubs/ceps.txt"), UTF_8)) {
            String[] c = linha.split(";");
            if (c.length == 5) {
                ceps.put(c[0], c);
            }
        }
        HttpServer servidor = HttpServer.create(new InetSocketAddress(args.length > 0 ? Integer.parseInt(args[0]) : 8096), 0);
        servidor.createContext("/ws/", x -> {
            String cep = x.getRequestURI().getPath().replaceAll("^/ws/|/json/?$", "");
            String[] c = ceps.get(cep);
            boolean valido = cep.matches("\\d{8}");
            // Unlike ViaCEP, the address lacks the ibge, gia, ddd and siafi fields, and
            // complemento is always empty.
            byte[] corpo = (!valido ? "CEP inválido" : c == null ? "{\"erro\": true}"
                    : String.format("{\"cep\": \"%s-%s\", \"logradouro\": \"%s\", \"complemento\": \"\", \"bairro\": \"%s\", \"localidade\": \"%s\", \"uf\": \"%s\"}",
                            cep.substring(0, 5), cep.substring(5), c[1], c[2], c[3], c[4])).getBytes(UTF_8);
            x.getResponseHeaders().set("Content-Type", valido ? "application/json; charset=utf-8" : "text/plain; charset=utf-8");
            x.sendResponseHeaders(valido ? 200 : 400, corpo.length);
            x.getResponseBody().write(corpo);
            x.close();
        });
        servidor.start();
    }
}
