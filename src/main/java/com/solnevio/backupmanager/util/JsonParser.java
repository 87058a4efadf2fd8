package com.solnevio.backupmanager.util;

import com.solnevio.backupmanager.model.AppInfo;
import com.solnevio.backupmanager.model.BackupRecord;
import com.solnevio.backupmanager.model.HotGameInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the servers' JSON replies. Lists sit under "result" (saves, hot games) or, for
 * gm_isGame.p, under "games", "soft" and "tools" as objects with "pkgname" and "count".
 */
public final class JsonParser {

    /**
     * Shared saves of rc_getrclist.p: id, name, intro, sharer, pkgname, vername, url.
     */
    public static ArrayList<BackupRecord> parseRecords(String json) throws JSONException {
        ArrayList<BackupRecord> list = new ArrayList<BackupRecord>();
        // A missing "result" gives null, the loop runs zero times and an empty list comes back; a
        // reply that is not a JSON object throws.
        JSONArray result = new JSONObject(json).optJSONArray("result");
        for (int i = 0; result != null && i < result.length(); i++) {
            JSONObject item = result.getJSONObject(i);
            BackupRecord record = new BackupRecord();
            // id and url are required: one item without them throws and the whole list is lost.
            // Other fields default to an empty string.
            record.id = item.getInt("id");
            record.name = item.optString("name");
            record.intro = item.optString("intro");
            record.sharer = item.optString("sharer");
            record.packageName = item.optString("pkgname");
            record.versionName = item.optString("vername");
            // Falls back to the save's name when gamename is absent.
            record.appName = item.optString("gamename", record.name);
            record.url = item.getString("url");
            list.add(record);
        }
        return list;
    }

    /**
     * Hot games of gm_hotGame.p: id, name, pkgname, vername, size (bytes), icon, url.
     */
    public static ArrayList<HotGameInfo> parseHotGames(String json) throws JSONException {
        ArrayList<HotGameInfo> list = new ArrayList<HotGameInfo>();
        JSONArray result = new JSONObject(json).optJSONArray("result");
        for (int i = 0; result != null && i < result.length(); i++) {
            JSONObject item = result.getJSONObject(i);
            HotGameInfo game = new HotGameInfo();
            game.id = item.getInt("id");
            game.name = item.optString("name");
            // getString throws when pkgname is missing, as for id and url.
            game.packageName = item.getString("pkgname");
            game.versionName = item.optString("vername");
            // optLong gives 0 when size is missing.
            game.totalSize = item.optLong("size");
            game.iconUrl = item.optString("icon");
            game.url = item.getString("url");
            list.add(game);
        }
        return list;
    }

    /**
     * Packages the server knows as games, with the number of saves shared for each.
     */
    public static ArrayList<AppInfo> parseGames(String json) throws JSONException {
        return parseApps(json, "games", 1);
    }

    /**
     * Packages the server knows as software; they are not listed.
     */
    public static ArrayList<AppInfo> parseSoft(String json) throws JSONException {
        return parseApps(json, "soft", 3);
    }

    /**
     * Tools may be games or not, so they are listed unclassified for the user to decide.
     */
    public static ArrayList<AppInfo> parseTools(String json) throws JSONException {
        return parseApps(json, "tools", 2);
    }

    private static ArrayList<AppInfo> parseApps(String json, String key, int type) throws JSONException {
        ArrayList<AppInfo> list = new ArrayList<AppInfo>();
        JSONArray apps = new JSONObject(json).optJSONArray(key);
        for (int i = 0; apps != null && i < apps.length(); i++) {
            JSONObject item = apps.getJSONObject(i);
            AppInfo app = new AppInfo();
            app.packageName = item.getString("pkgname");
            // A missing count reads as 0.
            app.saveCount = item.optInt("count");
            // type comes from the calling method, not the reply: 1 for games, 3 for soft, 2 for
            // tools.
            app.type = type;
            list.add(app);
        }
        return list;
    }
}
