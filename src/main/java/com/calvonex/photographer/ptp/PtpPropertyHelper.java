package com.calvonex.photographer.ptp;

import com.calvonex.photographer.R;

/** Names and icons for PTP property values; no property table is kept, so values map to nothing. */
public class PtpPropertyHelper {

    public static String mapToString(int productId, int ptpProperty, int value) {
        return null;
    }

    public static int mapToDrawable(int ptpProperty, int value) {
        return R.drawable.whitebalance_unknown;
    }

    public static String getBiggestValue(int ptpProperty) {
        return "";
    }
}
