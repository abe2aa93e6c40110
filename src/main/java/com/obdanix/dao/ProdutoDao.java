/*
 * Lists the products flagged vende_direto, ordered by descricao, through a Produto SqlMap that it
 * builds itself on the Sql2o.
 */
package com.obdanix.dao;

import com.obdanix.ECF.db.SqlMap;
import com.obdanix.ECF.model.Produto;

import java.util.ArrayList;
import java.util.List;

import org.sql2o.Sql2o;

public class ProdutoDao {

    private final SqlMap<Produto> produtos;

    public ProdutoDao(Sql2o sql2o) {
        produtos = new SqlMap<>(new Produto(), sql2o);
    }

    /**
     * Products sold directly at the counter, by descricao.
     */
    public List<Produto> listarProdutosVendeDireto() {
        // vende_direto is bound to true, and the rows come back in a new ArrayList the caller may
        // change.
        return new ArrayList<>(produtos.listar("select * from produto where vende_direto = :p1 order by descricao", true));
    }
}
