package com.solnevio.backupmanager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.solnevio.backupmanager.archive.ZipCompressor;
import com.solnevio.backupmanager.config.StoragePaths;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The phone the app runs on: user apps installed in the package manager, root and the SD card,
 * the network, services run for the intents the app sends them, and waiting for the app's
 * background threads to report on the main looper.
 */
final class Phone {
    /**
     * The application the cached service controllers were built for. Each test gets a new one, so
     * a controller from an earlier test is never handed that test's intents.
     */
    private static Application servicesOf;
    private static final Map<String, ServiceController<?>> services = new HashMap<String, ServiceController<?>>();

    /**
     * A new start of the app: its process-wide lists are empty, and the stub server is up at full
     * speed whatever an earlier test set.
     */
    static void newProcess() {
        // The app keeps these lists in static state. Without clearing them, apps, shares and
        // backups from an earlier test in the same process would still be there.
        Application_Backup_Manager.clearApps();
        Application_Backup_Manager.getShares().clear();
        Application_Backup_Manager.getBackups().clear();
        // The stub server reads these properties on each request. A test that took it down or
        // throttled it would otherwise affect the next one.
        System.clearProperty("stub.down");
        System.clearProperty("stub.rate");
        System.clearProperty("stub.data");
    }

    static void install(String packageName, String label, String versionName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = versionName;
        info.versionCode = 1;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = "/data/app/" + packageName + "/base.apk";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        // Android gives each installed app its data folder
        new File("/data/data/" + packageName).mkdirs();
    }

    /**
     * Tells the app's receivers of a package installed or removed, as the system does; Robolectric
     * does not route broadcasts with a package: address to manifest receivers itself.
     */
    static void packageBroadcast(String action, String packageName) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(action, android.net.Uri.parse("package:" + packageName));
        // Only the action is matched, not the package: data. The receiver runs at once on the test
        // thread, so its effects are in place when this returns.
        for (org.robolectric.shadows.ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
            if (receiver.getIntentFilter().matchAction(action)) {
                receiver.getBroadcastReceiver().onReceive(app, intent);
            }
        }
    }

    /** A rooted phone with its SD card in, as the details screen needs it. */
    static void rooted() {
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        new File("/data/local/tmp").mkdirs();
        network(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
    }

    /** Wifi connected, or no network at all. */
    static void network(boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how "no network at all" is reported.
        shadowOf(manager).setActiveNetworkInfo(connected ? networkInfo(ConnectivityManager.TYPE_WIFI, true) : null);
    }

    /** A wifi or mobile network as the phone reports it, named as Android names it. */
    static NetworkInfo networkInfo(int type, boolean connected) {
        NetworkInfo info = org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        // getTypeName reads this field. Setting it makes the reported name agree with the type.
        org.robolectric.util.ReflectionHelpers.setField(info, "mTypeName",
                type == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        return info;
    }

    /** Hands each intent the app started a service with to that service, as Android does. */
    @SuppressWarnings("unchecked")
    static void runServices() {
        Application app = RuntimeEnvironment.getApplication();
        // A different application means a new test, so the controllers built for the old one are
        // dropped.
        if (servicesOf != app) {
            services.clear();
            servicesOf = app;
        }
        Intent intent;
        // Polling again after each start also drains services started while an earlier intent was
        // handled.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<?> service = services.get(name);
            // One controller per service class, created once. Later intents reach the same
            // instance, as with a running service on Android.
            if (service == null) {
                try {
                    service = Robolectric.buildService((Class<? extends Service>) Class.forName(name)).create();
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
                services.put(name, service);
            }
            service.withIntent(intent).startCommand(0, 1);
        }
    }

    /** A save archive as the app backs one up: the package's folder with its data. */
    static File saveArchive(String packageName, String level) throws Exception {
        File data = new File(StoragePaths.tmpPath, "made/" + packageName + "/data/shared_prefs/progress.xml");
        data.getParentFile().mkdirs();
        Files.write(data.toPath(), level.getBytes(StandardCharsets.UTF_8));
        // Seed 7 gives the same bytes every run. Random bytes barely compress, so the archive
        // stays near 128 KiB (131072 bytes) and a throttled upload lasts long enough to act on.
        byte[] world = new byte[128 * 1024];
        new java.util.Random(7).nextBytes(world);
        // Two levels up from shared_prefs is made/<package>/data, so this is
        // made/<package>/data/files/world.dat.
        File big = new File(data.getParentFile().getParentFile(), "files/world.dat");
        big.getParentFile().mkdirs();
        Files.write(big.toPath(), world);
        // Named after the level, so the level must be usable as a file name. A second archive with
        // the same level replaces the first.
        File archive = new File(StoragePaths.tmpPath, level + ".jbk");
        // Archives the whole made/<package> folder, so entries start with data/.
        new ZipCompressor().compress(new File(StoragePaths.tmpPath, "made/" + packageName).getPath(), archive.getPath());
        return archive;
    }

    /** Shares a save archive to the stub server as another phone would; returns its id there. */
    static int shareToServer(File archive, String packageName, String name, String versionName) throws Exception {
        MultipartEntity form = new MultipartEntity();
        form.addPart("file", new FileBody(archive));
        form.addPart("packname", new StringBody(packageName));
        // The fields holding Chinese text are sent as UTF-8. packname and vername are ASCII and
        // keep StringBody's default charset.
        form.addPart("name", new StringBody(name, java.nio.charset.StandardCharsets.UTF_8));
        form.addPart("vername", new StringBody(versionName));
        form.addPart("share", new StringBody("玩家", java.nio.charset.StandardCharsets.UTF_8));
        form.addPart("desc", new StringBody("简介" + name, java.nio.charset.StandardCharsets.UTF_8));
        HttpPost post = new HttpPost("http://upload.example/rc_uploadRecord.p");
        post.setEntity(form);
        String reply = EntityUtils.toString(new DefaultHttpClient().execute(post).getEntity());
        // Throws if the reply is not JSON or has no integer id.
        return new JSONObject(reply).getInt("id");
    }

    /** The text of the last toast; the app's toasts are a TextView of their own. */
    static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        // Null when no toast has been shown yet.
        return toast == null ? null : ((TextView) toast.getView()).getText().toString();
    }

    /** Taps the shown view whose text is text, as a user would. */
    static void click(View root, String text) {
        View view = find(root, text::equals);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" shown");
        }
        view.performClick();
    }

    /** Whether a shown view's text starts with text. */
    static boolean textShown(android.app.Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), shown -> shown.startsWith(text)) != null;
    }

    private static View find(View view, java.util.function.Predicate<String> text) {
        // A hidden view is skipped with all its children, so only text the user could see matches.
        if (!view.isShown()) {
            return null;
        }
        // Buttons are TextViews too, so this also finds buttons by their label.
        if (view instanceof TextView && text.test(((TextView) view).getText().toString())) {
            return view;
        }
        // Depth-first in child order. The first match wins when several views show the same text.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Lets time pass, on the main looper and for the app's threads, until done holds. */
    static void waitFor(BooleanSupplier done) {
        // At most 300 rounds, each advancing the main looper 50 ms and sleeping 50 ms. That is 15
        // s of looper time and at least 15 s of real time before the timeout. done is checked
        // after each round's work, so waitFor(() -> true) runs exactly one round.
        for (int i = 0; i < 300; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            // Services started by tasks that just ran get their intents before done is checked.
            runServices();
            if (done.getAsBoolean()) {
                return;
            }
            try {
                // Real sleep gives the app's background threads time; idling the looper alone does
                // not move them.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }
}
