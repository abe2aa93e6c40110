package com.rallato.rules;

import com.obdanix.ECF.model.Mesa;
import com.obdanix.ECF.model.Pedido;
import com.rallato.elgin.impl.DadosAprovacao;
import java.math.BigDecimal;

public class ElginUtil {

    public static void criarMovimentoBancario(DadosAprovacao dados, BigDecimal valor, Pedido pedido, Mesa mesa) {
    }
}
