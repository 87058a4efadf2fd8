package com.solnevio.backupmanager.util;

import java.text.DecimalFormat;

public final class SizeFormatter {

    /**
     * Turns a byte count given as text into "512B", "1.5KB", "1.5MB" or "1.5GB". Text that is not
     * a number is returned as it is.
     */
    public static String format(String bytes) {
        double size;
        try {
            size = Double.parseDouble(bytes.trim());
        } catch (NumberFormatException e) {
            return bytes;
        }
        String[] units = {"B", "KB", "MB", "GB"};
        int unit = 0;
        // Stops at GB, so larger sizes stay in GB.
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        // Example: "1536" gives 1.5KB; 2048 GB in bytes gives 2048GB.
        return new DecimalFormat("0.#").format(size) + units[unit];
    }
}
