/*
 * Renders a throwable's stack trace, then the trace of each cause in turn, into one string through
 * a PrintWriter over a StringWriter.
 */
package cn.norvovik.pccn.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class StackTraceUtils {

	public static String getStackTraceString(Throwable exception) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		exception.printStackTrace(pw);
		Throwable cause = exception.getCause();
		// Follows getCause until it returns null; exception itself must be non-null.
		while (cause != null) {
			cause.printStackTrace(pw);
			cause = cause.getCause();
		}
		String excuStr = sw.toString();
		pw.close();
		return excuStr;
	}

}
