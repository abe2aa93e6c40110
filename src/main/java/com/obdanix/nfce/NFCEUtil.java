/*
 * Issues, sends, queries, cancels, invalidates and prints NFC-e notes for orders with the java-nfe
 * library, reading the company, parametro_nfce and DefaultDao from SessaoController. emitir has
 * montar build and sign the note, then sends it; when the send throws NfeException it rebuilds the
 * note in offline contingency. In both cases preencher copies the nfeProc into a nota_saida row,
 * the XML goes into an xml row, the order points to the note, and gravarUltimaNFe advances the
 * series counter. EmitirNFCeContigencia later resends contingency notes, while cancelar, consultar
 * and inutilizar update the stored note or the counter from the SEFAZ reply. Every web service
 * call starts from configuracoes.
 */
package com.obdanix.nfce;

import br.com.swconsultoria.certificado.CertificadoService;
import br.com.swconsultoria.nfe.Nfe;
import br.com.swconsultoria.nfe.dom.ConfiguracoesNfe;
import br.com.swconsultoria.nfe.dom.Evento;
import br.com.swconsultoria.nfe.dom.enuns.AmbienteEnum;
import br.com.swconsultoria.nfe.dom.enuns.DocumentoEnum;
import br.com.swconsultoria.nfe.dom.enuns.EstadosEnum;
import br.com.swconsultoria.nfe.dom.enuns.ServicosEnum;
import br.com.swconsultoria.nfe.exception.NfeException;
import br.com.swconsultoria.nfe.schema.envEventoCancNFe.TRetEnvEvento;
import br.com.swconsultoria.nfe.schema.envEventoCancNFe.TRetEvento;
import br.com.swconsultoria.nfe.schema_4.enviNFe.ObjectFactory;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TEnderEmi;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TEnviNFe;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TNFe;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TNFe.InfNFe;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TNFe.InfNFe.Det;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TNFe.InfNFe.Det.Imposto.ICMS;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TNFe.InfNFe.Det.Prod;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TNFe.InfNFe.Pag.DetPag;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TNFe.InfNFe.Total.ICMSTot;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TNfeProc;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TProtNFe;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TRetEnviNFe;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TUfEmi;
import br.com.swconsultoria.nfe.schema_4.inutNFe.TRetInutNFe;
import br.com.swconsultoria.nfe.schema_4.retConsSitNFe.TRetConsSitNFe;
import br.com.swconsultoria.nfe.schema_4.retConsStatServ.TRetConsStatServ;
import br.com.swconsultoria.nfe.util.CancelamentoUtil;
import br.com.swconsultoria.nfe.util.ChaveUtil;
import br.com.swconsultoria.nfe.util.InutilizacaoUtil;
import br.com.swconsultoria.nfe.util.NFCeUtil;
import br.com.swconsultoria.nfe.util.WebServiceUtil;
import br.com.swconsultoria.nfe.util.XmlNfeUtil;

import com.obdanix.ECF.Util.OFile;
import com.obdanix.ECF.db.SqlMap;
import com.obdanix.ECF.model.Bairro;
import com.obdanix.ECF.model.Cidade;
import com.obdanix.ECF.model.Empresa;
import com.obdanix.ECF.model.Estado;
import com.obdanix.ECF.model.Forma_quitacao;
import com.obdanix.ECF.model.Nota_saida;
import com.obdanix.ECF.model.Parametro_nfce;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.ECF.model.Pedido_recebimento;
import com.obdanix.ECF.model.Tributo;
import com.obdanix.ECF.model.Xml;
import com.obdanix.conexao.Conexao;
import com.obdanix.controller.SessaoController;
import com.obdanix.dao.DefaultDao;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.OUtils;
import com.obdanix.paf.util.RelatorioUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.log4j.Logger;

/**
 * NFC-e (model 65) through java-nfe: built from an order, signed with the A1 certificate of parametro_nfce, sent to the
 * web services of the ini named in config.ini [NFCe] webservices, stored as nota_saida + xml (the nfeProc; without
 * protNFe while in contingency) and printed as a DANFE NFC-e on the default printer.
 */
public class NFCEUtil {

    private static final Logger LOG = Logger.getLogger(NFCEUtil.class);
    /**
     * This value goes in nota_saida.situacao whenever preencher finds no protocol with cStat 100,
     * both for contingency notes and for imported files without authorisation.
     */
    public static final String CONTINGENCIA = "Em Contigência";
    /**
     * Maps the forma code of a Forma_quitacao to the tPag code of the payment group. N and CR both
     * give 05, and montar sends any code not listed as 99.
     */
    private static final Map<String, String> TPAG = Map.of("D", "01", "CH", "02", "CC", "03", "CD", "04", "N", "05", "CR", "05", "V", "10");
    /**
     * These are the payment names printed on the DANFE; a tPag code missing here prints as the
     * code itself.
     */
    private static final Map<String, String> NOME_PAG = Map.of("01", "Dinheiro", "02", "Cheque", "03", "Cartão de Crédito", "04", "Cartão de Débito",
            "05", "Crédito Loja", "10", "Vale Alimentação", "99", "Outros");

    /**
     * The note number is the given last number plus one, e.g. "120" gives 121. A non-numeric
     * string throws NumberFormatException here, before emitir's error handling. A null imprimir or
     * retroativo counts as false.
     */
    public static boolean EmitirNFCe(Pedido pedido, String ultimaNFe, List<Pedido_recebimento> recebimentos, Object extra,
            Boolean imprimir, Boolean viaCliente, Boolean retroativo) {
        return emitir(pedido, Integer.parseInt(ultimaNFe) + 1, recebimentos, Boolean.TRUE.equals(imprimir), Boolean.TRUE.equals(retroativo));
    }

