package com.obdanix.service;

import com.obdanix.ECF.model.Caixa;
import com.obdanix.ECF.model.Caixa_item;
import com.obdanix.controller.SessaoController;

import java.util.List;

public class CaixaService {

    /**
     * Every movement of the caixa, reversed ones included, in the order they were made.
     */
    public static List<Caixa_item> itensCaixa(Caixa caixa) {
        return SessaoController.defaultDao.caixaItemService.listar("select * from caixa_item where id_caixa = :p1 order by id_caixa_item", caixa.getId_caixa());
    }
}
