/*
 * Sends a GET through OUtils' shared HTTP client and returns the body text, even for an error
 * status. It returns "{}" when there is no body or after logging an I/O failure.
 */
package com.obdanix.paf.util;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

import org.apache.log4j.Logger;

public class WSConsumeJson {

    /** Body of a GET; "{}" when the host can't be reached. */
    public static String get(String url) {
        try (Response r = OUtils.HTTP.newCall(new Request.Builder().url(url).build()).execute()) {
            return r.body() == null ? "{}" : r.body().string();
        } catch (IOException e) {
            Logger.getLogger(WSConsumeJson.class).error("GET " + url, e);
            return "{}";
        }
    }
}
