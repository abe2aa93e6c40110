package com.rallato.services;

/** The courier account's settings, read from the courier service: which order origins go to it. */
public class ChameiChegouConfig {

    /**
     * Each origin starts as false, so with the class's implicit constructor an origin missing from
     * the answer stays false.
     */
    private Boolean metreAtivo = false;
    private Boolean iFoodAtivo = false;
    private Boolean anotaAiAtivo = false;
    private Boolean popAtivo = false;
    private Boolean deliveryDiretoAtivo = false;

    public Boolean getMetreAtivo() {
        return metreAtivo;
    }

    public Boolean getIFoodAtivo() {
        return iFoodAtivo;
    }

    public Boolean getAnotaAiAtivo() {
        return anotaAiAtivo;
    }

    public Boolean getPopAtivo() {
        return popAtivo;
    }

    public Boolean getDeliveryDiretoAtivo() {
        return deliveryDiretoAtivo;
    }
}
