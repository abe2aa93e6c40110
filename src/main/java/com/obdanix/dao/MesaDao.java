/*
 * Looks up the numero_mesa of an order's mesa with a direct join query on the Sql2o.
 */
package com.obdanix.dao;

import org.sql2o.Connection;
import org.sql2o.Sql2o;

public class MesaDao {

    private final Sql2o sql2o;

    public MesaDao(Sql2o sql2o) {
        this.sql2o = sql2o;
    }

    /**
     * numero_mesa of the pedido's mesa; null when there is none.
     */
    public String retornarNumeroDaMesaPorIdPedido(Integer idPedido) {
        // Each call opens a connection, which try-with-resources then closes. executeScalar gives
        // null when the join finds no row.
        try (Connection con = sql2o.open()) {
            return con.createQuery("select m.numero_mesa from mesa m join pedido p on p.id_mesa = m.id_mesa where p.id_pedido = :p1")
                    .addParameter("p1", idPedido).executeScalar(String.class);
        }
    }
}
