package com.solnevio.backupmanager.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the app's "game_prefs" file: pending game/software reports, the update-check
 * flag and the file paths of hot game downloads, keyed by package name.
 */
public final class PrefsUtil {
    private static final String PREFS = "game_prefs";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String key, String value) {
        // commit() writes to disk before returning, so a read right after sees the value.
        prefs(context).edit().putString(key, value).commit();
    }

    /**
     * Returns "" when the key is absent.
     */
    public static String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static void removeString(Context context, String key) {
        prefs(context).edit().remove(key).commit();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).commit();
    }

    /**
     * True until a game list has loaded once: ControlHandler then clears "netdata" in bak_prefs,
     * and later scans send only the packages already stored.
     */
    public static boolean isFirstLoad(Context context) {
        // Reads bak_prefs, not the game_prefs file the rest of this class uses; the default true
        // holds until the key is written.
        return context.getSharedPreferences("bak_prefs", Context.MODE_PRIVATE).getBoolean("netdata", true);
    }

    /**
     * Remembers where a hot game's APK is being downloaded, so the next load finds it again.
     */
    public static void saveDownload(Context context, String packageName, String filePath) {
        // The package name itself is the key in game_prefs, so a second download of the same
        // package overwrites the stored path.
        putString(context, packageName, filePath);
    }

    public static void removeDownload(Context context, String packageName) {
        removeString(context, packageName);
    }
}
