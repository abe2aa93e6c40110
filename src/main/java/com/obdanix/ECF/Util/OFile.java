package com.obdanix.ECF.Util;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import org.ini4j.Wini;

/**
 * The terminal's settings: config.ini in the working directory.
 */
public class OFile {

    public static Wini iniConfig;

    static {
        try {
            iniConfig = new Wini(new File("config.ini"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
