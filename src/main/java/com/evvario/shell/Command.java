package com.evvario.shell;

/**
 * One or more shell lines run together in a root shell; subclasses handle the output through
 * onOutput.
 */
public abstract class Command implements ShellCallback {

	private final int id;
	private final String[] command;

	public Command(int id, String... command) {
		this.id = id;
		// The array is kept as passed, so later changes by the caller show in getCommand.
		this.command = command;
	}

	public final int getId() {
		return this.id;
	}

	/**
	 * The lines are written to the shell in this order, one per line.
	 */
	public final String[] getCommand() {
		return this.command;
	}
}
