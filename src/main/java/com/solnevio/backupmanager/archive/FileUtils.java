/*
 * Text helpers that use the charset named by the file.encoding property. One copies a file line by
 * line, passing each line through CipherUtil.applyTransform. The other reads a whole stream into a
 * String.
 */
package com.solnevio.backupmanager.archive;

import com.solnevio.backupmanager.crypto.CipherUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public final class FileUtils {
	public static void transcodeFile(File sourceFile, File targetFile)
			throws IOException {
		BufferedReader br = null;
		BufferedWriter bw = null;
		try {
			br = new BufferedReader(new InputStreamReader(new FileInputStream(
					sourceFile), System.getProperty("file.encoding")));
			bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(
					targetFile), System.getProperty("file.encoding")));
			String line;
			// readLine drops line terminators, so newLine adds the platform separator after every
			// line, including the last; a non-empty target therefore always ends with one.
			while ((line = br.readLine()) != null) {
				bw.write(CipherUtil.applyTransform(line));
				bw.newLine();
			}
		} finally {
			try {
				if (br != null) {
					br.close();
				}
				if (bw != null) {
					bw.close();
				}
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
	}

	public static String readStream(InputStream in) throws IOException {
		BufferedReader br = null;
		try {
			br = new BufferedReader(new InputStreamReader(in, System
					.getProperty("file.encoding")));
			StringBuilder sb = new StringBuilder();
			char[] buffer = new char[1024 << 2];
			int readnum = 0;
			// Reads in 4096-char chunks (1024 << 2) until read stops returning a positive count,
			// appending each chunk in order; an empty stream gives an empty string.
			while ((readnum = br.read(buffer)) > 0) {
				sb.append(buffer, 0, readnum);
			}
			return sb.toString();
		} finally {
			try {
				if (br != null) {
					br.close();
				}
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
