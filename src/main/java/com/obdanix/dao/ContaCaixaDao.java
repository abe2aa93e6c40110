package com.obdanix.dao;

import com.obdanix.ECF.db.SqlMap;
import com.obdanix.ECF.model.Plano_contas;

import java.util.List;

import org.sql2o.Sql2o;

public class ContaCaixaDao {

    private final SqlMap<Plano_contas> contas;

    public ContaCaixaDao(Sql2o sql2o) {
        contas = new SqlMap<>(new Plano_contas(), sql2o);
    }

    public List<Plano_contas> listarContasCaixa() {
        return contas.listar("select * from plano_contas order by descricao");
    }
}
