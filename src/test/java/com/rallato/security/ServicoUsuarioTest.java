/*
 * Takes the port from the logged-in company's url_webservice_gestao and hands it, with a
 * ServidorGestao launcher, to Substitutos.garantir. It then expects ServicoUsuario.enviar for the
 * logged company to return a result flagged as blocked.
 */
package com.rallato.security;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obdanix.ECF.model.Empresa;
import com.obdanix.app.Substitutos;
import com.obdanix.app.TesteBase;
import com.obdanix.controller.SessaoController;
import com.obdanix.stubs.ServidorGestao;

import java.net.URI;

import org.junit.jupiter.api.Test;

class ServicoUsuarioTest extends TesteBase {

    @Test
    void licencaRecusadaBloqueia() throws Exception {
        int porta = URI.create(SessaoController.parametroEmpresaLogado.getUrl_webservice_gestao()).getPort();
        Substitutos.garantir(porta, () -> ServidorGestao.main(new String[]{String.valueOf(porta)}));
        Empresa empresa = SessaoController.empresaLogada;

        assertTrue(new ServicoUsuario(empresa).enviar(empresa).getBloqueado());
    }
}
