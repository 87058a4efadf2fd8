/*
 * A checked IOException subtype whose only state is the message passed to its constructor.
 */
package com.solnevio.backupmanager.b.error;

import java.io.IOException;

public final class BackupException extends IOException {
	public BackupException(String message) {
		super(message);
	}
}
