// Stands in for the e-mail sending API (POST /public/api/send-email, multipart form: subject, message, from,
// company, recipients[], attachments[]). Each message goes to a folder of its own in the outbox:
// mensagem.txt (sender, recipients, company, subject, attachments, body) plus the attached files.
// Run: java stubs/java/com/obdanix/stubs/ServidorEmail.java [porta=8093] [caixa de saída=target/outbox]
package com.obdanix.stubs;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ServidorEmail {

    private static final AtomicInteger SEQ = new AtomicInteger();

    public static void main(String[] args) throws IOException {
        Path saida = Path.of(args.length > 1 ? args[1] : "target/outbox");
        HttpServer s = HttpServer.create(new InetSocketAddress(args.length > 0 ? Integer.parseInt(args[0]) : 8093), 0);
        s.createContext("/public/api/send-email", t -> {
            String tipo = String.valueOf(t.getRequestHeaders().getFirst("Content-Type"));
            String corpo = new String(t.getRequestBody().readAllBytes(), ISO_8859_1);
            Map<String, List<String>> campos = new LinkedHashMap<>();
            Map<String, String> anexos = new LinkedHashMap<>();
            for (String parte : corpo.split("--" + tipo.replaceAll(".*boundary=\"?([^\";]+).*", "$1"))) {
                int fim = parte.indexOf("\r\n\r\n");
                if (fim < 0) {
                    continue;
                }
                String cab = parte.substring(0, fim), valor = parte.substring(fim + 4, parte.length() - 2);
                Matcher nome = Pattern.compile("[ ;]name=\"([^\"]*)\"").matcher(cab), arquivo = Pattern.compile("filename=\"([^\"]*)\"").matcher(cab);
                if (arquivo.find()) {
                    anexos.put(Path.of(arquivo.group(1)).getFileName().toString(), valor);
                } else if (nome.find()) {
                    campos.computeIfAbsent(nome.group(1), k -> new ArrayList<>()).add(new String(valor.getBytes(ISO_8859_1), UTF_8));
                }
            }
            List<String> para = campos.getOrDefault("recipients[]", List.of());
            if (para.isEmpty()) {
                responder(t, 422, "{\"status\":\"erro\",\"mensagem\":\"sem destinatários\"}");
                return;
            }
            Path pasta = saida.resolve(System.currentTimeMillis() + "-" + SEQ.incrementAndGet());
            Files.createDirectories(pasta);
            for (Map.Entry<String, String> a : anexos.entrySet()) {
                Files.write(pasta.resolve(a.getKey()), a.getValue().getBytes(ISO_8859_1));
            }
            Files.writeString(pasta.resolve("mensagem.txt"), "De: " + campo(campos, "from") + "\nPara: " + String.join(", ", para)
                    + "\nEmpresa: " + campo(campos, "company") + "\nAssunto: " + campo(campos, "subject")
                    + "\nAnexos: " + String.join(", ", anexos.keySet()) + "\n\n" + campo(campos, "message") + "\n");
            responder(t, 200, "{\"status\":\"enviado\",\"id\":\"" + pasta.getFileName() + "\"}");
        });
        s.start();
    }

    private static String campo(Map<String, List<String>> campos, String nome) {
        return String.join(", ", campos.getOrDefault(nome, List.of()));
    }

    static void responder(HttpExchange t, int codigo, String json) throws IOException {
        byte[] b = json.getBytes(UTF_8);
        t.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        t.sendResponseHeaders(codigo, b.length);
        t.getResponseBody().write(b);
        t.close();
    }
}
