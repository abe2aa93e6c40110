// Stands in for the cash drawer driver; it does no real I/O with hardware.
package com.obdanix.paf.util;

import org.apache.log4j.Logger;

public class GavetaUtils {

    public static void abrirGaveta(String marca, String impressora) {
        Logger.getLogger(GavetaUtils.class).info("gaveta aberta (" + marca + ", " + impressora + ")");
    }
}