    /** Emission dated when the order was closed, for orders the POS left without a note. */
    public static boolean EmitirNFCeCorrigeProblemaPOS(Pedido pedido, String ultimaNFe, List<Pedido_recebimento> recebimentos, Object extra,
            Boolean imprimir, Boolean viaCliente) {
        // This emission is always retroactive, so the note is dated at dt_fechamento whenever the
        // order has one.
        return emitir(pedido, Integer.parseInt(ultimaNFe) + 1, recebimentos, Boolean.TRUE.equals(imprimir), true);
    }

    /**
     * Returns true once the note is stored, whether authorised or in contingency. It returns false
     * after a rejection or any other exception, each shown in an alert. A rejection stores nothing
     * and leaves ultimaNFe unchanged.
     */
    private static boolean emitir(Pedido pedido, int numero, List<Pedido_recebimento> recebimentos, boolean imprimir, boolean retroativo) {
        DefaultDao dao = SessaoController.defaultDao;
        try {
            ConfiguracoesNfe config = configuracoes();
            // The closing instant is converted to the configuration's zone. Without dt_fechamento,
            // or when not retroactive, the current time in that zone is used.
            LocalDateTime emissao = retroativo && pedido.getDt_fechamento() != null
                    ? LocalDateTime.ofInstant(pedido.getDt_fechamento().toInstant(), config.getZoneId()) : LocalDateTime.now(config.getZoneId());
            // Without a list from the caller, the order's pedido_recebimento rows with status
            // Recebido become the payments.
            if (recebimentos == null) {
                recebimentos = recebidos(pedido.getId_pedido());
            }
            // The first build is for normal emission, tpEmis 1.
            TEnviNFe envi = montar(config, pedido, recebimentos, numero, "1", emissao);
            TNfeProc proc = new TNfeProc();
            proc.setVersao("4.00");
            Nota_saida ns = new Nota_saida();
            try {
                TRetEnviNFe ret = Nfe.enviarNfe(config, envi, DocumentoEnum.NFCE);
                TProtNFe prot = ret.getProtNFe();
                // Authorisation needs a protNFe with cStat 100. With no protNFe at all, the alert
                // shows the batch status instead.
                if (prot == null || !"100".equals(prot.getInfProt().getCStat())) {
                    MetreMessage.dialogAlert("NFC-e rejeitada: " + (prot == null ? ret.getCStat() + " - " + ret.getXMotivo()
                            : prot.getInfProt().getCStat() + " - " + prot.getInfProt().getXMotivo()), null, null);
                    return false;
                }
                proc.setProtNFe(prot);
            } catch (NfeException semComunicacao) {
                LOG.warn("SEFAZ sem comunicação, NFC-e em contingência", semComunicacao);
                // The note is rebuilt, not reused, because tpEmis goes into the access key, ide
                // and QR code. montar also draws a new cNF, so the contingency note gets a
                // different key from the first build.
                envi = montar(config, pedido, recebimentos, numero, "9", emissao);
                // The failure message is kept on the note for the later resend.
                ns.setRetorno_motivo_cancelamento(semComunicacao.getMessage());
            }
            // In contingency proc has no protNFe, so preencher marks the note CONTINGENCIA.
            proc.setNFe(envi.getNFe().get(0));
            String xml = XmlNfeUtil.objectToXml(proc);
            preencher(ns, proc);
            ns.setNum_pedido(String.valueOf(pedido.getId_pedido()));
            ns.setId_cliente(pedido.getId_cliente());
            ns.setFone_cliente(pedido.getNumero_telefone());
            ns.setDt_tentativa_emissao(new Date());
            // insert returns the row with its generated id, which the xml row and the order update
            // both need.
            ns = dao.notaSaidaService.insert(ns);
            Xml x = new Xml();
            x.setId_nota_saida(ns.getId_nota_saida());
            x.setXml(xml);
            dao.xmlService.insertnoreturn(x);
            dao.pedidoService.executar("update pedido set nfce = :p1 where id_pedido = :p2", ns.getId_nota_saida(), pedido.getId_pedido());
            // The counter advances for normal and contingency notes alike, since both use up the
            // number.
            gravarUltimaNFe(numero);
            if (imprimir) {
                // The QR code comes from the note that preencher just filled.
                ImprimirNFCe(ns.getQr_code(), "", proc, pedido, null, xml, true, false, null);
            }
            return true;
        } catch (Exception e) {
            LOG.error("Erro ao emitir NFC-e do pedido " + pedido.getId_pedido(), e);
            MetreMessage.dialogAlert("Erro ao emitir NFC-e: " + e.getMessage(), null, null);
            return false;
        }
    }

