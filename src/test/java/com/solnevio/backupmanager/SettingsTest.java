/*
 * Tests the settings tab's actions (feedback, update check, clearing downloads, about, help and
 * exit) and the app's background receivers under Robolectric. Every test starts a fresh process
 * with tetris installed, waits for the control list, opens the settings tab and waits until its
 * views exist. Results are read from toasts, dialogs, started activities and files the stub server
 * writes under target/stub-server, while stub.down switches the server off between steps. The last
 * tests send connectivity and package broadcasts and check that an open list reloads and that
 * backup.db records installs and removals.
 */
package com.solnevio.backupmanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.download.ApkInstaller;
import com.solnevio.backupmanager.activity.ActUpdate;
import com.solnevio.backupmanager.activity.Activity_Feedback;
import com.solnevio.backupmanager.activity.HelpActivity;
import com.solnevio.backupmanager.config.StoragePaths;
import com.solnevio.backupmanager.db.GameDatabase;
import com.solnevio.backupmanager.view.ExitNoticeDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The settings tab (feedback, update, clearing downloads, about, help, exit) and the background
 * receivers.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Set by openSettings; a test that needs a new main screen calls openSettings again, which
     * replaces it.
     */
    private MainActivity main;

    @Before
    public void freshProcess() {
        Phone.newProcess();
        Phone.rooted();
        Phone.install("com.example.game.tetris", "俄罗斯方块", "2.3.1");
    }


    /**
     * The control list is waited on first, so the first tab has loaded before the settings tab is
     * opened; setting_feedback turning non-null shows the settings views are inflated.
     */
    private void openSettings() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView games = main.findViewById(R.id.control_game_list);
        Phone.waitFor(games::isShown);
        main.findViewById(R.id.setting).performClick();
        Phone.waitFor(() -> main.findViewById(R.id.setting_feedback) != null);
    }

    private static String text(Dialog dialog, int view) {
        return ((TextView) dialog.findViewById(view)).getText().toString();
    }

    /**
     * A missing file reads as an empty string, so a before-and-after comparison works even if
     * nothing was ever stored.
     */
    private static String feedbackStored() throws Exception {
        File file = new File("target/stub-server/feedback.jsonl");
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
    }

    /**
     * Builds Activity_Feedback from the intent main started, types the message and taps the view
     * whose text is 提交. It returns the activity so the test can check whether it finished.
     */
    private Activity_Feedback feedback(String message) {
        main.findViewById(R.id.setting_feedback).performClick();
        Activity_Feedback feedback = Robolectric.buildActivity(Activity_Feedback.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ((EditText) feedback.findViewById(R.id.act_feedback_et)).setText(message);
        Phone.click(feedback.getWindow().getDecorView(), "提交");
        return feedback;
    }

    /**
     * A sent message finishes the screen and reaches the server's file. An empty one keeps the
     * screen open and stores nothing. With the server down, the failure toast appears.
     */
    @Test
    public void feedbackIsSentUnlessEmpty() throws Exception {
        openSettings();
        Activity_Feedback sent = feedback("存档恢复很好用");
        Phone.waitFor(() -> "提交成功！".equals(Phone.lastToast()));
        assertTrue(sent.isFinishing());
        assertTrue(feedbackStored().contains("存档恢复很好用"));

        String before = feedbackStored();
        Activity_Feedback empty = feedback("");
        assertFalse(empty.isFinishing());
        assertEquals(before, feedbackStored());

        System.setProperty("stub.down", "true");
        feedback("服务器不在");
        Phone.waitFor(() -> "提交失败！".equals(Phone.lastToast()));
    }

    @Test
    public void aNewerVersionIsOfferedDownloadedAndInstalled() throws Exception {
        openSettings();
        main.findViewById(R.id.setting_update).performClick();
        assertEquals("开始检查更新...", Phone.lastToast());
        // A second tap while the check is running shows a different toast.
        main.findViewById(R.id.setting_update).performClick();
        assertEquals("检查进行中，稍安勿躁...", Phone.lastToast());
        // A one-element array lets the lambda hand the started activity back to the test.
        Intent[] offer = new Intent[1];
        Phone.waitFor(() -> (offer[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(ActUpdate.class.getName(), offer[0].getComponent().getClassName());
        ActUpdate update = Robolectric.buildActivity(ActUpdate.class, offer[0]).setup().get();
        assertEquals("联网升级(1.1)", ((TextView) update.findViewById(R.id.dialog_title_textView)).getText().toString());
        assertEquals("修复了存档上传失败的问题\n新增热门游戏分类",
                ((TextView) update.findViewById(R.id.dialog_update_info_textView)).getText().toString());
        update.findViewById(R.id.dialog_ok_button).performClick();
        // The download's messages are handled one at a time, so the bar is seen between them.
        ProgressBar bar = update.findViewById(R.id.dialog_update_progressBar);
        // Runs main-looper tasks one at a time and records the bar's progress after each. It
        // sleeps 10 ms while the looper is idle so the download thread can post, and stops at the
        // install intent or after 3000 turns.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        Set<Integer> shown = new TreeSet<>();
        Intent install = null;
        for (int i = 0; i < 3000 && install == null; i++) {
            if (looper.isIdle()) {
                Thread.sleep(10);
            } else {
                looper.runOneTask();
                shown.add(bar.getProgress());
            }
            install = shadowOf(update).getNextStartedActivity();
        }
        // At least one value strictly between 0 and 100 must have been seen, not only the start
        // and end.
        assertTrue("progress shown: " + shown, shown.stream().anyMatch(p -> p > 0 && p < 100));
        // The APK is saved as backupmanager1.1.apk under StoragePaths.updatePath, and the install
        // intent must point at that file.
        File apk = new File(StoragePaths.updatePath, "backupmanager1.1.apk");
        assertEquals(Uri.fromFile(apk), install.getData());
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/files/backupmanager-1.1.apk").toPath()),
                Files.readAllBytes(apk.toPath()));
    }

    /**
     * Raising the app's own versionCode to 2 makes the check report the latest version. With the
     * server down, the test waits for game_prefs checkUpdate to read false before tapping again,
     * which must end in the failure toast.
     */
    @Test
    public void theLatestVersionOrAFailedCheckIsTold() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionCode = 2;
        openSettings();
        main.findViewById(R.id.setting_update).performClick();
        Phone.waitFor(() -> "已经是最新版！".equals(Phone.lastToast()));
        System.setProperty("stub.down", "true");
        Phone.waitFor(() -> !main.getSharedPreferences("game_prefs", 0).getBoolean("checkUpdate", true));
        main.findViewById(R.id.setting_update).performClick();
        Phone.waitFor(() -> "网络不给力，检查失败！".equals(Phone.lastToast()));
    }

    /**
     * With the download directory deleted, the dialog says there is nothing to clear, and confirm
     * only closes it. A 1536-byte file is then shown as 1.5KB (1536 / 1024 = 1.5), and confirming
     * deletes it.
     */
    @Test
    public void downloadedAppsAreCleared() throws Exception {
        // nothing downloaded on this phone yet
        com.solnevio.backupmanager.archive.FileSizes.deleteDir(ApkInstaller.getDownloadDir());
        openSettings();
        main.findViewById(R.id.setting_delappdata).performClick();
        assertEquals("暂无可清除数据", text(ShadowDialog.getLatestDialog(), R.id.dialog_delapp_textview));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_delapp_confirm).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        Files.write(new File(ApkInstaller.getDownloadDir(), "game.apk").toPath(), new byte[1536]);
        main.findViewById(R.id.setting_delappdata).performClick();
        Dialog clear = ShadowDialog.getLatestDialog();
        assertTrue(text(clear, R.id.dialog_delapp_textview).contains("1.5KB"));
        clear.findViewById(R.id.dialog_delapp_confirm).performClick();
        Phone.waitFor(() -> "清理成功！".equals(Phone.lastToast()));
        assertFalse(new File(ApkInstaller.getDownloadDir(), "game.apk").exists());
    }

    /**
     * About shows a dialog. Help's pager jumps to index 3, and any page view with a click listener
     * is clicked; HelpActivity must finish without starting another activity.
     */
    @Test
    public void aboutAndHelp() {
        openSettings();
        main.findViewById(R.id.setting_aboutus).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        main.findViewById(R.id.setting_help).performClick();
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ViewPager pager = help.findViewById(R.id.act_guide_viewpager);
        pager.setCurrentItem(3, false);
        // An always-true condition still idles the main looper once and runs services, letting the
        // page change settle before the pages are inspected.
        Phone.waitFor(() -> true);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).hasOnClickListeners()) {
                pager.getChildAt(i).performClick();
            }
        }
        assertTrue(help.isFinishing());
        assertEquals(null, shadowOf(help).getNextStartedActivity());
    }

    /**
     * On the control tab, back asks through ExitNoticeDialog: cancel keeps the app, and confirm
     * with the checkbox ticked finishes it. On a new main screen back then finishes at once
     * without a new dialog, checked by the latest dialog being the same object as before. The
     * settings exit button finishes without asking.
     */
    @Test
    public void exitAsksUnlessToldNotTo() {
        openSettings();
        main.findViewById(R.id.control).performClick();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit instanceof ExitNoticeDialog);
        exit.findViewById(R.id.dialog_exit_cancle).performClick();
        assertFalse(exit.isShowing());
        assertFalse(main.isFinishing());

        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        exit = ShadowDialog.getLatestDialog();
        ((CheckBox) exit.findViewById(R.id.dialog_exit_checkbox)).setChecked(true);
        exit.findViewById(R.id.dialog_exit_confirm).performClick();
        assertTrue(main.isFinishing());

        openSettings();
        main.findViewById(R.id.control).performClick();
        Dialog last = ShadowDialog.getLatestDialog();
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
        assertTrue(last == ShadowDialog.getLatestDialog());

        openSettings();
        main.findViewById(R.id.setting_exit).performClick();
        assertTrue(main.isFinishing());
    }

    /**
     * The hot tab shows its error with the server down. With the server back but wifi and mobile
     * both reported down, a broadcast leaves the list hidden. Once mobile connects, a second
     * broadcast reloads the list and it shows.
     */
    @Test
    public void aNetworkComingBackReloadsOpenLists() {
        openSettings();
        System.setProperty("stub.down", "true");
        main.findViewById(R.id.hot).performClick();
        Phone.waitFor(() -> main.findViewById(R.id.lv_hotsave) != null
                && main.findViewById(R.id.list_status_hot).findViewById(R.id.list_error_status).isShown());
        ListView hot = main.findViewById(R.id.lv_hotsave);
        System.clearProperty("stub.down");
        ConnectivityManager manager = (ConnectivityManager) main.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, Phone.networkInfo(ConnectivityManager.TYPE_WIFI, false));
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, Phone.networkInfo(ConnectivityManager.TYPE_MOBILE, false));
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Phone.waitFor(() -> true);
        assertFalse(hot.isShown());
        // the mobile network connects
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, Phone.networkInfo(ConnectivityManager.TYPE_MOBILE, true));
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Phone.waitFor(hot::isShown);
    }

    /**
     * The camera app's install and tetris's removal are reported by broadcast. Their rows are
     * expected to read "2 0" and "1 1" as type and isremove.
     */
    @Test
    public void installedAndRemovedPackagesAreRecorded() {
        openSettings();
        Phone.install("com.example.app.camera", "相机", "2.0");
        Phone.packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.app.camera");
        shadowOf(main.getPackageManager()).deletePackage("com.example.game.tetris");
        Phone.packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.game.tetris");
        Phone.waitFor(() -> stored("com.example.app.camera").equals("2 0") && stored("com.example.game.tetris").equals("1 1"));
    }

    /** The type and removed flag backup.db holds for the package. */
    private String stored(String packageName) {
        // Reads the game table directly. A missing row yields an empty string, which never equals
        // an expected value, so waitFor keeps polling until the receiver has written.
        try (Cursor cursor = new GameDatabase(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("SELECT type, isremove FROM game WHERE pkg=?", new String[] {packageName})) {
            return cursor.moveToFirst() ? cursor.getInt(0) + " " + cursor.getInt(1) : "";
        }
    }
}
