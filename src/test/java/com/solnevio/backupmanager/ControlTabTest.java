/*
 * Tests the MainActivity game list tab, starting every test from Phone.newProcess and setting up
 * installed packages and network before the activity is built. open builds MainActivity and
 * returns once the scan has ended. row and shownNames read the list through its adapter, and
 * storedType reads the type column of the game table directly. The tests check the order of names,
 * the stored type codes and the row widgets after scans, classification, edit-mode deletes and
 * adds, and the sort menu.
 */
package com.solnevio.backupmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solnevio.backupmanager.activity.Activity_Add_Dialog;
import com.solnevio.backupmanager.activity.Activity_Details;
import com.solnevio.backupmanager.db.GameDatabase;
import com.solnevio.backupmanager.model.AppInfo;
import com.solnevio.backupmanager.util.HttpUtil;
import com.solnevio.backupmanager.view.ExitNoticeDialog;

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
 * The control tab ("我的游戏"): ControlFragment and its helpers against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class ControlTabTest {
    /**
     * Kept so a test can pause and resume the same activity, which makes it reload the list.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void freshProcess() {
        Phone.newProcess();
    }

    /**
     * Installs and network settings must be in place before this, since the list is read right
     * after setup.
     */
    private void open() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        waitForScan();
    }

    /**
     * A failed or empty scan never shows the list, so the wait also ends when the loading view has
     * gone.
     */
    private void waitForScan() {
        View list = main.findViewById(R.id.control_game_list);
        View loading = main.findViewById(R.id.loading_view);
        Phone.waitFor(() -> list.isShown() || !loading.isShown());
    }

    private View row(String name) {
        ListView list = main.findViewById(R.id.control_game_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with a null convertView builds a new row for each position, so names are
            // read whether or not the ListView has laid those rows out.
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.gamecontrol_tv_game_name)).getText().toString().equals(name)) {
                return row;
            }
        }
        // Throwing AssertionError makes a missing name fail the test the same way an assert would.
        throw new AssertionError(name + " is not listed");
    }

    private List<String> shownNames() {
        ListView list = main.findViewById(R.id.control_game_list);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            names.add(((TextView) row.findViewById(R.id.gamecontrol_tv_game_name)).getText().toString());
        }
        return names;
    }

    /**
     * As these tests use the codes, 1 is a listed game, 2 is an app listed for the user to
     * classify and 3 is an app left out of the list. -1 means the package has no row in game.
     */
    private static int storedType(String packageName) {
        SQLiteDatabase db = new GameDatabase(RuntimeEnvironment.getApplication()).getReadableDatabase();
        try (Cursor cursor = db.rawQuery("SELECT type FROM game WHERE pkg=?", new String[] {packageName})) {
            return cursor.moveToFirst() ? cursor.getInt(0) : -1;
        }
    }

    private String statusText() {
        return ((TextView) main.findViewById(R.id.list_empty_status_text)).getText().toString();
    }

    @Test
    public void scanListsTheGamesTheServerKnows() throws Exception {
        // Sharing one archive twice gives golf two server saves, which puts it first and shows as
        // "2个可下载".
        java.io.File archive = Phone.saveArchive("com.example.game.golf", "golf");
        Phone.shareToServer(archive, "com.example.game.golf", "第一洞", "1.0");
        Phone.shareToServer(archive, "com.example.game.golf", "第二洞", "1.0");
        Phone.install("com.example.game.snake", "贪吃蛇", "1.8.0");
        Phone.install("com.example.game.golf", "高尔夫", "1.0");
        Phone.install("com.example.tool.cleaner", "清理大师", "1.0");
        Phone.install("com.example.app.notes", "记事本", "3.2");
        Phone.install("com.example.app.unknown", "未知", "1.0");
        open();
        // games first, most shared saves first, then the apps to classify
        assertEquals(List.of("高尔夫", "贪吃蛇", "清理大师"), shownNames());
        // The stored types match the rows. The two games are 1, cleaner (listed with classify
        // buttons) is 2, notes is 3 and not listed, and the unknown package is never stored.
        assertEquals(1, storedType("com.example.game.snake"));
        assertEquals(2, storedType("com.example.tool.cleaner"));
        assertEquals(3, storedType("com.example.app.notes"));
        assertEquals(-1, storedType("com.example.app.unknown"));
        assertEquals("2个可下载", ((TextView) row("高尔夫").findViewById(R.id.gamecontrol_tv_game_save_count)).getText().toString());
        View snake = row("贪吃蛇");
        assertEquals("1.8.0", ((TextView) snake.findViewById(R.id.gamecontrol_tv_game_version)).getText().toString());
        assertEquals("暂无", ((TextView) snake.findViewById(R.id.gamecontrol_tv_game_save_count)).getText().toString());
        // no local backup yet
        assertEquals(View.VISIBLE, snake.findViewById(R.id.gamecontrol_iv_notice).getVisibility());
        // Cleaner is type 2, so its row shows the classify controls instead of a save count.
        assertEquals(View.VISIBLE, row("清理大师").findViewById(R.id.gamecontrol_unknown_rl).getVisibility());
    }

    @Test
    public void withoutNetworkTheLocalListTypesThePackages() {
        Phone.install("com.example.game.snake", "贪吃蛇", "1.8.0");
        Phone.install("com.example.app.notes", "记事本", "3.2");
        // With the network off, notes is stored as 2 and listed, where the networked scan above
        // stored it as 3.
        Phone.network(false);
        open();
        assertEquals(List.of("贪吃蛇", "记事本"), shownNames());
        assertEquals(1, storedType("com.example.game.snake"));
        assertEquals(2, storedType("com.example.app.notes"));
    }

    @Test
    public void serverFailureOffersRetryAndLocalData() {
        Phone.install("com.example.game.chess", "中国象棋", "3.0.2");
        // A data file that does not exist makes the stub server's reply fail. The property is
        // cleared in finally so later tests get normal data even if open throws.
        System.setProperty("stub.data", "target/no-such-data.json");
        try {
            open();
        } finally {
            System.clearProperty("stub.data");
        }
        assertTrue(main.findViewById(R.id.list_no_network_mygame_status).isShown());
        assertFalse(main.findViewById(R.id.control_game_list).isShown());
        // Choosing local data shows a toast and scans again, so the list is only read after
        // waitForScan.
        main.findViewById(R.id.list_status_mygame_uselocaldata).performClick();
        assertEquals("读取本地数据", Phone.lastToast());
        waitForScan();
        assertEquals(List.of("中国象棋"), shownNames());
    }

    @Test
    public void noGamesFoundSaysSo() {
        Phone.install("com.example.app.unknown", "未知", "1.0");
        open();
        assertTrue(main.findViewById(R.id.list_empty_status).isShown());
        assertEquals("暂未发现游戏哦！", statusText());
    }

    @Test
    public void aPhoneWithoutOtherAppsSaysNoGames() {
        // With no user apps installed at all, the screen shows the same empty message as a phone
        // holding only an unknown app.
        open();
        assertTrue(main.findViewById(R.id.list_empty_status).isShown());
        assertEquals("暂未发现游戏哦！", statusText());
    }

    @Test
    public void classifyingAnAppStoresItAndReportsItOnResume() throws Exception {
        Phone.install("com.example.app.mystery", "神秘应用", "1.0");
        Phone.install("com.example.app.other", "其他应用", "1.0");
        // With the network off, both apps are listed for classifying, so row can find each of
        // them.
        Phone.network(false);
        open();
        row("神秘应用").findViewById(R.id.gamecontrol_unknown_is_game).performClick();
        row("其他应用").findViewById(R.id.gamecontrol_unknown_is_soft).performClick();
        assertEquals(1, storedType("com.example.app.mystery"));
        assertEquals(3, storedType("com.example.app.other"));
        // "Is game" stores 1 and keeps the row. "Is soft" stores 3 and drops the row from the
        // list.
        assertEquals(List.of("神秘应用"), shownNames());

        // The choices wait in game_prefs until a resume with network. Once that file is empty they
        // have been sent, and the server's record lists each package under games or soft.
        Phone.network(true);
        controller.pause().resume();
        Phone.waitFor(() -> main.getSharedPreferences("game_prefs", 0).getAll().isEmpty());
        String reply = HttpUtil.request("http://cd.api.gamebackup.example/record/gm_isGame.p",
                List.of(new org.apache.http.message.BasicNameValuePair("pkgname",
                        "com.example.app.mystery,com.example.app.other")), 1);
        assertTrue(reply, reply.contains("\"games\":[{\"pkgname\":\"com.example.app.mystery\""));
        assertTrue(reply, reply.contains("\"soft\":[{\"pkgname\":\"com.example.app.other\""));
    }

    @Test
    public void editModeDeletesAndAddsGames() {
        Phone.install("com.example.game.tetris", "俄罗斯方块", "2.3.1");
        Phone.install("com.example.game.mahjong", "欢乐麻将", "4.1.0");
        Phone.install("com.example.app.camera", "相机", "2.0");
        open();
        // Edit mode hides the tab bar rg_main and shows a checkbox on each row.
        main.findViewById(R.id.bt_game_control).performClick();
        assertFalse(main.findViewById(R.id.rg_main).isShown());
        View tetris = row("俄罗斯方块");
        assertEquals(View.VISIBLE, tetris.findViewById(R.id.gamecontrol_cb).getVisibility());
        tetris.findViewById(R.id.gamecontrol_cb).performClick();
        // Deleting a game stores it as type 3 rather than removing its row from the table, so it
        // is offered again in the add dialog.
        main.findViewById(R.id.bt_listcontrol_del).performClick();
        assertEquals(List.of("欢乐麻将"), shownNames());
        assertEquals(3, storedType("com.example.game.tetris"));

        main.findViewById(R.id.bt_listcontrol_add).performClick();
        Intent add = shadowOf(main).getNextStartedActivity();
        Activity_Add_Dialog dialog = Robolectric.buildActivity(Activity_Add_Dialog.class, add).setup().get();
        ListView apps = dialog.findViewById(R.id.activity_add_dialog_list);
        // The add dialog fills its list after it opens, so its count is only read once the list is
        // shown.
        Phone.waitFor(() -> apps.isShown());
        // the user apps not listed: the deleted game, the camera and this app itself
        assertEquals(3, apps.getAdapter().getCount());
        for (int i = 0; i < apps.getAdapter().getCount(); i++) {
            // Camera is picked by name because the dialog's order is not asserted.
            if (((AppInfo) apps.getAdapter().getItem(i)).appName.equals("相机")) {
                shadowOf(apps).performItemClick(i);
            }
        }
        dialog.findViewById(R.id.activity_add_dialog_confirm).performClick();
        assertTrue(dialog.isFinishing());
        // The pause and resume reload the list, which then includes camera, stored as 1 by the
        // dialog.
        controller.pause().resume();
        assertEquals(1, storedType("com.example.app.camera"));
        assertEquals(List.of("欢乐麻将", "相机"), shownNames());
        ListView list = main.findViewById(R.id.control_game_list);
        assertEquals(2, list.getCount());

        // Leaving edit mode through tv_back or the back key shows the tab bar again. Only a back
        // press outside edit mode opens ExitNoticeDialog.
        main.findViewById(R.id.tv_back).performClick();
        assertTrue(main.findViewById(R.id.rg_main).isShown());
        main.findViewById(R.id.bt_game_control).performClick();
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.findViewById(R.id.rg_main).isShown());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ExitNoticeDialog);
    }

    @Test
    public void listMenuSortsByBackupsOrSaves() {
        Phone.install("com.example.game.tetris", "俄罗斯方块", "2.3.1");
        Phone.install("com.example.game.racing", "极速赛车", "1.2.5");
        open();
        assertEquals(List.of("俄罗斯方块", "极速赛车"), shownNames());
        // Racing gets a backup behind the screen's back, and the list keeps its old order until a
        // sort is chosen from the popup.
        new GameDatabase(main).incrementBackupCount("com.example.game.racing");
        main.findViewById(R.id.mygamelist).performClick();
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.findViewById(R.id.bt_backup).performClick();
        assertEquals(List.of("极速赛车", "俄罗斯方块"), shownNames());
        // Sorting by saves puts tetris ahead of racing again.
        menu.findViewById(R.id.bt_save).performClick();
        assertEquals(List.of("俄罗斯方块", "极速赛车"), shownNames());
    }

    @Test
    public void tappingAGameOpensItsDetails() {
        Phone.install("com.example.game.tetris", "俄罗斯方块", "2.3.1");
        open();
        ListView list = main.findViewById(R.id.control_game_list);
        // Tetris is the only game, so it is row 0. The details intent carries its package in the
        // pkgname extra.
        shadowOf(list).performItemClick(0);
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(Activity_Details.class.getName(), details.getComponent().getClassName());
        assertEquals("com.example.game.tetris", details.getStringExtra("pkgname"));
    }
}
