/*
 * Builds plain-text receipts as strings and sends them to a printer as a UTF-8 byte stream. Two
 * receipts exist: a sangria/suprimento slip and a delivery order slip. Both read session state
 * straight from SessaoController: the company, cash register, user, default printer and DAO. They
 * therefore need a logged-in session with those fields set. A print failure is logged and shown in
 * an error dialog instead of being thrown, so callers never learn that printing failed.
 */
package com.obdanix.paf.util;

import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.controller.SessaoController;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import javax.print.DocFlavor;
import javax.print.SimpleDoc;
import javax.print.attribute.HashPrintRequestAttributeSet;

import org.apache.log4j.Logger;

/** Plain-text receipts for text printers (impressora tipo "1"). */
public class ComprovantesFactory {

    private static final Logger LOG = Logger.getLogger(ComprovantesFactory.class);
    /**
     * Dashed separator line, used between each section of every receipt.
     */
    private static final String LINHA = "----------------------------------------\n";

    /**
     * Looks up the print service by name through RelatorioUtil.servico and sends the text with the
     * AUTOSENSE flavor, so the service detects the format itself. Any exception, including one
     * from the lookup, is caught, logged and shown to the user, and the method returns normally.
     */
    static void imprimirTexto(String texto, String impressora) {
        try {
            RelatorioUtil.servico(impressora).createPrintJob().print(new SimpleDoc(
                    new ByteArrayInputStream(texto.getBytes(StandardCharsets.UTF_8)), DocFlavor.INPUT_STREAM.AUTOSENSE, null),
                    new HashPrintRequestAttributeSet());
        } catch (Exception e) {
            LOG.error("Erro ao imprimir comprovante", e);
            Mensagem.mensagemErro("Erro ao imprimir: " + e.getMessage());
        }
    }

    /**
     * tipo goes straight after "COMPROVANTE DE " as the heading. A null observacao is printed as
     * the word "null", because StringBuilder.append does that. The empty lines and the underscore
     * line leave room for a handwritten signature.
     */
    public static void comprovanteSangriaSuprimento(BigDecimal valor, String impressora, String tipo, String observacao) {
        StringBuilder sb = new StringBuilder();
        sb.append(SessaoController.empresaLogada.getNome_fantasia()).append('\n').append(LINHA);
        sb.append("COMPROVANTE DE ").append(tipo).append('\n').append(LINHA);
        // The timestamp is taken when the slip is printed, not read from any stored movement.
        sb.append("Data: ").append(OUtils.formataDataTime(new Date())).append('\n');
        sb.append("Caixa: ").append(SessaoController.caixaCorrente.getId_caixa()).append('\n');
        sb.append("Responsável: ").append(SessaoController.usuarioCorrente.getUsuario()).append('\n');
        sb.append("Valor: ").append(OUtils.formataParaMoeda(valor)).append('\n');
        sb.append("Observação: ").append(observacao).append("\n\n\n");
        sb.append("________________________________\nAssinatura\n\n\n\n");
        imprimirTexto(sb.toString(), impressora);
    }

    /**
     * Returns the text without printing it; imprimeComprovanteEntregaDelivery prints this same
     * text. The via label is added to the header only when it is non-null and non-empty.
     */
    public static String montaComprovanteEntregaDelivery(Pedido p, String via) {
        StringBuilder sb = new StringBuilder();
        sb.append(SessaoController.empresaLogada.getNome_fantasia()).append('\n').append(LINHA);
        sb.append("PEDIDO ").append(RelatorioUtil.numeroPedido(p));
        if (via != null && !via.isEmpty()) {
            sb.append("  (via ").append(via).append(')');
        }
        sb.append('\n').append(OUtils.formataDataTime(p.getDt_abertura())).append('\n').append(LINHA);
        sb.append("Cliente: ").append(p.getNome()).append('\n');
        sb.append("Telefone: ").append(p.getNumero_telefone()).append('\n');
        // Only Boolean.TRUE means pickup, so a null retirada is treated as a delivery and prints
        // the address.
        if (!Boolean.TRUE.equals(p.getRetirada())) {
            sb.append("Endereço: ").append(p.getEnderecoEntregaSingleLine()).append('\n');
            // The reference line is skipped only when it is null; an empty string still prints an
            // empty "Referência:" line.
            if (p.getPonto_referencia() != null) {
                sb.append("Referência: ").append(p.getPonto_referencia()).append('\n');
            }
        } else {
            sb.append("RETIRADA NO BALCÃO\n");
        }
        sb.append(LINHA);
        // Items are loaded through the DAO on every call, not taken from the Pedido. Each line
        // prints quantity, product and line total.
        for (Pedido_item i : SessaoController.defaultDao.pedidoDao.carregarItensDoPedido(p)) {
            sb.append(OUtils.isInteiroReturn(i.getQuantidade())).append(" x ").append(i.getProduto())
                    .append("  ").append(OUtils.formataParaMoeda(i.getTotal())).append('\n');
        }
        sb.append(LINHA);
        sb.append("Taxa de entrega: ").append(OUtils.formataParaMoeda(p.getTaxa_entrega())).append('\n');
        // signum is used instead of equals, so a discount of 0.00 is hidden too;
        // BigDecimal.ZERO.equals(0.00) is false because the scales differ.
        if (p.getDesconto() != null && p.getDesconto().signum() != 0) {
            sb.append("Desconto: ").append(OUtils.formataParaMoeda(p.getDesconto())).append('\n');
        }
        sb.append("TOTAL: ").append(OUtils.formataParaMoeda(p.getTotal_pedido())).append('\n');
        sb.append("Pagamento: ").append(p.getForma_pagamento()).append('\n');
        // Change is troco_para minus the order total. For example, troco para 50.00 with a total
        // of 37.50 prints "Troco: 12,50"-style output via formataParaMoeda.
        if (p.getTroco_para() != null && p.getTroco_para().signum() > 0) {
            sb.append("Troco para: ").append(OUtils.formataParaMoeda(p.getTroco_para()))
                    .append("  Troco: ").append(OUtils.formataParaMoeda(p.getTroco_para().subtract(p.getTotal_pedido()))).append('\n');
        }
        if (p.getObservacao() != null && !p.getObservacao().isEmpty()) {
            sb.append("Obs: ").append(p.getObservacao()).append('\n');
        }
        return sb.append("\n\n\n").toString();
    }

    /**
     * Prints to the session's default printer, so SessaoController.impressoraPadrao must be set.
     */
    public static void imprimeComprovanteEntregaDelivery(Pedido p, String via) {
        imprimirTexto(montaComprovanteEntregaDelivery(p, via), SessaoController.impressoraPadrao.getImpressora());
    }
}