    /** Sends a note kept in contingency; with SessaoController.reprocessarNFCE its XML is first rebuilt from the order. */
    public static String EmitirNFCeContigencia(String xml, Nota_saida notaSaida, boolean imprimir) {
        DefaultDao dao = SessaoController.defaultDao;
        // The attempt time is stamped even when the send fails.
        notaSaida.setDt_tentativa_emissao(new Date());
        String retorno;
        try {
            ConfiguracoesNfe config = configuracoes();
            TNfeProc proc = XmlNfeUtil.xmlToObject(xml, TNfeProc.class);
            TEnviNFe envi = new TEnviNFe();
            // With reprocessing on, the note is rebuilt from the current order with the same
            // number, still tpEmis 9 and dated now. Otherwise the NFe stored in the XML is resent
            // unchanged.
            if (SessaoController.reprocessarNFCE && notaSaida.getNum_pedido() != null) {
                Pedido p = dao.pedidoService.getByID(Integer.valueOf(notaSaida.getNum_pedido()), new Pedido());
                envi = montar(config, p, recebidos(p.getId_pedido()), Integer.parseInt(notaSaida.getNumero()), "9", LocalDateTime.now(config.getZoneId()));
            } else {
                envi.getNFe().add(proc.getNFe());
            }
            envi.setVersao("4.00");
            // The lot id is the note number.
            envi.setIdLote(notaSaida.getNumero());
            envi.setIndSinc("1");
            TRetEnviNFe ret = Nfe.enviarNfe(config, envi, DocumentoEnum.NFCE);
            TProtNFe prot = ret.getProtNFe();
            retorno = prot == null ? ret.getCStat() + " - " + ret.getXMotivo() : prot.getInfProt().getCStat() + " - " + prot.getInfProt().getXMotivo();
            // The reply text is kept in retorno_motivo_cancelamento, whether the note is
            // authorised or rejected.
            notaSaida.setRetorno_motivo_cancelamento(retorno);
            // Only an authorisation rewrites the stored XML: the NFe just sent and its protocol go
            // into the nfeProc, and preencher turns the note to Autorizada with the protocol
            // number and date.
            if (prot != null && "100".equals(prot.getInfProt().getCStat())) {
                proc.setNFe(envi.getNFe().get(0));
                proc.setProtNFe(prot);
                preencher(notaSaida, proc);
                dao.xmlService.executar("update xml set xml = :p1 where id_nota_saida = :p2", XmlNfeUtil.objectToXml(proc), notaSaida.getId_nota_saida());
            }
        } catch (Exception e) {
            LOG.error("Erro ao transmitir a NFC-e " + notaSaida.getNumero(), e);
            // An exception's message is stored and returned in place of a reply.
            retorno = "Erro: " + e.getMessage();
            notaSaida.setRetorno_motivo_cancelamento(retorno);
        }
        // The note row is saved in every case, so the attempt time and the reply are always
        // recorded.
        dao.notaSaidaService.mergenoreturn(notaSaida);
        // Printing only happens when the reply text contains Autorizado.
        if (imprimir && retorno.contains("Autorizado")) {
            reimprimirNota(notaSaida);
        }
        return retorno;
    }

    /** Cancel event; the note turns Cancelada when SEFAZ registers it (135/155). Returns the reply. */
    public static String cancelar(Nota_saida ns, String justificativa) throws Exception {
        ConfiguracoesNfe config = configuracoes();
        Evento ev = new Evento();
        ev.setChave(ns.getChave_acesso());
        ev.setProtocolo(ns.getProtocolo_autorizacao());
        ev.setCnpj(SessaoController.empresaLogada.getCnpj());
        ev.setMotivo(justificativa);
        ev.setDataEvento(LocalDateTime.now(config.getZoneId()));
        // The event uses the note's access key and authorisation protocol with the company CNPJ.
        // Exceptions from the call reach the caller.
        TRetEnvEvento ret = Nfe.cancelarNfe(config, CancelamentoUtil.montaCancelamento(ev, config), false, DocumentoEnum.NFCE);
        // When the reply holds no event, the batch status is returned and nothing is stored.
        if (ret.getRetEvento().isEmpty()) {
            return ret.getCStat() + " - " + ret.getXMotivo();
        }
        TRetEvento.InfEvento inf = ret.getRetEvento().get(0).getInfEvento();
        // 135 and 155 mark the note Cancelada and keep the justification with the event protocol.
        // Any other code leaves the note as it was.
        if ("135".equals(inf.getCStat()) || "155".equals(inf.getCStat())) {
            ns.setSituacao("Cancelada");
            ns.setRetorno_motivo_cancelamento(justificativa + " (protocolo " + inf.getNProt() + ")");
            SessaoController.defaultDao.notaSaidaService.mergenoreturn(ns);
        }
        return inf.getCStat() + " - " + inf.getXMotivo();
    }

    /** Situation of the note at SEFAZ; the local situation follows an authorisation or cancellation found there. */
    public static String consultar(Nota_saida ns) throws Exception {
        TRetConsSitNFe ret = Nfe.consultaXml(configuracoes(), ns.getChave_acesso(), DocumentoEnum.NFCE);
        // cStat 100 makes the note Autorizada and 101 makes it Cancelada, both taking the protocol
        // number from the reply. Any other status only returns the text.
        if ("100".equals(ret.getCStat()) || "101".equals(ret.getCStat())) {
            ns.setSituacao("100".equals(ret.getCStat()) ? "Autorizada" : "Cancelada");
            ns.setProtocolo_autorizacao(ret.getProtNFe().getInfProt().getNProt());
            SessaoController.defaultDao.notaSaidaService.mergenoreturn(ns);
        }
        return ret.getCStat() + " - " + ret.getXMotivo();
    }

    /** Invalidates numbers inicio..fim of the series; ultimaNFe moves past a range beyond it. Returns the reply. */
    public static String inutilizar(int serie, int inicio, int fim, String justificativa) throws Exception {
        ConfiguracoesNfe config = configuracoes();
        TRetInutNFe ret = Nfe.inutilizacao(config, InutilizacaoUtil.montaInutilizacao(DocumentoEnum.NFCE, SessaoController.empresaLogada.getCnpj(), serie, inicio, fim,
                justificativa, LocalDateTime.now(config.getZoneId()), config), DocumentoEnum.NFCE, false);
        Parametro_nfce p = SessaoController.parametroNFCE;
        // Only an accepted invalidation (102) of the parameter's series moves the counter, and
        // only forward. E.g. ultimaNFe 120 with 121..125 invalidated becomes 125, so the next
        // emission is 126.
        if ("102".equals(ret.getInfInut().getCStat()) && serie == p.getSerie() && fim > p.getUltimaNFe()) {
            gravarUltimaNFe(fim);
        }
        return ret.getInfInut().getCStat() + " - " + ret.getInfInut().getXMotivo();
    }

