package org.talbenor.logic;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.regex.Pattern;

/**
 * Text fields of the JSON packets travel URL-encoded (UTF-8); money travels as plain decimal text.
 */
public class TextLogic {

	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	private static TextLogic mTextLogic;

	public static synchronized TextLogic getInstance() {
		if (mTextLogic == null) {
			mTextLogic = new TextLogic();
		}
		return mTextLogic;
	}

	/** URL-encodes a text field; null becomes "". */
	public String enCodeUrl(String text) {
		if (text == null) {
			return "";
		}
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}

	/** Decodes a URL-encoded text field; text that is not valid encoding is returned as it is. */
	public String deCodeUrl(String text) {
		if (text == null) {
			return "";
		}
		try {
			return URLDecoder.decode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		} catch (IllegalArgumentException e) {
			return text;
		}
	}

	/** Money as plain text with two decimals, e.g. 12000000.5 gives "12000000.50". */
	public String enCodeMoney(double money) {
		return new BigDecimal(Double.toString(money)).setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	/** Money for display with thousands separators and two decimals, e.g. "12,000.50". */
	public String getFormatMoney2(double money) {
		return new DecimalFormat("#,##0.00").format(money);
	}

	public boolean isEmail(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}

}
