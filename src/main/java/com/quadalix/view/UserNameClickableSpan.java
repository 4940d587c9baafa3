package com.quadalix.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.quadalix.cn.news.StaffNewsActivity;
import com.quadalix.imageloader.UserItem;

/**
 * A tagged user in a text ("@name "): a tap opens the conversation with that user.
 */
public class UserNameClickableSpan extends ClickableSpan {

	private Context mContext;
	private UserItem mUserItem;

	public UserNameClickableSpan(Context context, UserItem userItem) {
		this.mContext = context;
		this.mUserItem = userItem;
	}

	/** The text the span covers. */
	public String getClickStr() {
		return "@" + mUserItem.getUserName() + " ";
	}

	@Override
	public void onClick(View widget) {
		Intent intent = new Intent(mContext, StaffNewsActivity.class);
		intent.putExtra("StaffId", mUserItem.getUserId());
		mContext.startActivity(intent);
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setColor(0xff2e8ae6);
		ds.setUnderlineText(false);
	}
}
