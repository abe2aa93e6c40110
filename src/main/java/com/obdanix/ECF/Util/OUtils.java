package com.obdanix.ECF.Util;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class OUtils {

    /**
     * "R$ 1.234,56"; null gives "".
     */
    public static String formataParaMoeda(BigDecimal valor) {
        if (valor == null) {
            return "";
        }
        return "R$ " + new DecimalFormat("#,##0.00", new DecimalFormatSymbols(new Locale("pt", "BR"))).format(valor);
    }

    /**
     * dd/MM/yyyy; null gives "".
     */
    public static String formataData(Date data) {
        return data == null ? "" : new SimpleDateFormat("dd/MM/yyyy").format(data);
    }
}