    /** An nfeProc file as nota_saida + xml: authorised with its protocol, else pending in contingency. */
    public static Nota_saida importar(String xml) throws Exception {
        DefaultDao dao = SessaoController.defaultDao;
        Nota_saida ns = new Nota_saida();
        // preencher sets the situation from the file: Autorizada with a protocol of cStat 100,
        // otherwise CONTINGENCIA.
        preencher(ns, XmlNfeUtil.xmlToObject(xml, TNfeProc.class));
        // A note whose access key is already stored throws IllegalStateException before anything
        // is written.
        if (!dao.notaSaidaService.listar("select * from nota_saida where chave_acesso = :p1", ns.getChave_acesso()).isEmpty()) {
            throw new IllegalStateException("NFC-e " + ns.getChave_acesso() + " já cadastrada");
        }
        ns = dao.notaSaidaService.insert(ns);
        Xml x = new Xml();
        x.setId_nota_saida(ns.getId_nota_saida());
        // The file's own text is stored as given.
        x.setXml(xml);
        dao.xmlService.insertnoreturn(x);
        return ns;
    }

    public static String statusServico() throws Exception {
        // Returns the status code and text of the NFC-e service for the configured state and
        // environment.
        TRetConsStatServ ret = Nfe.statusServico(configuracoes(), DocumentoEnum.NFCE);
        return ret.getCStat() + " - " + ret.getXMotivo();
    }

    public static ConfiguracoesNfe configuracoes() throws Exception {
        Parametro_nfce p = SessaoController.parametroNFCE;
        // The state comes from the company's city, and get(0) throws when that city joins no
        // estado row.
        Estado uf = SessaoController.defaultDao.estadoService.listar("select e.* from estado e join cidade c on c.id_estado = e.id_estado where c.id_cidade = :p1",
                SessaoController.empresaLogada.getId_cidade()).get(0);
        // The environment code, certificate and password come from parametro_nfce, and the XSD
        // schemas are read from the schemas folder.
        ConfiguracoesNfe c = ConfiguracoesNfe.criarConfiguracoes(EstadosEnum.valueOf(uf.getUf()), AmbienteEnum.getByCodigo(p.getAmbiente()),
                CertificadoService.certificadoPfx(p.getCertificado(), p.getSenha_certificado()), "schemas");
        // Web service addresses come from the file named in the ini under NFCe, key webservices.
        c.setArquivoWebService(OFile.iniConfig.get("NFCe", "webservices"));
        // Every service call uses a timeout of 10000.
        c.setTimeout(10000);
        return c;
    }

