package com.evvario.shell;

import android.util.Log;

import java.util.List;
import java.util.concurrent.TimeoutException;

/**
 * Runs lines in a root shell, one new su session per call.
 */
public final class RootUtil {

    // pause after a worker ends, before its results are read
    public static int commandWaitMillis = 50;

    public static void log(String tag, String msg) {
        // Everything is logged at debug level under the given tag.
        Log.d(tag, msg);
    }

    public static void debug(String msg) {
        log("RootUtil", msg);
    }

    /**
     * Returns the lines the command printed, standard error included.
     */
    public static List execute(String command) throws TimeoutException {
        ShellSession session = new ShellSession();
        try {
            return session.runCommands(new String[]{command}, false);
        } finally {
            // The session is closed even when runCommands throws TimeoutException.
            session.close();
        }
    }

    /**
     * Each output line is also passed to the command's onOutput as it is read.
     */
    public static List execute(Command command) throws TimeoutException {
        ShellSession session = new ShellSession();
        // Set before running, so each line reaches onOutput as it is read.
        session.callback = command;
        debug("Running command " + command.getId());
        try {
            return session.runCommands(command.getCommand(), false);
        } finally {
            session.close();
        }
    }
}
