/*
 * Compiles a JasperReports template from the classpath, fills it, and sends it straight to a named
 * print service with no dialogs. The order receipts build one parameter map from the Pedido, add
 * their own keys, then use the order's items, loaded through the DAO, as rows on the session's
 * default printer. Failures inside imprimirDireto are logged and passed to Mensagem.mensagemErro,
 * so only imprimirDestino's missing-template check throws to the caller.
 */
package com.obdanix.paf.util;

import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Usuario;
import com.obdanix.controller.SessaoController;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

import net.sf.jasperreports.engine.JREmptyDataSource;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;
import net.sf.jasperreports.engine.export.JRPrintServiceExporter;
import net.sf.jasperreports.export.SimpleExporterInput;
import net.sf.jasperreports.export.SimplePrintServiceExporterConfiguration;

import org.apache.log4j.Logger;

/** Jasper reports (classpath /relatorios/*.jrxml) printed on a javax.print service (the CUPS queue). */
public class RelatorioUtil {

    private static final Logger LOG = Logger.getLogger(RelatorioUtil.class);

    /**
     * The printer name matches case-insensitively and the first match wins. When nothing matches,
     * the IllegalStateException is caught in imprimirDireto like any other failure.
     */
    static PrintService servico(String nome) {
        for (PrintService ps : PrintServiceLookup.lookupPrintServices(null, null)) {
            if (ps.getName().equalsIgnoreCase(nome)) {
                return ps;
            }
        }
        throw new IllegalStateException("Impressora " + nome + " não encontrada");
    }

    public static void imprimirDireto(Map parametros, List dados, String impressora, String jrxml) {
        try (InputStream in = RelatorioUtil.class.getResourceAsStream(jrxml)) {
            if (in == null) {
                throw new FileNotFoundException(jrxml);
            }
            // The template is compiled from source on every call.
            JasperReport relatorio = JasperCompileManager.compileReport(in);
            JasperPrint print = JasperFillManager.fillReport(relatorio, parametros,
                    dados == null || dados.isEmpty() ? new JREmptyDataSource() : new JRBeanCollectionDataSource(dados));
            JRPrintServiceExporter exp = new JRPrintServiceExporter();
            exp.setExporterInput(new SimpleExporterInput(print));
            SimplePrintServiceExporterConfiguration conf = new SimplePrintServiceExporterConfiguration();
            conf.setPrintService(servico(impressora));
            // Both dialogs are off, so the job goes straight to the queue.
            conf.setDisplayPageDialog(false);
            conf.setDisplayPrintDialog(false);
            exp.setConfiguration(conf);
            exp.exportReport();
        } catch (Exception e) {
            LOG.error("Erro ao imprimir " + jrxml, e);
            Mensagem.mensagemErro("Erro ao imprimir: " + e.getMessage());
        }
    }

    public static void imprimirDestino(Map parametros, String impressora, String nomeRelatorio) throws FileNotFoundException {
        // E.g. nomeRelatorio "Fechamento" resolves to "/relatorios/Fechamento.jrxml". The
        // existence check makes a missing template throw to the caller instead of only reaching
        // the error message.
        String jrxml = "/relatorios/" + nomeRelatorio + ".jrxml";
        if (RelatorioUtil.class.getResource(jrxml) == null) {
            throw new FileNotFoundException(jrxml);
        }
        imprimirDireto(parametros, null, impressora, jrxml);
    }

    /** The order's number as the company shows it: numero_pedido when it numbers delivery orders in sequence, else the id. */
    static Object numeroPedido(Pedido p) {
        // A null flag counts as false. With the flag on and numero_pedido 57 the result is 57;
        // with the flag on but numero_pedido null, the id is used.
        boolean sequencial = Boolean.TRUE.equals(SessaoController.parametroEmpresaLogado.getTrabalha_pedido_sequencial_delivery());
        return sequencial && p.getNumero_pedido() != null ? p.getNumero_pedido() : p.getId_pedido();
    }

    /** Header of the order reports; the detail rows are the order's Pedido_item beans (produto, quantidade, preco, total). */
    private static Map<String, Object> parametros(Pedido p) {
        // Money values go in as "R$" strings, so a null amount shows as "R$ 0,00", and a null
        // dt_abertura becomes an empty string.
        Map<String, Object> m = new HashMap<>();
        m.put("empresa", SessaoController.empresaLogada.getNome_fantasia());
        m.put("pedido", String.valueOf(numeroPedido(p)));
        m.put("dataHora", OUtils.formataDataTime(p.getDt_abertura()));
        m.put("cliente", p.getNome());
        m.put("telefone", p.getNumero_telefone());
        m.put("endereco", p.getEnderecoEntregaSingleLine());
        m.put("referencia", p.getPonto_referencia());
        m.put("formaPagamento", p.getForma_pagamento());
        m.put("taxaEntrega", OUtils.formataParaMoeda(p.getTaxa_entrega()));
        m.put("desconto", OUtils.formataParaMoeda(p.getDesconto()));
        m.put("total", OUtils.formataParaMoeda(p.getTotal_pedido()));
        m.put("trocoPara", OUtils.formataParaMoeda(p.getTroco_para()));
        m.put("troco", OUtils.formataParaMoeda(p.getValor_troco()));
        m.put("observacao", p.getObservacao());
        return m;
    }

    private static void imprimirPedido(Pedido p, Map<String, Object> m, String jrxml) {
        // The items are read from the DAO at print time, so the receipt shows what is stored then.
        // An empty list takes the empty-data-source path.
        imprimirDireto(m, SessaoController.defaultDao.pedidoDao.carregarItensDoPedido(p), SessaoController.impressoraPadrao.getImpressora(), jrxml);
    }

    public static void emitirComprovanteLiberacao(Pedido p) {
        imprimirPedido(p, parametros(p), "/relatorios/ComprovanteLiberacao.jrxml");
    }

    public static void imprimeViaSimples(Pedido p) {
        imprimirPedido(p, parametros(p), "/relatorios/ViaSimplesDelivery.jrxml");
    }

    public static void imprimirComprovanteDelivery(Pedido p, String via, boolean alterado) {
        Map<String, Object> m = parametros(p);
        m.put("via", via);
        // The variant-specific keys are added to the shared header map before printing.
        m.put("alterado", alterado);
        imprimirPedido(p, m, "/relatorios/ComprovanteDelivery.jrxml");
    }

    public static void imprimirCancelamentoDeliveryCozinha(Pedido p, Usuario u) {
        Map<String, Object> m = parametros(p);
        // A missing user prints an empty name.
        m.put("usuario", u == null ? "" : u.getNome());
        m.put("motivo", p.getMotivo_cancelamento_integrado());
        imprimirPedido(p, m, "/relatorios/CancelamentoDeliveryCozinha.jrxml");
    }
}
