/*
 * Desktop entry point. It asks for credentials, loads the whole session into the static fields of
 * SessaoController, and only then shows the main window. start sets the DAO first because login
 * looks users up through it. iniciarSessao runs before the FXML load because the shell's
 * controller and the window title read the session fields. Cancelling either login dialog exits
 * the application without showing a window.
 */
package com.obdanix.app;

import com.obdanix.ECF.Util.CriptoUtils;
import com.obdanix.ECF.Util.OFile;
import com.obdanix.ECF.db.SqlMap;
import com.obdanix.ECF.model.Acesso;
import com.obdanix.ECF.model.Empresa;
import com.obdanix.ECF.model.Impressora;
import com.obdanix.ECF.model.Parametro_empresa;
import com.obdanix.ECF.model.Parametro_nfce;
import com.obdanix.ECF.model.Perfil;
import com.obdanix.ECF.model.Usuario;
import com.obdanix.conexao.Conexao;
import com.obdanix.controller.SessaoController;
import com.obdanix.dao.DefaultDao;
import com.obdanix.nfce.TransmissorNfce;
import com.obdanix.paf.ecf.Ecf;
import com.obdanix.paf.util.Context;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.OUtils;
import com.obdanix.pojo.ParametrosLocais;
import com.rallato.elgin.PinPadElgin;
import com.rallato.services.IntegracoesServices;

import java.util.stream.Collectors;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Stage;

public class MainApp extends Application {

    @Override
    public void start(Stage stage) throws Exception {
        // Must come before login: buscarUsuario reaches the database through this DAO.
        SessaoController.defaultDao = new DefaultDao(Conexao.getSql2o());
        Usuario usuario = login();
        // A null user means a dialog was cancelled, so the application exits before any window is
        // built.
        if (usuario == null) {
            Platform.exit();
            return;
        }
        // Session fields must be filled before the FXML load. AppControllerController.initialize
        // reads usuarioCorrente, and the title below reads empresaLogada.
        iniciarSessao(usuario);
        Context.stage = stage;
        Parent root = FXMLLoader.load(MainApp.class.getResource("/fxml/AppControllerFXML.fxml"));
        stage.setTitle("PDV - " + SessaoController.empresaLogada.getNome_fantasia());
        stage.setScene(new Scene(root, 1280, 800));
        stage.show();
    }

    private Usuario login() {
        // Repeats until a user matches or one of the two dialogs returns null; there is no limit
        // on attempts.
        while (true) {
            String nome = MetreMessage.dialogText("Login", "Usuário", null);
            if (nome == null) {
                return null;
            }
            String senha = MetreMessage.dialogPassword("Senha", null);
            if (senha == null) {
                return null;
            }
            Usuario usuario = buscarUsuario(nome, senha);
            if (usuario != null) {
                return usuario;
            }
            // After the alert the loop asks for both fields again from the start.
            MetreMessage.dialogAlert("Usuário ou senha inválidos!", null, null);
        }
    }

    public static Usuario buscarUsuario(String nome, String senha) {
        // The typed password goes through CriptoUtils.criptografaSenha before the query, so the
        // match is against the stored form. login treats a null result as wrong credentials.
        return SessaoController.defaultDao.usuarioService.primeiro("select * from usuario where usuario = :p1 and senha = :p2", nome, CriptoUtils.criptografaSenha(senha));
    }

    /**
     * Fills the session of the logged user: company and its parameters, the terminal's local
     * parameters, access rights, the user's open caixa and the lookups the screens rely on.
     */
    public static void iniciarSessao(Usuario usuario) {
        DefaultDao dao = SessaoController.defaultDao;
        // Everything after this line uses the terminal's local parameters, including the company
        // id and the ECF type.
        SessaoController.parametrosLocais = ParametrosLocais.carregar();
        // The ECF object exists only when tipoECF equals "ECF" ignoring case, e.g. "ecf". Any
        // other value leaves SessaoController.ecf null.
        SessaoController.ecf = "ECF".equalsIgnoreCase(SessaoController.parametrosLocais.getTipoECF()) ? new Ecf() : null;
        Integer idEmpresa = SessaoController.parametrosLocais.getEmpresaPrincipal();
        // The company comes from the terminal's local parameters, not from the user, so every user
        // on this terminal works in the same empresa.
        SessaoController.empresaLogada = new SqlMap<>(new Empresa(), Conexao.getSql2o()).getByID(idEmpresa, new Empresa());
        SessaoController.parametroEmpresaLogado = new SqlMap<>(new Parametro_empresa(), Conexao.getSql2o()).primeiro("select * from parametro_empresa where id_empresa = :p1", idEmpresa);
        SessaoController.parametroNFCE = new SqlMap<>(new Parametro_nfce(), Conexao.getSql2o()).primeiro("select * from parametro_nfce where id_empresa = :p1", idEmpresa);
        // No filter is applied, so the first impressora row returned becomes the default printer.
        SessaoController.impressoraPadrao = new SqlMap<>(new Impressora(), Conexao.getSql2o()).primeiro("select * from impressora");
        SessaoController.tipoSistema = OFile.iniConfig.get("Sistema", "tipo");
        SessaoController.ipMaquina = OUtils.getIPV4();
        SessaoController.usuarioCorrente = usuario;
        // Two chained lookups: the perfil by the user's id_perfil, then the acesso by that
        // perfil's id_acesso.
        SessaoController.acessoCorrente = dao.acessoService.getByID(dao.perfilService.getByID(usuario.getId_perfil(), new Perfil()).getId_acesso(), new Acesso());
        SessaoController.usuariosAdministradores = dao.usuarioService.listar("select u.* from usuario u join perfil p on p.id_perfil = u.id_perfil join acesso a on a.id_acesso = p.id_acesso where a.administrador = :p1", true);
        // Collects the stored password values of every user whose acesso has administrador set, in
        // list order.
        SessaoController.senhasAdministradores = SessaoController.usuariosAdministradores.stream().map(Usuario::getSenha).collect(Collectors.toList());
        // Looks for this user's caixa with situacao "Aberto" in the session company; the field
        // holds whatever primeiro yields when none matches.
        SessaoController.caixaCorrente = dao.caixaService.primeiro("select * from caixa where id_usuario = :p1 and id_empresa = :p2 and situacao = :p3", usuario.getId_usuario(), idEmpresa, "Aberto");
        // Forma "D" is the one AbrirCaixaController attaches to the opening cash entry.
        SessaoController.formaQuitacaoDinheiro = dao.formasQuitacaoService.primeiro("select * from forma_quitacao where forma = :p1", "D");
        SessaoController.mesaTemporaria = dao.mesaService.primeiro("select * from mesa where temporaria = :p1 and id_empresa = :p2", true, idEmpresa);
        // The NFC-e transmitter starts only when the company has a parametro_nfce row.
        if (SessaoController.parametroNFCE != null) {
            new TransmissorNfce().iniciar();
        }
        SessaoController.integracoesServices = IntegracoesServices.carregar();
        // The PinPadElgin is created only when [Configuracao] ativo in iniTef reads true;
        // otherwise tef keeps its previous value.
        if (SessaoController.iniTef.get("Configuracao", "ativo", Boolean.class)) {
            SessaoController.tef = new PinPadElgin();
        }
    }

    public static void main(String[] args) {
        launch(args);
    }
}
