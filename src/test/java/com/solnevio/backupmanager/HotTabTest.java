/*
 * Exercises the main screen's hot tab under Robolectric: the stub server's list of hot games, its
 * sorts and reloads, and one game's download through pause, continue, install and manage. Each
 * test opens MainActivity, clicks the hot button and waits until the list, the error panel or the
 * empty panel shows. Rows are read through the adapter without its last position, and taps run the
 * started services so the download service gets them at once. stub.down and stub.rate make the
 * server fail or slow down. Lines in the server's requests.log tell whether a sort or reload
 * reached the network.
 */
package com.solnevio.backupmanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.download.ApkInstaller;
import com.solnevio.backupmanager.activity.Activity_Details;
import com.solnevio.backupmanager.db.GameDatabase;
import com.solnevio.backupmanager.model.AppInfo;
import com.solnevio.backupmanager.util.SizeFormatter;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The hot tab: HotBackupFragment's list of hot games and their downloads through
 * HotGameDownloadService.
 */
@RunWith(RobolectricTestRunner.class)
public class HotTabTest {
    /**
     * The hot game whose download the tests follow; its APK is written as the package name plus
     * .apk in the download directory.
     */
    private static final String CHESS = "com.example.game.chess";
    /**
     * Kept so a test can pause and resume MainActivity around an install.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    /**
     * A fresh process with root and wifi, and one app installed that none of the expected hot
     * lists contains.
     */
    @Before
    public void freshProcess() {
        Phone.newProcess();
        Phone.rooted();
        Phone.install("com.example.app.notes", "记事本", "3.2");
    }


