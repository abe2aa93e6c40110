package com.obdanix.controller.cache;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * LRU map that drops the least recently used entry once it holds more than its capacity.
 */
public class LimitedCache<K, V> extends LinkedHashMap<K, V> {

    private final int capacidade;

    public LimitedCache(int capacidade) {
        // Access order (true) makes get move an entry to the end, so the eldest is the least
        // recently used.
        super(16, 0.75f, true);
        this.capacidade = capacidade;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        return size() > capacidade;
    }
}
