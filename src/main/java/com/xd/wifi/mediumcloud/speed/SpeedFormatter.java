/*
 * Converts byte counts into a kilobyte value whose string form comes from formatSpeed.
 */
package com.xd.wifi.mediumcloud.speed;

import java.text.DecimalFormat;

public class SpeedFormatter {
    /**
     * Every non-zero branch divides by 1024.0, so the input is treated as bytes and the result is
     * in KB.
     */
    public static SpeedValue toKilobytes(long bytes) {
        // Zero returns early; the other branches all compute the same value, e.g. 2048 bytes gives
        // 2.0.
        if (bytes == 0) {
            return new SpeedValue(0.00);
        }
        if (bytes < 1024) {
            return new SpeedValue(bytes / 1024.0);
        }
        if (bytes < (1024 * 1024)) {
            return new SpeedValue(bytes / 1024.0);
        }
        return new SpeedValue(bytes / (1024.0));
    }

    public static class SpeedValue {
        public final double kilobytes;
        public SpeedValue(final double kilobytes) {
            this.kilobytes = kilobytes;
        }

        @Override
        public String toString() {
            return formatSpeed(kilobytes);
        }
    }
    public static String formatSpeed(double value) {
        // Values under 100 keep up to two decimals and values from 100 up keep one, with trailing
        // zeros dropped: 3.456 gives "3.46", 123.456 gives "123.5".
        DecimalFormat format = new DecimalFormat("##.##");
        if (value >= 100) {
            format = new DecimalFormat("##.#");
        }
        return format.format(value);
    }
}
