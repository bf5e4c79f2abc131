/*
 * Appends one JSON object per line to a text file in the application's log directory. Each record
 * holds the time, app version, the device's Android ID, model, screen size, SDK level and release,
 * and the given exception text. The file name is fixed once, when the class is loaded, so every
 * call in the same process appends to the same file. JSON and I/O failures are caught and dropped,
 * so a call never throws them.
 */
package cn.norvovik.pccn.util;

import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.config.ImageConfig;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringEscapeUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 错误日志写入工具类
 * 
 */
public final class ErrorLogger {
	/**
	 * Evaluated once at class initialization; hh is the 12-hour clock hour.
	 */
	private static final String logFileBaseName = new SimpleDateFormat(
			"yyyy_MM_dd_hh").format(System.currentTimeMillis());

	/**
	 * 将错误信息记录到日志里面
	 * 
	 * @param exception 异常信息
	 */
	public static void writeErrorLog(final String exception) {
		JSONObject errorInfo = null;
		try {
			errorInfo = new JSONObject();
			errorInfo.put("time", new SimpleDateFormat(
					"yyyy:MM:dd HH:mm:ss").format(System.currentTimeMillis()));
			errorInfo.put("version", ImageConfig.appVersion);
			String sn = Settings.Secure.getString(PccnApp.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
			errorInfo.put("device", sn);
			errorInfo.put("model", Build.MODEL);
			errorInfo.put("screen", ImageConfig.screenWidth + "_" + ImageConfig.screenHeight);
			errorInfo.put("system", Build.VERSION.SDK_INT);
			errorInfo.put("system_detail", Build.VERSION.RELEASE);
			errorInfo.put("action", "");
			// A null exception is put as null, which removes the key, so that record has no
			// exception field. Otherwise the text is escaped and any line breaks become #_#,
			// keeping the record on one line.
			errorInfo.put("exception", exception == null ? exception
					: Pattern.compile("\r\n|\r|\n")
							.matcher(StringEscapeUtils.escapeJavaScript(exception))
							.replaceAll("#_#"));
			String log = errorInfo.toString() + "\n";
			String logFileName = logFileBaseName + ".txt";
			File des = new File(PccnApp.getInstance().logDir);
			if (!des.exists()) {
				des.mkdirs();
			}
			// logDir is joined directly to the file name, so it must end with a path separator.
			File dest = new File(PccnApp.getInstance().logDir + logFileName);
			FileWriter fileWriter = null;
			try {
				if (!dest.exists()) {
					dest.createNewFile();
				}
				// Opened in append mode, so earlier records in the file are kept.
				fileWriter = new FileWriter(dest, true);
				fileWriter.write(log);
			} catch (IOException e) {
			} finally {
				if (fileWriter != null) {
					try {
						fileWriter.close();
						Log.i("FITLOG","错误日志以保存,路径为:" + dest.getAbsolutePath());
					} catch (IOException e) {
					}
				}
			}
		} catch (JSONException e) {
		}
	}
}
