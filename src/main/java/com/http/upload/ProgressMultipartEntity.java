package com.http.upload;

import b.a.a.a.a.h;

import java.io.OutputStream;

/**
 * Multipart entity whose body is written through a byte counter, so every write reports the
 * running total to the listener.
 */
public final class ProgressMultipartEntity extends h {

	private final ProgressListener listener;

	public ProgressMultipartEntity(final ProgressListener listener) {
		super();
		this.listener = listener;
	}

	@Override
	public final void writeTo(final OutputStream outstream)
	{
		super
				.writeTo(
						new CountingOutputStream(
								outstream,
								this.listener
						)
				);
	}

}
