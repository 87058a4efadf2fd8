/*
 * Receives the cumulative number of bytes written so far.
 */
package com.http.upload;

public interface ProgressListener {
	void onProgress(long bytesWritten);
}