    /** The signed TEnviNFe of the order, tpEmis "1" (normal) or "9" (offline contingency), QR code included. */
    static TEnviNFe montar(ConfiguracoesNfe config, Pedido pedido, List<Pedido_recebimento> recebimentos, int numero, String tpEmis, LocalDateTime emissao) throws Exception {
        Parametro_nfce par = SessaoController.parametroNFCE;
        Empresa emp = SessaoController.empresaLogada;
        DefaultDao dao = SessaoController.defaultDao;
        // cNF is a random number below 99999999, padded to eight digits, e.g. 4567 becomes
        // 00004567. The same value goes into ide and into the key.
        String cnf = String.format("%08d", new Random().nextInt(99999999));
        // The key is built from the state, CNPJ, model 65, series, number, tpEmis, cNF and
        // emission time, so a change to any of them gives a new key.
        ChaveUtil chave = new ChaveUtil(config.getEstado(), emp.getCnpj(), "65", par.getSerie(), numero, tpEmis, cnf, emissao);
        InfNFe inf = new InfNFe();
        // preencher and the printout strip the first three characters of this Id to get the
        // 44-digit key.
        inf.setId(chave.getChaveNF());
        inf.setVersao("4.00");

        InfNFe.Ide ide = new InfNFe.Ide();
        ide.setCUF(config.getEstado().getCodigoUF());
        ide.setCNF(cnf);
        ide.setNatOp("VENDA");
        ide.setMod("65");
        ide.setSerie(String.valueOf(par.getSerie()));
        ide.setNNF(String.valueOf(numero));
        ide.setDhEmi(XmlNfeUtil.dataNfe(emissao, config.getZoneId()));
        ide.setTpNF("1");
        ide.setIdDest("1");
        ide.setCMunFG(par.getCod_municipio());
        // tpImp 4 is the NFC-e DANFE. indFinal 1 and indPres 1 mark a final consumer who is
        // present at the sale.
        ide.setTpImp("4");
        ide.setTpEmis(tpEmis);
        ide.setCDV(chave.getDigitoVerificador());
        ide.setTpAmb(config.getAmbiente().getCodigo());
        ide.setFinNFe("1");
        ide.setIndFinal("1");
        ide.setIndPres("1");
        ide.setProcEmi("0");
        ide.setVerProc("1.0");
        // Contingency requires dhCont and xJust, and dhCont is set equal to the emission time.
        if (tpEmis.equals("9")) {
            ide.setDhCont(ide.getDhEmi());
            ide.setXJust("Sem comunicacao com a SEFAZ no momento da emissao");
        }
        inf.setIde(ide);

        InfNFe.Emit emit = new InfNFe.Emit();
        emit.setCNPJ(emp.getCnpj());
        emit.setXNome(emp.getNome_fantasia());
        TEnderEmi end = new TEnderEmi();
        end.setXLgr(emp.getLogradouro());
        end.setNro(emp.getNumero());
        // The bairro and city names are read by id on every build.
        end.setXBairro(dao.bairroService.getByID(emp.getId_bairro(), new Bairro()).getNome());
        end.setCMun(par.getCod_municipio());
        end.setXMun(dao.cidadeService.getByID(emp.getId_cidade(), new Cidade()).getNome());
        end.setUF(TUfEmi.valueOf(config.getEstado().name()));
        end.setCEP(emp.getCep());
        // 1058 is the country code of Brazil.
        end.setCPais("1058");
        end.setXPais("BRASIL");
        emit.setEnderEmit(end);
        emit.setIE(par.getInscricao_estadual());
        emit.setCRT(par.getCrt());
        inf.setEmit(emit);

        // Only 11 digits (CPF) or 14 digits (CNPJ) left after stripping non-digits identify the
        // consumer; e.g. "123.456.789-09" gives a CPF. Any other length leaves dest out and the
        // note goes to an unidentified consumer.
        String doc = pedido.getCpfcnpj() == null ? "" : pedido.getCpfcnpj().replaceAll("\\D", "");
        if (doc.length() == 11 || doc.length() == 14) {
            InfNFe.Dest dest = new InfNFe.Dest();
            if (doc.length() == 11) {
                dest.setCPF(doc);
            } else {
                dest.setCNPJ(doc);
            }
            // indIEDest 9 declares the consumer a non-contributor.
            dest.setIndIEDest("9");
            inf.setDest(dest);
        }

        // The order's discount and its surcharge plus delivery fee are shared among the items by value; the last item takes the rest.
        List<Pedido_item> itens = new Pedido_item().ItensMontagensRegistradosCancelados(dao.pedidoDao.carregarItensDoPedido(pedido), pedido);
        // vProd is the sum of the item totals, the base for every share below.
        BigDecimal vProd = itens.stream().map(Pedido_item::getTotal).reduce(BigDecimal.ZERO, BigDecimal::add);
        // A null desconto, acréscimo or taxa_entrega counts as zero. The delivery fee goes into
        // vOutro, not into vFrete.
        BigDecimal vDesc = nz(pedido.getDesconto()), vOutro = nz(pedido.getAcrescimo()).add(nz(pedido.getTaxa_entrega()));
        BigDecimal restoDesc = vDesc, restoOutro = vOutro, vBC = BigDecimal.ZERO, vICMS = BigDecimal.ZERO;
        // The Tributo map is built for each call, on the Sql2o from Conexao.
        SqlMap<Tributo> tributos = new SqlMap<>(new Tributo(), Conexao.getSql2o());
        for (int i = 0; i < itens.size(); i++) {
            Pedido_item item = itens.get(i);
            boolean ultimo = i == itens.size() - 1;
            // Each share is the value times the item total over vProd, rounded down to cents. E.g.
            // a 1.00 discount over three items of 10.00 gives 0.33 and 0.33, and the last item
            // takes 0.34, so the shares always add up to the order value.
            BigDecimal d = ultimo ? restoDesc : rateio(vDesc, item.getTotal(), vProd), o = ultimo ? restoOutro : rateio(vOutro, item.getTotal(), vProd);
            restoDesc = restoDesc.subtract(d);
            restoOutro = restoOutro.subtract(o);
            // The product's tributo supplies the NCM, CFOP and CST/CSOSN. A product without one
            // throws, which aborts the whole note.
            List<Tributo> t = tributos.listar("select t.* from tributo t join produto p on p.id_tributo = t.id_tributo where p.id_produto = :p1", item.getId_produto());
            if (t.isEmpty()) {
                throw new IllegalStateException("Produto " + item.getProduto() + " sem tributação");
            }
            Prod prod = new Prod();
            prod.setCProd(String.valueOf(item.getId_produto()));
            prod.setCEAN("SEM GTIN");
            prod.setXProd(item.getProduto());
            prod.setNCM(t.get(0).getNcm());
            prod.setCFOP(t.get(0).getCfop());
            // Scale items are sold in KG and all others in UN, and qCom keeps four decimals.
            prod.setUCom(Boolean.TRUE.equals(item.getBalanca()) ? "KG" : "UN");
            prod.setQCom(item.getQuantidade().setScale(4, RoundingMode.HALF_UP).toPlainString());
            prod.setVUnCom(v(item.getPreco()));
            prod.setVProd(v(item.getTotal()));
            prod.setCEANTrib("SEM GTIN");
            prod.setUTrib(prod.getUCom());
            prod.setQTrib(prod.getQCom());
            prod.setVUnTrib(prod.getVUnCom());
            // A zero share leaves vDesc or vOutro out of the item.
            prod.setVDesc(d.signum() > 0 ? v(d) : null);
            prod.setVOutro(o.signum() > 0 ? v(o) : null);
            prod.setIndTot("1");
            // The ICMS group comes from Icms for the item's CST/CSOSN. Only groups 00, 20, 10, 70
            // and 90 add their base and tax to the totals; any other group adds nothing.
            ICMS icms = new Icms(t.get(0).getCst_csosn()).getImposto(new ICMS(), item, t.get(0), prod);
            if (icms.getICMS00() != null) {
                vBC = vBC.add(new BigDecimal(icms.getICMS00().getVBC()));
                vICMS = vICMS.add(new BigDecimal(icms.getICMS00().getVICMS()));
            } else if (icms.getICMS20() != null) {
                vBC = vBC.add(new BigDecimal(icms.getICMS20().getVBC()));
                vICMS = vICMS.add(new BigDecimal(icms.getICMS20().getVICMS()));
            } else if (icms.getICMS10() != null) {
                vBC = vBC.add(new BigDecimal(icms.getICMS10().getVBC()));
                vICMS = vICMS.add(new BigDecimal(icms.getICMS10().getVICMS()));
            } else if (icms.getICMS70() != null) {
                vBC = vBC.add(new BigDecimal(icms.getICMS70().getVBC()));
                vICMS = vICMS.add(new BigDecimal(icms.getICMS70().getVICMS()));
            } else if (icms.getICMS90() != null) {
                vBC = vBC.add(new BigDecimal(icms.getICMS90().getVBC()));
                vICMS = vICMS.add(new BigDecimal(icms.getICMS90().getVICMS()));
            }
            Det det = new Det();
            det.setNItem(String.valueOf(i + 1));
            det.setProd(prod);
            det.setImposto(new Det.Imposto());
            det.getImposto().getContent().add(new ObjectFactory().createTNFeInfNFeDetImpostoICMS(icms));
            inf.getDet().add(det);
        }
        // E.g. 100.00 of products with a 10.00 discount and 5.00 of surcharge and delivery gives a
        // vNF of 95.00.
        BigDecimal vNF = vProd.subtract(vDesc).add(vOutro);

        ICMSTot tot = new ICMSTot();
        tot.setVBC(v(vBC));
        tot.setVICMS(v(vICMS));
        tot.setVProd(v(vProd));
        tot.setVDesc(v(vDesc));
        tot.setVOutro(v(vOutro));
        tot.setVNF(v(vNF));
        // Taxes and charges that are not computed here are sent as zero.
        String zero = "0.00";
        tot.setVICMSDeson(zero);
        tot.setVFCP(zero);
        tot.setVBCST(zero);
        tot.setVST(zero);
        tot.setVFCPST(zero);
        tot.setVFCPSTRet(zero);
        tot.setVFrete(zero);
        tot.setVSeg(zero);
        tot.setVII(zero);
        tot.setVIPI(zero);
        tot.setVIPIDevol(zero);
        tot.setVPIS(zero);
        tot.setVCOFINS(zero);
        inf.setTotal(new InfNFe.Total());
        inf.getTotal().setICMSTot(tot);
        inf.setTransp(new InfNFe.Transp());
        // modFrete 9 declares that there is no freight.
        inf.getTransp().setModFrete("9");

        InfNFe.Pag pag = new InfNFe.Pag();
        BigDecimal pago = BigDecimal.ZERO;
        for (Pedido_recebimento r : recebimentos) {
            // Each received payment becomes one detPag, and the payments are summed to work out
            // change.
            Forma_quitacao f = dao.formasQuitacaoService.getByID(r.getId_forma_quitacao(), new Forma_quitacao());
            pag.getDetPag().add(detPag(TPAG.getOrDefault(f.getForma(), "99"), r.getValor_recebido()));
            pago = pago.add(r.getValor_recebido());
        }
        // With no payments, a single cash payment of vNF is declared and pago is set to vNF, so no
        // change follows.
        if (pag.getDetPag().isEmpty()) {
            pag.getDetPag().add(detPag("01", pago = vNF));
        }
        // Change is only declared when payments exceed vNF, e.g. 100.00 paid on 95.00 gives vTroco
        // 5.00.
        if (pago.compareTo(vNF) > 0) {
            pag.setVTroco(v(pago.subtract(vNF)));
        }
        inf.setPag(pag);
        inf.setInfAdic(new InfNFe.InfAdic());
        inf.getInfAdic().setInfCpl("Pedido " + pedido.getId_pedido());

        TNFe nfe = new TNFe();
        nfe.setInfNFe(inf);
        TEnviNFe envi = new TEnviNFe();
        envi.setVersao("4.00");
        envi.setIdLote(String.valueOf(numero));
        envi.setIndSinc("1");
        envi.getNFe().add(nfe);
        // From here on the code works on the signed note returned in the new envi.
        envi = Nfe.montaNfe(config, envi, false);

        // The QR code sits outside the signed infNFe; in contingency it carries the digest of the signature.
        String urlQr = WebServiceUtil.getUrl(config, DocumentoEnum.NFCE, ServicosEnum.URL_QRCODE), chave44 = inf.getId().substring(3);
        TNFe assinada = envi.getNFe().get(0);
        TNFe.InfNFeSupl supl = new TNFe.InfNFeSupl();
        supl.setQrCode(tpEmis.equals("9")
                ? NFCeUtil.getCodeQRCodeContingencia(chave44, ide.getTpAmb(), ide.getDhEmi(), v(vNF),
                        Base64.getEncoder().encodeToString(assinada.getSignature().getSignedInfo().getReference().getDigestValue()), par.getId_csc(), par.getCsc(), urlQr)
                : NFCeUtil.getCodeQRCode(chave44, ide.getTpAmb(), par.getId_csc(), par.getCsc(), urlQr));
        // This is the consultation URL printed on the DANFE above the key.
        supl.setUrlChave(WebServiceUtil.getUrl(config, DocumentoEnum.NFCE, ServicosEnum.URL_CONSULTANFCE));
        assinada.setInfNFeSupl(supl);
        return envi;
    }

