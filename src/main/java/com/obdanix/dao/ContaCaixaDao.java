/*
 * Lists every plano_contas row ordered by descricao, using the planosContaService map of the
 * DefaultDao it is given.
 */
package com.obdanix.dao;

import com.obdanix.ECF.db.SqlMap;
import com.obdanix.ECF.model.Plano_contas;

import java.util.List;

public class ContaCaixaDao {

    private final SqlMap<Plano_contas> contas;

    public ContaCaixaDao(DefaultDao dao) {
        // The reference is taken once, at construction.
        contas = dao.planosContaService;
    }

    public List<Plano_contas> listarContasCaixa() {
        return contas.listar("select * from plano_contas order by descricao");
    }
}
