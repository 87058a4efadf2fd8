/*
 * A multipart entity that wraps the destination in a fresh CountingOutputStream on each writeTo,
 * so the listener sees running byte totals as the body is serialized.
 */
package com.http.upload;

import org.apache.http.entity.mime.MultipartEntity;

import java.io.IOException;
import java.io.OutputStream;

public final class ProgressMultipartEntity extends MultipartEntity {

	private final ProgressListener listener;

	public ProgressMultipartEntity(final ProgressListener listener) {
		super();
		this.listener = listener;
	}

	@Override
	public final void writeTo(final OutputStream outstream) throws IOException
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
