package com.telriren;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.lang.reflect.Method;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Collector whose check queries a content provider. It reports whether one column of the first row
 * equals a fixed value.
 */
public final class ContentProviderChecker extends BaseCollector {
    static {
        decode("05070f0a", 126);
        decode("01776273717d6b", 19);
        decode("123f253138", 81);
        decode("0b252326", 82);
        decode("07595e54", 44);
        decode("173231342b29322535", 77);
        decode("0739342f243e2f7b203579393776763d39263a6e7d3f20213d7e742a203e323822223a71", 76);
        decode("12504f4a", 62);
    }

    public ContentProviderChecker(Context context, ServiceCallback serviceCallback) {
        super(context, serviceCallback);

    }

    /**
     * Decodes a hex string whose bytes are XOR-chained with a key derived from the salt.
     */
    public static String decode(String hex, int salt) {
        try {
            int size = hex.length() / 2;
            char[] chars = hex.toCharArray();
            byte[] data = new byte[size];
            for (int i = 0; i < size; i++) {
                int offset = i * 2;
                data[i] = (byte) (("0123456789abcdef".indexOf(chars[offset]) << 4) | "0123456789abcdef".indexOf(chars[offset + 1]));
            }
            byte k = (byte) (salt ^ 0x79);
            data[0] = (byte) (data[0] ^ 0x64);
            for (int j = 1; j < size; j++) {
                data[j] = (byte) (data[j] ^ data[j - 1] ^ k);
            }
            return new String(data, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public final boolean check() {
        Context mCon = null;
        try {
            // Obtains a Context through a reflected static method
            Method mSelf = Class.forName(decode("0541445853484304015f4e10216c595351515343637254594a4b", 55)).getMethod(decode("077e6f687f63725d5968746d626a7d756e69", 17));
            mSelf.setAccessible(true);
            mCon = (Context) mSelf.invoke(null);
        } catch (Throwable e) {
        }
        // Any reflection failure leaves mCon null, so check returns false instead of throwing.
        if (mCon == null) return false;
        Uri parse = Uri.parse(decode("0759544f445e4f1b405519595716165d59465a0e1d5f40415d1e144a405e525842425a11", 44));
        ContentResolver contentResolver = mCon.getContentResolver();
        // A null projection selects all columns. The single string is passed as selection
        // arguments, with a null selection.
        Cursor cursor = contentResolver.query(parse, null, null, new String[]{decode("173330352a28332434", 76)}, null);
        boolean mZero = false;
        // A null cursor, as returned for a provider that cannot be resolved, gives false.
        if (cursor == null) return false;
        // Only the first row is examined. An empty cursor gives false.
        if (cursor.moveToFirst()) {
            try {
                int columnIndex = cursor.getColumnIndex(decode("1253495d54", 61));
                // getColumnIndex returns -1 when the column is absent, which leaves the result
                // false.
                if (columnIndex >= 0) {
                    mZero = decode("54", 66).equals(cursor.getString(columnIndex));
                }
            } catch (Throwable th) {
            }
        }
        cursor.close();
        return mZero;
    }

    @Override
    public final String getId() {
        // A CollectorResult built from this collector therefore has a null id.
        return null;
    }

    @Override
    public final String getType() {
        return decode("297a7e617d", 11);
    }

    @Override
    public final void collect(ThreadPoolExecutor threadPoolExecutor) {
        // Reports completion immediately without running check.
        callback.onComplete(this);
    }

}
