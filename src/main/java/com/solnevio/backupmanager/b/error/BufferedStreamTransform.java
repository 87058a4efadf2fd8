package com.solnevio.backupmanager.b.error;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Base64 decoder that reads the whole input before decoding; line breaks and other whitespace are
 * skipped.
 */
public final class BufferedStreamTransform implements StreamTransform {

	/**
	 * Throws BackupException when the input is not Base64.
	 */
	@Override
	public final void transform(InputStream in, OutputStream out) throws IOException {
		// Both the text and the decoded bytes are held in memory at once.
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		while ((len = in.read(buffer)) != -1) {
			text.write(buffer, 0, len);
		}
		try {
			out.write(Base64.decode(text.toByteArray(), Base64.DEFAULT));
		} catch (IllegalArgumentException e) {
			// Base64.decode signals bad input with IllegalArgumentException.
			throw new BackupException(e.getMessage());
		}
	}
}