    private static DetPag detPag(String tPag, BigDecimal valor) {
        DetPag dp = new DetPag();
        dp.setTPag(tPag);
        // xPag is only filled for tPag 99.
        dp.setXPag("99".equals(tPag) ? "Outros" : null);
        dp.setVPag(v(valor));
        // Card payments (03 and 04) carry a card group with tpIntegra 2, meaning payment without
        // an integrated terminal.
        if (tPag.equals("03") || tPag.equals("04")) {
            dp.setCard(new DetPag.Card());
            dp.getCard().setTpIntegra("2");
        }
        return dp;
    }

    /** Copies number, key, dates, totals, QR code and the protocol of the nfeProc to the note. */
    public static void preencher(Nota_saida ns, TNfeProc proc) {
        InfNFe inf = proc.getNFe().getInfNFe();
        ICMSTot t = inf.getTotal().getICMSTot();
        ns.setNumero(inf.getIde().getNNF());
        ns.setSerie(inf.getIde().getSerie());
        ns.setModelo(inf.getIde().getMod());
        // The key is the Id without its three-character prefix.
        ns.setChave_acesso(inf.getId().substring(3));
        ns.setAmbiente(inf.getIde().getTpAmb());
        ns.setDt_emissao(data(inf.getIde().getDhEmi()));
        // dhCont only exists in contingency notes, so this date is null for normal ones.
        ns.setData_contigencia(data(inf.getIde().getDhCont()));
        ns.setTipo_emissao("9".equals(inf.getIde().getTpEmis()) ? "Contingência" : "Normal");
        ns.setQr_code(proc.getNFe().getInfNFeSupl() == null ? null : proc.getNFe().getInfNFeSupl().getQrCode());
        ns.setInformacoes_complementares(inf.getInfAdic() == null ? null : inf.getInfAdic().getInfCpl());
        ns.setValor_total_nota(new BigDecimal(t.getVNF()));
        ns.setValor_total_produtos(new BigDecimal(t.getVProd()));
        ns.setDesconto(new BigDecimal(t.getVDesc()));
        ns.setOutras_despesas(new BigDecimal(t.getVOutro()));
        ns.setValor_frete(new BigDecimal(t.getVFrete()));
        ns.setValor_seguro(new BigDecimal(t.getVSeg()));
        // vTotTrib is optional and stays null when the note lacks it; montar never sets it.
        ns.setValor_total_tributos(t.getVTotTrib() == null ? null : new BigDecimal(t.getVTotTrib()));
        ns.setBase_calculo_icms(new BigDecimal(t.getVBC()));
        ns.setValor_icms(new BigDecimal(t.getVICMS()));
        ns.setBase_calculo_icms_st(new BigDecimal(t.getVBCST()));
        ns.setValor_icms_st(new BigDecimal(t.getVST()));
        ns.setValor_total_ipi(new BigDecimal(t.getVIPI()));
        ns.setTotal_pis(new BigDecimal(t.getVPIS()));
        ns.setTotal_cofins(new BigDecimal(t.getVCOFINS()));
        ns.setValor_fcp(new BigDecimal(t.getVFCP()));
        // Only a protocol with cStat 100 counts. Otherwise the note is CONTINGENCIA, and any
        // protocol fields it already had are left untouched.
        boolean autorizada = proc.getProtNFe() != null && "100".equals(proc.getProtNFe().getInfProt().getCStat());
        ns.setSituacao(autorizada ? "Autorizada" : CONTINGENCIA);
        if (autorizada) {
            ns.setProtocolo_autorizacao(proc.getProtNFe().getInfProt().getNProt());
            ns.setData_autorizacao(data(proc.getProtNFe().getInfProt().getDhRecbto()));
        }
    }

