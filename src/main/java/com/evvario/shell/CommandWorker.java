package com.evvario.shell;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs one batch of commands in a new su process and collects its output. ShellSession reads
 * exitCode and output after join.
 */
final class CommandWorker extends Thread {

    private final ShellSession session;
    private final String[] commands;
    private final boolean ignoreErrors;
    // stays -911 when the process could not be run or did not finish
    int exitCode = -911;
    /**
     * Only run fills this list. Read it after join.
     */
    List output = new ArrayList();

    CommandWorker(ShellSession session, String[] commands, boolean ignoreErrors, byte unused) {
        this.session = session;
        this.commands = commands;
        this.ignoreErrors = ignoreErrors;
    }

    @Override
    public final void run() {
        try {
            ProcessBuilder builder = new ProcessBuilder("su");
            // Errors are merged into the output, so error lines reach the output and the callback.
            // A single reader also cannot stall on a full error pipe.
            builder.redirectErrorStream(true);
            Process process = builder.start();
            // The session gets the process before any command is written.
            this.session.process = process;
            OutputStream stdin = process.getOutputStream();
            try {
                for (int i = 0; i < this.commands.length; i++) {
                    stdin.write((this.commands[i] + "\n").getBytes());
                }
                // Without "exit" the shell keeps waiting for input, and readLine would never reach
                // end of stream.
                stdin.write("exit\n".getBytes());
                stdin.flush();
            } catch (IOException e) {
                // A shell that exits early closes its input; with ignoreErrors its output is
                // still read.
                if (!this.ignoreErrors)
                    throw e;
                RootUtil.debug("Writing commands failed: " + e.getMessage());
            } finally {
                try {
                    // Closing stdin also marks the end of input for the shell.
                    stdin.close();
                } catch (IOException ignore) {
                }
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    this.output.add(line);
                    ShellCallback callback = this.session.callback;
                    if (callback != null)
                        callback.onOutput(0, line);
                }
            } finally {
                reader.close();
            }
            // The wait comes after all output is read, so the process cannot block on a full pipe.
            this.exitCode = process.waitFor();
            RootUtil.debug("Shell exited with " + this.exitCode);
        } catch (IOException e) {
            // exitCode stays -911, and output keeps the lines read before the failure.
            RootUtil.log("CommandWorker", "Shell failed: " + e.getMessage());
        } catch (InterruptedException e) {
            // ShellSession interrupts the worker when it gives up waiting.
            Thread.currentThread().interrupt();
        }
    }
}
