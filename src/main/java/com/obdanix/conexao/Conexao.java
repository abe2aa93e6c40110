/*
 * Gives every caller the same lazily built Sql2o for the main database and a separate one for
 * homologacao, each created on the first call.
 */
package com.obdanix.conexao;

import com.obdanix.ECF.Util.OFile;

import org.sql2o.Sql2o;

/**
 * Connections of config.ini: [Banco] url/usuario/senha and [Homologacao] url (same user).
 */
public class Conexao {

    private static Sql2o sql2o;
    private static Sql2o sql2oHomologacao;

    /**
     * synchronized so concurrent first calls build only one instance. The ini values are read
     * once, and later changes to config.ini are not picked up while the process runs.
     */
    public static synchronized Sql2o getSql2o() {
        if (sql2o == null) {
            sql2o = new Sql2o(OFile.iniConfig.get("Banco", "url"), OFile.iniConfig.get("Banco", "usuario"), OFile.iniConfig.get("Banco", "senha"));
        }
        return sql2o;
    }

    public static synchronized Sql2o getSql2oHomologacao() {
        if (sql2oHomologacao == null) {
            sql2oHomologacao = new Sql2o(OFile.iniConfig.get("Homologacao", "url"), OFile.iniConfig.get("Banco", "usuario"), OFile.iniConfig.get("Banco", "senha"));
        }
        return sql2oHomologacao;
    }
}
