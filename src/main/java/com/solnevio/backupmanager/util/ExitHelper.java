package com.solnevio.backupmanager.util;

import android.app.Activity;
import android.view.View;

import com.solnevio.backupmanager.prefs.PrefsUtil;
import com.solnevio.backupmanager.view.ExitNoticeDialog;

/**
 * Leaving the app: the exit dialog, and ending the main screen.
 */
public final class ExitHelper {
    // set by the dialog's "do not ask again" checkbox
    private static final String NO_NOTICE = "exit_no_notice";

    /**
     * Asks before leaving, unless the user ticked "do not ask again" on an earlier exit.
     */
    public static void showExitDialog(final Activity activity) {
        // Must read the same file PrefsUtil writes to, or the ticked box would be forgotten.
        if (activity.getSharedPreferences("game_prefs", Activity.MODE_PRIVATE).getBoolean(NO_NOTICE, false)) {
            exit(activity);
            return;
        }
        final ExitNoticeDialog dialog = new ExitNoticeDialog(activity);
        dialog.setMessage("确定要退出吗？");
        dialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The choice is stored only on confirm, so ticking the box and then cancelling
                // still asks next time.
                if (dialog.getCheckBox().isChecked()) {
                    PrefsUtil.putBoolean(activity, NO_NOTICE, true);
                }
                // Dismissed before finishing, so the dialog's window is not left on a finishing
                // activity.
                dialog.dismiss();
                exit(activity);
            }
        });
        dialog.show();
    }

    /**
     * Finishes the screen; MainActivity's onDestroy then stops the downloads and ends the process.
     */
    public static void exit(Activity activity) {
        activity.finish();
    }
}
