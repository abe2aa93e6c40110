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
        // Only the caixa's id reaches the query, so caixa must not be null.
        return SessaoController.defaultDao.caixaDao.listarItensDoCaixa(caixa.getId_caixa());
    }
}
