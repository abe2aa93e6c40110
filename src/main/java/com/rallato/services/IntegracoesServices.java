package com.rallato.services;

import com.integracao.ifood.model.Action;
import com.integracao.ifood.model.IfoodConfig;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.pojo.MotivoCancelamento;
import com.rallato.integracao.IntegracaoPopPedidosService;
import java.util.ArrayList;
import java.util.List;

public class IntegracoesServices {
    public static IfoodConfig IfoodConfig2;
    public static Boolean ifoodLocal = false;
    public static IntegracaoPopPedidosService pop;
    public static List<IntegracaoPopPedidosService> popDarkKitchen = new ArrayList<>();
    public static Boolean chameiChegouLocal = false;
    public static ChameiChegouService chameiChegouService;

    public static void cancelarIfood(Pedido pedido) {
    }

    public static void status(Pedido pedido, Action action, MotivoCancelamento motivo, Object extra) {
    }
}
