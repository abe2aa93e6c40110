// Stands in for the delivery platforms the dispatch board talks to (iFood, POP shops, Chamei Chegou courier service).
// GET /merchants/<id>: the shop's name and status from its own table below; GET /chameichegou/config: the courier
// account's settings; each order event POSTed to any other path ({"pedido": <id>, "acao": "<ação>", ...}) is recorded
// as one line "<id> <ação>" (and printed); GET /eventos lists them in the order received.
// Run: java stubs/java/com/obdanix/stubs/ServidorDelivery.java [porta=8098]
package com.obdanix.stubs;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ServidorDelivery {

    static final Map<String, String> LOJAS = Map.of(
            "1", "{\"name\": \"Restaurante Centro\", \"available\": true, \"message\": {\"subtitle\": \"\"}}",
            "2", "{\"name\": \"Restaurante Bairro\", \"available\": false, \"message\": {\"subtitle\": \"Fora do horário de funcionamento\"}}");
    static final String CONFIG = "{\"metreAtivo\": true, \"iFoodAtivo\": true, \"anotaAiAtivo\": false, \"popAtivo\": true, \"deliveryDiretoAtivo\": false}";
    static final Pattern EVENTO = Pattern.compile("\"pedido\":(\\d+).*\"acao\":\"([^\"]+)\"");

    public static void main(String[] args) throws IOException {
        List<String> eventos = new ArrayList<>();
        HttpServer servidor = HttpServer.create(new InetSocketAddress(args.length > 0 ? Integer.parseInt(args[0]) : 8098), 0);
        servidor.createContext("/", x -> {
            String caminho = x.getRequestURI().getPath();
            Matcher m = EVENTO.matcher(new String(x.getRequestBody().readAllBytes(), UTF_8));
            String corpo = null;
            synchronized (eventos) {
                if (x.getRequestMethod().equals("POST") && m.find()) {
                    corpo = m.group(1) + " " + m.group(2);
                    System.out.println(caminho + ": " + corpo);
                    eventos.add(corpo);
                } else if (caminho.equals("/eventos")) {
                    corpo = String.join("\n", eventos);
                } else if (caminho.equals("/chameichegou/config")) {
                    corpo = CONFIG;
                } else if (caminho.startsWith("/merchants/")) {
                    corpo = LOJAS.get(caminho.substring(11));
                }
            }
            byte[] b = (corpo == null ? "não encontrado" : corpo).getBytes(UTF_8);
            x.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            x.sendResponseHeaders(corpo == null ? 404 : 200, b.length);
            x.getResponseBody().write(b);
            x.close();
        });
        servidor.start();
    }
}
