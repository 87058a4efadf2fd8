/*
 * A RandomAccessFile that, after each three-argument write, adds the byte count to an int total
 * and passes that total to its DownloadTask's publishProgress.
 */
package com.download;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

final class ProgressRandomAccessFile extends RandomAccessFile {
	
  /**
   * Counts only bytes written through this object, starting from 0.
   */
  private int bytesWritten = 0;
  
  final DownloadTask task;
  
  public ProgressRandomAccessFile(DownloadTask task, File file, String mode) throws FileNotFoundException {
    super(file, mode);
    this.task = task;
  }
  
  public final void write(byte[] b, int off, int len) throws IOException {
    super.write(b, off, len);
    bytesWritten += len;
    task.publishProgress(bytesWritten);
  }
}
