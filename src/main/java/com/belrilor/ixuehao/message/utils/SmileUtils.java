/*
 * Converts emoticon keys of the form [ee_N] inside text into inline images and checks whether a
 * string is one valid key. getSmiledText scans the text with KEY, filters each hit through
 * containsKey and attaches an ImageSpan for the drawable named ee_N. containsKey accepts only a
 * string that is exactly one key whose number lies between 1 and COUNT. The public constants spell
 * out the text form of every accepted key.
 */
package com.belrilor.ixuehao.message.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.content.Context;
import android.text.Spannable;
import android.text.style.ImageSpan;

/**
 * 表情：文字键 [ee_N] 与图片 R.drawable.ee_N 的对应，把文字中的键换成表情图片。
 * 字段 ee_1 … ee_117 由调用方反射读取，名称不可改。
 */
public class SmileUtils {

	/**
	 * Each value is the field name in square brackets, exactly what KEY matches; showing a key
	 * beyond 117 would also need an ee_N drawable and a higher COUNT before getSmiledText sets its
	 * image.
	 */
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
	public static final String ee_36 = "[ee_36]";
	public static final String ee_37 = "[ee_37]";
	public static final String ee_38 = "[ee_38]";
	public static final String ee_39 = "[ee_39]";
	public static final String ee_40 = "[ee_40]";
	public static final String ee_41 = "[ee_41]";
	public static final String ee_42 = "[ee_42]";
	public static final String ee_43 = "[ee_43]";
	public static final String ee_44 = "[ee_44]";
	public static final String ee_45 = "[ee_45]";
	public static final String ee_46 = "[ee_46]";
	public static final String ee_47 = "[ee_47]";
	public static final String ee_48 = "[ee_48]";
	public static final String ee_49 = "[ee_49]";
	public static final String ee_50 = "[ee_50]";
	public static final String ee_51 = "[ee_51]";
	public static final String ee_52 = "[ee_52]";
	public static final String ee_53 = "[ee_53]";
	public static final String ee_54 = "[ee_54]";
	public static final String ee_55 = "[ee_55]";
	public static final String ee_56 = "[ee_56]";
	public static final String ee_57 = "[ee_57]";
	public static final String ee_58 = "[ee_58]";
	public static final String ee_59 = "[ee_59]";
	public static final String ee_60 = "[ee_60]";
	public static final String ee_61 = "[ee_61]";
	public static final String ee_62 = "[ee_62]";
	public static final String ee_63 = "[ee_63]";
	public static final String ee_64 = "[ee_64]";
	public static final String ee_65 = "[ee_65]";
	public static final String ee_66 = "[ee_66]";
	public static final String ee_67 = "[ee_67]";
	public static final String ee_68 = "[ee_68]";
	public static final String ee_69 = "[ee_69]";
	public static final String ee_70 = "[ee_70]";
	public static final String ee_71 = "[ee_71]";
	public static final String ee_72 = "[ee_72]";
	public static final String ee_73 = "[ee_73]";
	public static final String ee_74 = "[ee_74]";
	public static final String ee_75 = "[ee_75]";
	public static final String ee_76 = "[ee_76]";
	public static final String ee_77 = "[ee_77]";
	public static final String ee_78 = "[ee_78]";
	public static final String ee_79 = "[ee_79]";
	public static final String ee_80 = "[ee_80]";
	public static final String ee_81 = "[ee_81]";
	public static final String ee_82 = "[ee_82]";
	public static final String ee_83 = "[ee_83]";
	public static final String ee_84 = "[ee_84]";
	public static final String ee_85 = "[ee_85]";
	public static final String ee_86 = "[ee_86]";
	public static final String ee_87 = "[ee_87]";
	public static final String ee_88 = "[ee_88]";
	public static final String ee_89 = "[ee_89]";
	public static final String ee_90 = "[ee_90]";
	public static final String ee_91 = "[ee_91]";
	public static final String ee_92 = "[ee_92]";
	public static final String ee_93 = "[ee_93]";
	public static final String ee_94 = "[ee_94]";
	public static final String ee_95 = "[ee_95]";
	public static final String ee_96 = "[ee_96]";
	public static final String ee_97 = "[ee_97]";
	public static final String ee_98 = "[ee_98]";
	public static final String ee_99 = "[ee_99]";
	public static final String ee_100 = "[ee_100]";
	public static final String ee_101 = "[ee_101]";
	public static final String ee_102 = "[ee_102]";
	public static final String ee_103 = "[ee_103]";
	public static final String ee_104 = "[ee_104]";
	public static final String ee_105 = "[ee_105]";
	public static final String ee_106 = "[ee_106]";
	public static final String ee_107 = "[ee_107]";
	public static final String ee_108 = "[ee_108]";
	public static final String ee_109 = "[ee_109]";
	public static final String ee_110 = "[ee_110]";
	public static final String ee_111 = "[ee_111]";
	public static final String ee_112 = "[ee_112]";
	public static final String ee_113 = "[ee_113]";
	public static final String ee_114 = "[ee_114]";
	public static final String ee_115 = "[ee_115]";
	public static final String ee_116 = "[ee_116]";
	public static final String ee_117 = "[ee_117]";

	/** 表情个数 */
	private static final int COUNT = 117;
	/**
	 * Captures the digits in group 1; \d+ allows any number of digits, so the range check is left
	 * to containsKey.
	 */
	private static final Pattern KEY = Pattern.compile("\\[ee_(\\d+)\\]");
	private static final Spannable.Factory spannableFactory = Spannable.Factory.getInstance();

	/** 把文字中的表情键换成表情图片 */
	public static Spannable getSmiledText(Context context, CharSequence text) {
		Spannable spannable = spannableFactory.newSpannable(text);
		// Spans change no characters, so the match offsets stay valid while spans are removed and
		// set inside this loop.
		Matcher matcher = KEY.matcher(spannable);
		while (matcher.find()) {
			// Well-formed keys outside 1..COUNT, such as [ee_0] or [ee_200], stay plain text.
			if (!containsKey(matcher.group())) {
				continue;
			}
			// An image span lying wholly inside this key, as when the input already carries spans,
			// is removed and replaced; one reaching past either end of the key clears set, so the
			// key gets no second, overlapping image.
			boolean set = true;
			for (ImageSpan span : spannable.getSpans(matcher.start(), matcher.end(), ImageSpan.class)) {
				if (spannable.getSpanStart(span) >= matcher.start() && spannable.getSpanEnd(span) <= matcher.end()) {
					spannable.removeSpan(span);
				} else {
					set = false;
					break;
				}
			}
			// The digits are used as matched to build the name, so [ee_5] looks up ee_5; a result
			// of 0 means no such drawable.
			int resId = context.getResources().getIdentifier("ee_" + matcher.group(1), "drawable",
					context.getPackageName());
			// EXCLUSIVE_EXCLUSIVE keeps text typed at either edge of the key out of the image
			// span.
			if (set && resId != 0) {
				spannable.setSpan(new ImageSpan(context, resId), matcher.start(), matcher.end(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannable;
	}

	/** 是否为一个表情键 */
	public static boolean containsKey(String key) {
		// matches() needs the whole string to be one key, so a[ee_1] or [ee_1]b is rejected.
		Matcher matcher = KEY.matcher(key);
		if (!matcher.matches()) {
			return false;
		}
		try {
			// Digit strings too long for an int make parseInt throw and count as not a key;
			// otherwise [ee_117] passes and [ee_118] fails.
			int n = Integer.parseInt(matcher.group(1));
			return n >= 1 && n <= COUNT;
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
