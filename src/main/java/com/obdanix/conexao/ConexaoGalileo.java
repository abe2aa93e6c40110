package com.obdanix.conexao;

import com.obdanix.ECF.Util.OFile;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.apache.log4j.Logger;

/**
 * The Galileo turnstile keeps its accounts in the MariaDB database "galileo" at ip:porta, table
 * conta (numero, liberado); user and password come from config.ini [Catraca] usuario/senha.
 */
public class ConexaoGalileo {

    private final String url;
    private final Logger logger;

    public ConexaoGalileo(String ip, String porta, Logger logger) {
        this.url = "jdbc:mariadb://" + ip + ":" + porta + "/galileo";
        this.logger = logger;
    }

    /**
     * Sets the account's liberado flag and returns the rows changed (0 = no such account).
     */
    public int update(String conta, Boolean liberado) throws SQLException {
        // Each call opens its own connection. The try-with-resources closes it even when
        // executeUpdate throws, and the SQLException goes to the caller.
        try (Connection con = DriverManager.getConnection(url, OFile.iniConfig.get("Catraca", "usuario"), OFile.iniConfig.get("Catraca", "senha"));
             PreparedStatement ps = con.prepareStatement("update conta set liberado = ? where numero = ?")) {
            // setBoolean takes a primitive, so a null liberado throws NullPointerException here,
            // before any update runs.
            ps.setBoolean(1, liberado);
            ps.setString(2, conta);
            int linhas = ps.executeUpdate();
            logger.info("Galileo: conta " + conta + " liberado=" + liberado + " linhas=" + linhas);
            return linhas;
        }
    }
}
