package com.quadalix.cn.news;

import android.content.Context;

import org.talbenor.logic.PictureLogic;

/**
 * Sizes of the voice bubbles of the chat screens.
 */
public class NewsMediaLogic {

	/**
	 * The width in px of the bubble of a voice message of secs seconds: 70dp for a second or
	 * less, growing with the length up to 200dp at 60 seconds.
	 */
	public static int getAudioShowLen(Context context, int secs) {
		int time = Math.max(1, Math.min(secs, 60));
		float dp = 70 + (200 - 70) * (time - 1) / 59f;
		return new PictureLogic().dip2px(context, dp);
	}
}
