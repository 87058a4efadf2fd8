/*
 * Exercises Activity_Details' local save list on a phone set up as rooted, with one installed game
 * whose progress file holds "level=3". Each test reaches the details screen the way a user does,
 * through MainActivity's list, and then drives it with backUp, tapInRow or restoreDownloaded,
 * waiting on the toast that each operation ends with. localRow, backupCount and BackupDatabase
 * queries read the results back. After each test the su.deny file and the game's data directory
 * are removed, so no test's files reach the next.
 */
package com.solnevio.backupmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solnevio.backupmanager.activity.Activity_Details;
import com.solnevio.backupmanager.config.StoragePaths;
import com.solnevio.backupmanager.db.BackupDatabase;
import com.solnevio.backupmanager.db.GameDatabase;
import com.solnevio.backupmanager.model.BackupRecord;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import stub.server.StubServer;

/**
 * The details screen's local saves: back up, restore and delete through root, and start the game.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailsLocalSavesTest {
    private static final String GAME = "com.example.game.chess";
    /**
     * The path is absolute on the file system the tests run on. Tests write and read it directly,
     * and teardown deletes its parent tree.
     */
    private final File progress = new File("/data/data/" + GAME + "/shared_prefs/progress.xml");
    private Activity_Details details;

    @Before
    public void rootedPhoneWithGame() throws Exception {
        Phone.newProcess();
        Phone.rooted();
        // The progress file is written before the game is installed and the screens are built, so
        // the first backup captures level=3.
        write(progress, "level=3");
        Phone.install(GAME, "中国象棋", "3.0.2");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView games = main.findViewById(R.id.control_game_list);
        // The scan must finish before the click, and the game is row 0 because it is the only
        // installed app.
        Phone.waitFor(games::isShown);
        shadowOf(games).performItemClick(0);
        details = Robolectric.buildActivity(Activity_Details.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    @After
    public void removeGameData() throws Exception {
        // File.delete does nothing on a missing file, so this is harmless after tests that never
        // create su.deny.
        new File("target/su.deny").delete();
        // waitFor makes rm finish before the next @Before writes the progress file again.
        Runtime.getRuntime().exec(new String[] {"rm", "-rf", "/data/data/" + GAME}).waitFor();
    }

    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private ListView localList() {
        return details.findViewById(R.id.details_user_backup_list);
    }

    private String localRow(int position) {
        ListView list = localList();
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.user_backup_tv)).getText().toString();
    }

    private void tapInRow(int position, int button) {
        ListView list = localList();
        list.getAdapter().getView(position, null, list).findViewById(button).performClick();
    }

    private int backupCount() {
        try (Cursor cursor = new GameDatabase(details).getReadableDatabase()
                .rawQuery("SELECT backup_count FROM game WHERE pkg=?", new String[] {GAME})) {
            // The result of moveToFirst is not checked, so a missing game row makes getInt throw.
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }

    private void backUp(String name) {
        // The text typed into the input dialog becomes the row label, which is shown numbered as
        // "1、第三关".
        Phone.click(details.getWindow().getDecorView(), "备份");
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.input_view_edittext)).setText(name);
        input.findViewById(R.id.input_view_commit).performClick();
    }

    @Test
    public void backupThenRestoreBringsTheSaveBack() throws Exception {
        backUp("第三关");
        Phone.waitFor(() -> "备份成功".equals(Phone.lastToast()));
        assertEquals("1、第三关", localRow(0));
        assertEquals(1, backupCount());
        BackupRecord saved = (BackupRecord) new BackupDatabase(details).listBackupsByPackage(GAME).get(0);
        // The backup folder joins package and version with '#', giving
        // com.example.game.chess#3.0.2 here.
        assertTrue(saved.filePath, saved.filePath.startsWith(StoragePaths.localPath + "/" + GAME + "#3.0.2/"));
        assertTrue(new File(saved.filePath).isFile());
        // Inserting a record that is already stored returns false and adds nothing, so the package
        // keeps one backup.
        assertFalse(new BackupDatabase(details).insertBackup(saved));
        assertEquals(1, new BackupDatabase(details).listAllByPackage(GAME).size());

        // Overwriting the progress file first proves the restore brings back the backed-up text.
        // The restored file must also not be writable by others.
        write(progress, "level=9");
        tapInRow(0, R.id.user_backup_exchange_bt);
        Phone.waitFor(() -> "替换成功".equals(Phone.lastToast()));
        assertEquals("level=3", read(progress));
        assertFalse(Files.getPosixFilePermissions(progress.toPath()).contains(PosixFilePermission.OTHERS_WRITE));
    }

    @Test
    public void aBackupWithoutTheSdCardFails() {
        // With external storage unmounted the backup fails and no record is stored.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        backUp("没卡");
        Phone.waitFor(() -> "备份失败".equals(Phone.lastToast()));
        assertTrue(new BackupDatabase(details).listAllByPackage(GAME).isEmpty());
    }

    /** Restores a downloaded save; this phone has no save of its own, so the user is asked first. */
    private void restoreDownloaded(int id, File archive) {
        BackupRecord record = new BackupRecord();
        record.id = id;
        record.name = archive.getName();
        record.packageName = GAME;
        record.filePath = archive.getPath();
        // The record goes straight into BackupDatabase, so loadUserBackups must be called for it
        // to appear. It is the only row, hence position 0.
        new BackupDatabase(details).insertBackup(record);
        details.loadUserBackups();
        tapInRow(0, R.id.user_backup_exchange_bt);
        ShadowDialog.getLatestDialog().findViewById(R.id.replace_dialog_confirm).performClick();
    }

    @Test
    public void aDownloadedSaveRestoresFromTheServersFormat() throws Exception {
        // the server's copy of a save shared from another phone
        int id = Phone.shareToServer(Phone.saveArchive(GAME, "level=7"), GAME, "第七关", "3.0.2");
        // The archive is fetched from the stub server's file URL, so the restore reads the
        // server's format rather than the phone's own backup.
        File archive = new File(StoragePaths.localPath, "save" + id + ".zip");
        try (InputStream in = new URL("http://api.backup.example/files/saves/save" + id + ".zip").openStream()) {
            Files.copy(in, archive.toPath());
        }
        restoreDownloaded(id, archive);
        Phone.waitFor(() -> "替换成功".equals(Phone.lastToast()));
        assertEquals("level=7", read(progress));
    }

    @Test
    public void aSaveWhoseNameHasASpaceRestores() throws Exception {
        File archive = new File(StoragePaths.localPath, "save 5.zip");
        File backup = Phone.saveArchive(GAME, "level=5");
        archive.getParentFile().mkdirs();
        // StubServer.convert writes the server's format under a file name containing a space,
        // which the restore must handle.
        StubServer.convert(backup, GAME, "save 5", archive);
        restoreDownloaded(5, archive);
        Phone.waitFor(() -> "替换成功".equals(Phone.lastToast()));
        assertEquals("level=5", read(progress));
    }

    @Test
    public void anArchiveNotInTheServersFormatFails() throws Exception {
        File archive = new File(StoragePaths.localPath, "broken.zip");
        // A plain text file named .zip is not an archive, so the restore fails and progress keeps
        // level=3.
        write(archive, "not a save");
        restoreDownloaded(0, archive);
        Phone.waitFor(() -> "替换失败！".equals(Phone.lastToast()));
        assertEquals("level=3", read(progress));
    }

    @Test
    public void deleteRemovesTheSaveAndLowersTheCount() {
        backUp("要删的");
        Phone.waitFor(() -> "备份成功".equals(Phone.lastToast()));
        tapInRow(0, R.id.user_backup_del_bt);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确定删除吗？", ((TextView) confirm.findViewById(R.id.dialog_delapp_textview)).getText().toString());
        confirm.findViewById(R.id.dialog_delapp_confirm).performClick();
        Phone.waitFor(() -> "删除成功！".equals(Phone.lastToast()));
        assertEquals(0, localList().getAdapter().getCount());
        assertTrue(new BackupDatabase(details).listAllByPackage(GAME).isEmpty());
        // backup_count goes from 1 after the backup back to 0 after the delete.
        assertEquals(0, backupCount());
    }

    @Test
    public void refusedRootIsToldAndNothingIsSaved() throws Exception {
        // While this file exists the root request is refused, which the test sees as the "no root"
        // dialog.
        new File("target/su.deny").createNewFile();
        backUp("不行");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("没有授予root权限哦！", ((TextView) dialog.findViewById(R.id.basic_view_text)).getText().toString());
        assertTrue(new BackupDatabase(details).listAllByPackage(GAME).isEmpty());
    }

    @Test
    public void startOpensTheGameOrSaysItIsGone() {
        // With no launcher activity for the game, "启动" only shows a toast.
        Phone.click(details.getWindow().getDecorView(), "启动");
        assertEquals("应用不存在，或已经卸载！", Phone.lastToast());
        ComponentName launcher = new ComponentName(GAME, GAME + ".MainActivity");
        // Registering an activity with a MAIN/LAUNCHER filter for the game lets the same click
        // start it, and the details screen stays open.
        shadowOf(details.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(details.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        Phone.click(details.getWindow().getDecorView(), "启动");
        assertEquals(launcher, shadowOf(details).getNextStartedActivity().getComponent());
        assertFalse(details.isFinishing());
    }
}
