/*
 * Keeps the dispatch screen's last orders list and count map, stamped with the time of the last
 * update. isExpired turns true once more than 10 000 ms have passed since then. Every accessor is
 * synchronized and copies the list or map, so callers never hold the stored collections, though
 * the Pedido objects inside are shared.
 */
package com.obdanix.controller.cache;

import com.obdanix.ECF.model.Pedido;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The dispatch screen's last load (orders and per-status counts); it expires 10 s after update.
 */
public class DataCache {

    private static final long VALIDADE_MS = 10_000;

    private List<Pedido> pedidos = new ArrayList<>();
    private Map<String, Integer> quantidades = new HashMap<>();
    /**
     * Starts at 0, so a new cache reports expired until the first update.
     */
    private long atualizadoEm;

    public synchronized boolean isExpired() {
        return System.currentTimeMillis() - atualizadoEm > VALIDADE_MS;
    }

    public synchronized List<Pedido> getPedidos() {
        return new ArrayList<>(pedidos);
    }

    public synchronized Map<String, Integer> getQuantidades() {
        return new HashMap<>(quantidades);
    }

    public synchronized void update(List<Pedido> pedidos, Map<String, Integer> quantidades) {
        this.pedidos = new ArrayList<>(pedidos);
        this.quantidades = new HashMap<>(quantidades);
        this.atualizadoEm = System.currentTimeMillis();
    }
}
