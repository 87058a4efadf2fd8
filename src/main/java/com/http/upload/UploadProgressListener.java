/*
 * Turns cumulative bytes into a whole percent of task.totalBytes, prints it and publishes it
 * through the task; 512 of 2048 gives 25.
 */
package com.http.upload;

final class UploadProgressListener implements ProgressListener {

	final UploadTask task;

	UploadProgressListener(UploadTask task) {
		this.task = task;
	}

	public final void onProgress(long finishedBytes) {
		System.out.println((int) ((float) finishedBytes / task.totalBytes * 100.0F));
		task.publishUploadProgress(new Integer[]{Integer.valueOf((int) ((float) finishedBytes / task.totalBytes * 100.0F))});
	}
}
