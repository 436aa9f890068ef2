/*
 * Converts bracketed three-digit codes such as [023] in chat text into inline emoticon images, and
 * builds those codes from picker indexes. The code number picks a set: 0–99 and 100–199 are two
 * small sets, 200–245 are big faces numbered from 201, 300–399 is another small set, and 400–498
 * are new-year faces. The small sets' arrays hold a delete icon after every 20 faces and at the
 * end, so dealExpression and buildExpressionSpan shift the number past those slots before
 * indexing. Images come from getBitmapFromCache and are attached as ImageSpans over the code's own
 * text. dealExpressionFormate can first rewrite non-numeric placeholders into numeric codes
 * through expressionMap.
 */
package com.velroro.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.SparseArray;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情处理类
 */
public class ExpressionUtil {
	/** 匹配 [100] **/
	private static final String EXPRESSION_MOOD = "\\[(\\d{3})\\]";

	/**
	 * A small-face page is a 7 by 3 grid: 20 faces plus the delete slot that closes each page in
	 * the arrays. The page counts below use integer division, so a partial last page is not
	 * counted: the 80-entry emoji array gives 3 pages, the 25-entry second set gives 1 and the
	 * 55-entry default set gives 2.
	 */
	public static final int PAGESIZE = 7 * 3;
	/**
	 * Big and new-year faces show 8 per page, so the 45 big faces give 5 pages and the 15 new-year
	 * faces give 1 by integer division.
	 */
	public static final int BIG_PAGESIZE = 8;

	/** 匹配 [复兴] **/
	private static final String EXPRESSION_MOOD_1 = "\\[(\\S{1,4})\\]";

	/** 匹配 [佩] **/
	private static final String EXPRESSION_MOOD_2 = "\\[(\\S{1})\\]";
	/** 生成 [100] 表达式 */
	private static Pattern mExpressPatten = Pattern.compile(EXPRESSION_MOOD, Pattern.CASE_INSENSITIVE);

	/** 生成 [复兴] 表达式 */
	private static Pattern mExpressPatten_1 = Pattern.compile(EXPRESSION_MOOD_1, Pattern.CASE_INSENSITIVE);
	
	/** 生成 [复] 表达式 */
	private static Pattern mExpressPatten_2 = Pattern.compile(EXPRESSION_MOOD_2, Pattern.CASE_INSENSITIVE);
	
	/**
	 * Maps the text inside a non-numeric placeholder to the digits of its numeric code, and
	 * dealExpressionFormate reads it. Nothing in this class fills it, so until it is populated
	 * every placeholder is left unchanged.
	 */
	public static HashMap<String,String> expressionMap = new HashMap<String,String>();

