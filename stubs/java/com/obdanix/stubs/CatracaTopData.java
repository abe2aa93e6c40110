// Stands in for the TopData turnstile (TCP, one command per line) with its account table, all accounts blocked at start:
//   SIER;BLC;<conta>;<0 libera|1 bloqueia>  ->  SIER;BLC;<conta>;<0|1>;<0 sucesso|101 conta não cadastrada|103 erro de comando>
//   SIER;STCSI;<1 liberadas|2 bloqueadas>   ->  SIER;STCSI;<1|2>;<conta|conta|...>;0
// Run: java stubs/java/com/obdanix/stubs/CatracaTopData.java [porta=3570] [contas=20] (accounts 000001 .. 000020)
package com.obdanix.stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

public class CatracaTopData {

    private static final Map<String, Boolean> CONTAS = new TreeMap<>();

    public static void main(String[] args) throws IOException {
        for (int i = 1; i <= (args.length > 1 ? Integer.parseInt(args[1]) : 20); i++) {
            CONTAS.put(String.format("%06d", i), false);
        }
        ServerSocket servidor = new ServerSocket(args.length > 0 ? Integer.parseInt(args[0]) : 3570);
        new Thread(() -> {
            while (true) {
                try {
                    Socket s = servidor.accept();
                    new Thread(() -> atender(s)).start();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private static void atender(Socket s) {
        try (s; BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream())); PrintWriter out = new PrintWriter(s.getOutputStream(), true)) {
            for (String linha; (linha = in.readLine()) != null; ) {
                out.println(responder(linha.trim().split(";")));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    static synchronized String responder(String[] c) {
        if (c.length == 4 && c[0].equals("SIER") && c[1].equals("BLC") && c[3].matches("[01]")) {
            if (!CONTAS.containsKey(c[2])) {
                return String.join(";", c) + ";101";
            }
            CONTAS.put(c[2], c[3].equals("0"));
            return String.join(";", c) + ";0";
        }
        if (c.length == 3 && c[0].equals("SIER") && c[1].equals("STCSI") && c[2].matches("[12]")) {
            return String.join(";", c) + ";" + CONTAS.entrySet().stream().filter(e -> e.getValue() == c[2].equals("1"))
                    .map(Map.Entry::getKey).collect(Collectors.joining("|")) + ";0";
        }
        return "SIER;" + (c.length > 1 ? c[1] : "") + ";;;103";
    }
}
