/*
 * Sends one HTTP or HTTPS request built from a config, a URL, a method, headers, query parameters
 * and a raw body, and wraps the status and reply text in an HttpResult. Query parameters are first
 * appended to the URL. The connection is then opened with or without the system proxy, and for
 * HTTPS it can get the shared hostname verifier and a custom socket factory. After that the
 * headers are set, the body is written and the reply is read. The hex literals used throughout are
 * turned into strings at run time by decode, and the static block fills NAMES and the verifier
 * once when the class loads.
 */
package com.telriren;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

public abstract class HttpRequester {
    public static final String[] NAMES;

    // Decodes a hex string whose bytes are XOR-chained with the given key.
    public static String decode(String encoded, int key) {
        try {
            // Two hex characters make one byte, so a trailing odd character is ignored; an empty
            // input fails on data[0] and falls to the catch.
            int length = encoded.length() / 2;
            char[] hex = encoded.toCharArray();
            byte[] data = new byte[length];
            for (int i = 0; i < length; i++) {
                // Only lowercase digits are found, e.g. "7f" gives (7 << 4) | 15 = 127; an
                // uppercase digit yields indexOf -1 and a wrong byte.
                data[i] = (byte) (("0123456789abcdef".indexOf(hex[i * 2]) << 4) | "0123456789abcdef".indexOf(hex[i * 2 + 1]));
            }
            byte k = (byte) (key ^ 0x1F);
            data[0] = (byte) (data[0] ^ 0x7E);
            for (int i = 1; i < length; i++) {
                // data[i - 1] is already decoded here, so each byte depends on the decoded byte
                // before it.
                data[i] = (byte) (data[i] ^ data[i - 1] ^ k);
            }
            return new String(data, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure returns an empty string instead of throwing.
            return "";
        }
    }

    /**
     * One verifier instance is shared by all calls and is applied only when verifyMode is 2.
     */
    public static final SdkHostnameVerifier HOSTNAME_VERIFIER;

    public static HttpResult request(InitConfig config, String url, String method, Map headers, Map params, byte[] body, int verifyMode, String contentType) throws IOException {
        // Entries with a null value are skipped; each kept pair is written as key, separator,
        // URL-encoded value and a trailing separator.
        if (params != null && !params.isEmpty()) {
            StringBuilder urlBuilder = new StringBuilder();
            for (Map.Entry<String, String> entry : (Set<Map.Entry<String, String>>) params.entrySet()) {
                if (entry.getValue() != null) {
                    urlBuilder.append(entry.getKey()).append(decode("43", 5)).append(URLEncoder.encode(entry.getValue(), decode("2b382b522c", 38))).append(decode("58", 92));
                }
            }
            if (urlBuilder.length() > 0) {
                // Drops the trailing separator left by the last pair; if every value was null the
                // builder stays empty, yet the joining text is still added to the URL.
                urlBuilder.deleteCharAt(urlBuilder.length() - 1);
            }
            url = TextBuilder.start(url).append(decode("41", 26)).append(urlBuilder).toString();
        }
        URL urlObj = new URL(url);
        HttpURLConnection conn;
        // The branch for the matching protocol casts to HttpsURLConnection, so only a URL of that
        // scheme may reach it.
        if (decode("16302c282f", 51).equals(urlObj.getProtocol())) {
            HttpsURLConnection httpsConn;
            // Without useSystemProxy, Proxy.NO_PROXY forces a direct connection.
            if (config.useSystemProxy) {
                httpsConn = (HttpsURLConnection) urlObj.openConnection();
            } else {
                httpsConn = (HttpsURLConnection) urlObj.openConnection(Proxy.NO_PROXY);
            }
            conn = httpsConn;
            if (verifyMode == 2) {
                httpsConn.setHostnameVerifier(HOSTNAME_VERIFIER);
            }
            // A new TlsSocketFactory is made for every call.
            if (config.useCustomSsl) {
                httpsConn.setSSLSocketFactory(new TlsSocketFactory());
            }
        } else if (config.useSystemProxy) {
            conn = (HttpURLConnection) urlObj.openConnection();
        } else {
            conn = (HttpURLConnection) urlObj.openConnection(Proxy.NO_PROXY);
        }
        if (!(conn == null || headers == null || headers.isEmpty())) {
            // Headers are set before Content-Type, so any Content-Type passed in headers is
            // overwritten by the contentType argument.
            for (Map.Entry<String, String> entry2 : (Set<Map.Entry<String, String>>) headers.entrySet()) {
                conn.setRequestProperty(entry2.getKey(), entry2.getValue());
            }
        }
        conn.setRequestProperty(decode("3d220f141f0514577723071b", 17), contentType);
        conn.setConnectTimeout(config.timeout);
        conn.setReadTimeout(config.timeout);
        conn.setDoOutput(true);
        conn.setRequestMethod(method);
        // The body is written for every method, so body must be non-null or write throws.
        OutputStream outputStream = conn.getOutputStream();
        outputStream.write(body);
        outputStream.flush();
        outputStream.close();
        int respCode = conn.getResponseCode();
        // Any status other than 200, including other 2xx codes, returns a result carrying the code
        // without reading the body, and lets the connection go.
        if (respCode != HttpURLConnection.HTTP_OK) {
            String responseMessage = conn.getResponseMessage();
            conn.disconnect();
            return new HttpResult(responseMessage, respCode, decode("3d6b46474c41501301404f424e460f4b1550514458465a5102044b4c4602", 88) + respCode);
        }
        try {
            // Cookies are stored only on a 200 reply, and a failure to store them does not stop
            // the read.
            CookieCache.saveCookies(conn.getHeaderFields());
        } catch (Exception ignored) {
        }
        InputStream inputStream = conn.getInputStream();
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, decode("2b1c0f7608", 2)));
        StringBuilder sb = new StringBuilder();
        try {
            while (true) {
                String line = reader.readLine();
                if (line != null) {
                    // readLine strips line breaks, so a multi-line reply comes back joined into
                    // one line.
                    sb.append(line);
                } else {
                    return new HttpResult(decode("0d213127213127", 56), respCode, sb.toString());
                }
            }
        } finally {
            // Closing the stream runs whether the loop returns or throws.
            inputStream.close();
        }
    }

    static {
        decode("2a63645e3c6464", 100);
        decode("166d717572", 110);
        // NAMES holds a single decoded string.
        NAMES = new String[]{decode("2a292e14762e2e", 46)};
        HOSTNAME_VERIFIER = new SdkHostnameVerifier();
    }
}
