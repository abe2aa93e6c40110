package com.obdanix.controller;

/**
 * Prepaid credit on a kiosk card client, deposited like a client credit.
 */
public class DepositoCreditoPrePagoController extends DepositarCreditoController {

    /**
     * Lists only the clients with cartao set.
     */
    @Override
    protected boolean cartao() {
        return true;
    }
}
