/*
 * Static state of the running session, read and written directly by the screens: the data access
 * object, the logged company with its parameters, the open caixa, the user, and the orders and
 * tables in use. Nothing here synchronizes access; whatever a screen stores is what the next
 * screen reads.
 */
package com.obdanix.controller;

import com.integracao.ifood.model.Merchant;
import com.integracao.ifood.model.MerchantStatus;
import com.obdanix.ECF.Util.OFile;
import com.obdanix.ECF.model.Acesso;
import com.obdanix.ECF.model.Caixa;
import com.obdanix.ECF.model.Centro_Custo;
import com.obdanix.ECF.model.Empresa;
import com.obdanix.ECF.model.Forma_quitacao;
import com.obdanix.ECF.model.Impressora;
import com.obdanix.ECF.model.Mesa;
import com.obdanix.ECF.model.Parametro_empresa;
import com.obdanix.ECF.model.Parametro_nfce;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.ECF.model.Produto;
import com.obdanix.ECF.model.Usuario;
import com.obdanix.dao.DefaultDao;
import com.obdanix.paf.ecf.Ecf;
import com.obdanix.paf.util.WindowsMessage;
import com.obdanix.pojo.ParametrosLocais;
import com.rallato.integracao.WApp;
import com.rallato.services.IntegracoesServices;

import java.util.ArrayList;
import java.util.List;

import org.ini4j.Ini;

/**
 * State of the running session, shared by the screens.
 */
public class SessaoController {

    /**
     * Gives the screens their services and DAOs; it must be set before any of them query.
     */
    public static DefaultDao defaultDao;
    public static Empresa empresaLogada;
    public static Parametro_empresa parametroEmpresaLogado;
    public static ParametrosLocais parametrosLocais;
    public static Parametro_nfce parametroNFCE;
    public static Impressora impressoraPadrao;
    public static Ecf ecf;
    public static Object tef;
    /**
     * Loaded from tef.ini when the class is first used, before any screen code runs.
     */
    public static Ini iniTef = OFile.carregar("tef.ini");
    /**
     * Replaced by an empty Caixa when the delivery screen opens with none.
     */
    public static Caixa caixaCorrente;
    public static Centro_Custo centroCusto;
    public static Usuario usuarioCorrente;
    public static Acesso acessoCorrente;
    public static List<Usuario> usuariosAdministradores = new ArrayList<>();
    public static List<String> senhasAdministradores = new ArrayList<>();
    public static Forma_quitacao formaQuitacaoDinheiro;
    public static Mesa mesaCorrente;
    public static Mesa mesaTemporaria;
    /**
     * Order handed from one screen to the next, such as from the delivery screen to the closing
     * screen.
     */
    public static Pedido pedidoCorrente;
    /**
     * Source of the list shown in the scheduled-orders window.
     */
    public static List<Pedido> pedidosAgendados = new ArrayList<>();
    /**
     * null until the product search loads it; set back to null to force a reload.
     */
    public static List<Produto> produtosPesquisados;
    public static List<Pedido_item> pagamentoDeItens = new ArrayList<>();
    public static String tipoSistema;
    public static String ipMaquina;
    public static String statusSelecionadoExpedicao;
    public static Boolean varejo = false;
    public static Boolean recebimentoLote = false;
    public static Boolean reprocessarNFCE = false;
    public static Boolean isSelectedCliente = false;
    public static Boolean janelapedidosAgendados = false;
    /**
     * Defaults to this class's own loader; the delivery screen gives it to FXMLLoader when loading
     * the board.
     */
    public static ClassLoader cachingClassLoader = SessaoController.class.getClassLoader();
    public static WindowsMessage windowsMensagens = new WindowsMessage();
    public static AdiantamentoController adiantamentoController;
    public static ExpedicaoController expedicaoController;
    public static IntegracoesServices integracoesServices;
    public static Merchant merchant;
    public static MerchantStatus merchantStatus;
    public static WApp wApp;

    /**
     * Loads the counter's products when the session has none yet.
     */
    public static void carregarEstoqueTemporario() {
        // Loads only once: later calls keep the cached list until produtosPesquisados is set to
        // null.
        if (produtosPesquisados == null) {
            produtosPesquisados = defaultDao.produtoDao.listarProdutosVendeDireto();
        }
    }
}
