package com.ixrerex.jone.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Requests to the server, answered with JSON
 */
public class HttpUtil {

    private static final int TIMEOUT = 15 * 1000;
    // characters a request line carries as they are; '%' stays when it starts an escape
    private static final String PLAIN = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-._~!$&'()*+,;=:@/?";
    private static final String HEX = "0123456789ABCDEF";

    /**
     * Sends the request and returns the body of the answer.
     * @param url as the caller built it, raw JSON in the query included
     * @param method "GET" or "POST"
     * @param body sent as UTF-8 when not null
     * @throws ConnectException the server could not be reached
     */
    public static JSONObject httpRequest(String url, String method, String body) throws ConnectException, Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(encode(url)).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod(method);
            conn.setDoOutput(body != null);
            try {
                conn.connect();
            } catch (IOException e) {
                ConnectException ce = new ConnectException(url + ": " + e);
                ce.initCause(e);
                throw ce;
            }
            if (body != null) {
                OutputStream os = conn.getOutputStream();
                os.write(body.getBytes(StandardCharsets.UTF_8));
                os.close();
            }
            int stateCode = conn.getResponseCode();
            if (stateCode != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + stateCode + " for " + url);
            }
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] b = new byte[1024];
            int len;
            while ((len = is.read(b)) != -1) {
                bos.write(b, 0, len);
            }
            is.close();
            return new JSONObject(new String(bos.toByteArray(), StandardCharsets.UTF_8));
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Percent-encodes (UTF-8) what a request line can't carry: quotes, braces, spaces, '#',
     * non-ASCII and the like; escapes already in the url stay.
     */
    static String encode(String url) {
        byte[] bytes = url.getBytes(StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            int c = bytes[i] & 0xff;
            boolean escape = c == '%' && i + 2 < bytes.length
                    && HEX.indexOf(Character.toUpperCase(bytes[i + 1])) >= 0
                    && HEX.indexOf(Character.toUpperCase(bytes[i + 2])) >= 0;
            if (escape || (c < 0x80 && PLAIN.indexOf(c) >= 0)) {
                sb.append((char) c);
            } else {
                sb.append('%').append(HEX.charAt(c >> 4)).append(HEX.charAt(c & 15));
            }
        }
        return sb.toString();
    }
}
