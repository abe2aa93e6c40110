/*
 * Builds one SqlMap per model class, all on the same Sql2o, and then the DAOs that work on them.
 * Other code reaches both through the public fields, e.g.
 * SessaoController.defaultDao.bairroService. The constructor must create every SqlMap before any
 * DAO, because CaixaDao, ContaCaixaDao and PedidoDao read the map fields of the instance passed to
 * them. MesaDao and ProdutoDao take the Sql2o instead, and run their own queries or build their
 * own maps.
 */
package com.obdanix.dao;

import com.obdanix.ECF.db.SqlMap;
import com.obdanix.ECF.model.Acesso;
import com.obdanix.ECF.model.Adiantamento;
import com.obdanix.ECF.model.Administradora;
import com.obdanix.ECF.model.Administradora_bandeira;
import com.obdanix.ECF.model.Administradora_tipo;
import com.obdanix.ECF.model.Auditoria;
import com.obdanix.ECF.model.Bairro;
import com.obdanix.ECF.model.Bandeira;
import com.obdanix.ECF.model.Caixa;
import com.obdanix.ECF.model.Caixa_item;
import com.obdanix.ECF.model.Centro_Custo;
import com.obdanix.ECF.model.Cidade;
import com.obdanix.ECF.model.Cliente;
import com.obdanix.ECF.model.Cliente_Produto;
import com.obdanix.ECF.model.Colaborador;
import com.obdanix.ECF.model.Contas_receber;
import com.obdanix.ECF.model.Estado;
import com.obdanix.ECF.model.Estoque;
import com.obdanix.ECF.model.Forma_quitacao;
import com.obdanix.ECF.model.Mesa;
import com.obdanix.ECF.model.Movimento_cartao;
import com.obdanix.ECF.model.Nota_saida;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.ECF.model.Pedido_recebimento;
import com.obdanix.ECF.model.Perfil;
import com.obdanix.ECF.model.Plano_contas;
import com.obdanix.ECF.model.Recebimento;
import com.obdanix.ECF.model.Regiao_bairro;
import com.obdanix.ECF.model.Telefone;
import com.obdanix.ECF.model.Transacao_tef;
import com.obdanix.ECF.model.Usuario;
import com.obdanix.ECF.model.Xml;

import org.sql2o.Sql2o;

/**
 * One SqlMap per table and the DAOs, all over the same database.
 */
public class DefaultDao {

    /**
     * These fields are public and not final, so any holder of this instance can read or replace a
     * map. A DAO that copies a map in its constructor, as CaixaDao does into final fields, keeps
     * the map it got and does not see a later replacement.
     */
    public SqlMap<Acesso> acessoService;
    public SqlMap<Adiantamento> adiantamentoService;
    public SqlMap<Administradora> administradoraService;
    public SqlMap<Administradora_tipo> administradoraTipoService;
    public SqlMap<Administradora_bandeira> administradoraBandeiraService;
    public SqlMap<Auditoria> auditoriaService;
    public SqlMap<Bairro> bairroService;
    public SqlMap<Bandeira> bandeiraService;
    /**
     * CaixaDao reads caixaService and caixaItemService to total a caixa from its items.
     */
    public SqlMap<Caixa> caixaService;
    public SqlMap<Caixa_item> caixaItemService;
    public SqlMap<Centro_Custo> centroCustoService;
    public SqlMap<Cidade> cidadeService;
    public SqlMap<Cliente> clienteService;
    public SqlMap<Cliente_Produto> clienteProdutoService;
    public SqlMap<Colaborador> colaboradorService;
    public SqlMap<Contas_receber> contasReceberService;
    public SqlMap<Estado> estadoService;
    public SqlMap<Estoque> estoqueService;
    public SqlMap<Forma_quitacao> formasQuitacaoService;
    public SqlMap<Mesa> mesaService;
    public SqlMap<Movimento_cartao> movimentoCartaoService;
    /**
     * NFCEUtil keeps notes here and their XML in xmlService. It also runs the parametro_nfce
     * counter update through notaSaidaService.
     */
    public SqlMap<Nota_saida> notaSaidaService;
    public SqlMap<Pedido> pedidoService;
    public SqlMap<Pedido_item> pedidoItemService;
    public SqlMap<Pedido_recebimento> pedidoRecebimentoService;
    public SqlMap<Perfil> perfilService;
    /**
     * ContaCaixaDao lists this map's plano_contas rows ordered by descricao.
     */
    public SqlMap<Plano_contas> planosContaService;
    public SqlMap<Recebimento> recebimentoService;
    public SqlMap<Regiao_bairro> regiaoBairroService;
    public SqlMap<Telefone> telefoneService;
    public SqlMap<Transacao_tef> transacaoTefService;
    public SqlMap<Usuario> usuarioService;
    public SqlMap<Xml> xmlService;

