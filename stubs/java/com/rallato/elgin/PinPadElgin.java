// Stands in for the Elgin TEF pin-pad and its acquirer link: every sale is approved with the data of tef.ini [PinPad]
// (provedor, default REDE; bandeira, default VISA; produto, default the card type, e.g. PIX), the card type following the forma.
package com.rallato.elgin;

import com.obdanix.controller.SessaoController;
import com.rallato.elgin.impl.DadosAprovacao;
import com.rallato.elgin.impl.RetornoElgin;
import java.math.BigDecimal;
import java.util.Objects;

public class PinPadElgin {

    public RetornoElgin vender(BigDecimal valor, String forma) {
        String tipo = "CD".equals(forma) ? "Débito" : "Crédito";
        DadosAprovacao d = new DadosAprovacao();
        d.setTipoCartao(tipo);
        d.setNomeProduto(Objects.requireNonNullElse(SessaoController.iniTef.get("PinPad", "produto"), tipo));
        d.setNomeBandeira(Objects.requireNonNullElse(SessaoController.iniTef.get("PinPad", "bandeira"), "VISA"));
        d.setNomeProvedor(Objects.requireNonNullElse(SessaoController.iniTef.get("PinPad", "provedor"), "REDE"));
        RetornoElgin r = new RetornoElgin();
        r.setDadosAprovacao(d);
        return r;
    }
}
