/*
 * Runs a batch of shell commands on a separate CommandWorker thread and returns the worker's
 * collected output, turning an overrun or an interrupt into a TimeoutException; close destroys the
 * held process and drops the callback.
 */
package com.evvario.shell;

import java.util.List;
import java.util.concurrent.TimeoutException;

final class ShellSession {

    protected Process process = null;
    protected ShellCallback callback = null;

    final synchronized List runCommands(String commands[], boolean ignoreErrors) throws TimeoutException {
        RootUtil.debug("Sending " + commands.length + " shell command" + (commands.length > 1 ? "s" : ""));
        CommandWorker worker = new CommandWorker(this, commands, ignoreErrors, (byte) 0);
        worker.start();
        try {
            // Waits at most 300000 ms (five minutes), then pauses RootUtil.commandWaitMillis more
            // before the worker's exit code is checked.
            worker.join(300000L);
            Thread.sleep(RootUtil.commandWaitMillis);
            // -911 marks a worker that did not finish in time
            if (worker.exitCode == -911)
                throw new TimeoutException();
        } catch (InterruptedException e) {
            // Stops the worker and restores the caller's interrupt flag before reporting a
            // timeout.
            worker.interrupt();
            Thread.currentThread().interrupt();
            throw new TimeoutException();
        }
        return worker.output;
    }

    public final void close() {
        if (this.process != null) {
            try {
                this.process.destroy();
            } catch (Exception ignore) {
            }
            this.process = null;
        }
        if (this.callback != null)
            this.callback = null;
    }
}
