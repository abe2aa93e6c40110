/*
 * Records the accounting side of an approved Elgin TEF payment. It finds or creates the
 * administradora (with its backing Cliente), the credit or debit administradora_tipo, the bandeira
 * and the administradora_bandeira link, keeps them in the public fields, then inserts a
 * Transacao_tef pointing at them. PIX approvals skip all of this and become a bank movement
 * through ElginUtil. Call verificarConfiguracaoAdministradora before inserirTransacaoTef, because
 * the latter copies ids only from fields already filled. Each insert goes through
 * SessaoController.defaultDao and is repeated on the static SqlMap services whenever the logged
 * company's getDados_seguros() is true.
 */
package com.rallato.controllers.util;

import com.rallato.elgin.impl.RetornoElgin;
import com.rallato.rules.ElginUtil;
import com.obdanix.ECF.db.SqlMap;
import com.obdanix.ECF.model.Administradora;
import com.obdanix.ECF.model.Administradora_bandeira;
import com.obdanix.ECF.model.Administradora_tipo;
import com.obdanix.ECF.model.Bandeira;
import com.obdanix.ECF.model.Cliente;
import com.obdanix.ECF.model.Mesa;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Transacao_tef;
import com.obdanix.conexao.Conexao;
import com.obdanix.controller.SessaoController;

import java.math.BigDecimal;

import org.apache.log4j.Logger;

public class TEFUtilView {
    /**
     * The constructor seeds these fields, and the validar methods overwrite them as side effects,
     * not only through their return values.
     */
    public Administradora administradora;
    public Administradora_tipo at;
    public Administradora_bandeira ab;
    public Bandeira bandeira;
    public Logger logger;

    public TEFUtilView(Administradora administradora, Administradora_tipo at, Administradora_bandeira ab, Bandeira bandeira, Logger logger){
        this.administradora = administradora;
        this.at = at;
        this.ab = ab;
        this.bandeira = bandeira;
        this.logger = logger;

    }

    /**
     * Static, so they are created once at class load and shared by every instance. They are used
     * only for the mirrored inserts under getDados_seguros().
     */
    private static SqlMap<Cliente> clienteService = new SqlMap<Cliente>(new Cliente(), Conexao.getSql2oHomologacao());
    private static SqlMap<Administradora> administradoraService = new SqlMap<Administradora>(new Administradora(), Conexao.getSql2oHomologacao());
    private static SqlMap<Administradora_bandeira> administradoraBandeiraService = new SqlMap<Administradora_bandeira>(new Administradora_bandeira(), Conexao.getSql2oHomologacao());
    private static SqlMap<Administradora_tipo> administradoraTipoService = new SqlMap<Administradora_tipo>(new Administradora_tipo(), Conexao.getSql2oHomologacao());
    private static SqlMap<Bandeira> bandeiraService = new SqlMap<Bandeira>(new Bandeira(), Conexao.getSql2oHomologacao());

    // escapa aspas simples de valores usados em literais SQL
    private static String escaparSql(String valor) {
        // Doubles single quotes so names can sit inside quoted SQL literals, as in "D'Or" becoming
        // "D''Or". A null stays null, and concatenating it yields the text null.
        return valor == null ? null : valor.replace("'", "''");
    }

    public void verificarConfiguracaoAdministradora(RetornoElgin rep, BigDecimal valor, Pedido pedido, Mesa mesa) {
        // descobrir se foi venda, pix ou outro meio de pagamento.

        if (mesa == null) {
            // The table is needed only by the PIX branch, so it is loaded from the order's id_mesa
            // when the caller passes none.
            mesa = SessaoController.defaultDao.mesaService.getByID(pedido.getId_mesa(), new Mesa());
        }
        // The product name is compared case-insensitively. Returning here leaves every field as it
        // was, so a later inserirTransacaoTef uses whatever bandeira the constructor received.
        if (rep.getDadosAprovacao().getNomeProduto() != null && rep.getDadosAprovacao().getNomeProduto().equalsIgnoreCase("PIX")) {

            ElginUtil.criarMovimentoBancario(rep.getDadosAprovacao(), valor, pedido, mesa);
            return;
        }

        // The order matters here. The tipo lookup needs the administradora id, and validarBandeira
        // reads both the administradora field and the resolved tipo.
        this.administradora = validarAdministradora(rep, clienteService, administradoraService);
        // verificar se existe uma adminsitradora tipo com esse tipo de cartão, se  não existir criar
        this.at = validarAdministradoraTipo(rep, administradora);
        // verificar se existe uma bandeira com esse nome, se não existir criar
        this.bandeira = validarBandeira(rep.getDadosAprovacao().getNomeBandeira(), at);

        // adminsitradora_bandeira
        this.ab = SessaoController.defaultDao.administradoraBandeiraService.Select("select * from administradora_bandeira where id_administradora_tipo = " + at.getId_administradora_tipo() + " and id_bandeira = " + bandeira.getId_bandeira(), new Administradora_bandeira());
        // Prints the resolved names and ids to standard output.
        System.out.println("passou pela validacao");
        System.out.println("Administradora " + administradora.getNome() + " id: " + administradora.getId_administradora()) ;
        System.out.println("Administraora tipo id: "  + at.getId_administradora_tipo());
        System.out.println("Bandeira " + bandeira.getNome() + " id: " + bandeira.getId_bandeira());
        System.out.println("Administradora Bandeira id: " + ab.getId_administradora_bandeira());
    }

