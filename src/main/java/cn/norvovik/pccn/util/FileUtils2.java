/*
 * Two small file helpers: a check that a path is readable and writable, and a stream copy.
 */
package cn.norvovik.pccn.util;

import android.annotation.SuppressLint;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件的操作工具类
 * 
 */
@SuppressLint("DefaultLocale")
public final class FileUtils2 {

	/**
	 * 判断文件是否可读写
	 * 
	 * @param path
	 *            文件在磁盘中的路径
	 * @return 若可读写，则返回true，否则返回false
	 */
	public static boolean isFileAccessible(String path) {
		boolean result = false;
		// A null or empty path returns false without touching the file system; a missing file also
		// gives false.
		if (path != null && path.length() > 0) {
			File file = new File(path);
			if (file.exists() && file.canRead() && file.canWrite()) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * IO流的复制，将InputStream流复制到OutputStream里面
	 * 
	 * @param srcInputStream 输入流
	 * @param destOutputStream 输出流
	 * @throws IOException 读写失败时抛出
	 */
	public static void copy(InputStream srcInputStream,
			OutputStream destOutputStream) throws IOException {
		byte[] buffer = new byte[1024];
		int len;
		// Copies in 1024-byte chunks until read returns -1. Neither stream is flushed or closed
		// here, so the caller owns both.
		while ((len = srcInputStream.read(buffer)) != -1) {
			destOutputStream.write(buffer, 0, len);
		}
	}

}
