/*
 * Static, stateless helpers that turn times and byte counts into display strings and progress bar
 * values; the private constructor blocks instances.
 */
package com.mivorio.dev86290.app236371;

/**
 * Formats playback times and download sizes for display.
 */
final class FormatUtils {

    /**
     * Units step by 1024; TB is the last, so larger sizes stay in TB with a big number.
     */
    private static final String[] SIZE_UNITS = {"B", "KB", "MB", "GB", "TB"};

    private FormatUtils() {
    }

    /**
     * @return the time as m:ss, or h:mm:ss from one hour on; negative times show as 0:00.
     */
    static String formatMillis(long millis) {
        // e.g. 3725000 ms is 3725 s: 1 h, 2 min, 5 s, giving "1:02:05"; 65000 ms gives "1:05".
        long seconds = Math.max(0, millis) / 1000;
        long hours = seconds / 3600;
        long minutes = (seconds / 60) % 60;
        seconds %= 60;
        if (hours > 0) {
            return String.format("%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format("%d:%02d", minutes, seconds);
    }

    static String formatSeconds(long seconds) {
        return formatMillis(seconds * 1000);
    }

    /**
     * @param format takes the number and the unit, such as "%.1f %s" giving "1.5 MB".
     */
    static String formatSize(long bytes, String format) {
        double value = bytes;
        int unit = 0;
        // e.g. 1572864 bytes: 1536 KB, then 1.5 MB, where the loop stops as 1.5 is below 1024.
        while (value >= 1024 && unit < SIZE_UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(format, value, SIZE_UNITS[unit]);
    }

    /**
     * @param format takes the two sizes as strings, such as "%1$s of %2$s".
     */
    static String formatProgress(long bytes, long totalBytes, String format) {
        return String.format(format, formatSize(bytes, "%.1f %s"), formatSize(totalBytes, "%.1f %s"));
    }

    /**
     * @return the byte count as a progress bar value, held to the int range.
     */
    static int toProgressValue(long bytes) {
        // e.g. 5000000000 bytes becomes Integer.MAX_VALUE; negative counts become 0.
        return (int) Math.max(0, Math.min(bytes, Integer.MAX_VALUE));
    }
}
