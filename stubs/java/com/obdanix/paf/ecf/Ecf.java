// Stands in for the fiscal printer (ECF) device; it does no real I/O with hardware.
package com.obdanix.paf.ecf;

import java.math.BigDecimal;

public class Ecf {

    public String getNumUltimoCupom() {
        return "000000";
    }

    public String getNumeroSerie() {
        return "ECF0000000000000000";
    }

    public boolean suprimento(BigDecimal valor, String forma) {
        return true;
    }

    /** Text of the reading X (leitura X) the printer would print. */
    public String leituraX() {
        return "LEITURA X\nECF " + getNumeroSerie() + "\nCOO " + getNumUltimoCupom() + "\n" + new java.util.Date();
    }
}
