/*
 * Sets up an EGL display and an OpenGL ES rendering context in the constructor. It first asks
 * chooseConfig for an ES 3 config and context, then falls back to ES 2 when no ES 3 context is
 * created. The later failure paths call release before throwing. release tears down whatever was
 * obtained and resets both public fields. decodeString turns hex-encoded, XOR-chained text into
 * the exception messages.
 */
package com.telriren;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;

public final class EglContextManager {

    /**
     * Stays EGL_NO_DISPLAY until eglGetDisplay succeeds, and release sets it back to that value.
     */
    public EGLDisplay display = EGL14.EGL_NO_DISPLAY;
    /**
     * Stays EGL_NO_CONTEXT if the ES 3 attempt fails, which is how the constructor decides to try
     * ES 2.
     */
    public EGLContext context = EGL14.EGL_NO_CONTEXT;

    public EglContextManager() {
        // 初始化egl context 获取显示设备，并把eglversion设置为2或以上

        if (this.display != EGL14.EGL_NO_DISPLAY) {
            throw new RuntimeException(decodeString("6a10197e531f0c0516170f4b410403464717", 43));
        }

        // No share context is passed, so the new context shares no objects with another context.
        final EGLContext eglContext = EGL14.EGL_NO_CONTEXT;
        this.display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        if (this.display == EGL14.EGL_NO_DISPLAY) {
            throw new RuntimeException(decodeString("5a5a4e424f4804155a0e0643501524434a3c4455054c5b425d4c59", 120));
        }

        // The version numbers go into throwaway arrays (major at index 0 of the first, minor at
        // index 1 of the second) and are not kept.
        if (!EGL14.eglInitialize(this.display, new int[2], 0, new int[2], 1)) {
            this.display = null;
            throw new RuntimeException(decodeString("5a4a5e525f5814054a1e1856564c4c595c54424e1434535a2c54", 104));
        }
        // A null ES 3 config skips straight to the ES 2 path.
        EGLConfig config = this.chooseConfig(3);
        if (config != null) {
            // This list requests an ES 3 context.
            final EGLContext context3 = EGL14.eglCreateContext(this.display, config, eglContext, new int[]
                    {
                            EGL14.EGL_CONTEXT_CLIENT_VERSION,
                            3,
                            EGL14.EGL_NONE
                    }, 0);

            // eglGetError reports on the last EGL call, so success here means eglCreateContext
            // worked. Otherwise context stays EGL_NO_CONTEXT and the ES 2 fallback below runs.
            if (EGL14.eglGetError() == EGL14.EGL_SUCCESS) {
                this.context = context3;
            }
        }
        if (this.context == EGL14.EGL_NO_CONTEXT) {
            config = this.chooseConfig(2);
            if (config == null) {
                // Releasing first terminates the already initialized display before the exception
                // leaves the constructor.
                this.release();
                throw new RuntimeException(decodeString("7a34000c01064a5b1440490008054b4e4e5c0913121a0c01064a6a0d0400230e070001", 54));
            }
            final EGLContext context2 = EGL14.eglCreateContext(this.display, config, eglContext, new int[]
                    {
                            EGL14.EGL_CONTEXT_CLIENT_VERSION,
                            2,
                            EGL14.EGL_NONE
                    }, 0);
            final int eglGetError = EGL14.eglGetError();
            if (eglGetError != EGL14.EGL_SUCCESS) {
                this.release();
                // The EGL error code is appended in hex to the decoded message.
                throw new RuntimeException(decodeString("4a737a5e4066756460575d706b606c7d3f6b14737a1d3466716c6c396b6139", 72) + Integer.toHexString(eglGetError));
            }
            this.context = context2;
        }
        EGL14.eglQueryContext(this.display, this.context, EGL14.EGL_CONTEXT_CLIENT_VERSION, new int[]
                {
                        0
                }, 0);
    }

    /**
     * Decodes a lower-case hex string into bytes, undoes a chained XOR and reads the result as
     * UTF-8. Any exception, such as an empty input indexing byte 0, is printed and yields an empty
     * string.
     */
    public static String decodeString(String hexString, int key) {
        try {
            int length = hexString.length() / 2;
            char[] chars = hexString.toCharArray();
            byte[] decodedBytes = new byte[length];

            // 解析16进制字符串为byte数组
            String hexDigits = "0123456789abcdef";
            // Each pair of hex digits becomes one byte, high nibble first; an odd trailing
            // character is ignored because length rounds down.
            for (int i = 0; i < length; i++) {
                decodedBytes[i] = (byte) ((hexDigits.indexOf(chars[i * 2]) << 4) |
                        (hexDigits.indexOf(chars[i * 2 + 1])));
            }

            // 解密：与key做XOR和链式解密
            byte keyByte = (byte) (key ^ 0x39);
            // The first byte is unmasked with a fixed constant only. Each later byte is XORed with
            // the previous, already decoded byte and with key ^ 0x39, so bytes must be processed
            // left to right.
            decodedBytes[0] ^= 0x2f;
            for (int i = 1; i < length; i++) {
                decodedBytes[i] ^= decodedBytes[i - 1] ^ keyByte;
            }

            return new String(decodedBytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    @Override // java.lang.Object
    public final void finalize() throws Throwable {
        try {
            final EGLDisplay eglNoDisplay = EGL14.EGL_NO_DISPLAY;
        } finally {
            super.finalize();
        }
    }

    /**
     * Returns the first config with 8 bits per RGBA channel whose renderable type covers ES 2,
     * plus ES 3 when n is 3 or more. It returns null when the call fails or matches nothing, since
     * the match count is not read and array[0] then stays null. EGL stops at the first EGL_NONE,
     * so the trailing 0 and EGL_NONE are not read.
     */
    public final EGLConfig chooseConfig(final int n) {

        final EGLConfig[] array = new EGLConfig[1];
        if (EGL14.eglChooseConfig(this.display, new int[]
                {
                        EGL14.EGL_RED_SIZE,
                        8,
                        EGL14.EGL_GREEN_SIZE,
                        8,
                        EGL14.EGL_BLUE_SIZE,
                        8,
                        EGL14.EGL_ALPHA_SIZE,
                        8,
                        EGL14.EGL_RENDERABLE_TYPE,
                        (n < 3) ? EGL14.EGL_OPENGL_ES2_BIT : EGL14.EGL_OPENGL_ES2_BIT | EGLExt.EGL_OPENGL_ES3_BIT_KHR,
                        EGL14.EGL_NONE,
                        0,
                        EGL14.EGL_NONE
                }, 0, array, 0, 1, new int[]
                {
                        0
                }, 0)) {
            return array[0];
        }
        return null;
    }

    /**
     * Detaches any current context before destroying it, then releases the thread's EGL state and
     * terminates the display. Resetting both fields makes a second call skip the EGL calls.
     */
    public final void release() {
        if (this.display != EGL14.EGL_NO_DISPLAY) {
            EGL14.eglMakeCurrent(this.display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            if (this.context != EGL14.EGL_NO_CONTEXT) {
                EGL14.eglDestroyContext(this.display, this.context);
            }
            EGL14.eglReleaseThread();
            EGL14.eglTerminate(this.display);
        }
        this.display = EGL14.EGL_NO_DISPLAY;
        this.context = EGL14.EGL_NO_CONTEXT;
    }

}
