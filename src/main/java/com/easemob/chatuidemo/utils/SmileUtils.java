/*
 * Maps text codes such as [ee_7] to drawable names such as ee_7 and replaces those codes in chat
 * text with image spans. getSmiledText wraps any text in a new Spannable and hands it to
 * addSmiles, which can also work in place on existing editable text; containsKey tests a single
 * code. The public constants and the map filled in the static block cover the same 35 codes.
 */
package com.easemob.chatuidemo.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.content.Context;
import android.text.Spannable;
import android.text.style.ImageSpan;

/**
 * 表情: 每个字段名 ee_N 是表情图片 (drawable ee_N), 字段值是它在文字里的写法
 * (界面用反射按字段名读值, 所以字段必须是 public static).
 */
public class SmileUtils {

	public static final String ee_1 = "[ee_1]";
	public static final String ee_2 = "[ee_2]";
	public static final String ee_3 = "[ee_3]";
	public static final String ee_4 = "[ee_4]";
	public static final String ee_5 = "[ee_5]";
	public static final String ee_6 = "[ee_6]";
	public static final String ee_7 = "[ee_7]";
	public static final String ee_8 = "[ee_8]";
	public static final String ee_9 = "[ee_9]";
	public static final String ee_10 = "[ee_10]";
	public static final String ee_11 = "[ee_11]";
	public static final String ee_12 = "[ee_12]";
	public static final String ee_13 = "[ee_13]";
	public static final String ee_14 = "[ee_14]";
	public static final String ee_15 = "[ee_15]";
	public static final String ee_16 = "[ee_16]";
	public static final String ee_17 = "[ee_17]";
	public static final String ee_18 = "[ee_18]";
	public static final String ee_19 = "[ee_19]";
	public static final String ee_20 = "[ee_20]";
	public static final String ee_21 = "[ee_21]";
	public static final String ee_22 = "[ee_22]";
	public static final String ee_23 = "[ee_23]";
	public static final String ee_24 = "[ee_24]";
	public static final String ee_25 = "[ee_25]";
	public static final String ee_26 = "[ee_26]";
	public static final String ee_27 = "[ee_27]";
	public static final String ee_28 = "[ee_28]";
	public static final String ee_29 = "[ee_29]";
	public static final String ee_30 = "[ee_30]";
	public static final String ee_31 = "[ee_31]";
	public static final String ee_32 = "[ee_32]";
	public static final String ee_33 = "[ee_33]";
	public static final String ee_34 = "[ee_34]";
	public static final String ee_35 = "[ee_35]";

	private static final Spannable.Factory spannableFactory = Spannable.Factory.getInstance();

	/** 文字写法 -> drawable 名 */
	private static final Map<String, String> emoticons = new HashMap<String, String>();

	static {
		// The loop must match the constants: i from 1 to 35 gives keys [ee_1]..[ee_35] with values
		// ee_1..ee_35.
		for (int i = 1; i <= 35; i++) {
			emoticons.put("[ee_" + i + "]", "ee_" + i);
		}
	}

	/**
	 * 把文字里的表情写法换成表情图片
	 */
	public static Spannable getSmiledText(Context context, CharSequence text) {
		// Null text becomes an empty spannable, which matches nothing.
		Spannable spannable = spannableFactory.newSpannable(text == null ? "" : text);
		addSmiles(context, spannable);
		return spannable;
	}

	public static boolean addSmiles(Context context, Spannable spannable) {
		boolean hasChanges = false;
		// Finds each bracketed run with no brackets inside, e.g. in "a[x][ee_3]" it finds [x] and
		// [ee_3]; only runs that are map keys get a picture.
		Matcher matcher = Pattern.compile("\\[[^\\[\\]]+\\]").matcher(spannable);
		while (matcher.find()) {
			String name = emoticons.get(matcher.group());
			if (name == null) {
				continue;
			}
			boolean set = true;
			// Image spans lying wholly within the match are removed, so a repeated call replaces
			// rather than stacks them; a span reaching outside the match keeps this code from
			// getting a picture.
			for (ImageSpan span : spannable.getSpans(matcher.start(), matcher.end(), ImageSpan.class)) {
				if (spannable.getSpanStart(span) >= matcher.start()
						&& spannable.getSpanEnd(span) <= matcher.end()) {
					spannable.removeSpan(span);
				} else {
					set = false;
					break;
				}
			}
			if (set) {
				int resId = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
				// A code whose drawable is missing from the package stays plain text.
				if (resId != 0) {
					spannable.setSpan(new ImageSpan(context, resId), matcher.start(), matcher.end(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					hasChanges = true;
				}
			}
		}
		// True only if at least one span was set.
		return hasChanges;
	}

	public static boolean containsKey(String key) {
		return emoticons.containsKey(key);
	}
}