    private static List<Pedido_recebimento> recebidos(Integer idPedido) {
        // Only payments with status Recebido are declared on the note.
        return SessaoController.defaultDao.pedidoRecebimentoService.listar("select * from pedido_recebimento where id_pedido = :p1 and status = :p2", idPedido, "Recebido");
    }

    public static String xmlDa(Nota_saida ns) {
        Xml x = SessaoController.defaultDao.xmlService.primeiro("select * from xml where id_nota_saida = :p1", ns.getId_nota_saida());
        // Null when no xml row comes back for the note.
        return x == null ? null : x.getXml();
    }

    /** The last number used in the NFC-e series, saved and kept in the session. */
    private static void gravarUltimaNFe(int numero) {
        // The database is written first and then the session copy, so later emissions in the same
        // session number from here.
        SessaoController.defaultDao.notaSaidaService.executar("update parametro_nfce set ultimaNFe = :p1 where id_parametro_nfce = :p2", numero, SessaoController.parametroNFCE.getId_parametro_nfce());
        SessaoController.parametroNFCE.setUltimaNFe(numero);
    }

    public static void reimprimirNota(Nota_saida notaSaida) {
        try {
            String xml = xmlDa(notaSaida);
            // The order is loaded only when the note has a num_pedido; otherwise null is passed.
            Pedido p = notaSaida.getNum_pedido() == null ? null : SessaoController.defaultDao.pedidoService.getByID(Integer.valueOf(notaSaida.getNum_pedido()), new Pedido());
            ImprimirNFCe(notaSaida.getQr_code(), "", XmlNfeUtil.xmlToObject(xml, TNfeProc.class), p, null, xml, true, false, null);
        } catch (Exception e) {
            LOG.error("Erro ao reimprimir a NFC-e", e);
            MetreMessage.dialogAlert("Erro ao reimprimir a NFC-e: " + e.getMessage(), null, null);
        }
    }

