package com.evvario.shell;

/**
 * Receives each line a shell command prints, as it is read.
 */
public interface ShellCallback {
	/**
	 * CommandWorker always passes 0 as id.
	 */
	void onOutput(int id, String line);
}
