/*
 * Turns hex-encoded DES ciphertext back into UTF-8 text, and separately runs strings through a
 * BufferedStreamTransform. decryptDes builds a DES key from alternate characters of its key
 * argument, turns the source into bytes with hexToBytes and decrypts them in ECB mode with PKCS5
 * padding. applyTransform round-trips a string through in-memory streams.
 */
package com.solnevio.backupmanager.crypto;

import com.solnevio.backupmanager.b.error.BufferedStreamTransform;
import com.solnevio.backupmanager.b.error.StreamTransform;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public final class CipherUtil {

	/**
	 * Reads two hex digits per byte, so "0aff" gives {0x0a, (byte) 0xff}. Null or odd-length input
	 * yields null, and a non-hex pair throws NumberFormatException.
	 */
	private static byte[] hexToBytes(final String hex) {
		if (hex == null) {
			return null;
		} else {
			final int length = hex.length();

			if (length % 2 == 1) {
				return null;
			} else {
				final byte[] result = new byte[length / 2];

				for (int count = 0; count != result.length; ++count) {
					result[count] = (byte) Integer.parseInt(hex.substring(count * 2, count * 2 + 2), 16);
				}

				return result;
			}
		}
	}

	/**
	 * The platform default charset is used both to encode the input and to decode the transformed
	 * bytes.
	 */
	public static String applyTransform(final String string) {
		final StreamTransform transform = new BufferedStreamTransform();
		byte[] buffer = null;

		try {
			final byte[] encoded = string.getBytes();

			final ByteArrayInputStream bin = new ByteArrayInputStream(encoded);
			final ByteArrayOutputStream bout = new ByteArrayOutputStream();

			transform.transform(bin, bout);
			buffer = bout.toByteArray();
		} catch (final IOException e) {
			e.printStackTrace();
		}

		return new String(buffer);
	}

	public static String decryptDes(String key, String src) {
		byte[] result = null;
		String value = "";
		try {
			Cipher decryptCipher = null;
			decryptCipher = Cipher.getInstance("DES/ECB/PKCS5Padding");

			// the DES key is taken from every second character of the given key
			char[] mKey = key.toCharArray();
			String keyString = "";
			for (int i = 0; i < mKey.length;) {
				keyString = keyString + mKey[i];
				i += 2;
			}
			// A DES key needs eight characters, so key must be at least 15 characters long: 15
			// characters give indices 0, 2, ..., 14.
			String keyV = keyString.substring(0, 8);
			SecretKeyFactory keyFactory;
			keyFactory = SecretKeyFactory.getInstance("DES");

			SecretKey securekey = keyFactory.generateSecret(new DESKeySpec(keyV.getBytes()));

			decryptCipher.init(Cipher.DECRYPT_MODE, securekey);
			result = decryptCipher.doFinal(hexToBytes(src));

			value = new String(result, "UTF8");
		} catch (Exception e) {
			e.printStackTrace();
			value = e.getMessage();
			value = "err";
		}

		return value;
	}
}
