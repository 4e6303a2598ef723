package com.calvonex.photographer.ptp;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/** PTP codes used by the app. */
public class PtpConstants {

    public static class Operation {
        public static final int GetDeviceInfo = 0x1001;
        public static final int OpenSession = 0x1002;
        public static final int CloseSession = 0x1003;
        public static final int GetStorageIDs = 0x1004;
        public static final int GetObjectHandles = 0x1007;
        public static final int GetObjectInfo = 0x1008;
        public static final int GetObject = 0x1009;
        public static final int GetThumb = 0x100A;
    }

    public static class Type {
        public static final int Command = 1;
        public static final int Data = 2;
        public static final int Response = 3;
        public static final int Event = 4;
    }

    public static class Response {
        public static final int Ok = 0x2001;
    }

    /** Name of the constant of cls with this value, or the value in hex when none has it. */
    public static String constantToString(Class<?> cls, int value) {
        for (Field f : cls.getFields()) {
            try {
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == int.class && f.getInt(null) == value) {
                    return f.getName();
                }
            } catch (IllegalAccessException e) {
                // not readable: skip it
            }
        }
        return "0x" + Integer.toHexString(value);
    }
}
