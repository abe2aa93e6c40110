/*
 * Drives turnstiles for account numbers, with all settings read from the Catraca section of the
 * ini config. liberarConta pads the number, checks that the feature is enabled, and picks a brand:
 * Galileo goes through a database-style update, while TopData gets a plain-text command over a TCP
 * socket whose reply is mapped to a status string. buscarContas uses the same TCP protocol to list
 * accounts. Communication errors are logged and, for socket paths, shown in Swing dialogs, so
 * callers receive strings or lists rather than exceptions.
 */
package com.rallato.services;

import com.obdanix.ECF.Util.OFile;
import com.obdanix.conexao.ConexaoGalileo;
import com.obdanix.paf.util.OUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JOptionPane;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class CatracaService {

    final static Logger logger = LogManager.getLogger(CatracaService.class.getName());

    /**
     * Returns "" when disabled, when config reading fails, or when marca matches neither brand;
     * otherwise returns the brand method's status text.
     */
    public static String liberarConta(String numero, Boolean liberar) {
        String retorno = "";
        //tratar numero
        try {
            // Left-pads with zeros to the width set by zero, e.g. "123" with width 6 gives
            // "000123"; if this fails the number is used unpadded.
            numero = OUtils.completaComZerosEsquerda(numero, OFile.iniConfig.get("Catraca", "zero", Integer.class));
        } catch (Exception e) {
            logger.error(e);
        }
        try {
            // Only the exact value "0" (any case) disables; any other value, or a missing key that
            // throws, is handled as shown.
            if (OFile.iniConfig.get("Catraca", "habilitada").equalsIgnoreCase("0")) {
                return "";
            }
        } catch (Exception e) {
            logger.error(e);
            System.out.println("Erro ao carregar configurações catraca!");
            return "";
        }

        // Brand names are compared without regard to case, so "topdata" also matches.
        if (OFile.iniConfig.get("Catraca", "marca").equalsIgnoreCase("TopData")) {
            logger.info((liberar ? "Liberar" : "Bloquear") + " catraca TopData para o número: " + numero);
            return liberarCatracaTopData(numero, liberar, retorno);
        }
        if (OFile.iniConfig.get("Catraca", "marca").equalsIgnoreCase("Galileo")) {
            logger.info((liberar ? "Liberar" : "Bloquear") + " catraca Galileo para o número: " + numero);
            return liberarCatracaGalileo(numero, liberar);
        }
        return "";
    }

    private static String liberarCatracaGalileo(String numero, Boolean liberar) {
        ConexaoGalileo con = new ConexaoGalileo(OFile.iniConfig.get("Catraca", "ip", String.class), OFile.iniConfig.get("Catraca", "porta", String.class), logger);
        logger.info("Enviando comanda para o ip " + OFile.iniConfig.get("Catraca", "ip", String.class) + " porta " + OFile.iniConfig.get("Catraca", "porta", String.class));
        try {
            // Any positive update count counts as success; zero rows means the account is unknown
            // to the turnstile.
            String retorno = con.update(numero, liberar) > 0 ? "Sucesso" : "Inexistente";
            logger.info("Retorno da catraca Galileo " + retorno);
            return retorno;
        } catch (SQLException e) {
            logger.error(e);
            e.printStackTrace();
            return "Erro. Verifique a configuração da conexão da catraca!";
        }
    }

    /**
     * retorno is returned unchanged whenever communication fails, so the caller's value (an empty
     * string from liberarConta) marks failure.
     */
    private static String liberarCatracaTopData(String numero, Boolean liberar, String retorno) {
        String ip = OFile.iniConfig.get("Catraca", "ip", String.class);
        // The port is parsed outside the try below, so a non-numeric value throws
        // NumberFormatException to the caller instead of showing a dialog.
        int porta = Integer.parseInt(OFile.iniConfig.get("Catraca", "porta", String.class));

        // liberar true sends 0, false sends 1, e.g. number "000123" releasing gives
        // "SIER;BLC;000123;0\n".
        String comando = String.format("SIER;BLC;%s;%d\n", numero, liberar ? 0 : 1);

        logger.info("Preparando para enviar comando à catraca...");
        logger.info("IP: " + ip + ", Porta: " + porta);
        logger.info("Comando: " + comando.trim());
        SocketAddress endpoint = new InetSocketAddress(ip, porta);
        // Closing the socket at the end of this block also closes its streams.
        try ( Socket clienteSocket = new Socket()) {
            clienteSocket.connect(endpoint, 2000); // Timeout fixo de 2 segundos
            clienteSocket.setSoTimeout(2000); // e de 2 segundos para a resposta

            try (BufferedReader leitor = new BufferedReader(new InputStreamReader(clienteSocket.getInputStream())); DataOutputStream escritor = new DataOutputStream(clienteSocket.getOutputStream())) {

                escritor.writeBytes(comando);
                // Blocks until a newline arrives, the peer closes (null), or the 2-second read
                // timeout throws SocketTimeoutException, which the inner IOException handler
                // catches.
                String resposta = leitor.readLine();
                /*
                Retorno de Resultados:
                0 - (Zero) -> Sucesso.
                101 -> Número da conta não cadastrada na catraca.
                102 -> Erro, tentar novamente.
                103 -> Erro de Comando.
                 */

                logger.info("Resposta recebida: " + resposta);
                retorno = interpretarResposta(resposta);
                logger.info("Retorno interpretado: " + retorno);
            } catch (IOException excecaoComunicacao) {
                logger.error("Erro ao enviar/receber dados da catraca", excecaoComunicacao);
                JOptionPane.showMessageDialog(null, "Erro na comunicação com a catraca.\n\n" + excecaoComunicacao.getMessage());
            }

        } catch (ConnectException e) {
            logger.error("Falha na conexão com a catraca", e);
            JOptionPane.showMessageDialog(null, "Catraca não conectada.");
        } catch (IOException e) {
            logger.error("Erro de I/O ao conectar com a catraca", e);
            JOptionPane.showMessageDialog(null, "Não foi possível comunicar com a catraca.\n\n" + e.getMessage());
        } catch (Exception e) {
            logger.error("Erro inesperado", e);
            JOptionPane.showMessageDialog(null, "Erro inesperado na comunicação com a catraca.\n\n" + e.getMessage());
        }

        return retorno;
    }

//Método auxiliar para interpretar resposta
    private static String interpretarResposta(String resposta) {
        if (resposta == null) {
            return "Sem resposta da catraca.";
        }

        // The reply "EI!" is not logged.
        if (!resposta.equals("EI!")) {
            logger.info("Resposta da catraca: " + resposta);
        }

        // Separa por ";" e verifica o código de retorno
        String[] partes = resposta.split(";");

        for (String parte : partes) {
            System.out.println(parte);
        }

        // E.g. "a;b;c;d;101" splits into five parts and gives "Inexistente"; any other code gives
        // "Erro desconhecido".
        if (partes.length >= 5) {
            switch (partes[4]) {
                case "0":
                    return "Sucesso";
                case "101":
                    return "Inexistente";
                case "102":
                    return "Erro. Tente Novamente";
                case "103":
                    return "Erro de Comando";
                default:
                    return "Erro desconhecido";
            }
        }

        // Replies with fewer than five fields are returned raw, so callers may receive text that
        // is not one of the mapped statuses.
        return resposta; // Se não conseguir interpretar, devolve o conteúdo bruto
    }

    /**
     * Asks a TopData-style turnstile for its account list, with ativasInativas true sending filter
     * 1 and false sending 2, and returns an empty list when disabled or on any failure.
     */
    public static List<String> buscarContas(Boolean ativasInativas) {
        List<String> saida = new ArrayList<>();
        try {
            if (OFile.iniConfig.get("Catraca", "habilitada").equalsIgnoreCase("0")) {
                return saida;
            }
        } catch (Exception e) {
            System.out.println("Erro ao carregar configurações catraca!");
            return saida;
        }
        // Cria um socket de cliente e estabelece conexão com o servidor; fechá-lo fecha também os buffers.
        try (Socket clienteSocket = new Socket(OFile.iniConfig.get("Catraca", "ip", String.class), Integer.parseInt(OFile.iniConfig.get("Catraca", "porta", String.class)))) {
            String respostaDoServidor;
            clienteSocket.setSoTimeout(2000);
            // cria os buffers de leitura e escrita de dados do servidor para o cliente
            BufferedReader responsavelReceberDados = new BufferedReader(new InputStreamReader(clienteSocket.getInputStream()));
            DataOutputStream responsavelEnviarDados = new DataOutputStream(clienteSocket.getOutputStream());
            // armazena no buffer de saida o comando para o servidor.
            responsavelEnviarDados.writeBytes("SIER" + ";" + "STCSI" + ";" + (ativasInativas ? "1" : "2") + '\n');
            respostaDoServidor = responsavelReceberDados.readLine();
            try {
                if (respostaDoServidor != null) {
                    String[] respostaDividida = respostaDoServidor.split(";");
                    if (!respostaDoServidor.equals("EI!")) {
                        System.out.println("Resposta catraca: " + respostaDoServidor);
                    }
                    // The fourth field holds the accounts separated by "|", e.g. "x;y;z;10|20|30"
                    // yields ["10", "20", "30"].
                    System.out.println("RESPO DIVIDI: " + respostaDividida[3]);
                    System.out.println(Arrays.toString(respostaDividida[3].split("\\|")));
                    saida.addAll(Arrays.asList(respostaDividida[3].split("\\|")));
                }
                return saida;
            } catch (NullPointerException e) {
                e.printStackTrace();
                JOptionPane.showMessageDialog(null, "Não foi possível comunicar com a catraca! \n\n" + e.getMessage());
            }
        } catch (ConnectException ex) {
            System.out.println("Catraca não conectada!");
        } catch (IOException ex) {
            ex.printStackTrace();
            JOptionPane.showMessageDialog(null, "Não foi possível comunicar com a catraca! \n\n" + ex.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(null, "Não foi possível comunicar com a catraca! \n\n" + e.getMessage());
        }
        // Reached after any handled error, returning whatever was added so far, which is normally
        // nothing.
        return saida;
    }

}
