package com.obdanix.controller;

import java.net.URL;
import java.util.ResourceBundle;

/**
 * Prepaid credit on a kiosk card client, deposited like a client credit.
 */
public class DepositoCreditoPrePagoController extends DepositarCreditoController {

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        caixaConferidoController = AppControllerController.caixaConferidoController;
        super.initialize(url, rb);
    }

    @Override
    protected boolean cartao() {
        return true;
    }
}
