/*
 * Declares the five callbacks, each passed its DownloadTask, for start, progress, pause, finish
 * and error.
 */
package com.download;

public interface DownloadListener {
	
	public void onStart(DownloadTask task);
	
	public void onProgress(DownloadTask task);

	public void onPause(DownloadTask task);
	
	public void onFinish(DownloadTask task);
	
	public void onError(DownloadTask task);

}
