/*
 * Turns text into two search keys with pinyin4j, through one shared instance that holds an output
 * format set once. The format writes ü as v. A character with several readings always takes its
 * first one. getSpells walks the text a character at a time and appends the same unit to both
 * builders.
 */
package org.talbenor.logic;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.Locale;

/**
 * Chinese names to pinyin for searching: getSpells(text) gives {full spelling, initials}, both
 * lower case and without tones ("张三" gives {"zhangsan", "zs"}). Other characters are kept
 * (lower-cased) in both.
 */
public class TransToSpellLogic {

	private static TransToSpellLogic mLogic;

	private HanyuPinyinOutputFormat mFormat;

	/**
	 * The format is fixed here and only read afterwards, so every call converts the same way.
	 */
	private TransToSpellLogic() {
		mFormat = new HanyuPinyinOutputFormat();
		mFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		mFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		mFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static synchronized TransToSpellLogic getInstance() {
		if (mLogic == null) {
			mLogic = new TransToSpellLogic();
		}
		return mLogic;
	}

	/**
	 * Synchronized, so calls on the shared instance run one at a time over the shared format.
	 */
	public synchronized String[] getSpells(String text) {
		StringBuilder full = new StringBuilder();
		StringBuilder initials = new StringBuilder();
		if (text != null) {
			for (int i = 0; i < text.length(); i++) {
				char c = text.charAt(i);
				String[] pinyins = null;
				try {
					// A bad format combination leaves pinyins null, so the character falls through
					// to the kept-as-is branch.
					pinyins = PinyinHelper.toHanyuPinyinStringArray(c, mFormat);
				} catch (BadHanyuPinyinOutputFormatCombination e) {
				}
				// Only pinyins[0] is used, so a character with several readings always gives the
				// same key. The initials key takes the first letter of that reading.
				if (pinyins != null && pinyins.length > 0 && pinyins[0].length() > 0) {
					full.append(pinyins[0]);
					initials.append(pinyins[0].charAt(0));
				} else {
					String s = String.valueOf(c).toLowerCase(Locale.US);
					full.append(s);
					initials.append(s);
				}
			}
		}
		return new String[] { full.toString(), initials.toString() };
	}

}
