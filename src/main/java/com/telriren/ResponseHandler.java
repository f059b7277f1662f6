/*
 * Turns a parsed server response into a pass or fail result on a ServiceConnector. handle checks
 * the status, the data object, a nested payload and its string value in turn. At the first missing
 * piece it sets connector.state.message and calls complete(false, latch). On success it stores the
 * value with an expiry and version in memory and in preferences, applies an optional config
 * object, clears the message and calls complete(true, latch).
 */
package com.telriren;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

public final class ResponseHandler {
    public final ServiceConnector connector;
    public final CountDownLatch latch;

    public ResponseHandler(ServiceConnector connector, CountDownLatch latch) {
        this.connector = connector;
        this.latch = latch;
    }

    /**
     * Uses the same hex and chained-XOR scheme as the other decoders, with key seed^2 and
     * first-byte constant 47. Despite their names, low holds the high nibble and high holds the
     * low one.
     */
    public static String decode(String cipherText, int seed) {
        try {
            int length = cipherText.length() / 2;
            char[] chars = cipherText.toCharArray();
            String hexAlphabet = "0123456789abcdef";
            byte[] buffer = new byte[length];

            for(int i = 0; i < length; ++i) {
                int charIndex = i * 2;
                int low = hexAlphabet.indexOf(chars[charIndex]);
                int high = hexAlphabet.indexOf(chars[charIndex + 1]);
                int value = low << 4 | high;
                byte b = (byte)value;
                buffer[i] = b;
            }

            byte key = (byte)(seed ^ 2);
            byte decryptState = (byte)(buffer[0] ^ 47);
            buffer[0] = decryptState;

            for(int i = 1; i < length; ++i) {
                byte currentByte = buffer[i];
                byte decoded = (byte)(decryptState ^ currentByte ^ key);
                buffer[i] = decoded;
                decryptState = decoded;
            }

            return new String(buffer, "UTF-8");
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
    }

    public final void handle(ParsedResponse response) {
        String cacheMsg;
        // Any status other than the one expected value, including null, takes the failure branch,
        // whose message embeds the status and the server message through String.format.
        if (!decode("1f3838", 58).equals(response.status)) {
            cacheMsg = decode("6e6e46163a685f4242031253545e1a16450c5a09021c57495f4d595d1a16450c5a09", 93);
            Object[] args = new Object[]{response.status, response.message};
            this.connector.state.message = String.format(cacheMsg, args);
            this.connector.complete(false, this.latch);
        } else {
            // The cast expects data to be a JSONObject once the status has matched.
            JSONObject root = (JSONObject)response.data;
            if (root == null) {
                this.connector.state.message = decode("7d0627372829655814313833373c73", 51);
                this.connector.complete(false, this.latch);
            } else {
                cacheMsg = decode("4e32", 50);
                JSONObject payload = root.optJSONObject(cacheMsg);
                if (payload == null) {
                    cacheMsg = decode("7d58796976773b064a6f666d69622d", 109);
                    this.connector.state.message = cacheMsg;
                    this.connector.complete(false, this.latch);
                } else {
                    cacheMsg = decode("4c16", 19);
                    String cacheValue = payload.optString(cacheMsg);
                    String ttlKey = decode("46", 37);
                    // optLong and optInt give 0 for a missing or non-numeric field. An absent ttl
                    // therefore makes the entry expire at the moment it is saved, and version
                    // defaults to 0.
                    long ttl = payload.optLong(ttlKey);
                    String versionKey = decode("4c", 39);
                    int version = payload.optInt(versionKey);
                    if (TextUtils.isEmpty(cacheValue)) {
                        cacheMsg = decode("7d1b3a2a35347845092c252e2a216e", 46);
                        this.connector.state.message = cacheMsg;
                        this.connector.complete(false, this.latch);
                    } else {
                        // The entry is stored before the config is applied and before complete is
                        // called.
                        this.saveCache(cacheValue, ttl, version);
                        JSONObject configsPayload = root.optJSONObject(decode("4c", 43));
                        if (configsPayload != null) {
                            // The config is applied only when the response carries that object;
                            // its absence is not treated as a failure.
                            RemoteConfig.apply(AppContextHolder.getContext(), this.connector.signatureHash, configsPayload);
                        }

                        this.connector.state.message = null;
                        this.connector.complete(true, this.latch);
                        Log.i(ServiceConnector.decode("6c101b150b1717", 98),
                                ServiceConnector.decode("6c097d4a0e1652501e1e044d4a1f0f191f0f19", 123));
                    }
                }
            }
        }
    }

    /**
     * Expiry is absolute: with now at 1,000,000 ms and ttl 60,000 the entry expires at 1,060,000.
     * Locking state keeps the in-memory entry and the stored preference written together relative
     * to other code that locks the same object. The preference key is a constant prefix plus the
     * encoded form of the config's prefix, separator and suffix, so each source gets its own slot.
     */
    private void saveCache(String cacheValue, long ttl, int version) {
        ConnectorState state = this.connector.state;
        long now = System.currentTimeMillis();
        CacheEntry entry = new CacheEntry(cacheValue, now + ttl, version);
        Context ctx;
        synchronized(state) {
            state.entry = entry;
            ctx = state.context;
            Source config = state.config;
            String compositeKey = config.prefix + ConnectorState.decode("6c", 101) + config.suffix;
            String cacheKey = ConnectorState.decode("35663f28603e3a7438", 103) + StringEncoder.encode(compositeKey);
            PrefsStore.put(ctx, cacheKey, entry.toString());
            ConnectorState.decode("321f1a1e484e1c1a0c0c0617100500411010085b", 28);
        }
    }
}
