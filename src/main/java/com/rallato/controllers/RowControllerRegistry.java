/*
 * Static, thread-safe map from order id to that order's expedition row controller. Registering an
 * id again replaces its earlier controller, and null ids or controllers are ignored, since
 * ConcurrentHashMap rejects null keys and values.
 */
package com.rallato.controllers;

import com.obdanix.controller.external.RowExpedicaoFXMLController;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RowControllerRegistry {
    public static final Map<Integer, RowExpedicaoFXMLController> controllers = new ConcurrentHashMap<>();

    public static void registerController(Integer id_pedido, RowExpedicaoFXMLController controller) {
        if (id_pedido != null && controller != null) {
            controllers.put(id_pedido, controller);
        }
    }

    public static void unregisterController(Integer id_pedido) {
        if (id_pedido != null) {
            controllers.remove(id_pedido);
        }
    }
}
