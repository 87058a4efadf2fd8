/*
 * Passes every write through to the wrapped stream and, once it succeeds, adds the bytes to a
 * running total and hands that cumulative total to the listener, so progress counts the bytes
 * already sent.
 */
package com.http.upload;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class CountingOutputStream extends FilterOutputStream {

	private final ProgressListener listener;
	private long count;

	public CountingOutputStream(final OutputStream out, final ProgressListener listener) {
		super(out);
		this.listener = listener;
		this.count = 0L;
	}

	public final void write(final int b) throws IOException {
		this.out.write(b);
		this.count++;
		this.listener.onProgress(this.count);
	}

	public final void write(final byte[] b, final int off, final int len)
			throws IOException {
		this.out.write(b, off, len);
		this.count += len;
		this.listener.onProgress(this.count);
	}

}
