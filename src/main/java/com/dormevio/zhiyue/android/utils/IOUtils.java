/*
 * Stream helpers that leave the given streams open, except closeQuietly. toByteArray and toString
 * read the whole stream into memory through copy, using an 8 KB buffer.
 */
package com.dormevio.zhiyue.android.utils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 流工具
 */
public class IOUtils {
	private static final int BUFFER_SIZE = 8192;

	/**
	 * IOExceptions from close are swallowed and null is ignored, so this can sit in finally
	 * blocks.
	 */
	public static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// ignore
			}
		}
	}

	/**
	 * 读完整个流并按给定编码转为字符串，不关闭流
	 */
	public static String toString(InputStream in, String encoding) throws IOException {
		return new String(toByteArray(in), encoding);
	}

	public static byte[] toByteArray(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		copy(in, out);
		return out.toByteArray();
	}

	/**
	 * @return 复制的字节数
	 */
	public static int copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[BUFFER_SIZE];
		int count = 0;
		int n;
		while ((n = in.read(buffer)) != -1) {
			// Only n bytes are written, since the last read may fill the buffer only partly.
			out.write(buffer, 0, n);
			count += n;
		}
		return count;
	}
}
