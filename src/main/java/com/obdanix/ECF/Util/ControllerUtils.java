/*
 * Resolves a relative directory at class load, creating it first and ignoring a mkdirs failure.
 */
package com.obdanix.ECF.Util;

import java.io.File;

public class ControllerUtils {

    public static final String DIR_XML_NFCE = diretorio("xml/nfce/");

    private static String diretorio(String dir) {
        new File(dir).mkdirs();
        return dir;
    }
}
