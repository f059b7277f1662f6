/*
 * Symmetric encryption helpers built on javax.crypto. encrypt runs a Cipher in encrypt mode and
 * passes the ciphertext through StringEncoder. decodeBase64 decrypts Base64 text back to a String,
 * and decryptHex parses hex text into bytes before decrypting. All three build a SecretKeySpec
 * straight from raw key bytes and take their algorithm, transformation and charset names from
 * decode on every call. encrypt swallows every failure and returns null, while the two decrypt
 * paths let the checked crypto exceptions reach the caller.
 */
package com.telriren;

import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public abstract class AesCrypto {

    /**
     * Returns null when either input is null or when any step throws; otherwise it returns the
     * StringEncoder text as bytes in the charset that decode yields.
     */
    public static byte[] encrypt(byte[] bArr, byte[] bArr2) {
        if (bArr == null || bArr2 == null) {
            return null;
        }
        try {
            // The key bytes are used as given, with no derivation, so their length must suit the
            // algorithm; otherwise init throws InvalidKeyException, which the catch below turns
            // into null.
            SecretKeySpec secretKeySpec = new SecretKeySpec(bArr2, decode("784456", 96));
            Cipher instance = Cipher.getInstance(decode("781b096375191e726004170f797a2e1a1f121816", 63));
            instance.init(Cipher.ENCRYPT_MODE, secretKeySpec);
            return StringEncoder.encode(instance.doFinal(bArr)).getBytes(decode("6c2d3e4739", 12));
        }
        catch (Exception e) {
            decode("7836244177393f23393b367c", 18);
            Logger.format(e).toString();
            return null;
        }
    }

    public static String decodeBase64(String str, String str2) throws UnsupportedEncodingException,
            InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        byte[] decode;
        // Empty text or an empty key returns null. Base64.decode throws IllegalArgumentException
        // on malformed input, and that exception is not among the declared ones.
        if (!TextUtils.isEmpty(str) && !TextUtils.isEmpty(str2) && (decode = Base64.decode(str, Base64.DEFAULT)) != null) {
            byte[] bytes = str2.getBytes(decode("6c5f4c354b", 126));
            if (decode == null || bytes == null) {
                return null;
            }
            SecretKeySpec secretKeySpec = new SecretKeySpec(bytes, decode("786173", 69));
            Cipher instance = Cipher.getInstance(decode("786b791305696e021074677f090a5e6a6f626866", 79));
            instance.init(Cipher.DECRYPT_MODE, secretKeySpec);
            // The plaintext bytes become a String in the charset from decode, so that charset must
            // match the one used when the plaintext was built.
            return new String(instance.doFinal(decode), decode("6c14077e00", 53));
        }
        return null;
    }

    public static byte[] decryptHex(byte[] bArr, byte[] bArr2) throws UnsupportedEncodingException,
            InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        if (bArr == null || bArr2 == null) {
            return null;
        }
        SecretKeySpec secretKeySpec = new SecretKeySpec(bArr2, decode("780b19", 47));
        Cipher instance = Cipher.getInstance(decode("78485a30264a4d213357445c2a297d494c414b45", 108));
        instance.init(Cipher.DECRYPT_MODE, secretKeySpec);
        // The input bytes are read as text, and then each pair of characters becomes one byte;
        // "3f" gives 3*16+15 = 63.
        String str = new String(bArr, decode("6c7e6d146a", 95));
        byte[] bArr3 = null;
        if (str.length() >= 1) {
            // An odd length drops the last character: a length of 5 yields 2 bytes. A non-hex
            // character makes Integer.parseInt throw NumberFormatException out of this method.
            bArr3 = new byte[str.length() / 2];
            for (int i = 0; i < str.length() / 2; i++) {
                int i2 = i * 2;
                int i3 = i2 + 1;
                bArr3[i] = (byte) ((Integer.parseInt(str.substring(i2, i3), 16) * 16) + Integer.parseInt(str.substring(i3, i2 + 2), 16));
            }
        }
        return instance.doFinal(bArr3);
    }

    // Decodes a hex string and undoes the chained XOR applied to it
    public static String decode(String str, int key) {
        try {
            // Each character pair maps through the lowercase lookup table to two nibbles; any
            // character outside 0-9a-f makes indexOf return -1, whose bits spill into the byte.
            int length = str.length() / 2;
            char[] charArray = str.toCharArray();
            byte[] bArr = new byte[length];
            for (int i = 0; i < length; i++) {
                bArr[i] = (byte)("0123456789abcdef".indexOf(charArray[i * 2]) << 4 | "0123456789abcdef".indexOf(charArray[i * 2 + 1]));
            }
            // The first byte is XORed with 0x39 alone. Every later byte is XORed with the previous
            // output byte and the mask, so output 1 is (b0^0x39)^b1^(key^0x20) and each byte
            // depends on all bytes before it.
            byte mask = (byte) (key ^ 0x20);
            // With fewer than two input characters the array is empty, so this index throws and
            // the catch path runs.
            byte prev = (byte) (bArr[0] ^ 0x39);
            bArr[0] = prev;
            for (int i = 1; i < length; i++) {
                byte current = bArr[i];
                prev = (byte) (prev ^ current ^ mask);
                bArr[i] = prev;
            }
            return new String(bArr, "UTF-8");
        }
        catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    static {
        decode("78091b", 45);
    }
}
