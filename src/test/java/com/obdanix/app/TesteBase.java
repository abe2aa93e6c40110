/*
 * TestFX calls start before each test, so each test gets a freshly loaded schema, a new DAO, an
 * admin session and the main FXML at 1280×800.
 */
package com.obdanix.app;

import com.obdanix.ECF.Util.OFile;
import com.obdanix.conexao.Conexao;
import com.obdanix.controller.SessaoController;
import com.obdanix.dao.DefaultDao;

import java.io.File;

import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.stage.Stage;

import org.testfx.framework.junit5.ApplicationTest;

/**
 * Reloads the database from the schema file, logs in as admin the way MainApp does and shows the
 * shell; each test then drives the real screens.
 */
public abstract class TesteBase extends ApplicationTest {

    public static void recarregarBanco() throws Exception {
        String url = OFile.iniConfig.get("Banco", "url");
        Process p = new ProcessBuilder("mysql", "-u" + OFile.iniConfig.get("Banco", "usuario"), "-p" + OFile.iniConfig.get("Banco", "senha"), url.substring(url.lastIndexOf('/') + 1))
                .inheritIO().redirectInput(new File("src/main/resources/sql/schema.sql")).start();
        // A nonzero exit from mysql throws before any screen loads.
        if (p.waitFor() != 0) {
            throw new IllegalStateException("schema.sql não carregou");
        }
    }

    @Override
    public void start(Stage stage) throws Exception {
        // Reloads first so that the DAO and the login after it read the fresh data.
        recarregarBanco();
        SessaoController.defaultDao = new DefaultDao(Conexao.getSql2o());
        MainApp.iniciarSessao(MainApp.buscarUsuario("admin", "admin"));
        stage.setScene(new Scene(FXMLLoader.load(MainApp.class.getResource("/fxml/AppControllerFXML.fxml")), 1280, 800));
        stage.show();
    }
}
