package com.rallato.services;

public class ChameiChegouConfig {

    public Boolean getMetreAtivo() {
        return false;
    }

    public Boolean getIFoodAtivo() {
        return false;
    }

    public Boolean getAnotaAiAtivo() {
        return false;
    }

    public Boolean getPopAtivo() {
        return false;
    }

    public Boolean getDeliveryDiretoAtivo() {
        return false;
    }
}