    /** DANFE NFC-e as 48-column text, one copy per via asked, on the default printer (report /relatorios/DanfeNFCe.jrxml). */
    public static void ImprimirNFCe(String qrCode, String url, TNfeProc nfeProc, Pedido pedido, List<Pedido_item> itens, String xml,
            boolean viaCliente, boolean viaEstabelecimento, Object extra) {
        InfNFe inf = nfeProc.getNFe().getInfNFe();
        ICMSTot t = inf.getTotal().getICMSTot();
        StringBuilder s = new StringBuilder();
        // The header holds the issuer's name, CNPJ, IE and address from the note itself, not from
        // the session.
        s.append(inf.getEmit().getXNome()).append("\nCNPJ ").append(inf.getEmit().getCNPJ()).append("  IE ").append(inf.getEmit().getIE())
                .append('\n').append(inf.getEmit().getEnderEmit().getXLgr()).append(", ").append(inf.getEmit().getEnderEmit().getNro()).append(" - ")
                .append(inf.getEmit().getEnderEmit().getXMun()).append('/').append(inf.getEmit().getEnderEmit().getUF())
                .append("\nDANFE NFC-e - Documento Auxiliar da\nNota Fiscal de Consumidor Eletrônica\n").append("-".repeat(48))
                .append(String.format("%n%-22s %7s %2s %6s %8s%n", "Item", "Qtde", "Un", "Unit.", "Total"));
        for (Det d : inf.getDet()) {
            Prod p = d.getProd();
            // Each item line has the number in 3 columns and the name cut to 19. The quantity
            // prints without trailing zeros, e.g. 2.0000 prints 2 and 0.3500 prints 0.35.
            s.append(String.format("%-3s%-19.19s %7s %2s %6s %8s%n", d.getNItem(), p.getXProd(), new BigDecimal(p.getQCom()).stripTrailingZeros().toPlainString(),
                    p.getUCom(), p.getVUnCom(), p.getVProd()));
        }
        s.append("-".repeat(48)).append(linha("Qtde. total de itens", String.valueOf(inf.getDet().size()))).append(linha("Valor total R$", t.getVProd()))
                .append(linha("Descontos R$", t.getVDesc())).append(linha("Acréscimos R$", t.getVOutro())).append(linha("Valor a pagar R$", t.getVNF()))
                .append(linha("FORMA PAGAMENTO", "VALOR PAGO"));
        for (DetPag dp : inf.getPag().getDetPag()) {
            // Each payment prints under its name from NOME_PAG, or under its code when the code is
            // unknown.
            s.append(linha(NOME_PAG.getOrDefault(dp.getTPag(), dp.getTPag()), dp.getVPag()));
        }
        s.append(linha("Troco R$", inf.getPag().getVTroco() == null ? "0.00" : inf.getPag().getVTroco())).append('\n').append("-".repeat(48))
                .append("\nNFC-e nº ").append(inf.getIde().getNNF()).append(" Série ").append(inf.getIde().getSerie()).append(' ')
                .append(OUtils.formataDataTime(data(inf.getIde().getDhEmi())));
        // An authorised note prints its protocol and date; a note without protNFe prints the
        // contingency notice.
        if (nfeProc.getProtNFe() != null) {
            s.append("\nProtocolo de autorização: ").append(nfeProc.getProtNFe().getInfProt().getNProt()).append("\nData de autorização: ")
                    .append(OUtils.formataDataTime(data(nfeProc.getProtNFe().getInfProt().getDhRecbto())));
        } else {
            s.append("\nEMITIDA EM CONTINGÊNCIA\nPendente de autorização");
        }
        s.append("\nConsulte pela Chave de Acesso em\n").append(nfeProc.getNFe().getInfNFeSupl().getUrlChave()).append('\n')
                .append(inf.getId().substring(3).replaceAll("(.{4})", "$1 ").trim()).append('\n')
                .append(inf.getDest() == null ? "CONSUMIDOR NÃO IDENTIFICADO" : "CONSUMIDOR CPF/CNPJ " + (inf.getDest().getCPF() != null ? inf.getDest().getCPF() : inf.getDest().getCNPJ()))
                .append("\nConsulta via QR Code:\n").append(qrCode != null ? qrCode : nfeProc.getNFe().getInfNFeSupl().getQrCode());
        // tpAmb 2 is the homologation environment, and the DANFE states that the note has no
        // fiscal value.
        if ("2".equals(inf.getIde().getTpAmb())) {
            s.append("\nEMITIDA EM AMBIENTE DE HOMOLOGAÇÃO\nSEM VALOR FISCAL");
        }
        List<String> vias = new ArrayList<>();
        // The consumer copy prints unless only the establishment copy is asked for, so at least
        // one copy always prints: both flags false still give the consumer copy.
        if (viaCliente || !viaEstabelecimento) {
            vias.add("Via do consumidor");
        }
        if (viaEstabelecimento) {
            vias.add("Via do estabelecimento");
        }
        for (String via : vias) {
            // Each copy is a separate print job of the report on the session's default printer,
            // with the text passed as parameter texto.
            RelatorioUtil.imprimirDireto(new HashMap<>(Map.of("texto", s + "\n" + via)), null, SessaoController.impressoraPadrao.getImpressora(), "/relatorios/DanfeNFCe.jrxml");
        }
    }

    private static String linha(String esquerda, String direita) {
        // Right-aligns a value to column 48 on a new line: the label is padded to 47 minus the
        // value's length, then a space and the value follow. E.g. Troco R$ with 5.00 pads the
        // label to 43 columns.
        return String.format("%n%-" + (47 - direita.length()) + "s %s", esquerda, direita);
    }

    private static BigDecimal rateio(BigDecimal valor, BigDecimal parte, BigDecimal todo) {
        // A zero total gives a zero share instead of dividing by zero; otherwise the result is
        // rounded down to cents.
        return todo.signum() == 0 ? BigDecimal.ZERO : valor.multiply(parte).divide(todo, 2, RoundingMode.DOWN);
    }

    private static BigDecimal nz(BigDecimal v) {
        return v == null ? BigDecimal.ZERO : v;
    }

    private static String v(BigDecimal valor) {
        // Rounds to two decimals half up, e.g. 2.345 gives 2.35.
        return valor.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static Date data(String dataNfe) {
        // Parses the XML's date-time with its offset into an instant; null stays null.
        return dataNfe == null ? null : Date.from(OffsetDateTime.parse(dataNfe).toInstant());
    }
}
