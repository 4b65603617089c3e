/*
 * Small network and remote-config helpers: a blocking HTTP GET that turns every failure into null,
 * and a parser for the iC switch.
 */
package com.library.feature_apt;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class PowerNet {
    /**
     * Applied to the connect and to each read separately, so a slow body can take longer than ten
     * seconds in total.
     */
    private static final int TIMEOUT_MS = 10000;

    /**
     * HTTP GET. Returns the body, or null when the request fails or the status is not 200.
     */
    public static String fetchUrlContent(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            // Any other status, even another 2xx such as 204, returns null without reading the
            // body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    body.write(buffer, 0, n);
                }
            }
            // Decoded as UTF-8 whatever charset the server declares.
            return new String(body.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    /**
     * The remote config's iC switch: "1" or "true" is on, anything else or none is off.
     */
    public static boolean ignoreMistakeClick(String iC) {
        // Case-sensitive, so "TRUE" is off; null is off because equals runs on the literal.
        return "1".equals(iC) || "true".equals(iC);
    }
}
