/*
 * Thin wrappers over a same-named helper in another package; only the currency method checks null
 * itself, and formataData hands null straight to the helper.
 */
package com.obdanix.ECF.Util;

import java.math.BigDecimal;
import java.util.Date;

public class OUtils {

    /**
     * "R$ 1.234,56"; null gives "".
     */
    public static String formataParaMoeda(BigDecimal valor) {
        return valor == null ? "" : com.obdanix.paf.util.OUtils.formataParaMoeda(valor);
    }

    /**
     * dd/MM/yyyy; null gives "".
     */
    public static String formataData(Date data) {
        return com.obdanix.paf.util.OUtils.formataData(data);
    }
}
