/*
 * Checked exception that carries only a message text.
 */
package com.obdanix.controller.exceptions;

public class ExceptionCupomFiscal extends Exception {

    public ExceptionCupomFiscal(String msg) {
        super(msg);
    }
}
