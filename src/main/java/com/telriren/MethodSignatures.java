/*
 * Builds a text signature for a reflected method from its declaring class name, its method name
 * and its generic parameter types, joined by separator strings that decode produces at run time.
 * decode reads a hex string as bytes, undoes a chained XOR over them and returns the result as
 * UTF-8 text.
 */
package com.telriren;

import java.lang.reflect.Method;
import java.lang.reflect.Type;

public abstract class MethodSignatures {
    /**
     * Each pair of lowercase hex digits becomes one byte, and an odd trailing digit is ignored.
     * The first byte is XORed with a fixed constant. Each later byte is XORed with a key derived
     * from def and with the previous byte, which has already been decoded, so the bytes must be
     * decoded in order. An empty src makes buf[0] throw, and that exception, like any other, is
     * printed and returns an empty string.
     */
    public static String decode(String src, int def) {
        try {
            byte[] buf;
            char[] chars = src.toCharArray();
            int n = chars.length / 2;
            buf = new byte[n];
            for (int i = 0; i < n; i++) {
                int index = i << 1;
                int hi = "0123456789abcdef".indexOf(chars[index]) << 4;
                int lo = "0123456789abcdef".indexOf(chars[index + 1]);
                buf[i] = (byte) (hi | lo);
            }

            byte key = (byte) (def ^ 107);
            buf[0] = (byte) (buf[0] ^ 103);
            for (int i = 1; i < n; i++) {
                buf[i] = (byte) (key ^ buf[i] ^ buf[i - 1]);
            }
            return new String(buf, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
    
    public static String signatureOf(Method method) {
        StringBuilder sb = new StringBuilder();
        Type[] params = method.getGenericParameterTypes();
        sb.append(method.getDeclaringClass().getName()).append(decode("49", 9))
                .append(method.getName()).append(decode("4f", 44));
        for (Type type : params) {
            sb.append(type.toString()).append(decode("4b", 122));
        }
        // Each parameter is followed by one separator, since a two-digit input to decode yields
        // one byte. Removing the last character drops the trailing separator. With no parameters
        // nothing is trimmed.
        if (params.length > 0 && sb.toString().length() >= 1) {
            sb.delete(sb.length() - 1, sb.length());
        }
        sb.append(decode("4e", 65));
        return sb.toString();
    }
}
