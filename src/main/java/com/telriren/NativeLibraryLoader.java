/*
 * Loads a native library at most once per loader, recording each name that loads in a set so
 * repeat calls return early. It first asks the system loader by plain name. Given a context, it
 * then maps the name, builds a path in an app-private directory and loads that file, extracting it
 * first when absent. A link error whose message ends in one of two decoded suffixes triggers one
 * re-extraction from a fixed ABI list. Any other failure ends in a last extraction that is also
 * handed this loader, and each stage reports failures through Logger under its own code.
 */
package com.telriren;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.util.HashSet;

/**
 * Loader for native libraries (.so files).
 * Tries System.loadLibrary() first; if that fails, the library is extracted
 * into an app-private directory and loaded from there, with further
 * extraction attempts when linking the extracted file fails.
 */
public final class NativeLibraryLoader {

    /**
     * Supplies both the mapped file name and the ABI list for extraction; the output path and the
     * stale-file cleanup use the same mapping, so changing it changes which files count as stale.
     */
    public final LibraryNameMapper nameMapper;
    public final LibraryExtractor extractor;
    /**
     * Gets a name only after a load succeeds; it is keyed by logical name and not by version, so a
     * second version of a loaded name is skipped.
     */
    public final HashSet<String> loadedLibraries = new HashSet<>();

    static {
        decode("7f404e", 95);
    }

    public NativeLibraryLoader() {
        this.nameMapper = new LibraryNameMapper();
        this.extractor = new LibraryExtractor();
    }

    /**
     * Attempt to load a native library.
     *
     * @param context     Android context (may be null; then only System.loadLibrary() is tried)
     * @param libraryName logical library name
     * @param version     suffix appended to the extracted file name (may be null)
     */
    public final void loadLibrary(Context context, String libraryName, String version) {
        // Checked before the context check, so a name loaded once needs no context on later calls.
        if (loadedLibraries.contains(libraryName)) {
            decode("360104165a494053524a0e1b5459525656130755404448514d5148420f", 77);
            return;
        }

        // Stage 1: Try System.loadLibrary()
        if (trySystemLoad(libraryName)) {
            loadedLibraries.add(libraryName);
            decode("3662673c39626e3d6322266778373a313535707a35292b383934216c", 46);
            return;
        }

        // Stage 2: Try loading from extracted file path
        if (context == null) {
            // With no context there is no app directory to extract into, so the failure is only
            // logged and the method returns normally; callers cannot tell from the call itself
            // that loading failed.
            Logger.log(ErrorCode.LOAD_FAILED, decode("546c5d51490c014e4358535f4e160b58110c595b42", 88));
            return;
        }

        // tryLoadFromFile maps the name again on its own, so both mappings must give the same
        // result for the path and the extracted file to match.
        String mappedName = nameMapper.mapName(libraryName);
        File outputFile = getOutputFile(context, version, mappedName);

        tryLoadFromFile(context, libraryName, outputFile, version);
    }

    /**
     * Catching Throwable turns any failure, including UnsatisfiedLinkError, into false, so the
     * file-based stages still run.
     */
    private boolean trySystemLoad(String libraryName) {
        try {
            System.loadLibrary(libraryName);
            return true;
        } catch (Throwable t) {
            Logger.log(ErrorCode.LOAD_FAILED, t.getLocalizedMessage());
            decode("5f08252e262c226c7f37266e672e203b38382072652a363427262b3e726d2c232e222a75312e7d", 49);
            Log.getStackTraceString(t);
            return false;
        }
    }

