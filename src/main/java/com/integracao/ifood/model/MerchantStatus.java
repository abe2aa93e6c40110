package com.integracao.ifood.model;

public class MerchantStatus {

    public Boolean getAvailable() {
        return false;
    }

    public MerchantStatusMessage getMessage() {
        return null;
    }
}
