package com.solnevio.backupmanager.b.error;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads encoded bytes from in and writes the decoded bytes to out.
 */
public interface StreamTransform {
	/**
	 * BufferedStreamTransform leaves both streams open, so the caller closes them.
	 */
	void transform(InputStream in, OutputStream out) throws IOException;
}
