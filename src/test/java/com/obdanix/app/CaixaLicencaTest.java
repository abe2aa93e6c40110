package com.obdanix.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obdanix.ECF.model.Caixa;
import com.obdanix.ECF.model.Caixa_item;
import com.obdanix.ECF.model.Empresa;
import com.obdanix.controller.SessaoController;
import com.obdanix.paf.util.EmailUtil;
import com.obdanix.stubs.ServidorGestao;
import com.rallato.security.ServicoUsuario;

import java.math.BigDecimal;
import java.net.URI;
import java.util.Date;

import org.junit.jupiter.api.Test;

class CaixaLicencaTest extends TesteBase {

    @Test
    void resumoDoCaixaListaCadaForma() {
        Caixa caixa = new Caixa();
        caixa.setId_empresa(1);
        caixa.setId_usuario(1);
        caixa.setDt_caixa(new Date());
        caixa = SessaoController.defaultDao.caixaService.insert(caixa);
        movimento(caixa, "Dinheiro", "C", "50");
        movimento(caixa, "Dinheiro", "D", "20");
        movimento(caixa, "Cartão de Crédito", "C", "30");

        String html = new EmailUtil().totalizaCaixa(caixa);

        assertTrue(html.contains("<tr><td>Dinheiro</td><td>R$ 50,00</td><td>R$ 20,00</td><td>R$ 30,00</td></tr>"), html);
        assertTrue(html.contains("<tr><td>Cartão de Crédito</td><td>R$ 30,00</td><td>R$ 0,00</td><td>R$ 30,00</td></tr>"), html);
    }

    @Test
    void licencaERecusadaPeloServidorDeGestao() throws Exception {
        int porta = URI.create(SessaoController.parametroEmpresaLogado.getUrl_webservice_gestao()).getPort();
        Substitutos.garantir(porta, () -> ServidorGestao.main(new String[]{String.valueOf(porta)}));
        Empresa empresa = SessaoController.empresaLogada;

        ServicoUsuario resposta = new ServicoUsuario(empresa).enviar(empresa);

        assertEquals("Bloqueado", resposta.getSituacao());
        assertTrue(resposta.getBloqueado());
        assertEquals(empresa.getCnpj(), resposta.getCnpj());
        assertNull(resposta.getChave());
    }

    private static void movimento(Caixa caixa, String forma, String tipo, String valor) {
        Caixa_item i = new Caixa_item();
        i.setId_caixa(caixa.getId_caixa());
        i.setForma_quitacao(forma);
        i.setTipo_movimento(tipo);
        i.setValor(new BigDecimal(valor));
        SessaoController.defaultDao.caixaItemService.insert(i);
    }
}
