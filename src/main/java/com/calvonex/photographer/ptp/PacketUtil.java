package com.calvonex.photographer.ptp;

import java.nio.ByteBuffer;

/** Helpers for PTP packets: hex dumps (logging is off) and reading PTP datasets. */
public class PacketUtil {

    // 日志输出已关闭
    public static void logHexdump(String tag, byte[] bytes, int offset, int length) {
    }

    /** A PTP string: u8 character count (with the terminator), then UTF-16LE characters. */
    public static String readString(ByteBuffer b) {
        int count = b.get() & 0xFF;
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < count; i++) {
            char c = b.getChar();
            if (c != 0) {
                s.append(c);
            }
        }
        return s.toString();
    }

    /** A PTP array of u16 values: u32 count, then the values. */
    public static int[] readU16Array(ByteBuffer b) {
        int[] a = new int[b.getInt()];
        for (int i = 0; i < a.length; i++) {
            a[i] = b.getShort() & 0xFFFF;
        }
        return a;
    }
}
