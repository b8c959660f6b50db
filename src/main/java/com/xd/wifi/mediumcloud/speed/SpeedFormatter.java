package com.xd.wifi.mediumcloud.speed;

import java.text.DecimalFormat;

public class SpeedFormatter {
    /**
     * Every non-zero branch divides by 1024.0, so the input is treated as bytes and the result is
     * in KB. The local format is never used.
     */
    public static SpeedValue toKilobytes(long thisData) {
        DecimalFormat format = new DecimalFormat("####");
        if (thisData == 0) {
            return new SpeedValue(0.00);
        }
        if (thisData < 1024) {
            return new SpeedValue(thisData / 1024.0);
        }
        if (thisData < (1024 * 1024)) {
            return new SpeedValue(thisData / 1024.0);
        }
        return new SpeedValue(thisData / (1024.0));
    }

    public static class SpeedValue {
        public final double kilobytes;
        public SpeedValue(final double Bytes) {
            kilobytes = Bytes;
        }

        @Override
        public String toString() {
            return formatSpeed(kilobytes);
        }
    }
    /**
     * Values of 100 or more keep one decimal place, smaller values keep two. For example, 123.456
     * becomes "123.5" and 12.345 becomes "12.35".
     */
    public static String formatSpeed(double value) {
        DecimalFormat format = new DecimalFormat("##.##");
        if (value >= 100) {
            format = new DecimalFormat("##.#");
        }
        return format.format(value);
    }
}
