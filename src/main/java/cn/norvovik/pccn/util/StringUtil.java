/*
 * Small helpers for URLs, file names, numbers and phone lists. Only isNumeric checks its argument
 * for null.
 */
package cn.norvovik.pccn.util;

/**
 * 字符串工具
 */
public class StringUtil {

	/**
	 * 网址最后一段作为本地文件名，去掉查询参数
	 */
	public static String getPath(String url) {
		String path = url;
		int q = path.indexOf('?');
		if (q >= 0) {
			path = path.substring(0, q);
		}
		// lastIndexOf gives -1 when there is no slash, so then the whole string is kept. For
		// example, "a/b.jpg?x=1" gives "b.jpg".
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/**
	 * 去掉扩展名的文件路径
	 */
	public static String getFileBaseName(String path) {
		int dot = path.lastIndexOf('.');
		// A dot at or before the last slash belongs to a folder name, as in "dir.v2/file". That
		// case counts as having no extension, and so does a path with no dot at all.
		if (dot <= path.lastIndexOf('/')) {
			return path;
		}
		return path.substring(0, dot);
	}

	/**
	 * 扩展名（不含点），没有则为空串
	 */
	public static String getFileExtension(String path) {
		int dot = path.lastIndexOf('.');
		if (dot <= path.lastIndexOf('/')) {
			return "";
		}
		return path.substring(dot + 1);
	}

	/**
	 * 是否为数字（可带小数点）
	 */
	public static boolean isNumeric(String str) {
		return str != null && str.matches("\\d+(\\.\\d+)?");
	}

	/**
	 * 多个电话号码统一用逗号分隔
	 */
	public static String formatPhones(String phones) {
		StringBuilder sb = new StringBuilder();
		for (String p : phones.split("[,，;；、/\\s]+")) {
			// A leading separator yields an empty first part, which this check drops, so no comma
			// is doubled.
			if (p.length() > 0) {
				if (sb.length() > 0) {
					sb.append(",");
				}
				sb.append(p);
			}
		}
		return sb.toString();
	}
}