	// 默认表情
	public static final int[] emojiResArrays = new int[] {
			R.drawable.chat_f000, R.drawable.chat_f001, R.drawable.chat_f002, R.drawable.chat_f003, R.drawable.chat_f004, R.drawable.chat_f005, R.drawable.chat_f006,
					R.drawable.chat_f007, R.drawable.chat_f008, R.drawable.chat_f009, R.drawable.chat_f010, R.drawable.chat_f011, R.drawable.chat_f012, R.drawable.chat_f013,
					R.drawable.chat_f014, R.drawable.chat_f015, R.drawable.chat_f016, R.drawable.chat_f017, R.drawable.chat_f018, R.drawable.chat_f019, R.drawable.chat_delete,
					R.drawable.chat_f020, R.drawable.chat_f021, R.drawable.chat_f022, R.drawable.chat_f023, R.drawable.chat_f024, R.drawable.chat_f025, R.drawable.chat_f026,
					R.drawable.chat_f027, R.drawable.chat_f028, R.drawable.chat_f029, R.drawable.chat_f030, R.drawable.chat_f031, R.drawable.chat_f032, R.drawable.chat_f033,
					R.drawable.chat_f034, R.drawable.chat_f035, R.drawable.chat_f036, R.drawable.chat_f037, R.drawable.chat_f038, R.drawable.chat_f039,
					R.drawable.chat_delete, R.drawable.chat_f040, R.drawable.chat_f041, R.drawable.chat_f042, R.drawable.chat_f043, R.drawable.chat_f044,
					R.drawable.chat_f045, R.drawable.chat_f046, R.drawable.chat_f047, R.drawable.chat_f048, R.drawable.chat_f049, R.drawable.chat_f050, R.drawable.chat_f051,
					R.drawable.chat_f052, R.drawable.chat_f053, R.drawable.chat_f054, R.drawable.chat_f055, R.drawable.chat_f056, R.drawable.chat_f057, R.drawable.chat_f058,
					R.drawable.chat_f059, R.drawable.chat_delete, R.drawable.chat_f060, R.drawable.chat_f061, R.drawable.chat_f062, R.drawable.chat_f063,
					R.drawable.chat_f064, R.drawable.chat_f065, R.drawable.chat_f066, R.drawable.chat_f067, R.drawable.chat_f068, R.drawable.chat_f069, R.drawable.chat_f070,
					R.drawable.chat_f071, R.drawable.chat_f072, R.drawable.chat_f073, R.drawable.chat_f074, R.drawable.chat_f075, R.drawable.chat_delete };

	// 云际表情
	public static final int[] cloudcallResArrays = new int[] {
			R.drawable.chat_f100, R.drawable.chat_f101, R.drawable.chat_f102, R.drawable.chat_f103, R.drawable.chat_f104, R.drawable.chat_f105, R.drawable.chat_f106,
					R.drawable.chat_f107, R.drawable.chat_f108, R.drawable.chat_f109, R.drawable.chat_f110, R.drawable.chat_f111, R.drawable.chat_f112, R.drawable.chat_f113,
					R.drawable.chat_f114, R.drawable.chat_f115, R.drawable.chat_f116, R.drawable.chat_f117, R.drawable.chat_f118, R.drawable.chat_f119, R.drawable.chat_delete,
					R.drawable.chat_f120, R.drawable.chat_f121, R.drawable.chat_f122, R.drawable.chat_delete
	};

	// 云际大表情
	public static final int[] hotboyResArrays = new int[] {
	R.drawable.chat_f201, R.drawable.chat_f202, R.drawable.chat_f203, R.drawable.chat_f204, R.drawable.chat_f205, R.drawable.chat_f206, R.drawable.chat_f207,
			R.drawable.chat_f208, R.drawable.chat_f209, R.drawable.chat_f210, R.drawable.chat_f211, R.drawable.chat_f212, R.drawable.chat_f213, R.drawable.chat_f214,
			R.drawable.chat_f215, R.drawable.chat_f216, R.drawable.chat_f217, R.drawable.chat_f218, R.drawable.chat_f219, R.drawable.chat_f220, R.drawable.chat_f221,
			R.drawable.chat_f222, R.drawable.chat_f223, R.drawable.chat_f224, R.drawable.chat_f225, R.drawable.chat_f226, R.drawable.chat_f227, R.drawable.chat_f228,
			R.drawable.chat_f229, R.drawable.chat_f230, R.drawable.chat_f231, R.drawable.chat_f232, R.drawable.chat_f233, R.drawable.chat_f234, R.drawable.chat_f235,
			R.drawable.chat_f236, R.drawable.chat_f237, R.drawable.chat_f238, R.drawable.chat_f239, R.drawable.chat_f240, R.drawable.chat_f241, R.drawable.chat_f242,
			R.drawable.chat_f243, R.drawable.chat_f244, R.drawable.chat_f245
	};

