/*
 * Static facade over one log4j logger named after this class; the Throwable overload logs its
 * message together with the stack trace.
 */
package com.obdanix.ECF.Util;

import org.apache.log4j.Logger;

public class LogUtils {

    private static final Logger LOG = Logger.getLogger(LogUtils.class);

    public static void error(Throwable t) {
        LOG.error(t.getMessage(), t);
    }

    public static void error(String mensagem) {
        LOG.error(mensagem);
    }

    public static void info(String mensagem) {
        LOG.info(mensagem);
    }
}
