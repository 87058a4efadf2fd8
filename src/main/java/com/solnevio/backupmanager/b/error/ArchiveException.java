/*
 * A checked IOException subtype that carries no message or cause.
 */
package com.solnevio.backupmanager.b.error;

import java.io.IOException;

public final class ArchiveException extends IOException {
	public ArchiveException() {
	}
}
