package com.obdanix.ECF.Util;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import org.ini4j.Wini;

/**
 * The terminal's settings: config.ini in the working directory.
 */
public class OFile {

    /**
     * Read once during class loading. A missing or unreadable config.ini throws here, and class
     * initialisation fails.
     */
    public static Wini iniConfig = carregar("config.ini");

    /**
     * An ini file of the working directory.
     */
    public static Wini carregar(String arquivo) {
        try {
            return new Wini(new File(arquivo));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
