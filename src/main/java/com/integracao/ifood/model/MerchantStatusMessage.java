/*
 * Read-only subtitle holder; nothing in the class assigns the field.
 */
package com.integracao.ifood.model;

public class MerchantStatusMessage {

    private String subtitle;

    public String getSubtitle() {
        return subtitle;
    }
}