    private Bandeira validarBandeira(String nomeBandeira, Administradora_tipo at) {
        // A bandeira is matched by name alone. When none exists, it is created under the logged
        // company and immediately linked to the current administradora and tipo.
        Bandeira bandeira = SessaoController.defaultDao.bandeiraService.Select("select * from bandeira where nome = '" + escaparSql(nomeBandeira) + "'", new Bandeira());
        if (bandeira == null) {
            bandeira = new Bandeira();
            bandeira.setNome(nomeBandeira);
            bandeira.setId_empresa(SessaoController.empresaLogada.getId_empresa());
            // The object returned by insert, not the one built above, supplies the id used for the
            // link and the return value.
            Bandeira band = SessaoController.defaultDao.bandeiraService.insert(bandeira);
            bandeira = band;
            if (SessaoController.empresaLogada.getDados_seguros()){
                bandeiraService.insert(band);
            }
            // Criar adminsitradora bandeira
            Administradora_bandeira abb = new Administradora_bandeira();
            abb.setId_administradora(administradora.getId_administradora());
            abb.setId_bandeira(band.getId_bandeira());
            abb.setId_administradora_tipo(at.getId_administradora_tipo());
            ab = SessaoController.defaultDao.administradoraBandeiraService.insert(abb);
            // inserir a administradora bandeira
            if (SessaoController.empresaLogada.getDados_seguros()){
                administradoraBandeiraService.insert(ab);
            }
        }
        // validar se há uma administradora bandeira com esse id_bandeira e id_administradora_tipo

        ab= SessaoController.defaultDao.administradoraBandeiraService.Select("Select * from Administradora_bandeira ab where ab.id_bandeira = "+bandeira.getId_bandeira()+" and ab.id_administradora_tipo = "+at.getId_administradora_tipo(), new Administradora_bandeira());
        // The link is looked up by bandeira id and tipo id regardless of whether the bandeira is
        // new. A bandeira that already existed but was never paired with this tipo gets its link
        // created here.
        if (ab == null) {
            // criar uma administradora bandeira
            Administradora_bandeira abb = new Administradora_bandeira();
            abb.setId_administradora(administradora.getId_administradora());
            abb.setId_bandeira(bandeira.getId_bandeira());
            abb.setId_administradora_tipo(at.getId_administradora_tipo());
            ab = SessaoController.defaultDao.administradoraBandeiraService.insert(abb);
            if (SessaoController.empresaLogada.getDados_seguros()){
                administradoraBandeiraService.insert(ab);
            }
        }
        return bandeira;
    }

