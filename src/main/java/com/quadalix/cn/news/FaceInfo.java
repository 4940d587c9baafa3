/*
 * Maps emoticon codes to drawables once per process and turns matching codes in a text into inline
 * images; codes without a picture stay as plain text.
 */
package com.quadalix.cn.news;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.quadalix.crm.R;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The chat emoticons: a code such as "[微笑]" in a message is shown as its picture.
 */
public class FaceInfo {

	private static FaceInfo mFaceInfo;

	/**
	 * Matches a bracketed run with no inner brackets: in "a[x]b[[y]]" it finds "[x]" and "[y]".
	 */
	private static final Pattern FACE_PATTERN = Pattern.compile("\\[[^\\[\\]]+\\]");

	private HashMap<String, Integer> mFaceMap = new HashMap<String, Integer>();

	private FaceInfo(Context context) {
		String[] codes = context.getResources().getStringArray(R.array.face_codes);
		int[] faces = { R.drawable.face_smile, R.drawable.face_laugh, R.drawable.face_sad, R.drawable.face_surprise };
		// Codes pair with drawables by index, and only as many pairs are made as the shorter array
		// holds, so codes past the fourth are ignored.
		for (int i = 0; i < codes.length && i < faces.length; i++) {
			mFaceMap.put(codes[i], faces[i]);
		}
	}

	public static synchronized FaceInfo getInstance(Context context) {
		if (mFaceInfo == null) {
			// Keeps the application context so the singleton does not hold an activity.
			mFaceInfo = new FaceInfo(context.getApplicationContext());
		}
		return mFaceInfo;
	}

	/** The text with each known emoticon code replaced by its picture, sized to the text. */
	public CharSequence replaceString(Context context, String text) {
		if (text == null) {
			return "";
		}
		SpannableString spannable = new SpannableString(text);
		// 20 dp in pixels: at density 2.0, each image is 40 by 40.
		int size = (int) (20 * context.getResources().getDisplayMetrics().density);
		Matcher matcher = FACE_PATTERN.matcher(text);
		while (matcher.find()) {
			Integer resId = mFaceMap.get(matcher.group());
			if (resId != null) {
				Drawable drawable = context.getResources().getDrawable(resId);
				drawable.setBounds(0, 0, size, size);
				spannable.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), matcher.start(), matcher.end(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannable;
	}
}
