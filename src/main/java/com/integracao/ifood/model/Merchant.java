/*
 * Read-only name holder; nothing in the class assigns the field.
 */
package com.integracao.ifood.model;

public class Merchant {

    private String name;

    public String getName() {
        return name;
    }
}
