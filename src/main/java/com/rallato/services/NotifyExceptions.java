package com.rallato.services;

import com.obdanix.paf.util.WindowsMessage;

import org.apache.log4j.Logger;

public class NotifyExceptions {

    private static final Logger LOG = Logger.getLogger(NotifyExceptions.class);

    public static void errorNotify(String msg, String titulo) {
        LOG.error(titulo + ": " + msg);
        new WindowsMessage().info(titulo, msg);
    }

    public static void errorNotify(Throwable e, String titulo) {
        LOG.error(titulo, e);
        new WindowsMessage().info(titulo, String.valueOf(e.getMessage()));
    }
}
