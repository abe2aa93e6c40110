package com.obdanix.dao;

import com.obdanix.ECF.db.SqlMap;
import com.obdanix.ECF.model.Caixa;
import com.obdanix.ECF.model.Caixa_item;

import java.math.BigDecimal;
import java.util.List;

public class CaixaDao {

    private final SqlMap<Caixa> caixas;
    private final SqlMap<Caixa_item> itens;

    public CaixaDao(DefaultDao dao) {
        caixas = dao.caixaService;
        itens = dao.caixaItemService;
    }

    /**
     * Recomputes entradas (C), saídas (D) and saldo of the caixa from all its items (a reversal and its original net out), and
     * saves them in the caixa row and in the object given.
     */
    public void ProcessaValoresDoCaixa(Caixa caixa) {
        if (caixa == null || caixa.getId_caixa() == null) {
            return;
        }
        // ifnull turns a caixa with no items into zeros instead of nulls, so the subtraction below
        // never meets null. An aggregate without group by always returns one row, so get(0) has a
        // row even then. Only types 'C' and 'D' are counted.
        Caixa t = caixas.listar("select ifnull(sum(case when tipo_movimento = 'C' then valor end), 0) total_entradas, "
                + "ifnull(sum(case when tipo_movimento = 'D' then valor end), 0) total_saidas "
                + "from caixa_item where id_caixa = :p1", caixa.getId_caixa()).get(0);
        // E.g. entradas 150.00 and saídas 40.00 give saldo 110.00.
        BigDecimal saldo = t.getTotal_entradas().subtract(t.getTotal_saidas());
        caixas.executar("update caixa set total_entradas = :p1, total_saidas = :p2, saldo = :p3 where id_caixa = :p4",
                t.getTotal_entradas(), t.getTotal_saidas(), saldo, caixa.getId_caixa());
        // The object is changed only after the update ran, so it matches what was saved.
        caixa.setTotal_entradas(t.getTotal_entradas());
        caixa.setTotal_saidas(t.getTotal_saidas());
        caixa.setSaldo(saldo);
    }

    /**
     * Items of the caixa, in the order they were made.
     */
    public List<Caixa_item> listarItensDoCaixa(Integer idCaixa) {
        return itens.listar("select * from caixa_item where id_caixa = :p1 order by id_caixa_item", idCaixa);
    }
}
