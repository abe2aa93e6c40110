/*
 * Formats dates as text; a new SimpleDateFormat per call avoids sharing that non-thread-safe
 * class, and getDataHora delegates to another helper.
 */
package com.obdanix.ECF.Util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Util {

    public static String formataData(Date data, String formato) {
        return data == null ? "" : new SimpleDateFormat(formato).format(data);
    }

    /**
     * dd/MM/yyyy HH:mm:ss; null gives "".
     */
    public static String getDataHora(Date data) {
        return com.obdanix.paf.util.OUtils.formataDataTime(data);
    }
}
