/*
 * Collects each line a shell command prints into a newline-separated buffer, which toString
 * returns, and logs every line as it arrives.
 */
package com.evvario.shell;

public final class ShellCommand extends Command {

	private StringBuilder output = new StringBuilder();

	public ShellCommand(String... command) {
		super(0, command);
	}

	@Override
	public final void onOutput(int id, String line) {
		this.output.append(line).append('\n');
		RootUtil.log("Command", "ID: " + id + ", " + line);
	}

	public final String toString(){
		return this.output.toString();
	}
}
