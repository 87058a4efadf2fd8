package com.solnevio.backupmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solnevio.backupmanager.db.BackupDatabase2;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The control tab ("我的游戏"): ControlFragment and its helpers against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class ControlTabTest {
    private MainActivity main;

    @Before
    public void freshProcess() {
        Application_Backup_Manager.clearApps();
    }

    private void open() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View list = main.findViewById(R.id.control_game_list);
        View loading = main.findViewById(R.id.loading_view);
        Phone.waitFor(() -> list.isShown() || !loading.isShown());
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

    private static int storedType(String packageName) {
        SQLiteDatabase db = new BackupDatabase2(RuntimeEnvironment.getApplication()).getReadableDatabase();
        try (Cursor cursor = db.rawQuery("SELECT type FROM game WHERE pkg=?", new String[] {packageName})) {
            return cursor.moveToFirst() ? cursor.getInt(0) : -1;
        }
    }

    @Test
    public void scanListsTheGamesTheServerKnows() {
        Phone.install("com.example.game.tetris", "俄罗斯方块", "2.3.1");
        Phone.install("com.example.tool.cleaner", "清理大师", "1.0");
        Phone.install("com.example.app.notes", "记事本", "3.2");
        Phone.install("com.example.app.unknown", "未知", "1.0");
        open();
        assertEquals(List.of("俄罗斯方块", "清理大师"), shownNames());
        assertEquals(1, storedType("com.example.game.tetris"));
        assertEquals(2, storedType("com.example.tool.cleaner"));
        assertEquals(3, storedType("com.example.app.notes"));
        assertEquals(-1, storedType("com.example.app.unknown"));
        assertTrue(main.findViewById(R.id.control_game_list).isShown());
    }
}