    private Administradora_tipo validarAdministradoraTipo(RetornoElgin rep, Administradora administradora) {
        // Only "Crédito" or "Credito", in any case, map to "C". Every other card type text,
        // including "Débito", maps to "D".
        String tipoCartao;
        // identificar se o tipo do cartao é crédito ou débito, se for crédito C, se for débito D
        if(rep.getDadosAprovacao().getTipoCartao().equalsIgnoreCase("Crédito") || rep.getDadosAprovacao().getTipoCartao().equalsIgnoreCase("Credito")){
            tipoCartao = "C";
        }else{
            tipoCartao = "D";
        }



        at = SessaoController.defaultDao.administradoraTipoService.Select("Select * from administradora_tipo a where a.id_administradora = " + administradora.getId_administradora() + " and a.tipo = '" + tipoCartao + "'", new Administradora_tipo());
        // A tipo counts as missing when no row comes back or the row has no id. Exactly one branch
        // below runs, since tipoCartao is always "C" or "D". New credit tipos get rate 0 and term
        // 30, and new debit tipos get rate 0 and term 3.
        if (at == null || at.getId_administradora_tipo() == null) {
            if(tipoCartao.equalsIgnoreCase("C")){
                Administradora_tipo atCredito = new Administradora_tipo();
                atCredito.setId_administradora(administradora.getId_administradora());
                atCredito.setTipo("C");
                atCredito.setTaxa(BigDecimal.ZERO);
                atCredito.setPrazo(30);
                atCredito.setId_empresa(SessaoController.empresaLogada.getId_empresa());
                Administradora_tipo atcr = SessaoController.defaultDao.administradoraTipoService.insert(atCredito);
                if(SessaoController.empresaLogada.getDados_seguros()){
                    administradoraTipoService.insert(atCredito);
                }
                at = atcr;
            }
            if(tipoCartao.equalsIgnoreCase("D")){
                Administradora_tipo atDebito = new Administradora_tipo();
                atDebito.setId_administradora(administradora.getId_administradora());
                atDebito.setTipo("D");
                atDebito.setTaxa(BigDecimal.ZERO);
                atDebito.setPrazo(3);
                atDebito.setId_empresa(SessaoController.empresaLogada.getId_empresa());
                Administradora_tipo atdr = SessaoController.defaultDao.administradoraTipoService.insert(atDebito);
                if(SessaoController.empresaLogada.getDados_seguros()){
                    administradoraTipoService.insert(atdr);
                }
                at = atdr;
            }
        }
        return at;
    }

    private Administradora validarAdministradora(RetornoElgin rep, SqlMap<Cliente> clienteService, SqlMap<Administradora> administradoraService) {
        // The provider name from the approval data is the lookup key, and limit 1 takes a single
        // row if names repeat.
        administradora = SessaoController.defaultDao.administradoraService.Select("select * from administradora where nome = '" + escaparSql(rep.getDadosAprovacao().getNomeProvedor()) + "' limit 1", new Administradora());

        // A missing administradora needs a Cliente first, flagged as card and active and named
        // after the provider, because the new administradora stores that inserted cliente's id.
        if (administradora == null || administradora.getId_administradora() == null) {
            Cliente clienteAdministradora = new Cliente();
            clienteAdministradora.setCartao(true);
            clienteAdministradora.setInativo(false);
            clienteAdministradora.setNome(rep.getDadosAprovacao().getNomeProvedor());
            clienteAdministradora.setId_empresa(SessaoController.empresaLogada.getId_empresa());
            clienteAdministradora = SessaoController.defaultDao.clienteService.insert(clienteAdministradora);
            if (SessaoController.empresaLogada.getDados_seguros()){
                clienteService.insert(clienteAdministradora);
            }
            administradora = new Administradora();
            administradora.setId_cliente(clienteAdministradora.getId_cliente());
            administradora.setId_empresa(SessaoController.empresaLogada.getId_empresa());
            administradora.setNome(rep.getDadosAprovacao().getNomeProvedor());
            Administradora a = SessaoController.defaultDao.administradoraService.insert(administradora);
            if (SessaoController.empresaLogada.getDados_seguros()) {
                administradoraService.insert(a);
            }
            administradora = a;
        }
        return administradora;
    }

    public Transacao_tef inserirTransacaoTef(RetornoElgin re, BigDecimal valor, Pedido pedido) {
        Transacao_tef tt = new Transacao_tef(re);
        Transacao_tef ttClone = new Transacao_tef();
        tt.setValor(valor);
        tt.setId_empresa(SessaoController.empresaLogada.getId_empresa());
        tt.setId_pedido(pedido.getId_pedido());
        try {
            // Any exception while reading "cnpj" from section "Configuracao" of the TEF settings
            // falls back to the fixed default below.
            tt.setCnpj_operadora(SessaoController.iniTef.get("Configuracao", "cnpj", String.class));
        } catch (Exception ignore) {
            tt.setCnpj_operadora("00000000000000");
        }
        // Only a non-null bandeira brings in all four accounting ids. When it is null, the
        // transaction is stored with just the value, company, order and CNPJ.
        if (bandeira != null) {
            tt.setId_bandeira(bandeira.getId_bandeira());
            tt.setId_administradora(administradora.getId_administradora());
            tt.setId_administradora_tipo(at.getId_administradora_tipo());
            tt.setId_administradora_bandeira(ab.getId_administradora_bandeira());
        }
        try {
            ttClone = tt.clone();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
   try {
            // Returns the row produced by insert. On any exception it prints the stack trace and
            // returns null, so callers must handle null.
            tt = SessaoController.defaultDao.transacaoTefService.insert(tt);
            return tt;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
}
