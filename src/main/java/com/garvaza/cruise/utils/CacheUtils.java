/*
 * Reads cached text from one file per key, kept in a CacheUtils folder under the app cache
 * directory. get builds a fresh instance on each call, so no state is kept between calls. A
 * missing file or a read error returns null.
 */
package com.garvaza.cruise.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 文件缓存：每个键一个文件，放在应用缓存目录的 CacheUtils 子目录下
 */
public class CacheUtils {
	private File dir;

	private CacheUtils(File dir) {
		this.dir = dir;
	}

	public static CacheUtils get(Context context) {
		return new CacheUtils(new File(context.getCacheDir(), "CacheUtils"));
	}

	/**
	 * 键对应的文本，未缓存或读取失败时为 null
	 */
	public String getAsString(String key) {
		// The key is used directly as the file name under dir, so it must be a valid file name.
		File file = new File(dir, key);
		if (!file.exists()) {
			return null;
		}
		try {
			InputStream in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			// All bytes are collected before decoding once as UTF-8. This keeps a multi-byte
			// character that is split across two 4096-byte reads whole.
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
