package android.common;

import android.common.log.Logger;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;

public class UrlUtility {

    /**
     * Combine URL. Will remove duplicate "/" in url.
     * @param baseUrl Base URL.
     * @param path Such as "/path_a/path_b"
     * @return Return combined URL string.
     */
    public static String combine(String baseUrl, String path) {

        // A null or empty base URL or path gives null.
        if(TextUtils.isEmpty(baseUrl) || TextUtils.isEmpty(path)) {
            return null;
        }

        if(!baseUrl.endsWith("/")) {
            baseUrl = baseUrl.concat("/");
        }

        if(path.startsWith("/")) {
            path = path.substring(1);
        }

        return baseUrl.concat(path);
    }

    /**
     * Format URL.
     * @param url URL string.
     * @param params URL parameters.
     * @return Return encoded URL.
     */
    public static String format(String url, Object... params) {
        String[] escapeList = new String[params.length];
        try {
            for(int i = 0; i < escapeList.length; i ++) {
                // Each argument is UTF-8 URL-encoded before MessageFormat fills {0}, {1} and so
                // on. format("q?n={0}", "a b") gives "q?n=a+b".
                escapeList[i] = URLEncoder.encode(params[i].toString(), "UTF-8");
            }

        } catch (UnsupportedEncodingException e) {
            Logger.error("UrlUtility", "Unsupported encoding exception", e);
        }

        return MessageFormat.format(url, escapeList);
    }
}
