/*
 * Inserts a bairro row with its name and city id through the bairro SqlMap of the session's
 * DefaultDao.
 */
package com.obdanix.dao;

import com.obdanix.controller.SessaoController;

public class BairroDao {

    public BairroDao() {
    }

    public void insert(String nome, Integer idCidade) {
        SessaoController.defaultDao.bairroService.executar("insert into bairro (nome, id_cidade) values (:p1, :p2)", nome, idCidade);
    }
}