	// 默认表情
	public static final int[] defaultResArrays = new int[] {
	R.drawable.base_300, R.drawable.base_301, R.drawable.base_302, R.drawable.base_303, R.drawable.base_304, R.drawable.base_305, R.drawable.base_306, R.drawable.base_307,
			R.drawable.base_308, R.drawable.base_309, R.drawable.base_310, R.drawable.base_311, R.drawable.base_312, R.drawable.base_313, R.drawable.base_314, R.drawable.base_315,
			R.drawable.base_316, R.drawable.base_317, R.drawable.base_318, R.drawable.base_319, R.drawable.chat_delete, R.drawable.base_320, R.drawable.base_321,
			R.drawable.base_322, R.drawable.base_323, R.drawable.base_324,
			R.drawable.base_325,
			R.drawable.base_326,
			R.drawable.base_327,
			R.drawable.base_328,
			R.drawable.base_329,
			R.drawable.base_330,
			R.drawable.base_331,
			R.drawable.base_332,
			R.drawable.base_333,
			R.drawable.base_334,
			R.drawable.base_335,
			R.drawable.base_336,
			R.drawable.base_337,
			R.drawable.base_338,
			R.drawable.base_339,
			R.drawable.chat_delete,
			R.drawable.base_340,
			R.drawable.base_341,
			R.drawable.base_342,
			R.drawable.base_343,
			R.drawable.base_344,
			R.drawable.base_345,
			R.drawable.base_346,
			R.drawable.base_347,
			R.drawable.base_348,
			R.drawable.base_349,
			R.drawable.base_350,
			R.drawable.base_351,
			R.drawable.chat_delete
	};
	
	// 新春表情
	public static final int[] newYearResArrays = new int[] {
	R.drawable.ny_400, R.drawable.ny_401, R.drawable.ny_402, R.drawable.ny_403, R.drawable.ny_404, R.drawable.ny_405, R.drawable.ny_406, R.drawable.ny_407,
			R.drawable.ny_408, R.drawable.ny_409, R.drawable.ny_410, R.drawable.ny_411, R.drawable.ny_412, R.drawable.ny_413, R.drawable.ny_414
	};

	// 新春gif表情
	public static final int[] newYearGifResArrays = new int[] {
	R.drawable.ny_gif_400, R.drawable.ny_gif_401, R.drawable.ny_gif_402, R.drawable.ny_gif_403, R.drawable.ny_gif_404, R.drawable.ny_gif_405, R.drawable.ny_gif_406, R.drawable.ny_gif_407,
	        R.drawable.ny_gif_408, R.drawable.ny_gif_409, R.drawable.ny_gif_410, R.drawable.ny_gif_411, R.drawable.ny_gif_412, R.drawable.ny_gif_413, R.drawable.ny_gif_414
	};
	
	/** 表情页数 */
	public static int EMOJI_PAGE_COUNT = ExpressionUtil.emojiResArrays.length/PAGESIZE;
	/** 表情页数 */
	public static int CLOUDCALL_PAGE_COUNT = ExpressionUtil.cloudcallResArrays.length/PAGESIZE;
	/** 大表情页数 */
	public static int HOTBOY_PAGE_COUNT = ExpressionUtil.hotboyResArrays.length/BIG_PAGESIZE;
	/** 新春表情页数 */
	public static int NEW_YEAR_PAGE_COUNT = ExpressionUtil.newYearResArrays.length/BIG_PAGESIZE;
	/** 表情页数 */
	public static int DEFAULT_EXPRESSION_COUNT = ExpressionUtil.defaultResArrays.length/PAGESIZE;
	
	
	/** 表情数据类型 */
	public class ExpressionType {
		/** 默认表情类型 */
		public static final int EMOJI = 0;
		/** 云际表情类型 */
		public static final int CLOUDCALL = 1;
		/** 大表情类型 */
		public static final int HOTBOY = 2;
		/** 默认表情 */
		public static final int DEFAULT = 3;
		/** 新年表情类型 */
		public static final int NEW_YEAR = 4;
	}

