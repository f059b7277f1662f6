package com.telriren;

import android.system.Os;
import android.system.OsConstants;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Static file helpers. The line cache mapsLines is shared and filled under lock.
 */
public abstract class MapsFileUtils {
    public static final Object lock = new Object();
    /**
     * Only readMapsLines fills this list, while holding lock. Because it is copy-on-write, a
     * caller can iterate the returned list without taking lock.
     */
    public static final CopyOnWriteArrayList mapsLines = new CopyOnWriteArrayList();

    /**
     * Reads the file line by line. With an empty separator, every key found in a line maps to that line;
     * otherwise each line is split and the trimmed first part, if it is one of the keys, maps to the trimmed second part.
     */
    public static HashMap readMatchingLines(String path, ArrayList matches, String contains) {
        HashMap result = new HashMap();
        if (new File(path).exists()) {
            BufferedReader bufferedReader = null;
            try {
                bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(path), decode("5662710876", 70)));
                while (true) {
                    String line = bufferedReader.readLine();
                    if (line == null) {
                        break;
                    }
                    // i restarts at zero for each line, so every key is tested against every line.
                    int i = 0;
                    if (StringUtil.isEmpty(contains)) {
                        int size = matches.size();
                        while (i < size) {
                            String key = (String) matches.get(i);
                            if (line.contains(key)) {
                                // If several lines contain the same key, the last one read
                                // replaces the earlier ones.
                                result.put(key, line);
                            }
                            i++;
                        }
                    } else {
                        ArrayList parts = StringUtil.split(line, contains);
                        if (parts.size() > 0) {
                            String key = ((String) parts.get(0)).trim();
                            // Lines with an empty first part or no second part are skipped. A
                            // repeated key keeps the value from its last line.
                            if (key.length() != 0 && matches.contains(key) && parts.size() > 1) {
                                result.put(key, ((String) parts.get(1)).trim());
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // A read error ends the loop early. The entries gathered up to that point are
                // still returned.
                decode("51596a6b4c416b6749555c40722d", 75);
                DiagnosticReport.from(e).toString();
            } finally {
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
        // A missing file gives an empty map, never null.
        return result;
    }

    /**
     * Writes the text to the file if it is writable and makes it readable for everyone.
     */
    public static void writeFile(File file, String data) {
        FileOutputStream fileOutputStream = null;
        try {
            // The file is created first because File.canWrite is false for a file that does not
            // exist.
            File target = new File(file.toString());
            if (!target.exists()) {
                target.createNewFile();
            }
            if (file.canWrite()) {
                fileOutputStream = new FileOutputStream(file);
                // With null data the stream is already open, which truncates the file to empty.
                // The permissions are then left unchanged.
                if (data == null) {
                    return;
                }
                fileOutputStream.write(data.getBytes(decode("5602116816", 38)));
                if (ApiLevel.atLeast(9)) {
                    // If the world-readable call reports failure, chmod sets mode 0444. That is
                    // read for owner, group and others, with no write bits.
                    if (!file.setReadable(true, false)) {
                        Os.chmod(file.getAbsolutePath(), OsConstants.S_IRUSR | OsConstants.S_IRGRP | OsConstants.S_IROTH);
                    }
                } else {
                    // A method looked up by name, taking two booleans, is invoked reflectively
                    // with true and false, the same arguments as setReadable above.
                    file.getClass().getMethod(decode("7013142332010000060b0c", 32), new Class[]{Boolean.TYPE, Boolean.TYPE}).invoke(file, new Object[]{Boolean.TRUE, Boolean.FALSE});
                }
            }
        } catch (Exception e) {
            decode("5407393f33676b2f6638", 7);
            DiagnosticReport.from(e).toString();
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Decodes a hex string whose bytes are XOR-chained with a key derived from the salt.
     */
    public static String decode(String hex, int salt) {
        try {
            // An odd trailing hex digit is ignored. Empty input fails at data[0] and returns "".
            int size = hex.length() / 2;
            char[] chars = hex.toCharArray();
            byte[] data = new byte[size];
            for (int i = 0; i < size; i++) {
                int offset = i * 2;
                // A character outside lowercase hex gives indexOf -1, which corrupts the byte
                // instead of throwing.
                data[i] = (byte) (("0123456789abcdef".indexOf(chars[offset]) << 4) | "0123456789abcdef".indexOf(chars[offset + 1]));
            }
            // For example, salt 70 gives k = 0x46 ^ 0x25 = 0x63.
            byte k = (byte) (salt ^ 0x25);
            data[0] = (byte) (data[0] ^ 3);
            for (int j = 1; j < size; j++) {
                // Each byte is XORed with the already-decoded previous byte, so decoding must run
                // front to back.
                data[j] = (byte) (data[j] ^ data[j - 1] ^ k);
            }
            return new String(data, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Reads at most the first 1024 bytes of the file, or returns null if it can't be read.
     */
    public static String readFile(File file) {
        FileInputStream fileInputStream = null;
        try {
            if (!file.exists() || !file.canRead()) {
                return null;
            }
            fileInputStream = new FileInputStream(file);
            byte[] buffer = new byte[1024];
            // One read call may return fewer bytes than the file holds. The result is at most 1024
            // bytes.
            int read = fileInputStream.read(buffer);
            fileInputStream.close();
            // An empty file returns null, the same as an unreadable one.
            if (read == -1) {
                return null;
            }
            return new String(buffer, 0, read, decode("5631225b25", 21));
        } catch (Exception e) {
            decode("510c3f3e7f72367f21", 30);
            DiagnosticReport.from(e).toString();
            return null;
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Reads the process file once and caches up to 10240 of its lines.
     */
    public static CopyOnWriteArrayList readMapsLines() {
        synchronized (lock) {
            CopyOnWriteArrayList lines = mapsLines;
            // The cache counts only when it is non-empty. A read that yields no lines is retried
            // on every call.
            if (lines.size() > 0) {
                decode("71594a4b67625f4d7b614b470b06475c1d0d4c4c45430742024b494511544b0f", 107);
                lines.size();
                return lines;
            }
            int i = 0;
            BufferedReader bufferedReader = null;
            try {
                // The path is built from a format string and the current process id.
                bufferedReader = new BufferedReader(new FileReader(String.format(Locale.US, decode("2c28756a7b3b7d363c357b6674", 82), new Object[]{Integer.valueOf(android.os.Process.myPid())})));
                while (true) {
                    String line = bufferedReader.readLine();
                    if (line == null) {
                        break;
                    } else if (i >= 10240) {
                        decode("711300012d281507312b010d41561300060f4c49081d5c56130001404801030f12", 33);
                        break;
                    } else {
                        // Lines go straight into the shared list. After a failure partway through,
                        // the partial list stays cached and is returned by later calls.
                        mapsLines.add(line);
                        i++;
                    }
                }
            } catch (Throwable ignored) {
            }
            IoUtil.closeQuietly(bufferedReader);
            decode("712c3f3e12172a380e143e327e773e3c3064213e7a", 30);
            CopyOnWriteArrayList result = mapsLines;
            result.size();
            return result;
        }
    }
}
