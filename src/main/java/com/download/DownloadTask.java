package com.download;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Downloads url into path, resuming from the bytes already in the file.
 * The result is the number of bytes on disk, or -1 on error.
 */
public class DownloadTask extends AsyncTask<Void, Integer, Long> {

	private final Context context;
	private final String url;
	private final URL target;
	private final String path;
	private final DownloadListener listener;

	// set by onCancelled; stops the background loop and silences the listener
	private volatile boolean paused = false;

	// bytes on disk when this run started
	private volatile long startSize = 0;
	private volatile long startTime = 0;

	private volatile long downloadedSize = 0;
	private volatile long totalSize = 0;
	private volatile long progress = 0;
	private volatile long speed = 0;

	public DownloadTask(Context context, String url, String path, DownloadListener listener)
			throws MalformedURLException {
		this.context = context;
		this.url = url;
		this.target = new URL(url);
		this.path = path;
		this.listener = listener;
		File file = new File(path);
		if (file.exists()) {
			// Before execute runs, the size of the partial file is reported as downloaded.
			downloadedSize = file.length();
		}
	}

	public String getUrl() {
		return url;
	}

	public long getDownloadedSize() {
		return downloadedSize;
	}

	public long getTotalSize() {
		return totalSize;
	}

	public long getProgress() {
		return progress;
	}

	public long getSpeed() {
		return speed;
	}

	/**
	 * Called by ProgressRandomAccessFile on the background thread after each block write.
	 */
	void publishProgress(int bytesWrittenThisRun) {
		downloadedSize = startSize + bytesWrittenThisRun;
		long elapsed = System.currentTimeMillis() - startTime;
		// bytes per millisecond, roughly KB/s
		speed = elapsed > 0 ? bytesWrittenThisRun / elapsed : 0;
		long total = totalSize;
		// Example: startSize 1000 and 500 bytes written this run give downloadedSize 1500. With
		// totalSize 3000 that makes progress 50.
		progress = total > 0 ? Math.min(100, downloadedSize * 100 / total) : 0;
		if (!paused) {
			// super. keeps this from resolving to the int overload above
			super.publishProgress(new Integer[] { Integer.valueOf(bytesWrittenThisRun) });
		}
	}

	@Override
	protected void onPreExecute() {
		listener.onStart(this);
	}

	@Override
	protected Long doInBackground(Void... params) {
		// A task paused before it starts returns 0 without touching the file or the network.
		if (paused) {
			return Long.valueOf(0);
		}
		File file = new File(path);
		HttpURLConnection conn = null;
		InputStream in = null;
		RandomAccessFile out = null;
		try {
			File parent = file.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			boolean resume = file.exists();
			// The length on disk is where the range starts. A 4096-byte file asks for
			// "bytes=4096-".
			long existing = resume ? file.length() : 0;
			// the file is there from the start, so a download that fails at once can be retried
			file.createNewFile();

			conn = (HttpURLConnection) target.openConnection();
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(30000);
			if (resume) {
				conn.setRequestProperty("Range", "bytes=" + existing + "-");
			}
			int code = conn.getResponseCode();
			if (code == 416 && existing > 0) {
				// nothing left to fetch if the server's size matches the file
				String range = conn.getHeaderField("Content-Range");
				if (range != null && range.endsWith("/" + existing)) {
					startSize = existing;
					downloadedSize = existing;
					totalSize = existing;
					progress = 100;
					return Long.valueOf(existing);
				}
				return Long.valueOf(-1);
			}
			if (code == HttpURLConnection.HTTP_OK) {
				// range ignored: start over
				existing = 0;
			} else if (code != HttpURLConnection.HTTP_PARTIAL) {
				return Long.valueOf(-1);
			}

			long length = -1;
			String header = conn.getHeaderField("Content-Length");
			if (header != null) {
				try {
					length = Long.parseLong(header.trim());
				} catch (NumberFormatException e) {
					length = -1;
				}
			}

			startSize = existing;
			downloadedSize = existing;
			// On 206, Content-Length counts only the remaining bytes. 4096 on disk plus 6000
			// remaining gives a total of 10096.
			totalSize = length >= 0 ? existing + length : 0;
			progress = totalSize > 0 ? existing * 100 / totalSize : 0;
			speed = 0;

			in = conn.getInputStream();
			out = new ProgressRandomAccessFile(this, file, "rw");
			// setLength cuts the file at existing. On a 200 reply that is 0, so bytes from an
			// earlier run are removed before the rewrite.
			out.setLength(existing);
			out.seek(existing);
			// The clock starts after connecting, so speed measures only the transfer.
			startTime = System.currentTimeMillis();

			byte[] block = new byte[8192];
			int len;
			while (!paused && (len = in.read(block)) != -1) {
				// a block read at pause time is dropped
				if (paused) {
					break;
				}
				out.write(block, 0, len);
			}
			// After a pause, an unknown length stays unknown and totalSize stays 0.
			if (!paused && length < 0) {
				// no content length: the end of the stream is the end of the file
				totalSize = downloadedSize;
				progress = 100;
			}
			return Long.valueOf(downloadedSize);
		} catch (IOException e) {
			e.printStackTrace();
			return Long.valueOf(-1);
		} catch (RuntimeException e) {
			e.printStackTrace();
			return Long.valueOf(-1);
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
			}
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		if (!paused) {
			listener.onProgress(this);
		}
	}

	@Override
	protected void onPostExecute(Long result) {
		if (paused) {
			return;
		}
		// Finish is reported only when the total is known and fully on disk. A short stream
		// reports an error but keeps its bytes for a resume.
		if (result == null || result.longValue() < 0 || totalSize <= 0
				|| downloadedSize != totalSize) {
			listener.onError(this);
		} else {
			listener.onFinish(this);
		}
	}

	/**
	 * Pauses (or drops) the download; the caller sets the record's state, so the listener hears
	 * nothing more of this run. Not AsyncTask.cancel(): the framework would call this again.
	 */
	@Override
	public void onCancelled() {
		paused = true;
	}
}
