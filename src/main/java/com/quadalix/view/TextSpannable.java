package com.quadalix.view;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Patterns;
import android.view.View;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows a text with its phone numbers, e-mail addresses and web addresses as links that call the
 * OnLinkedClickListener.
 */
public class TextSpannable {

	public interface OnLinkedClickListener {
		void onClickPhoneNumber(String number);

		void onClickEmial(String email);

		void onClickWebsite(String web);
	}

	private static final int PHONE = 0;
	private static final int EMAIL = 1;
	private static final int WEB = 2;

	private static final Pattern PHONE_PATTERN = Pattern.compile("(\\+?\\d[\\d-]{5,}\\d)");

	private OnLinkedClickListener mListener;

	public TextSpannable(OnLinkedClickListener listener) {
		this.mListener = listener;
	}

	public void setSpannable(TextView textView, CharSequence text) {
		SpannableString ss = new SpannableString(text);
		addLinks(ss, Patterns.EMAIL_ADDRESS, EMAIL);
		addLinks(ss, Patterns.WEB_URL, WEB);
		addLinks(ss, PHONE_PATTERN, PHONE);
		textView.setText(ss);
		textView.setMovementMethod(LinkMovementMethod.getInstance());
	}

	private void addLinks(SpannableString ss, Pattern pattern, int type) {
		Matcher m = pattern.matcher(ss);
		while (m.find()) {
			int start = m.start();
			int end = m.end();
			if (ss.getSpans(start, end, LinkSpan.class).length > 0) {
				continue;
			}
			ss.setSpan(new LinkSpan(m.group(), type), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

	private class LinkSpan extends ClickableSpan {

		private final String mText;
		private final int mType;

		LinkSpan(String text, int type) {
			this.mText = text;
			this.mType = type;
		}

		@Override
		public void onClick(View widget) {
			if (mListener == null) {
				return;
			}
			switch (mType) {
			case PHONE:
				mListener.onClickPhoneNumber(mText);
				break;
			case EMAIL:
				mListener.onClickEmial(mText);
				break;
			default:
				mListener.onClickWebsite(mText);
				break;
			}
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(0xff2e8ae6);
			ds.setUnderlineText(true);
		}
	}
}
