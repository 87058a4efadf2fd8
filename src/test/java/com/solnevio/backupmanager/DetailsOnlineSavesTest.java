/*
 * Drives the details screen's online-saves tab under Robolectric against the stub server. Each
 * test installs one game, opens MainActivity, taps the game's row and builds Activity_Details from
 * the intent that tap started, then switches to the online tab. Saves are put on the server
 * beforehand through Phone.shareToServer, and the stub.down and stub.rate properties make the
 * server fail or slow down between steps. Rows are matched by the save name after the "、"
 * separator. Each tap runs the started services, so DownloadService handles the intent before the
 * test asserts.
 */
package com.solnevio.backupmanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.download.ApkInstaller;
import com.solnevio.backupmanager.activity.Activity_Details;
import com.solnevio.backupmanager.config.StoragePaths;
import com.solnevio.backupmanager.db.BackupDatabase;
import com.solnevio.backupmanager.model.BackupRecord;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The details screen's online saves: the server's list in pages, asking for saves, and
 * downloading one through DownloadService.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailsOnlineSavesTest {
    /**
     * The screen under test, set by openDetails; every test calls openDetails before any helper
     * that reads it.
     */
    private Activity_Details details;

    /**
     * Starts each test from a fresh process with root, a mounted SD card and wifi;
     * Phone.newProcess also clears any stub.down or stub.rate an earlier test left set.
     */
    @Before
    public void rootedPhone() {
        Phone.newProcess();
        Phone.rooted();
    }


    /**
     * Opens the details screen with the server up.
     */
    private void openDetails(String packageName, String versionName) {
        openDetails(packageName, versionName, false);
    }

    /**
     * Clicks position 0 of the control list, so the game installed here is expected to be the row
     * shown there.
     */
    private void openDetails(String packageName, String versionName, boolean serverDown) {
        Phone.install(packageName, "游戏", versionName);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView games = main.findViewById(R.id.control_game_list);
        Phone.waitFor(games::isShown);
        shadowOf(games).performItemClick(0);
        // stub.down is set after the main screen is up and before Activity_Details is built, so it
        // is in force for the requests the details screen makes while it is set up.
        if (serverDown) {
            System.setProperty("stub.down", "true");
        }
        // Checking the online radio button switches to the online tab, which the tests then wait
        // on for the list or a status panel.
        details = Robolectric.buildActivity(Activity_Details.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ((RadioButton) details.findViewById(R.id.details_radiobutton_onlines)).setChecked(true);
    }

    /**
     * Finds one panel, such as the no-backup, error or refresh panel, inside the online tab's
     * status view.
     */
    private View onlineStatus(int panel) {
        return details.findViewById(R.id.list_status_online).findViewById(panel);
    }

    private ListView onlineList() {
        return details.findViewById(R.id.details_can_down_list);
    }

    /**
     * Stops one short of the adapter's count, so the last position is never taken as a save.
     * Matching the suffix "、" plus the name keeps 存档1 from matching 存档11: text ending "、存档11" does
     * not end with "、存档1".
     */
    private View onlineRow(String name) {
        ListView list = onlineList();
        for (int i = 0; i < list.getAdapter().getCount() - 1; i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.online_backup_name_tv)).getText().toString().endsWith("、" + name)) {
                return row;
            }
        }
        throw new AssertionError(name + " is not listed");
    }

    /**
     * The label on the row's download button, which the tests read as the download's state.
     */
    private String button(String name) {
        return ((TextView) onlineRow(name).findViewById(R.id.online_backup_download_tv)).getText().toString();
    }

    /**
     * performClick only sends the intent; runServices then delivers it, so the service has run its
     * command before the next assertion.
     */
    private void tap(String name) {
        onlineRow(name).findViewById(R.id.online_backup_download_bt).performClick();
        Phone.runServices();
    }

    /**
     * The tab title carries the number of saves loaded so far, so polling it shows when a page has
     * arrived.
     */
    private String tabTitle() {
        return ((RadioButton) details.findViewById(R.id.details_radiobutton_onlines)).getText().toString();
    }

    /**
     * Eleven saves with pages of ten. The first load shows ten, including the newest, 存档11, with
     * the more footer visible. Clicking the footer fetches the eleventh, 存档1, the title becomes
     * 网络存档(11), and the footer is hidden.
     */
    @Test
    public void savesComeInPagesOfTen() throws Exception {
        File archive = Phone.saveArchive("com.example.game.puzzle", "puzzle");
        for (int i = 1; i <= 11; i++) {
            Phone.shareToServer(archive, "com.example.game.puzzle", "存档" + i, "1.0");
        }
        openDetails("com.example.game.puzzle", "1.0");
        Phone.waitFor(() -> onlineList().isShown());
        assertEquals("网络存档(10)", tabTitle());
        View newest = onlineRow("存档11");
        assertEquals("简介：简介存档11", ((TextView) newest.findViewById(R.id.online_backup_introl_tv)).getText().toString());
        // The sharer text comes from the share field shareToServer posts, which is always 玩家.
        assertTrue(((TextView) newest.findViewById(R.id.online_backup_sharer_tv)).getText().toString().contains("玩家"));
        View more = details.findViewById(R.id.footview_addmore);
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        Phone.waitFor(() -> tabTitle().equals("网络存档(11)"));
        onlineRow("存档1");
        assertEquals(View.GONE, more.getVisibility());
    }

    /**
     * With no saves on the server, the empty panel offers a request. The stub server appends it to
     * wants.jsonl, which is read back to find the package name.
     */
    @Test
    public void noSavesLetsTheUserAskForThem() throws Exception {
        openDetails("com.example.game.racing", "1.2.5");
        Phone.waitFor(() -> onlineStatus(R.id.list_nobackup_status).isShown());
        onlineStatus(R.id.list_commit_backup).performClick();
        Phone.waitFor(() -> "提交成功！".equals(Phone.lastToast()));
        String wants = new String(Files.readAllBytes(new File("target/stub-server/wants.jsonl").toPath()), StandardCharsets.UTF_8);
        assertTrue(wants, wants.contains("com.example.game.racing"));
    }

    /**
     * The server is down as the tab first loads, so the error panel shows; once it is back, the
     * refresh panel loads the list.
     */
    @Test
    public void aFailedLoadIsRetried() throws Exception {
        Phone.shareToServer(Phone.saveArchive("com.example.game.mahjong", "mahjong"), "com.example.game.mahjong", "麻将存档", "4.1.0");
        openDetails("com.example.game.mahjong", "4.1.0", true);
        Phone.waitFor(() -> onlineStatus(R.id.list_error_status).isShown());
        System.clearProperty("stub.down");
        onlineStatus(R.id.list_status_refresh).performClick();
        Phone.waitFor(() -> onlineList().isShown());
        onlineRow("麻将存档");
    }

    /**
     * Two saves of one game: 钓鱼存档 for version 1.0, which is installed, and 新版存档 for 2.0. Tapping
     * the 2.0 save is refused with a toast and leaves the other button at 下载.
     */
    @Test
    public void downloadPauseContinueThenRestore() throws Exception {
        File archive = Phone.saveArchive("com.example.game.fishing", "fishing");
        int id = Phone.shareToServer(archive, "com.example.game.fishing", "钓鱼存档", "1.0");
        Phone.shareToServer(archive, "com.example.game.fishing", "新版存档", "2.0");
        openDetails("com.example.game.fishing", "1.0");
        Phone.waitFor(() -> onlineList().isShown());

        tap("新版存档");
        assertEquals("版本不匹配！", Phone.lastToast());
        assertEquals("下载", button("钓鱼存档"));
        // stub.rate throttles the server so the download is still running when it is tapped again;
        // it is cleared before continuing so the rest arrives at full speed.
        System.setProperty("stub.rate", "65536");
        tap("钓鱼存档");
        assertEquals("暂停", button("钓鱼存档"));
        // The partial file is save<id>.zip in the download directory, where id is the value
        // shareToServer returned.
        File partial = new File(ApkInstaller.getDownloadDir() + "save" + id + ".zip");
        Phone.waitFor(() -> partial.length() > 0);
        tap("钓鱼存档");
        assertEquals("继续", button("钓鱼存档"));
        System.clearProperty("stub.rate");
        tap("钓鱼存档");
        // The finished download shows up as the single row of the local backups list.
        ListView local = details.findViewById(R.id.details_user_backup_list);
        Phone.waitFor(() -> local.getAdapter().getCount() == 1);

        // The stored archive must equal the server's file byte for byte, so pausing and continuing
        // neither skipped nor repeated data.
        BackupRecord saved = (BackupRecord) new BackupDatabase(details).listAllByPackage("com.example.game.fishing").get(0);
        try (InputStream served = new URL("http://api.backup.example/files/saves/save" + id + ".zip").openStream()) {
            assertArrayEquals(served.readAllBytes(), Files.readAllBytes(new File(saved.filePath).toPath()));
        }
        NotificationManager notifications = (NotificationManager) details.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification done = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("存档下载完成", shadowOf(done).getContentTitle().toString());
        // Downloading the same save a second time is refused with a toast.
        tap("钓鱼存档");
        assertEquals("已下载相同资源！", Phone.lastToast());

        // Restoring through the exchange button and the replace dialog writes the archive's
        // progress.xml into the game's data folder. Its content is the level string "fishing" that
        // saveArchive stored.
        local.getAdapter().getView(0, null, local).findViewById(R.id.user_backup_exchange_bt).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.replace_dialog_confirm).performClick();
        Phone.waitFor(() -> "替换成功".equals(Phone.lastToast()));
        File progress = new File("/data/data/com.example.game.fishing/shared_prefs/progress.xml");
        assertEquals("fishing", new String(Files.readAllBytes(progress.toPath()), StandardCharsets.UTF_8));
        // Deletes the data folder the restore wrote into.
        Runtime.getRuntime().exec(new String[] {"rm", "-rf", "/data/data/com.example.game.fishing"}).waitFor();
    }

    /**
     * A download started while the server is down ends in the paused state, with the button at 继续.
     * A tap after the server is back finishes it into the local list.
     */
    @Test
    public void aFailedDownloadIsRetried() throws Exception {
        Phone.shareToServer(Phone.saveArchive("com.example.game.tetris", "tetris"), "com.example.game.tetris", "方块存档", "2.3.1");
        openDetails("com.example.game.tetris", "2.3.1");
        Phone.waitFor(() -> onlineList().isShown());
        System.setProperty("stub.down", "true");
        tap("方块存档");
        Phone.waitFor(() -> button("方块存档").equals("继续"));
        System.clearProperty("stub.down");
        tap("方块存档");
        ListView local = details.findViewById(R.id.details_user_backup_list);
        Phone.waitFor(() -> local.getAdapter().getCount() == 1);
    }
}
