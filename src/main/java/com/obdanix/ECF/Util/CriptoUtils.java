/*
 * Hashes the UTF-8 bytes of text with MD5 and renders the digest as hex.
 */
package com.obdanix.ECF.Util;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CriptoUtils {

    /**
     * Lower-case hex MD5 of the text, the same as MariaDB's MD5().
     */
    public static String criptografaSenha(String senha) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(senha.getBytes(StandardCharsets.UTF_8));
            // Signum 1 keeps the number non-negative, and %032x zero-pads, so a digest with
            // leading zero bytes still gives 32 characters.
            return String.format("%032x", new BigInteger(1, d));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