    private void tryLoadFromFile(Context context, String libraryName,
                                 File outputFile, String version) {
        try {
            if (!outputFile.exists()) {
                // Removes older files sharing the mapped prefix before extracting; the target path
                // itself is excluded from deletion.
                removeOldFiles(context, libraryName, version);
                extractor.extract(context, nameMapper.getAbi(), nameMapper.mapName(libraryName), outputFile);
                decode("5f715c575f555b15064e5f171e5759424141590b1c534f4d5e5f52470b015444525444520110490b134052444355", 72);
            }
            String path = outputFile.getAbsolutePath();
            // A missing file after extraction becomes an UnsatisfiedLinkError, so it enters the
            // same retry path as a real link failure.
            if (!new File(path).exists()) {
                throw new UnsatisfiedLinkError(LibraryNameMapper.decode("10614f06024b414d010a455f100159555e4343", 88));
            }
            System.load(path);
            loadedLibraries.add(libraryName);
            // Drops the pending LOAD_FAILED entry logged by trySystemLoad, since the library did
            // load in the end.
            Logger.pending.remove(ErrorCode.LOAD_FAILED.key);
        } catch (Throwable t) {
            Logger.log(ErrorCode.RETRY_FAILED, t.getLocalizedMessage());
            decode("5f2b060d050f014f5c14054d440d03181b1b0351460915170405081d514e0f000d010956120d5e", 18);
            Log.getStackTraceString(t);

            // Retry the extraction with another list when the link error message matches
            if (t instanceof UnsatisfiedLinkError) {
                String errMsg = t.getMessage();
                if (errMsg != null && errMsg.length() != 0) {
                    // If the first suffix matches, the two-entry ABI list is used, otherwise the
                    // one-entry list; a message matching only the second suffix gives
                    // hasNativeInfix false, so abis becomes fallbackAbis.
                    boolean hasNativeInfix = errMsg.endsWith(decode("7a763f7a6e7523677138256b716b7d68692823652a7f6d73236771", 118));
                    boolean hasArchSuffix = errMsg.endsWith(decode("7a753c7c6e702064723b266872687e6b6a2b206629796d76206472", 117));

                    if (hasNativeInfix || hasArchSuffix) {
                        try {
                            removeOldFiles(context, libraryName, version);
                            String[] primaryAbis = {decode("72707c6b67606827382235", 121), decode("727b77606c6b63", 114)};
                            String[] fallbackAbis = {decode("72434f0b52490b1e09", 74)};
                            String[] abis = hasNativeInfix ? primaryAbis : fallbackAbis;
                            extractor.extract(context, abis, nameMapper.mapName(libraryName), outputFile);
                            String retryPath = outputFile.getAbsolutePath();
                            if (!new File(retryPath).exists()) {
                                throw new UnsatisfiedLinkError(LibraryNameMapper.decode("10614f06024b414d010a455f100159555e4343", 88));
                            }
                            System.load(retryPath);
                            loadedLibraries.add(libraryName);
                            Logger.pending.remove(ErrorCode.RETRY_FAILED.key);
                            // Returning here skips the last-resort stage entirely.
                            return;
                        } catch (Throwable t2) {
                            // A failed retry is logged and falls through to the last-resort stage
                            // rather than returning.
                            Logger.log(ErrorCode.RETRY_FAILED, t2.getLocalizedMessage());
                            decode("5f664b4048424c021159480009404e5556564e1c0b44585a494845501c03424d404c441b5f4013", 95);
                            Log.getStackTraceString(t2);
                        }
                    }
                }
            }

            // Last resort: extract again, handing this loader to the extractor
            decode("361c1942471c10431d5c5819044b511e0649444f4b4b0e044b575546474a5f1f46185d020b4f4d4f484d43034a4a", 80);
            try {
                // A file already present has just failed to load, so it is deleted and extracted
                // again.
                if (!outputFile.exists() || outputFile.delete()) {
                    removeOldFiles(context, libraryName, version);
                    extractor.extract(context, nameMapper.getAbi(), nameMapper.mapName(libraryName), outputFile, this);
                }
            } catch (Exception ex) {
                // Only Exception is caught here, so an Error thrown during extraction propagates
                // out of loadLibrary.
                Logger.log(ErrorCode.FALLBACK_FAILED, ex.getLocalizedMessage());
            }

            decode("64262327342d232425341c113b3775773c2f0b1d2f223d273f2f0b0f2b227e3f2a", 36);
            String path2 = outputFile.getAbsolutePath();
            try {
                if (!new File(path2).exists()) {
                    throw new UnsatisfiedLinkError(LibraryNameMapper.decode("10614f06024b414d010a455f100159555e4343", 88));
                }
                // A failure here is swallowed and the name stays unrecorded, so a later call runs
                // every stage again.
                System.load(path2);
                loadedLibraries.add(libraryName);
            } catch (Throwable t3) {
                // ignore
            }

            decode("361d1843461d11421c5d5918195c030a4e4c4e454a0e", 81);
        }
    }

    /**
     * The directory comes from getDir with mode 0 (MODE_PRIVATE); a non-empty version yields
     * mappedName, a decoded separator, then the version, and null behaves like an empty version.
     */
    private File getOutputFile(Context context, String version, String mappedName) {
        if (version != null && version.length() != 0) {
            return new File(context.getDir(decode("7f7779", 104), 0),
                    TextBuilder.create(mappedName).append(decode("3d", 84)).append(version).toString());
        }
        return new File(context.getDir(decode("7f7779", 104), 0),
                mappedName);
    }

    /**
     * Deletes each file the prefix filter accepts except the current output path; listFiles
     * returning null leaves everything untouched, and delete results are ignored.
     */
    public final void removeOldFiles(Context context, String libraryName, String version) {
        File libDir = context.getDir(decode("7f7779", 104), 0);
        File outputFile = getOutputFile(context, version, nameMapper.mapName(libraryName));
        File[] files = libDir.listFiles(
                new PrefixFilenameFilter(nameMapper.mapName(libraryName)));
        if (files != null) {
            for (File f : files) {
                if (!f.getAbsolutePath().equals(outputFile.getAbsolutePath())) {
                    f.delete();
                }
            }
        }
    }

    /**
     * Turns hex pairs into bytes, XORs the first byte with 19 and each later one with the previous
     * decoded byte and key^26, then reads UTF-8; on any exception it prints the trace and returns
     * an empty string.
     */
    public static String decode(String hex, int key) {
        try {
            int len = hex.length() / 2;
            byte[] bytes = new byte[len];
            char[] chars = hex.toCharArray();
            for (int i = 0; i < len; i++) {
                // Only lowercase digits parse, since an uppercase one gives indexOf -1 and
                // corrupts the byte; with odd length the last character is ignored because len is
                // length/2.
                bytes[i] = (byte) ((("0123456789abcdef".indexOf(chars[i * 2]) << 4)
                        | "0123456789abcdef".indexOf(chars[i * 2 + 1])));
            }
            byte k = (byte) (key ^ 26);
            bytes[0] = (byte) (bytes[0] ^ 19);
            for (int i = 1; i < len; i++) {
                // bytes[i-1] already holds its decoded value, so each byte depends on all earlier
                // ones and the loop must run in order.
                bytes[i] = (byte) (bytes[i] ^ bytes[i - 1] ^ k);
            }
            return new String(bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