	/**
	 * Keyed by drawable resource id and holding weak references, so the garbage collector may
	 * reclaim a scaled bitmap, after which getBitmapFromCache decodes it again. It is static and
	 * has no locking, and every caller shares it.
	 */
	private final static SparseArray<WeakReference<Bitmap>> mExpressionCache = new SparseArray<WeakReference<Bitmap>>();

	
	/** 检查是否为大表情的code */
	public static boolean isBigExpression(String expressCodeStr) {
		// True only for a five-character code in the 200s or 400s that is within range. Null or
		// empty input is rejected before any character is read.
		if (TextUtils.isEmpty(expressCodeStr))
			return false;
		if (expressCodeStr.length() != 5)
			return false;
		try {
			// Big-face test: the first digit must be 2 and the last two digits at most 45
			// (hotboyResArrays.length), so [245] passes and [246] fails. [200] also passes, since
			// 0 <= 45.
			if (expressCodeStr.charAt(0) == '[' && expressCodeStr.charAt(1) == '2' && expressCodeStr.charAt(expressCodeStr.length() - 1) == ']') {
				// A non-digit middle such as [2ab] makes parseInt throw, and the catch turns that
				// into false.
				int number = Integer.parseInt(expressCodeStr.substring(1, expressCodeStr.length() - 1));
				if (number % 100 <= hotboyResArrays.length)
					return true;
			}
			// New-year test: the last two digits must be below 15, the array length, so [414]
			// passes and [415] fails.
			if (expressCodeStr.charAt(0) == '[' && expressCodeStr.charAt(1) == '4' && expressCodeStr.charAt(expressCodeStr.length() - 1) == ']') {
				int number = Integer.parseInt(expressCodeStr.substring(1, expressCodeStr.length() - 1));
				if (number % 100 < newYearResArrays.length)
					return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return false;
	}
	
	/**
	 * Counts a set's faces without its delete-icon slots, and isNotSupporExpression uses the
	 * result as the number of valid codes above the set's base. The 80-entry emoji array holds 4
	 * delete slots, giving 76.
	 */
	private static int faceCount(int[] resArray) {
		int count = 0;
		for (int res : resArray) {
			if (res != R.drawable.chat_delete)
				count++;
		}
		return count;
	}

	/** 检查是否为超出已知范围、不支持的表情code */
	public static boolean isNotSupporExpression(String expressCodeStr) {
		if (!TextUtils.isEmpty(expressCodeStr)) {
			try {
				// Only five-character bracketed strings are judged here. Anything else, including
				// null or empty input, is reported as supported.
				if (expressCodeStr.length() == 5 && expressCodeStr.charAt(0) == '[' && expressCodeStr.charAt(expressCodeStr.length() - 1) == ']') {
					// With the current counts, codes 76–99, 123–199, 246–299, 352–399, 415–499 and
					// 500 up are unsupported. A non-numeric middle makes parseInt throw, and the
					// method then returns false.
					int i = Integer.parseInt("" + expressCodeStr.subSequence(1, expressCodeStr.length() - 1));
					// Each range check compares the code with that range's face count or array
					// length plus its base. A code counts as unsupported when it is past the end
					// of its range or is 500 or above.
					if ((i < 100) && (i >= faceCount(emojiResArrays))
					        || (i < 200) && (i >= faceCount(cloudcallResArrays) + 100)
					        || (i < 300) && (i > hotboyResArrays.length + 200)
					        || (i < 400) && (i >= faceCount(defaultResArrays) + 300)
					        || (i < 500) && (i >= newYearGifResArrays.length + 400)
					        || (i >= 500)) {
						return true;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	/**
	 * Checks only shape and the first digit: any five-character [4xx] string counts, with no
	 * parsing or range check, so [4ab] and [499] both return true.
	 */
	public static boolean isGifExpression(String expressCodeStr) {
		if (TextUtils.isEmpty(expressCodeStr))
			return false;
		if (expressCodeStr.length() != 5)
			return false;
		try {
			if (expressCodeStr.charAt(0) == '[' && expressCodeStr.charAt(1) == '4' && expressCodeStr.charAt(expressCodeStr.length() - 1) == ']') {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return false;
	}

	/**
	 * 字符串中间替换
	 */
	public static String[] replaceStrings(String[] originalStrings, String[] toReplace) {
		// Each output element ends up equal to toReplace[i], because the whole original string is
		// the replace target. toReplace must be at least as long as originalStrings, and a null
		// element makes the call throw.
		String[] replacedStrings = new String[originalStrings.length];
		for (int i = 0; i < originalStrings.length; i++) {
			replacedStrings[i] = originalStrings[i].replace(originalStrings[i], toReplace[i]);
		}
		return replacedStrings;
	}

	/**
	 * 检查是否存在表达式
	 */
	public static boolean checkHasExpress(String content) {
		boolean result = false;
		if (TextUtils.isEmpty(content)) {
			return result;
		}
		// Looks for a numeric [ddd] code anywhere in the text, and find stops at the first hit.
		Matcher m = mExpressPatten.matcher(content);
		result = m.find();
		return result;
	}

	/**
	 * 检查是否存在表达式，实际非[100]模式的文本占位符，例如[复兴] or [佩]
	 */
	public static boolean checkHasCharactersExpress(String content) {
		if (TextUtils.isEmpty(content)) {
			return false;
		}
		// Only text ending in a closing bracket is searched. The pattern then accepts a bracket
		// holding one to four non-space characters anywhere in the text, so numeric codes like
		// [100] count too.
		if(content.endsWith("]")){
			Matcher m = mExpressPatten_1.matcher(content);
			return m.find();
		}else{
			return false;
		}
	}
	
	private static void dealExpression(Context context, Spannable spannable) {
		// With the flag off, every range is rendered, including big and new-year codes inside
		// longer text; updateExpression and updateEditText both go through here.
		dealExpression(context, spannable, false);
	}

	/** 根据表情的Standar字符串，解析成表情资源Id. ImageSpan形式 */
	private static void dealExpression(Context context, Spannable spannable, boolean dealHybirdBigExpress) {
		boolean needShow = true;
		// With the flag set, big and new-year codes become images only when the whole text is the
		// code itself, five characters or fewer; inside longer messages they keep their text.
		if (dealHybirdBigExpress && spannable.length() > 5) {
			needShow = false;
		}
		// Each [ddd] match is mapped to a drawable, and a span is placed over exactly that match,
		// so the characters themselves are never changed.
		Matcher matcher = mExpressPatten.matcher(spannable);
		while (matcher.find()) {
			String key = matcher.group(1);
			int index = Integer.parseInt(key);
			int res = 0;
			if (index < 100) {
				// Skips the delete slots that follow every 20 faces: code 23 becomes array index
				// 24 (f023), code 45 becomes 47 (f045), and code 60 becomes 63 (f060).
				if (index >= 60)
					index += 3;
				else if (index >= 40)
					index += 2;
				else if (index >= 20)
					index += 1;
				// An index outside the array leaves res at 0, so no image is attached.
				if (index >= 0 && index < emojiResArrays.length)
					res = emojiResArrays[index];
			} else if (index < 200) {
				// The second small set uses the same page layout, so its offset within the 100s is
				// shifted the same way: code 120 becomes index 21 (f120).
				index -= 100;
				if (index >= 60)
					index += 3;
				else if (index >= 40)
					index += 2;
				else if (index >= 20)
					index += 1;
				if (index >= 0 && index < cloudcallResArrays.length)
					res = cloudcallResArrays[index];
			} else if (index >= 200 && index <= 245) {
				if (needShow) {
					// Big codes are numbered from 201, hence the extra decrement: 201 maps to
					// index 0 and 245 to 44, while 200 becomes -1 and gets no image.
					index -= 200;
					index--;
					if (index >= 0 && index < hotboyResArrays.length)
						res = hotboyResArrays[index];
				}
			} else if (index >= 300 && index <= 399) {
				// The 300s use the same 20-per-page shift: code 325 becomes index 26 (base_325).
				index -= 300;
				if (index >= 60)
					index += 3;
				else if (index >= 40)
					index += 2;
				else if (index >= 20)
					index += 1;
				if (index >= 0 && index < defaultResArrays.length)
					res = defaultResArrays[index];
			}else if (index >= 400 && index < 499) {
				if ( needShow ) {
					// New-year codes index their array directly, since it has no delete slots.
					// Codes 246–299, 499 and above match no branch and keep res at 0.
					index -= 400;
					if (index >= 0 && index < newYearResArrays.length) {
						res = newYearResArrays[index];
					}
				}
			}
			// Without a drawable, the digit string itself is set as the span object, so the match
			// stays as plain text.
			Object span = null;
			if (res != 0) {
				Bitmap bitmap = getBitmapFromCache(context, res);
				span = new ImageSpan(context, bitmap);
			} else {
				span = key;
			}
			int start = matcher.start();
			int end = matcher.end();
			// Exclusive-exclusive keeps text typed right before or after the code from being drawn
			// inside the image span.
			spannable.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}
	
	/** 将文本里的占位符，转化为标准的占位符字符串 **/
	public static String dealExpressionFormate(Context context, String oldStr) {
		// Two passes are needed. The first pattern is greedy and its character class includes
		// brackets, so for [a][b] it matches the whole run with key a][b, which has no map entry.
		// The single-character second pass then catches [a] and [b] on their own.
		String newStr=oldStr;
		
		// The first pass handles placeholders of one to four non-space characters. Replace
		// rewrites every bracketed occurrence of the key.
		Matcher m_1 = mExpressPatten_1.matcher(oldStr);
		while (m_1.find()) {
			String key = m_1.group(1);
			// Keys missing from expressionMap are left as typed.
			String value = expressionMap.get(key);
			if(value!=null){
				// The matcher keeps scanning oldStr while the rewrites go into newStr, so earlier
				// replacements don't shift the positions it searches.
				newStr = newStr.replace("[" + key + "]", "[" + value + "]");
			}
		}
		
		// Runs over newStr, so text produced by the first pass is seen here. A value of several
		// characters, such as a numeric code, doesn't match the one-character pattern and stays
		// put.
		Matcher m_2 = mExpressPatten_2.matcher(newStr);
		while (m_2.find()) {
			String key = m_2.group(1);
			String value = expressionMap.get(key);
			if(value!=null){
				newStr = newStr.replace("[" + key + "]", "[" + value + "]");
			}
		}
		return newStr;
	}
	
	/** 进行Bitmap优化 */
	public static Bitmap getBitmapFromCache(Context context, int res) {
		Bitmap bitmap = null;
		// A cached entry counts only while its bitmap is still reachable; a cleared reference
		// falls through to a fresh decode.
		WeakReference<Bitmap> ref = mExpressionCache.get(res);
		if (ref != null) {
			bitmap = ref.get();
			if (bitmap != null) {
				return bitmap;
			}
		}
		// Returns null if the resource can't be decoded. Otherwise the image is scaled to a square
		// whose side is what ContextUtils.sp2px gives for 25sp, and only the scaled copy is
		// cached.
		bitmap = BitmapFactory.decodeResource(context.getResources(), res);
		if (bitmap != null) {
			int size = ContextUtils.sp2px(context, 25.0F);
			bitmap = Bitmap.createScaledBitmap(bitmap, size, size, true);
			if (bitmap != null) {
				mExpressionCache.put(res, new WeakReference<Bitmap>(bitmap));
				return bitmap;
			}
		}
		return null;
	}

	/**
	 * 根据字符串进行表情替换
	 */
	public static SpannableString getExpressionString(Context context, String str) {
		// Defaults the flag to true, so big and new-year codes become images only when str is the
		// bare code.
		return getExpressionString(context, str, true);
	}

	public static SpannableString getExpressionString(Context context, String str, boolean dealHybirdBigExpress) {
		// Wraps the string in a new SpannableString, so str itself is untouched.
		SpannableString spannableString = new SpannableString(str);
		dealExpression(context, spannableString, dealHybirdBigExpress);
		return spannableString;
	}

	public static SpannableString getExpressionString(Context context, SpannableString spannableString, boolean dealHybirdBigExpress) {
		// Adds spans to the passed object in place and returns that same object.
		dealExpression(context, spannableString, dealHybirdBigExpress);
		return spannableString;
	}

	public static int getBigExpressionResource(String express) {
		int res = 0;
		try {
			// Strips the first and last characters without checking that they are brackets. Null
			// or too-short input throws, and the catch returns 0.
			String numStr = express.substring(1, express.length() - 1);
			int number = Integer.parseInt(numStr);
			if (number >= 200 && number <= 299) {
				// Index 0 is not decremented, so [200] and [201] both give the first big face,
				// while [205] gives index 4 (f205).
				int index = number - 200;
				if (index > 0) {
					index--;
				}
				if (index >= 0 && index < hotboyResArrays.length) {
					res = hotboyResArrays[index];
				} else {
					// For 246–299 the index itself comes back instead of a drawable id, for
					// example 49 for [250].
					res = index;
				}
			} else if (number >= 400 && number <= 499) {
				int index = number - 400;
				if (index >= 0 && index < newYearResArrays.length) {
					// The range is checked against the still-image array, but the animated array
					// of the same 15 entries is read: [405] gives ny_gif_405.
					res = newYearGifResArrays[index];
				}
			} else {
				// 非大表情的code原样返回
				res = number;
			}
		} catch (Exception e) {
			e.printStackTrace();
			res = 0;
		}
		return res;
	}

	/**
	 * Turns a picker index into code text whose digits are the index itself. Since dealExpression
	 * later shifts codes past the delete slots, the index counts faces only. EMOJI 5 gives [005],
	 * DEFAULT 25 gives [325], and an index of 100 or more is written raw. A type with no branch,
	 * such as CLOUDCALL, returns null.
	 */
	public static String buildExpressionText(int index, int type) {
		String expressionText = null;
		if (type == ExpressionType.EMOJI) {
			if (index < 10)
				expressionText = "[00" + index + "]";
			else if (index < 100)
				expressionText = "[0" + index + "]";
			else
				expressionText = "[" + index + "]";
		} else if (type == ExpressionType.DEFAULT) {// DEFAULT
			if (index < 10)
				expressionText = "[30" + index + "]";
			else if (index < 100)
				expressionText = "[3" + index + "]";
			else
				expressionText = "[" + index + "]";
		} else if (type == ExpressionType.HOTBOY) {
			// Big codes start at 201, so index 0 gives [201] and index 9 gives [210].
			index++;
			if (index < 10)
				expressionText = "[20" + index + "]";
			else if (index < 100)
				expressionText = "[2" + index + "]";
			else
				expressionText = "[" + index + "]";
		} else if (type == ExpressionType.NEW_YEAR) {
			// New-year indexes map straight to the 400s: index 3 gives [403].
			if (index < 10) {
				expressionText = "[40" + index + "]";
			} else if (index < 100) {
				expressionText = "[4" + index + "]";
			} else {
				expressionText = "[" + index + "]";
			}
		}
		return expressionText;
	}

	/**
	 * Builds the same code text as buildExpressionText and returns it as a single-code Spanned
	 * with the image attached. Unlike dealExpression, it has no length gate, so big and new-year
	 * faces always get an image.
	 */
	public static Spanned buildExpressionSpan(Context context, int index, int type) {
		String expressionText = null;

		if (type == ExpressionType.EMOJI) {
			if (index < 10)
				expressionText = "[00" + index + "]";
			else if (index < 100)
				expressionText = "[0" + index + "]";
			else
				expressionText = "[" + index + "]";
		} else if (type == ExpressionType.DEFAULT) {// DEFAULT
			if (index < 10)
				expressionText = "[30" + index + "]";
			else if (index < 100)
				expressionText = "[3" + index + "]";
			else
				expressionText = "[" + index + "]";
			// Turns the index into the full code number, so the shared lookup below can pick the
			// set by range.
			index += 300;
		} else if (type == ExpressionType.HOTBOY) {
			index++;
			if (index < 10)
				expressionText = "[20" + index + "]";
			else if (index < 100)
				expressionText = "[2" + index + "]";
			else
				expressionText = "[" + index + "]";
			// Index 4 became 5 above, giving [205] and code 205, which the lookup maps back to
			// array index 4.
			index += 200;
		} else if (type == ExpressionType.NEW_YEAR) {
			if (index < 10) {
				expressionText = "[40" + index + "]";
			} else if (index < 100) {
				expressionText = "[4" + index + "]";
			} else {
				expressionText = "[" + index + "]";
			}
			index += 400;
		}
		// Same range-to-array mapping as dealExpression, except that the 300s branch takes any
		// code from 246 to 399. For 246–299 the offset is negative, so no image is attached.
		int res = 0;
		if (index < 100) {
			if (index >= 60)
				index += 3;
			else if (index >= 40)
				index += 2;
			else if (index >= 20)
				index += 1;
			if (index >= 0 && index < emojiResArrays.length)
				res = emojiResArrays[index];
		} else if (index < 200) {
			index -= 100;
			if (index >= 60)
				index += 3;
			else if (index >= 40)
				index += 2;
			else if (index >= 20)
				index += 1;
			if (index >= 0 && index < cloudcallResArrays.length)
				res = cloudcallResArrays[index];
		} else if (index >= 200 && index <= 245) {
			index -= 200;
			index--;
			if (index >= 0 && index < hotboyResArrays.length)
				res = hotboyResArrays[index];
		} else if (index < 400) {
			index -= 300;
			if (index >= 60)
				index += 3;
			else if (index >= 40)
				index += 2;
			else if (index >= 20)
				index += 1;
			if (index >= 0 && index < defaultResArrays.length)
				res = defaultResArrays[index];
		} else if (index >= 400 && index < 499) {
			index -= 400;
			if (index >= 0 && index < newYearResArrays.length) {
				res = newYearResArrays[index];
			}
		}
		SpannableString spannableString = new SpannableString(expressionText);
		// The span covers the whole code and is added only when a drawable was found and decoded;
		// otherwise the plain code text comes back.
		if (res != 0) {
			Bitmap bitmap = getBitmapFromCache(context, res);
			if (bitmap != null) {
				ImageSpan span = new ImageSpan(context, bitmap);
				spannableString.setSpan(span, 0, expressionText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannableString;
	}

	/**
	 * 表情输入时文本改变监听
	 */
	public static void updateExpression(Context context, Editable s) {
		// Only a SpannableStringBuilder is processed, and its spans are added in place; other
		// Editable types are left as they are. The flag is off here, so every range is rendered.
		if (s instanceof SpannableStringBuilder) {
			SpannableStringBuilder spanStr = (SpannableStringBuilder) s;
			dealExpression(context, spanStr);
		}
	}
	public static SpannableString updateEditText(Context context, Editable s) {
		// Copies the text into a new SpannableString and adds spans to the copy, so s itself gets
		// no new spans.
		SpannableString spanStr =new SpannableString(s);
		dealExpression(context, spanStr);
		return spanStr;
	}
}
