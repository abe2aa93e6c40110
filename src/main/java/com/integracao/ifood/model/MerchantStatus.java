/*
 * Read-only availability flag and message; nothing here assigns them, so both start null.
 */
package com.integracao.ifood.model;

public class MerchantStatus {

    private Boolean available;
    private MerchantStatusMessage message;

    public Boolean getAvailable() {
        return available;
    }

    public MerchantStatusMessage getMessage() {
        return message;
    }
}
