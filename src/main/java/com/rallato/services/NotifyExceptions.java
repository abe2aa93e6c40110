/*
 * Logs an error through log4j, with its stack trace when given a Throwable, and shows the title
 * and message in the session's message window.
 */
package com.rallato.services;

import com.obdanix.controller.SessaoController;

import org.apache.log4j.Logger;

public class NotifyExceptions {

    private static final Logger LOG = Logger.getLogger(NotifyExceptions.class);

    public static void errorNotify(String msg, String titulo) {
        LOG.error(titulo + ": " + msg);
        SessaoController.windowsMensagens.info(titulo, msg);
    }

    public static void errorNotify(Throwable e, String titulo) {
        LOG.error(titulo, e);
        // String.valueOf turns a null message into the text "null".
        SessaoController.windowsMensagens.info(titulo, String.valueOf(e.getMessage()));
    }
}
