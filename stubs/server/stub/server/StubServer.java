// Stand-in for the app's servers api.backup.example, upload.example, cd.api.backup.example,
// cd.api.gamebackup.example and api.update.example (stubs/hosts points them here): one HTTP server
// on 127.0.0.1, port stub.port (default 80). The Host header is ignored, the path decides. Every
// reply is computed from the request, the data file (stubs/server/data.json, or the file the
// stub.data setting names at the time of the request; its APKs and icons in files/ beside it) and
// what was sent before, which is kept in memory and in target/stub-server/ (emptied at start).
// While the stub.down setting is true every request gets HTTP 503, as in an outage; the stub.rate
// setting (bytes a second) slows file downloads and uploads. Name-value pairs come as a GET query or a POST
// application/x-www-form-urlencoded body (UTF-8). JSON replies come with HTTP 200; an empty value
// counts as missing. One reply format each (-101: a required value is missing or bad, -401: the
// data file cannot be read, -200: nothing found):
//
// /record/gm_isGame.p  pkgname=a,b,c   (a package reported through rc_collectSoft.p overrides data)
//   {"code":200,"games":[{"pkgname":p,"count":<saves stored for p>}],"soft":[{"pkgname":p}],
//    "tools":[{"pkgname":p}]}   unknown packages left out; none known -200; -101; -401
// /rc_collectSoft.p  packageName, type=game|soft   {"code":200}; -101
// /record/gm_hotGame.p  pkgname=<installed, left out>, flag=1 all|2 sort "pass"|3 sort "money"
//   {"code":200,"result":[{"id":1,"name":..,"pkgname":..,"vername":..,"size":<APK bytes>,
//    "icon":"http://cd.api.backup.example/files/<icon>","url":"http://cd.api.backup.example/files/<apk>"}]}
//   none -200; flag missing or bad -101; -401
// /rc_uploadRecord.p  multipart/form-data: file (the app's backup zip), vername, packname, name,
//   share, desc   {"code":200,"id":<new id>}; file or packname missing, or file no zip -101.
//   The save is served as files/saves/save<id>.zip in the download format (see convert).
// /rc_getrclist.p  pkgname, vername (not used), pi (page, from 1, default 1), 10 a page, newest first
//   {"code":200,"result":[{"id":..,"name":..,"intro":<desc>,"sharer":<share>,"pkgname":..,
//    "vername":..,"gamename":<hot game name, else the save name>,
//    "url":"http://api.backup.example/files/saves/save<id>.zip"}]}   (empty past the end)
//   no saves for pkgname -200; pkgname missing or pi bad -101
// /rc_wantsRecord.p  model, username, gamename, packname, vername, vercode   {"code":200}; -101
// /rc_feedback.p  imei, versionName, proCode, versionCode, msg, sdk, mode, net_type   {"code":200}; -101
//   (both stored as JSON lines in target/stub-server/wants.jsonl and feedback.jsonl)
// /rc_examineUpdate.p
//   {"code":302,"result":[{"verName":..,"verCode":"<n>","upTime":..,"upInfo":..,
//    "url":"http://api.update.example/files/<apk>","size":"<APK bytes>"}]}   no update -200; -401
// /files/<name> (data files) and /files/saves/<name> (converted saves): the bytes, with
//   Content-Length; "Range: bytes=N-" (or N-M) gives 206 and Content-Range, N past the end 416.
package stub.server;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StubServer {
    private static final Charset UTF8 = StandardCharsets.UTF_8;
    private static final int PAGE = 10;
    private static final Object LOCK = new Object();

    private static boolean started;
    private static int port;
    // the data file's folder, which holds files/
    private static File dataDir;
    private static File store;
    private static File savesDir;

    // all below guarded by LOCK
    private static final Map<String, String> reported = new HashMap<>(); // package -> game|soft
    private static final List<JSONObject> saves = new ArrayList<>();      // oldest first
    private static final List<JSONObject> wants = new ArrayList<>();
    private static final List<JSONObject> feedback = new ArrayList<>();
    private static int nextId = 1;

    private StubServer() {
    }

    /** Starts the server once; later calls do nothing. A port already taken is logged, not thrown. */
    public static synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        try {
            dataDir = dataFile().getParentFile();
            store = new File("target/stub-server").getAbsoluteFile();
            deleteTree(store);
            savesDir = new File(store, "saves");
            savesDir.mkdirs();
            new File(store, "uploads").mkdirs();
            HttpServer server = HttpServer.create(
                    new InetSocketAddress(InetAddress.getByName("127.0.0.1"), Integer.getInteger("stub.port", 80)), 50);
            server.createContext("/", StubServer::handle);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }));
            // The dispatcher thread takes its daemon flag from the thread that starts the server,
            // so the server never keeps a JVM alive.
            Thread starter = new Thread(server::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            port = server.getAddress().getPort();
            System.out.println("[stub-server] serving http://127.0.0.1:" + port + "/ with " + dataFile());
        } catch (BindException e) {
            System.err.println("[stub-server] port " + Integer.getInteger("stub.port", 80)
                    + " is taken (" + e.getMessage() + "); not serving");
        } catch (Exception e) {
            System.err.println("[stub-server] failed to start: " + e);
        }
    }

    /** The port served on, 0 when not serving. */
    public static int port() {
        return port;
    }

    /** Runs the server on its own until the process is stopped. */
    public static void main(String[] args) throws InterruptedException {
        start();
        Thread.sleep(Long.MAX_VALUE);
    }

    // ---- dispatch ----

    private static void handle(HttpExchange ex) {
        String path = ex.getRequestURI().getPath();
        int status = 200;
        String logged = "";
        try {
            // the stub.down setting takes the servers down, as an outage would
            if (Boolean.getBoolean("stub.down")) {
                status = 503;
                sendText(ex, 503, "down");
                return;
            }
            if (path.startsWith("/files/")) {
                status = serveFile(ex, path.substring("/files/".length()));
                return;
            }
            JSONObject reply;
            switch (path) {
                case "/record/gm_isGame.p": reply = isGame(params(ex)); break;
                case "/rc_collectSoft.p": reply = collectSoft(params(ex)); break;
                case "/record/gm_hotGame.p": reply = hotGame(params(ex)); break;
                case "/rc_uploadRecord.p": reply = upload(ex); break;
                case "/rc_getrclist.p": reply = recordList(params(ex)); break;
                case "/rc_wantsRecord.p": reply = remember(params(ex), "packname", wants, "wants.jsonl"); break;
                case "/rc_feedback.p": reply = remember(params(ex), "msg", feedback, "feedback.jsonl"); break;
                case "/rc_examineUpdate.p": reply = examineUpdate(); break;
                default:
                    status = 404;
                    sendText(ex, 404, "not found: " + path);
                    return;
            }
            logged = " " + reply.opt("code");
            byte[] body = reply.toString().getBytes(UTF8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
        } catch (Throwable t) {
            status = 500;
            StringWriter trace = new StringWriter();
            t.printStackTrace(new PrintWriter(trace));
            System.err.println("[stub-server] " + ex.getRequestMethod() + " " + path + " failed: " + trace);
            try {
                sendText(ex, 500, "error: " + t);
            } catch (IOException ignore) {
                // headers already sent or client gone
            }
        } finally {
            ex.close();
            append("requests.log", ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status + logged + "\n");
        }
    }

    private static void sendText(HttpExchange ex, int status, String text) throws IOException {
        byte[] body = text.getBytes(UTF8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
    }

    private static JSONObject code(int code) throws JSONException {
        return new JSONObject().put("code", code);
    }

    // ---- endpoints ----

    private static JSONObject isGame(Map<String, String> p) throws JSONException {
        String asked = value(p, "pkgname");
        if (asked == null) {
            return code(-101);
        }
        JSONObject data = data();
        if (data == null) {
            return code(-401);
        }
        Set<String> games = strings(data.optJSONArray("games"));
        Set<String> soft = strings(data.optJSONArray("soft"));
        Set<String> tools = strings(data.optJSONArray("tools"));
        JSONArray g = new JSONArray();
        JSONArray s = new JSONArray();
        JSONArray t = new JSONArray();
        synchronized (LOCK) {
            for (String pkg : split(asked)) {
                String type = reported.get(pkg);
                if (type == null) {
                    type = games.contains(pkg) ? "game" : soft.contains(pkg) ? "soft" : tools.contains(pkg) ? "tool" : "";
                }
                if (type.equals("game")) {
                    g.put(new JSONObject().put("pkgname", pkg).put("count", savesOf(pkg).size()));
                } else if (type.equals("soft")) {
                    s.put(new JSONObject().put("pkgname", pkg));
                } else if (type.equals("tool")) {
                    t.put(new JSONObject().put("pkgname", pkg));
                }
            }
        }
        if (g.length() + s.length() + t.length() == 0) {
            return code(-200);
        }
        return code(200).put("games", g).put("soft", s).put("tools", t);
    }

    private static JSONObject collectSoft(Map<String, String> p) throws JSONException {
        String pkgs = value(p, "packageName");
        String type = value(p, "type");
        if (pkgs == null || !("game".equals(type) || "soft".equals(type)) || split(pkgs).isEmpty()) {
            return code(-101);
        }
        synchronized (LOCK) {
            for (String pkg : split(pkgs)) {
                reported.put(pkg, type);
            }
            append("collect.jsonl", new JSONObject().put("packageName", pkgs).put("type", type) + "\n");
        }
        return code(200);
    }

    private static JSONObject hotGame(Map<String, String> p) throws JSONException {
        String flag = value(p, "flag");
        String sort;
        if ("1".equals(flag)) {
            sort = null;
        } else if ("2".equals(flag)) {
            sort = "pass";
        } else if ("3".equals(flag)) {
            sort = "money";
        } else {
            return code(-101);
        }
        JSONObject data = data();
        if (data == null) {
            return code(-401);
        }
        Set<String> installed = split(value(p, "pkgname"));
        JSONArray hot = data.optJSONArray("hot");
        JSONArray result = new JSONArray();
        for (int i = 0; hot != null && i < hot.length(); i++) {
            JSONObject game = hot.getJSONObject(i);
            String pkg = game.optString("pkgname");
            if (installed.contains(pkg) || (sort != null && !strings(game.optJSONArray("sorts")).contains(sort))) {
                continue;
            }
            File apk = new File(dataDir, "files/" + game.optString("apk"));
            if (!apk.isFile()) {
                System.err.println("[stub-server] hot game " + pkg + " left out: no file " + apk);
                continue;
            }
            result.put(new JSONObject()
                    .put("id", game.getInt("id"))
                    .put("name", game.optString("name"))
                    .put("pkgname", pkg)
                    .put("vername", game.optString("vername"))
                    .put("size", apk.length())
                    .put("icon", url("cd.api.backup.example", game.optString("icon")))
                    .put("url", url("cd.api.backup.example", game.optString("apk"))));
        }
        return result.length() == 0 ? code(-200) : code(200).put("result", result);
    }

    private static JSONObject upload(HttpExchange ex) throws IOException, JSONException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type == null ? "" : type);
        java.io.ByteArrayOutputStream read = new java.io.ByteArrayOutputStream();
        byte[] block = new byte[8192];
        for (int n; (n = ex.getRequestBody().read(block)) > 0; pace(n)) {
            read.write(block, 0, n);
        }
        byte[] body = read.toByteArray();
        if (type == null || !type.toLowerCase(Locale.ROOT).startsWith("multipart/form-data") || !m.find()) {
            return code(-101);
        }
        Map<String, byte[]> parts = new HashMap<>();
        Map<String, Charset> charsets = new HashMap<>();
        multipart(body, m.group(1).trim(), parts, charsets);
        String pkg = text(parts, charsets, "packname");
        byte[] file = parts.get("file");
        if (file == null || file.length == 0 || pkg.isEmpty()) {
            return code(-101);
        }
        int id;
        synchronized (LOCK) {
            id = nextId++;
        }
        File uploaded = new File(store, "uploads/upload" + id + ".zip");
        Files.write(uploaded.toPath(), file);
        File save = new File(savesDir, "save" + id + ".zip");
        try {
            convert(uploaded, pkg, "save" + id, save);
        } catch (IOException | IllegalArgumentException e) {
            System.err.println("[stub-server] upload " + id + " for " + pkg + " refused: " + e);
            save.delete();
            return code(-101);
        }
        JSONObject record = new JSONObject()
                .put("id", id)
                .put("name", text(parts, charsets, "name"))
                .put("intro", text(parts, charsets, "desc"))
                .put("sharer", text(parts, charsets, "share"))
                .put("pkgname", pkg)
                .put("vername", text(parts, charsets, "vername"));
        synchronized (LOCK) {
            saves.add(record);
            append("saves.jsonl", record + "\n");
        }
        return code(200).put("id", id);
    }

    private static JSONObject recordList(Map<String, String> p) throws JSONException {
        String pkg = value(p, "pkgname");
        int page;
        try {
            page = value(p, "pi") == null ? 1 : Integer.parseInt(value(p, "pi"));
        } catch (NumberFormatException e) {
            page = 0;
        }
        if (pkg == null || page < 1) {
            return code(-101);
        }
        List<JSONObject> own;
        synchronized (LOCK) {
            own = savesOf(pkg);
        }
        if (own.isEmpty()) {
            return code(-200);
        }
        String gameName = null;
        JSONObject data = data();
        JSONArray hot = data == null ? null : data.optJSONArray("hot");
        for (int i = 0; hot != null && i < hot.length(); i++) {
            JSONObject game = hot.optJSONObject(i);
            if (game != null && pkg.equals(game.optString("pkgname"))) {
                gameName = game.optString("name");
            }
        }
        JSONArray result = new JSONArray();
        long from = (long) (page - 1) * PAGE;
        for (long i = from; i < own.size() && i < from + PAGE; i++) {
            JSONObject save = own.get(own.size() - 1 - (int) i); // newest first
            int id = save.getInt("id");
            result.put(new JSONObject()
                    .put("id", id)
                    .put("name", save.optString("name"))
                    .put("intro", save.optString("intro"))
                    .put("sharer", save.optString("sharer"))
                    .put("pkgname", pkg)
                    .put("vername", save.optString("vername"))
                    .put("gamename", gameName != null ? gameName : save.optString("name"))
                    .put("url", url("api.backup.example", "saves/save" + id + ".zip")));
        }
        return code(200).put("result", result);
    }

    private static JSONObject remember(Map<String, String> p, String required, List<JSONObject> list, String log)
            throws JSONException {
        if (value(p, required) == null) {
            return code(-101);
        }
        JSONObject entry = new JSONObject();
        for (Map.Entry<String, String> e : p.entrySet()) {
            entry.put(e.getKey(), e.getValue());
        }
        synchronized (LOCK) {
            list.add(entry);
            append(log, entry + "\n");
        }
        return code(200);
    }

    private static JSONObject examineUpdate() throws JSONException {
        JSONObject data = data();
        if (data == null) {
            return code(-401);
        }
        JSONObject update = data.optJSONObject("update");
        File apk = update == null ? null : new File(dataDir, "files/" + update.optString("apk"));
        if (apk == null || !apk.isFile()) {
            return code(-200);
        }
        return code(302).put("result", new JSONArray().put(new JSONObject()
                .put("verName", update.optString("verName"))
                .put("verCode", update.optString("verCode"))
                .put("upTime", update.optString("upTime"))
                .put("upInfo", update.optString("upInfo"))
                .put("url", url("api.update.example", update.optString("apk")))
                .put("size", String.valueOf(apk.length()))));
    }

    // ---- files ----

    private static int serveFile(HttpExchange ex, String rest) throws IOException {
        File dir = new File(dataDir, "files");
        if (rest.startsWith("saves/")) {
            dir = savesDir;
            rest = rest.substring("saves/".length());
        }
        File file = new File(dir, rest);
        if (rest.isEmpty() || rest.contains("/") || rest.contains("\\") || rest.startsWith(".") || !file.isFile()) {
            sendText(ex, 404, "no such file: " + ex.getRequestURI().getPath());
            return 404;
        }
        long length = file.length();
        long first = 0;
        long last = length - 1;
        int status = 200;
        Headers out = ex.getResponseHeaders();
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = Pattern.compile("bytes=(\\d{1,18})-(\\d{0,18})").matcher(range == null ? "" : range.trim());
        if (m.matches()) {
            long from = Long.parseLong(m.group(1));
            long to = m.group(2).isEmpty() ? length - 1 : Math.min(Long.parseLong(m.group(2)), length - 1);
            if (from >= length) {
                out.set("Content-Range", "bytes */" + length);
                ex.sendResponseHeaders(416, -1);
                return 416;
            }
            if (to >= from) { // otherwise the range is invalid and ignored
                first = from;
                last = to;
                status = 206;
                out.set("Content-Range", "bytes " + first + "-" + last + "/" + length);
            }
        }
        String name = rest.toLowerCase(Locale.ROOT);
        out.set("Content-Type", name.endsWith(".apk") ? "application/vnd.android.package-archive"
                : name.endsWith(".png") ? "image/png" : name.endsWith(".zip") ? "application/zip"
                : "application/octet-stream");
        out.set("Accept-Ranges", "bytes");
        long count = last - first + 1;
        ex.sendResponseHeaders(status, count == 0 ? -1 : count); // 0 would mean chunked
        try (InputStream in = Files.newInputStream(file.toPath()); OutputStream body = ex.getResponseBody()) {
            in.skipNBytes(first);
            byte[] block = new byte[8192];
            while (count > 0) {
                int n = in.read(block, 0, (int) Math.min(block.length, count));
                if (n < 0) {
                    break;
                }
                body.write(block, 0, n);
                count -= n;
                pace(n);
            }
        }
        return status;
    }

    // ---- download format ----

    /**
     * Rewrites the app's backup zip (top folder <pkg>/ with data/ and ext/) as the download
     * format: top folder <prefix>/ holding solnevio_config.properties (the lines key=<key> and
     * record_path=Android/data/<pkg>, each Base64-encoded on its own line) and every folder and
     * file of the upload, each path segment replaced by the hex of its UTF-8 name encrypted with
     * DES/ECB/PKCS5Padding, the DES key being the key's characters at even indices, first 8.
     * Entries are STORED, so no reader meets data descriptors.
     */
    public static void convert(File upload, String pkg, String prefix, File target) throws IOException {
        String key = randomKey(24);
        Cipher cipher;
        try {
            StringBuilder des = new StringBuilder();
            for (int i = 0; i < key.length() && des.length() < 8; i += 2) {
                des.append(key.charAt(i));
            }
            cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES")
                    .generateSecret(new DESKeySpec(des.toString().getBytes(StandardCharsets.US_ASCII))));
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException(e);
        }
        ZipFile zip;
        try {
            zip = new ZipFile(upload, UTF8);
        } catch (IOException e) {
            zip = new ZipFile(upload, StandardCharsets.ISO_8859_1); // names not in UTF-8
        }
        try (ZipFile in = zip; ZipOutputStream out = new ZipOutputStream(new FileOutputStream(target))) {
            Set<String> dirs = new LinkedHashSet<>();
            Map<String, ZipEntry> files = new LinkedHashMap<>();
            for (Enumeration<? extends ZipEntry> e = in.entries(); e.hasMoreElements();) {
                ZipEntry entry = e.nextElement();
                List<String> segments = new ArrayList<>();
                for (String s : entry.getName().split("[/\\\\]+")) {
                    if (!s.isEmpty()) {
                        segments.add(s);
                    }
                }
                for (int i = 1; i < segments.size(); i++) {
                    dirs.add(String.join("/", segments.subList(0, i)));
                }
                if (segments.isEmpty()) {
                    continue;
                }
                String path = String.join("/", segments);
                if (entry.isDirectory()) {
                    dirs.add(path);
                } else {
                    files.put(path, entry);
                }
            }
            if (files.isEmpty() && dirs.isEmpty()) {
                throw new IOException("empty archive");
            }
            Map<String, String> names = new HashMap<>();
            put(out, prefix + "/", null, 0);
            String props = b64("key=" + key) + "\n" + b64("record_path=Android/data/" + pkg) + "\n";
            put(out, prefix + "/solnevio_config.properties", props.getBytes(UTF8), System.currentTimeMillis());
            for (String dir : dirs) {
                if (!files.containsKey(dir)) {
                    put(out, prefix + "/" + encryptPath(cipher, dir, names) + "/", null, 0);
                }
            }
            for (Map.Entry<String, ZipEntry> f : files.entrySet()) {
                if (dirs.contains(f.getKey())) {
                    continue; // both a file and a folder: keep the folder
                }
                byte[] bytes;
                try (InputStream s = in.getInputStream(f.getValue())) {
                    bytes = s.readAllBytes();
                }
                put(out, prefix + "/" + encryptPath(cipher, f.getKey(), names), bytes, f.getValue().getTime());
            }
        }
    }

    private static void put(ZipOutputStream out, String name, byte[] bytes, long time) throws IOException {
        ZipEntry entry = new ZipEntry(name);
        byte[] content = bytes == null ? new byte[0] : bytes;
        CRC32 crc = new CRC32();
        crc.update(content);
        entry.setMethod(ZipEntry.STORED);
        entry.setSize(content.length);
        entry.setCompressedSize(content.length);
        entry.setCrc(crc.getValue());
        entry.setTime(time > 0 ? time : System.currentTimeMillis());
        out.putNextEntry(entry);
        out.write(content);
        out.closeEntry();
    }

    private static String encryptPath(Cipher cipher, String path, Map<String, String> names) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (String segment : path.split("/")) {
            String hex = names.get(segment);
            if (hex == null) {
                try {
                    hex = hex(cipher.doFinal(segment.getBytes(UTF8)));
                } catch (java.security.GeneralSecurityException e) {
                    throw new IOException(e);
                }
                names.put(segment, hex);
            }
            sb.append(sb.length() == 0 ? "" : "/").append(hex);
        }
        return sb.toString();
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static String b64(String line) {
        return Base64.getEncoder().encodeToString(line.getBytes(UTF8));
    }

    private static String randomKey(int length) {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    // ---- requests ----

    /** Query and form body pairs, as sent. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), p);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if ("POST".equalsIgnoreCase(ex.getRequestMethod())
                && (type == null || type.toLowerCase(Locale.ROOT).startsWith("application/x-www-form-urlencoded"))) {
            parseForm(new String(ex.getRequestBody().readAllBytes(), UTF8), p);
        }
        return p;
    }

    /** A value trimmed, or null when missing or blank. */
    private static String value(Map<String, String> p, String name) {
        String v = p.get(name);
        return v == null || v.trim().isEmpty() ? null : v.trim();
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            if (!name.isEmpty()) {
                into.put(name, value);
            }
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
            return s;
        }
    }

    /** Splits a multipart/form-data body into its named parts. */
    private static void multipart(byte[] body, String boundary, Map<String, byte[]> parts, Map<String, Charset> charsets) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] crlf = {'\r', '\n'};
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            pos += delimiter.length;
            if (pos + 1 < body.length && body[pos] == '-' && body[pos + 1] == '-') {
                return; // closing delimiter
            }
            int lineEnd = indexOf(body, crlf, pos);
            if (lineEnd < 0) {
                return;
            }
            int headersStart = lineEnd + 2;
            int headersEnd = startsAt(body, crlf, headersStart) ? headersStart - 2
                    : indexOf(body, new byte[] {'\r', '\n', '\r', '\n'}, headersStart);
            if (headersEnd < 0) {
                return;
            }
            String headers = headersEnd > headersStart ? new String(body, headersStart, headersEnd - headersStart, UTF8) : "";
            int dataStart = headersEnd + 4;
            int dataEnd = indexOf(body, next, dataStart);
            if (dataEnd < 0) {
                return;
            }
            Matcher name = Pattern.compile("(?i)content-disposition:[^\r\n]*?[; ]name=\"([^\"]*)\"").matcher(headers);
            if (name.find()) {
                parts.put(name.group(1), Arrays.copyOfRange(body, dataStart, dataEnd));
                Matcher cs = Pattern.compile("(?i)content-type:[^\r\n]*charset=\"?([\\w.:-]+)").matcher(headers);
                try {
                    charsets.put(name.group(1), cs.find() ? Charset.forName(cs.group(1)) : UTF8);
                } catch (IllegalArgumentException e) {
                    charsets.put(name.group(1), UTF8);
                }
            }
            pos = dataEnd + 2;
        }
    }

    private static String text(Map<String, byte[]> parts, Map<String, Charset> charsets, String name) {
        byte[] value = parts.get(name);
        return value == null ? "" : new String(value, charsets.getOrDefault(name, UTF8)).trim();
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            if (data[i] == pattern[0] && startsAt(data, pattern, i)) {
                return i;
            }
        }
        return -1;
    }

    private static boolean startsAt(byte[] data, byte[] pattern, int at) {
        if (at < 0 || at + pattern.length > data.length) {
            return false;
        }
        for (int j = 0; j < pattern.length; j++) {
            if (data[at + j] != pattern[j]) {
                return false;
            }
        }
        return true;
    }

    // ---- helpers ----

    /** With the stub.rate setting (bytes a second), bytes go as slowly as over a slow network. */
    private static void pace(int bytes) {
        long rate = Long.getLong("stub.rate", 0);
        if (rate > 0) {
            try {
                Thread.sleep(bytes * 1000L / rate);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** The data file; the stub.data setting is read each time, so it can point elsewhere. */
    private static File dataFile() {
        return new File(System.getProperty("stub.data", "stubs/server/data.json")).getAbsoluteFile();
    }

    /** The data file read afresh, or null when it cannot be read. */
    private static JSONObject data() {
        try {
            return new JSONObject(new String(Files.readAllBytes(dataFile().toPath()), UTF8));
        } catch (IOException | JSONException e) {
            System.err.println("[stub-server] cannot read " + dataFile() + ": " + e);
            return null;
        }
    }

    private static List<JSONObject> savesOf(String pkg) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject save : saves) {
            if (pkg.equals(save.optString("pkgname"))) {
                list.add(save);
            }
        }
        return list;
    }

    private static Set<String> strings(JSONArray array) {
        Set<String> set = new LinkedHashSet<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            set.add(array.optString(i));
        }
        return set;
    }

    private static Set<String> split(String list) {
        Set<String> set = new LinkedHashSet<>();
        for (String s : (list == null ? "" : list).split(",")) {
            if (!s.trim().isEmpty()) {
                set.add(s.trim());
            }
        }
        return set;
    }

    private static String url(String host, String file) {
        StringBuilder sb = new StringBuilder("http://").append(host).append(port == 80 ? "" : ":" + port).append("/files/");
        for (String segment : file.split("/", -1)) {
            try {
                sb.append(URLEncoder.encode(segment, "UTF-8").replace("+", "%20")).append('/');
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return sb.substring(0, sb.length() - 1);
    }

    private static void append(String name, String text) {
        try {
            Files.write(new File(store, name).toPath(), text.getBytes(UTF8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            System.err.println("[stub-server] cannot write " + name + ": " + e);
        }
    }

    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }
}
