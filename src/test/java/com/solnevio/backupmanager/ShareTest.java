/*
 * Robolectric tests drive MainActivity's share tab and Activity_Share against the Phone helper and
 * the HTTP server that HttpUtil reaches. Every test starts from freshProcess, opens the share tab,
 * and then writes backups straight into BackupDatabase and GameDatabase. It then switches from the
 * control tab back to share so the list reloads and picks them up. openShare walks from a
 * share-tab row into Activity_Share, selects the first backup and confirms, which leaves the title
 * and details form open for the test. Outcomes are read from toasts, whether the activity is
 * finishing, the local backup list, and the server's record list.
 */
package com.solnevio.backupmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solnevio.backupmanager.activity.Activity_Share;
import com.solnevio.backupmanager.db.BackupDatabase;
import com.solnevio.backupmanager.db.GameDatabase;
import com.solnevio.backupmanager.model.BackupRecord;
import com.solnevio.backupmanager.util.HttpUtil;
import com.solnevio.backupmanager.util.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Sharing: the share tab's games with backups, and Activity_Share sending one backup to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /**
     * The game every sharing test backs up; its label and version are set in freshProcess, and
     * only this game gets backups in openShare.
     */
    private static final String CHESS = "com.example.game.chess";
    private MainActivity main;
    private Activity_Share share;

    @Before
    public void freshProcess() {
        // Each test begins in a new process on a rooted phone with exactly two games installed and
        // no backups.
        Phone.newProcess();
        Phone.rooted();
        Phone.install(CHESS, "中国象棋", "3.0.2");
        Phone.install("com.example.game.racing", "极速赛车", "1.2.5");
    }


    private void openShareTab() {
        // The control tab's game list must be shown before the share tab is opened; the method
        // then waits for the loading view to hide, so the first share load has ended.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView games = main.findViewById(R.id.control_game_list);
        Phone.waitFor(games::isShown);
        main.findViewById(R.id.share).performClick();
        Phone.waitFor(() -> !main.findViewById(R.id.share_list_status).findViewById(R.id.loading_view).isShown());
    }

    /** A backup made on this phone, as the details screen stores it. */
    private void backedUp(String packageName, String name) throws Exception {
        // Backups are written directly to the databases, so the share tab sees them only after it
        // reloads, which is why callers switch tabs afterwards.
        BackupRecord record = new BackupRecord();
        record.name = name;
        record.packageName = packageName;
        record.versionName = "3.0.2";
        record.type = 1;
        record.filePath = Phone.saveArchive(packageName, name).getPath();
        new BackupDatabase(main).insertBackup(record);
        // Keeps the game's backup count in step with the record; the rows show this count, for
        // example "极速赛车 2" after two backups.
        new GameDatabase(main).incrementBackupCount(packageName);
    }

    /**
     * Builds each adapter row and returns it as "name count". A hidden list gives an empty result,
     * which the waitFor loops treat as not loaded yet.
     */
    private List<String> sharedGames() {
        ListView list = main.findViewById(R.id.lv_share);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; list.isShown() && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.backup_share_name)).getText() + " "
                    + ((TextView) row.findViewById(R.id.backup_share_save_count)).getText());
        }
        return rows;
    }

    private void openShare(String... names) throws Exception {
        openShareTab();
        for (String backup : names) {
            backedUp(CHESS, backup);
        }
        // Leaving the share tab and coming back makes it reload with the backups just written.
        main.findViewById(R.id.control).performClick();
        main.findViewById(R.id.share).performClick();
        Phone.waitFor(() -> !sharedGames().isEmpty());
        ListView list = main.findViewById(R.id.lv_share);
        // Row 0 is the chess game, because it is the only game given backups here.
        list.getAdapter().getView(0, null, list).findViewById(R.id.backup_share_bt).performClick();
        // Robolectric only records the started intent, so Activity_Share is built from the intent
        // that MainActivity fired.
        share = Robolectric.buildActivity(Activity_Share.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView backups = share.findViewById(R.id.act_share_list);
        Phone.waitFor(backups::isShown);
        // Selects the first backup; with a single backup the form's title is later prefilled with
        // that backup's name.
        shadowOf(backups).performItemClick(0);
        share.findViewById(R.id.act_share__confirm).performClick();
    }

    /**
     * Asks the server directly for page 1 of chess saves; the stub server lists newest first, so a
     * save uploaded just now appears there.
     */
    private static List<String> onlineSaves() throws Exception {
        List<String> names = new ArrayList<String>();
        for (BackupRecord record : JsonParser.parseRecords(HttpUtil.request("http://api.backup.example/rc_getrclist.p",
                List.of(new BasicNameValuePair("pkgname", CHESS), new BasicNameValuePair("pi", "1")), 2))) {
            names.add(record.name);
        }
        return names;
    }

    @Test
    public void shareTabListsGamesWithBackupsMostFirstAndReloadsWhenShown() throws Exception {
        openShareTab();
        // The empty-state text is shown while no game has a backup.
        assertEquals("暂无存档，你可以通过备份获得个人存档，并分享存档",
                ((TextView) main.findViewById(R.id.share_list_status).findViewById(R.id.list_empty_status_text)).getText().toString());
        backedUp(CHESS, "一");
        backedUp("com.example.game.racing", "二");
        backedUp("com.example.game.racing", "三");
        main.findViewById(R.id.control).performClick();
        main.findViewById(R.id.share).performClick();
        Phone.waitFor(() -> sharedGames().size() == 2);
        // Rows are ordered by backup count, so racing with 2 comes before chess with 1.
        assertEquals(List.of("极速赛车 2", "中国象棋 1"), sharedGames());
        // shown, left and shown again before the first load ends
        for (int i = 0; i < 2; i++) {
            main.findViewById(R.id.control).performClick();
            main.findViewById(R.id.share).performClick();
        }
        // Waits until no thread whose class is named ShareLoadThread is alive, so every load
        // started by the repeated switches has finished.
        Phone.waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getClass().getSimpleName().equals("ShareLoadThread")));
        Phone.waitFor(() -> true);
        // Overlapping loads must leave the same two rows, with none doubled or lost.
        assertEquals(List.of("极速赛车 2", "中国象棋 1"), sharedGames());
    }

    @Test
    public void sharingNeedsTheNetwork() throws Exception {
        openShareTab();
        // The network goes off only after the tab has loaded, so the share list still comes from
        // the local database.
        Phone.network(false);
        backedUp(CHESS, "离线");
        main.findViewById(R.id.control).performClick();
        main.findViewById(R.id.share).performClick();
        Phone.waitFor(() -> !sharedGames().isEmpty());
        ListView list = main.findViewById(R.id.lv_share);
        list.getAdapter().getView(0, null, list).findViewById(R.id.backup_share_bt).performClick();
        assertEquals("暂无网络，不可以分享存档，请开启网络后尝试。", Phone.lastToast());
        // With no network, tapping share only shows the toast and starts no activity.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void aChosenBackupIsSharedOnce() throws Exception {
        openShare("第五关");
        EditText title = share.findViewById(R.id.viewsub_input_title_et);
        assertEquals("第五关", title.getText().toString());
        ((EditText) share.findViewById(R.id.viewsub_input_details_et)).setText("打到第五关了");
        share.findViewById(R.id.viewsub_input_share).performClick();
        // The task layout appears as soon as the upload starts.
        assertTrue(share.findViewById(R.id.act_share_task_ll).isShown());
        Phone.waitFor(() -> "上传成功！".equals(Phone.lastToast()));
        assertTrue(share.isFinishing());
        // The server must now list the save under its title.
        assertTrue(onlineSaves().contains("第五关"));
        // shared backups are no longer offered
        assertTrue(new BackupDatabase(main).listLocalBackups(CHESS).isEmpty());
    }

    @Test
    public void oneBackupIsChosenAtATime() throws Exception {
        openShare("甲", "乙");
        share.findViewById(R.id.viewsub_input_cancle).performClick();
        ListView backups = share.findViewById(R.id.act_share_list);
        // Ticking the second row's checkbox must move the choice away from the first row.
        backups.getAdapter().getView(1, null, backups).findViewById(R.id.item_share_choice_checkbox).performClick();
        share.findViewById(R.id.act_share__confirm).performClick();
        // The title follows the newly chosen backup, so only one backup is chosen at a time.
        assertEquals("乙", ((EditText) share.findViewById(R.id.viewsub_input_title_et)).getText().toString());
    }

    @Test
    public void aTitleIsNeeded() throws Exception {
        openShare("无题");
        ((EditText) share.findViewById(R.id.viewsub_input_title_et)).setText("");
        share.findViewById(R.id.viewsub_input_share).performClick();
        assertEquals("请输入标题！", Phone.lastToast());
        // With no title, the form stays open and nothing is sent.
        assertTrue(share.findViewById(R.id.viewsub_input_share).isShown());
    }

    @Test
    public void anUploadCanBeCancelled() throws Exception {
        openShare("取消的");
        // At 8192 bytes a second, the server's pace sleeps 1000 ms for each 8192-byte block, so
        // the upload lasts long enough for the cancel tap to land first.
        System.setProperty("stub.rate", "8192");
        share.findViewById(R.id.viewsub_input_share).performClick();
        share.findViewById(R.id.act_share__cancle_task).performClick();
        Phone.waitFor(() -> "取消分享成功！".equals(Phone.lastToast()));
        assertTrue(share.isFinishing());
        // A cancelled share keeps the backup offered locally.
        assertEquals(1, new BackupDatabase(main).listLocalBackups(CHESS).size());
    }

    @Test
    public void aFailedUploadIsTold() throws Exception {
        openShare("失败的");
        // While stub.down is true, the server answers every request with 503; the server reads the
        // setting again on each request.
        System.setProperty("stub.down", "true");
        share.findViewById(R.id.viewsub_input_share).performClick();
        Phone.waitFor(() -> "上传失败，请重试！".equals(Phone.lastToast()));
        // A failed upload leaves the backup on the phone.
        assertEquals(1, new BackupDatabase(main).listLocalBackups(CHESS).size());
    }
}