    /**
     * Waits for any of the three outcomes, so the same helper serves the loaded, failed and empty
     * cases.
     */
    private void openHotTab() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        main.findViewById(R.id.hot).performClick();
        Phone.waitFor(() -> list().isShown() || status(R.id.list_error_status).isShown()
                || status(R.id.list_empty_status).isShown());
    }

    private ListView list() {
        return main.findViewById(R.id.lv_hotsave);
    }

    private View status(int panel) {
        return main.findViewById(R.id.list_status_hot).findViewById(panel);
    }

    /**
     * Game names in adapter order. The last position is the foot view
     * (pullingDownOrTheFootViewReloads clicks it to reload), so it is left out.
     */
    private List<String> names() {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list().getAdapter().getCount() - 1; i++) {
            View row = list().getAdapter().getView(i, null, list());
            names.add(((TextView) row.findViewById(R.id.hot_game_name)).getText().toString());
        }
        return names;
    }

    private View row(String name) {
        for (int i = 0; i < list().getAdapter().getCount() - 1; i++) {
            View row = list().getAdapter().getView(i, null, list());
            if (((TextView) row.findViewById(R.id.hot_game_name)).getText().toString().equals(name)) {
                return row;
            }
        }
        throw new AssertionError(name + " is not listed");
    }

    /**
     * The row's status text, which the tests read as the download's state.
     */
    private String action(String name) {
        return ((TextView) row(name).findViewById(R.id.down_status)).getText().toString();
    }

    private void tap(String name, int view) {
        row(name).findViewById(view).performClick();
        Phone.runServices();
    }

    /**
     * Opens the sort popup from bt_backupshare, clicks the chosen sort button in the latest popup
     * window, and waits for the list to show again.
     */
    private void sort(int button) {
        main.findViewById(R.id.bt_backupshare).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
        Phone.waitFor(() -> list().isShown());
    }

    /**
     * Counts the request log's lines that contain gm_hotGame, that is, how many hot-list requests
     * reached the server so far.
     */
    private static int hotRequests() {
        try {
            return (int) Files.readAllLines(new File("target/stub-server/requests.log").toPath(), StandardCharsets.UTF_8)
                    .stream().filter(line -> line.contains("gm_hotGame")).count();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    private static File apk() {
        return new File(ApkInstaller.getDownloadDir() + CHESS + ".apk");
    }

    /**
     * Starts the chess download and waits until the row offers 安装, the state the tests reach once
     * the APK is complete.
     */
    private void downloadChess() {
        tap("中国象棋", R.id.hot_game_bt);
        Phone.waitFor(() -> action("中国象棋").equals("安装"));
    }

    /**
     * With tetris installed, four hot games are listed. bt_pass and bt_money each narrow the list.
     * Going back to bt_all must not add a gm_hotGame request, so the list fetched when the tab
     * opened is reused.
     */
    @Test
    public void listShowsTheHotGamesNotInstalledInEachSort() throws Exception {
        Phone.install("com.example.game.tetris", "俄罗斯方块", "2.3.1");
        openHotTab();
        assertEquals(List.of("贪吃蛇大作战", "中国象棋", "极速赛车", "欢乐麻将"), names());
        View chess = row("中国象棋");
        assertEquals("3.0.2", ((TextView) chess.findViewById(R.id.hot_game_vername)).getText().toString());
        // The shown size is the served APK's byte length passed through SizeFormatter as a string.
        long size = new File("stubs/server/files/chess.apk").length();
        assertEquals(SizeFormatter.format("" + size), ((TextView) chess.findViewById(R.id.hot_game_size)).getText().toString());
        assertEquals("下载", action("中国象棋"));
        ImageView icon = chess.findViewById(R.id.hot_game_icon);
        // The icon arrives after the row, so it is polled for rather than asserted at once.
        Phone.waitFor(() -> icon.getDrawable() != null);

        sort(R.id.bt_pass);
        assertEquals(List.of("中国象棋", "欢乐麻将"), names());
        sort(R.id.bt_money);
        assertEquals(List.of("贪吃蛇大作战", "中国象棋", "极速赛车"), names());
        int asked = hotRequests();
        sort(R.id.bt_all);
        assertEquals(List.of("贪吃蛇大作战", "中国象棋", "极速赛车", "欢乐麻将"), names());
        assertEquals("each sort is fetched once", asked, hotRequests());
    }

    /**
     * With all five hot games installed nothing is left to list, so the empty panel shows with its
     * text.
     */
    @Test
    public void everyHotGameInstalledLeavesTheListEmpty() {
        for (String game : new String[] {"tetris", "snake", "chess", "racing", "mahjong"}) {
            Phone.install("com.example.game." + game, game, "1.0");
        }
        openHotTab();
        assertTrue(status(R.id.list_empty_status).isShown());
        assertEquals("列表为空- -！", ((TextView) status(R.id.list_empty_status_text)).getText().toString());
    }

    /**
     * The first load fails with the server down; after it is back, refresh loads five rows, as
     * only the notes app is installed.
     */
    @Test
    public void aFailedLoadIsRetried() {
        System.setProperty("stub.down", "true");
        openHotTab();
        assertTrue(status(R.id.list_error_status).isShown());
        System.clearProperty("stub.down");
        status(R.id.list_status_refresh).performClick();
        Phone.waitFor(() -> list().isShown());
        assertEquals(5, names().size());
    }

    /**
     * A pull-down on the scroll view and a tap on the foot view each send exactly one more
     * gm_hotGame request and keep the three games of the bt_money sort.
     */
    @Test
    public void pullingDownOrTheFootViewReloads() throws Exception {
        openHotTab();
        sort(R.id.bt_money);
        int asked = hotRequests();
        // the finger goes down on the list and pulls it down
        View scroll = main.findViewById(R.id.scrollview);
        long now = SystemClock.uptimeMillis();
        // Down at y=10, a move to y=600 and the release there drag the list 590 pixels down within
        // 200 ms.
        scroll.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
        scroll.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 100, 600, 0));
        scroll.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, 100, 600, 0));
        Phone.waitFor(() -> list().isShown() && hotRequests() == asked + 1);
        assertEquals(List.of("贪吃蛇大作战", "中国象棋", "极速赛车"), names());
        // After a pull the header shows its refresh time, which starts with 更新于:.
        assertTrue(Phone.textShown(main, "更新于:"));

        ListView list = list();
        // The adapter's last position is the foot view; clicking it reloads the list.
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
        Phone.waitFor(() -> list().isShown() && hotRequests() == asked + 2);
        assertEquals(List.of("贪吃蛇大作战", "中国象棋", "极速赛车"), names());
    }

    /**
     * stub.rate slows the server so the running state can be checked: the start notification, a
     * speed matching \d+k/s, a downloaded-size text ending in "/" and the visible progress bar.
     */
    @Test
    public void downloadPauseContinueInstallThenManage() throws Exception {
        openHotTab();
        System.setProperty("stub.rate", "16384");
        tap("中国象棋", R.id.hot_game_bt);
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification started = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("开始下载游戏", shadowOf(started).getContentTitle().toString());
        Phone.waitFor(() -> ((TextView) row("中国象棋").findViewById(R.id.hot_game_pb_speed)).getText().toString().matches("\\d+k/s")
                && apk().length() > 0);
        View running = row("中国象棋");
        assertEquals("暂停", action("中国象棋"));
        assertTrue(((TextView) running.findViewById(R.id.hot_game_down_size)).getText().toString().endsWith("/"));
        assertEquals(View.VISIBLE, running.findViewById(R.id.hot_game_pb_ll).getVisibility());
        // The first tap pauses the download and the second continues it, after the throttle is
        // lifted.
        tap("中国象棋", R.id.hot_game_bt);
        assertEquals("继续", action("中国象棋"));
        System.clearProperty("stub.rate");
        tap("中国象棋", R.id.hot_game_bt);
        Phone.waitFor(() -> action("中国象棋").equals("安装"));
        // The finished APK matches the served file, and an ACTION_VIEW intent with the APK's file
        // URI is started to install it.
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/files/chess.apk").toPath()), Files.readAllBytes(apk().toPath()));
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(apk()), install.getData());

        // the user installs it from the installer and comes back
        controller.pause();
        // The install is done while the activity is paused: the package is added to the package
        // manager, and the app's receivers get ACTION_PACKAGE_ADDED.
        Phone.install(CHESS, "中国象棋", "3.0.2");
        Phone.packageBroadcast(Intent.ACTION_PACKAGE_ADDED, CHESS);
        // ServiceDB marks the row before it stores the game, which the resumed control list reads
        Phone.waitFor(() -> action("中国象棋").equals("管理") && new GameDatabase(main)
                .getSavedGameInfos(main.getPackageManager()).stream().anyMatch(app -> CHESS.equals(((AppInfo) app).packageName)));
        controller.resume();
        // With the game installed, the button opens Activity_Details with the package in the
        // pkgname extra; building that activity checks it starts from the intent.
        tap("中国象棋", R.id.hot_game_bt);
        Intent manage = shadowOf(main).getNextStartedActivity();
        assertEquals(Activity_Details.class.getName(), manage.getComponent().getClassName());
        assertEquals(CHESS, manage.getStringExtra("pkgname"));
        Robolectric.buildActivity(Activity_Details.class, manage).setup();
    }

    /**
     * A download that fails with the server down stops at 继续. A connectivity broadcast with wifi
     * connected then resumes it without a tap, and the APK is completed.
     */
    @Test
    public void aFailedDownloadResumesWhenTheNetworkIsBack() {
        openHotTab();
        System.setProperty("stub.down", "true");
        tap("中国象棋", R.id.hot_game_bt);
        Phone.waitFor(() -> action("中国象棋").equals("继续"));
        System.clearProperty("stub.down");
        ConnectivityManager manager = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, Phone.networkInfo(ConnectivityManager.TYPE_WIFI, true));
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Phone.waitFor(() -> action("中国象棋").equals("安装"));
        assertTrue(apk().isFile());
    }

    @Test
    public void downloadsComeBackAndCanBeDeleted() {
        openHotTab();
        downloadChess();
        // the next start of the app finds the download again
        Application_Backup_Manager.getShares().clear();
        openHotTab();
        assertEquals("安装", action("中国象棋"));

        // Tapping the row's frame layout offers to delete a game that is downloaded but not
        // installed. Confirming removes the APK and its game_prefs entry, and the row goes back to
        // 下载.
        tap("中国象棋", R.id.hot_game_framelayout);
        assertEquals("此游戏还未安装，是否选择删除此游戏？",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.hot_down_del_dialog_textview)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.hot_down_del_dialog_confirm).performClick();
        Phone.runServices();
        Phone.waitFor(() -> action("中国象棋").equals("下载"));
        assertFalse(apk().exists());
        assertFalse(main.getSharedPreferences("game_prefs", 0).contains(CHESS));

        // With the APK deleted outside the app, tapping 安装 shows the no-such-file dialog, and
        // confirming it also drops the game_prefs entry.
        downloadChess();
        apk().delete();
        tap("中国象棋", R.id.hot_game_bt);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_nosuchfile_confirm).performClick();
        Phone.runServices();
        Phone.waitFor(() -> action("中国象棋").equals("下载"));
        assertFalse(main.getSharedPreferences("game_prefs", 0).contains(CHESS));
    }
}
