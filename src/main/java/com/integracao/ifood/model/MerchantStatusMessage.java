package com.integracao.ifood.model;

public class MerchantStatusMessage {

    public String getSubtitle() {
        return null;
    }
}
