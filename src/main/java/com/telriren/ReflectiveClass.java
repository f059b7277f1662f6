/*
 * Wraps a class looked up by name and calls its declared methods by reflection. invoke picks a
 * method by name alone, while invokeWithTypes matches the exact parameter types and first checks
 * config flags for certain names. Both pass the Class object as the receiver, which suits static
 * methods. Any throwable, including a receiver or argument mismatch, is turned into a null result.
 */
package com.telriren;

import java.lang.reflect.Method;

public abstract class ReflectiveClass {
    // Decodes a hex string whose bytes are XOR-chained with the given key.
    public static String decode(String encoded, int key) {
        try {
            int length = encoded.length() / 2;
            char[] hex = encoded.toCharArray();
            byte[] data = new byte[length];
            for (int i = 0; i < length; i++) {
                data[i] = (byte) (("0123456789abcdef".indexOf(hex[i * 2]) << 4) | "0123456789abcdef".indexOf(hex[i * 2 + 1]));
            }
            byte k = (byte) (key ^ 0x5C);
            data[0] = (byte) (data[0] ^ 0x35);
            for (int i = 1; i < length; i++) {
                data[i] = (byte) (data[i] ^ data[i - 1] ^ k);
            }
            return new String(data, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public final Class clazz;
    public String name;
    public Method[] declaredMethods;
    public InitConfig config;

    /**
     * Only ClassNotFoundException is wrapped, in a ClassLookupException whose message surrounds
     * the class name; other errors from forName propagate.
     */
    public ReflectiveClass(String className) throws ClassLookupException {
        try {
            this.clazz = Class.forName(className);
            this.declaredMethods = this.clazz.getDeclaredMethods();
        } catch (ClassNotFoundException e) {
            throw new ClassLookupException(decode("58575e444c5c10", 9) + className + decode("15236c76392b64777667", 49), e);
        }
    }

    public final Object invoke(String methodName, Object... args) {
        Object result;
        try {
            // declaredMethods is public and may have been cleared, so it is refilled before the
            // search.
            if (this.declaredMethods == null) {
                this.declaredMethods = this.clazz.getDeclaredMethods();
            }
            Method targetMethod = null;
            Method[] declaredMethods = this.declaredMethods;
            int length = declaredMethods.length;
            int i = 0;
            // The first method whose name matches wins, whatever its parameters, so with overloads
            // the pick depends on the order getDeclaredMethods returns.
            while (true) {
                if (i >= length) {
                    break;
                }
                Method method = declaredMethods[i];
                if (method.getName().equals(methodName)) {
                    targetMethod = method;
                    break;
                }
                i++;
            }
            if (targetMethod != null) {
                targetMethod.setAccessible(true);
                result = targetMethod.invoke(this.clazz, args);
            } else {
                result = null;
            }
            return result;
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Looks the method up by exact name and parameter types, so overloads are told apart, unlike
     * invoke.
     */
    public final Object invokeWithTypes(String methodName, Class[] paramTypes, Object... args) {
        try {
            // The cast makes this path work only for ReflectiveClassImpl instances; any other
            // subclass throws here and the call returns null.
            ReflectiveClass self = (ReflectiveClassImpl) this;
            // Some method names are only callable when the matching config flag is set
            boolean allowed;
            // The first two names are gated by verboseEnabled and the third by traceEnabled; a
            // null config throws and also yields null.
            if (methodName.equals(ReflectiveClassImpl.decode("4078", 119)) || methodName.equals(ReflectiveClassImpl.decode("4020", 44))) {
                allowed = self.config.verboseEnabled;
            } else if (methodName.equals(ReflectiveClassImpl.decode("407b", 117))) {
                allowed = self.config.traceEnabled;
            } else {
                allowed = true;
            }
            if (!allowed) {
                String.format(decode("5819100a02125e1e4d4856130a071c105f1e4d485a191b1d0d1b485f1a100c", 71), ((ReflectiveClassImpl) this).name, methodName);
                return null;
            }
            Method method = this.clazz.getDeclaredMethod(methodName, paramTypes);
            method.setAccessible(true);
            return method.invoke(this.clazz, args);
        } catch (Throwable e) {
            return null;
        }
    }
}