    /**
     * The constructor builds these last, and only once per DefaultDao.
     */
    public CaixaDao caixaDao;
    public ContaCaixaDao contaCaixaDao;
    public EnderecoDao enderecoDao;
    public MesaDao mesaDao;
    public PedidoDao pedidoDao;
    public ProdutoDao produtoDao;

    /**
     * Each SqlMap gets a new instance of its model class together with the shared Sql2o.
     */
    public DefaultDao(Sql2o sql2o) {
        acessoService = new SqlMap<>(new Acesso(), sql2o);
        adiantamentoService = new SqlMap<>(new Adiantamento(), sql2o);
        administradoraService = new SqlMap<>(new Administradora(), sql2o);
        administradoraTipoService = new SqlMap<>(new Administradora_tipo(), sql2o);
        administradoraBandeiraService = new SqlMap<>(new Administradora_bandeira(), sql2o);
        auditoriaService = new SqlMap<>(new Auditoria(), sql2o);
        bairroService = new SqlMap<>(new Bairro(), sql2o);
        bandeiraService = new SqlMap<>(new Bandeira(), sql2o);
        caixaService = new SqlMap<>(new Caixa(), sql2o);
        caixaItemService = new SqlMap<>(new Caixa_item(), sql2o);
        centroCustoService = new SqlMap<>(new Centro_Custo(), sql2o);
        cidadeService = new SqlMap<>(new Cidade(), sql2o);
        clienteService = new SqlMap<>(new Cliente(), sql2o);
        clienteProdutoService = new SqlMap<>(new Cliente_Produto(), sql2o);
        colaboradorService = new SqlMap<>(new Colaborador(), sql2o);
        contasReceberService = new SqlMap<>(new Contas_receber(), sql2o);
        estadoService = new SqlMap<>(new Estado(), sql2o);
        estoqueService = new SqlMap<>(new Estoque(), sql2o);
        formasQuitacaoService = new SqlMap<>(new Forma_quitacao(), sql2o);
        mesaService = new SqlMap<>(new Mesa(), sql2o);
        movimentoCartaoService = new SqlMap<>(new Movimento_cartao(), sql2o);
        notaSaidaService = new SqlMap<>(new Nota_saida(), sql2o);
        pedidoService = new SqlMap<>(new Pedido(), sql2o);
        pedidoItemService = new SqlMap<>(new Pedido_item(), sql2o);
        pedidoRecebimentoService = new SqlMap<>(new Pedido_recebimento(), sql2o);
        perfilService = new SqlMap<>(new Perfil(), sql2o);
        planosContaService = new SqlMap<>(new Plano_contas(), sql2o);
        recebimentoService = new SqlMap<>(new Recebimento(), sql2o);
        regiaoBairroService = new SqlMap<>(new Regiao_bairro(), sql2o);
        telefoneService = new SqlMap<>(new Telefone(), sql2o);
        transacaoTefService = new SqlMap<>(new Transacao_tef(), sql2o);
        usuarioService = new SqlMap<>(new Usuario(), sql2o);
        xmlService = new SqlMap<>(new Xml(), sql2o);

        // Handing out this before the constructor ends works only because every map field above is
        // already set. Moving these lines above the maps would give the DAOs null maps.
        caixaDao = new CaixaDao(this);
        contaCaixaDao = new ContaCaixaDao(this);
        // EnderecoDao is built with no arguments and shares nothing with this instance.
        enderecoDao = new EnderecoDao();
        // MesaDao opens its own connection on the Sql2o for each query. ProdutoDao builds a
        // Produto map, which has no field here.
        mesaDao = new MesaDao(sql2o);
        // PedidoDao takes the pedido, pedido_item and mesa maps from this instance, and builds its
        // own ObjectValue map on the Sql2o.
        pedidoDao = new PedidoDao(this, sql2o);
        produtoDao = new ProdutoDao(sql2o);
    }
}
