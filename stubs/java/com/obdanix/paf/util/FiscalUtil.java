// Stands in for the fiscal printer (ECF) driver wrapper; there is no ECF here and it does no real I/O with hardware.
package com.obdanix.paf.util;

import com.obdanix.ECF.db.SqlMap;
import com.obdanix.ECF.model.Cupom_fiscal;
import com.obdanix.conexao.Conexao;
import com.obdanix.controller.SessaoController;
import com.obdanix.controller.exceptions.ExceptionCupomFiscal;
import com.obdanix.nfce.NFCEUtil;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class FiscalUtil {

    private static final Logger LOG = Logger.getLogger(FiscalUtil.class);

    public FiscalUtil() {
    }

    public static boolean validaECFLivre() {
        return true;
    }

    public static boolean sangria(BigDecimal valor, String observacao) {
        LOG.info("ECF sangria " + valor + " " + observacao);
        return true;
    }

    public static boolean suprimento(BigDecimal valor, String forma) {
        LOG.info("ECF suprimento " + valor + " " + forma);
        return true;
    }

    /**
     * True while the NFC-e notes waiting in contingency are under parametro_nfce.contingencia.
     */
    public static boolean verificaContingencias() {
        if (SessaoController.parametroNFCE == null) {
            return true;
        }
        Integer pendentes = SessaoController.defaultDao.notaSaidaService.listar("select * from nota_saida where situacao = :p1", NFCEUtil.CONTINGENCIA).size();
        return pendentes < SessaoController.parametroNFCE.getContingencia();
    }

    public static void imprimeRGEntregaDelivery(String texto) {
        LOG.info("ECF relatório gerencial:\n" + texto);
    }

    /** The cupom recorded for this ECF serial number and COO, or null. */
    public Cupom_fiscal retornaUltimoCupomEmitidoByECF(String numeroSerie, String coo) {
        return new SqlMap<>(new Cupom_fiscal(), Conexao.getSql2o()).primeiro("select * from cupom_fiscal where numero_serie = :p1 and coo = :p2", numeroSerie, coo);
    }

    public Map cancelaUltimoCupom() throws ExceptionCupomFiscal {
        Map<String, Object> m = new HashMap<>();
        m.put("retorno", false);
        LOG.info("ECF cancelamento de cupom: sem ECF");
        return m;
    }
}
