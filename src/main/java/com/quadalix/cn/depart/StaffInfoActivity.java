/*
 * Shows one staff member's name, id, position, mobile number and head picture, taking the record
 * from the Intent or, when that is missing, from the shared DepartData by id. The message and call
 * buttons are hidden when they make no sense: the message button when the page shows the signed-in
 * user, and the call button when it is that user or no number is known. One click handler serves
 * back, message and call.
 */
package com.quadalix.cn.depart;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.quadalix.MyActivity;
import com.quadalix.cn.news.StaffNewsActivity;
import com.quadalix.crm.R;

import org.talbenor.data.TeamApplication;
import org.talbenor.glide.RoundedCornersTransformation;
import org.talbenor.system.AndroidSystem;

/**
 * One staff member (extra "StaffItem", else "StaffId") with the way to the one-to-one chat and
 * to a call. "StartType" true means the page was opened from that chat, so the chat button goes
 * back to it.
 */
public class StaffInfoActivity extends MyActivity implements View.OnClickListener {

	private TeamApplication mApp;
	private StaffItem mItem;
	private boolean isFromChat;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_staff_info);
		mApp = (TeamApplication) getApplication();

		// The serialized record wins; the id lookup is only the fallback.
		mItem = (StaffItem) getIntent().getSerializableExtra("StaffItem");
		if (mItem == null) {
			// getStaffMap creates an entry for an unknown id, so mItem is never null; with no
			// "StaffId" extra the id is 0 and the page shows an empty record.
			mItem = mApp.getDepartData().getStaffMap(getIntent().getIntExtra("StaffId", 0));
		}
		isFromChat = getIntent().getBooleanExtra("StartType", false);

		ImageView staff_pic_image = (ImageView) findViewById(R.id.staff_pic_image);
		((TextView) findViewById(R.id.staff_name_text)).setText(mItem.getUserName());
		((TextView) findViewById(R.id.staff_id_text)).setText(String.valueOf(mItem.getUserId()));
		((TextView) findViewById(R.id.staff_position_text)).setText(mItem.getUserPosition());
		((TextView) findViewById(R.id.staff_mobile_text)).setText(mItem.getMobile());
		// The same default head is used while loading, for a null URL and on failure, so the image
		// view never stays blank.
		Glide.with(this).load(mItem.getUserUrl()).placeholder(R.drawable.user_head_default)
				.fallback(R.drawable.user_head_default).error(R.drawable.user_head_default)
				.bitmapTransform(new RoundedCornersTransformation(mApp, 4, 0))
				.diskCacheStrategy(DiskCacheStrategy.SOURCE).into(staff_pic_image);

		View send_msg_text = findViewById(R.id.send_msg_text);
		View call_text = findViewById(R.id.call_text);
		findViewById(R.id.back_image).setOnClickListener(this);
		send_msg_text.setOnClickListener(this);
		call_text.setOnClickListener(this);

		// The signed-in user gets no message button, since the chat would be with themselves.
		boolean isMe = mItem.getUserId() == mApp.getUserInfo().getUserId();
		if (isMe) {
			send_msg_text.setVisibility(View.GONE);
		}
		// TextUtils.isEmpty treats both null and "" as empty, so the mobile row hides in either
		// case.
		if (TextUtils.isEmpty(mItem.getMobile())) {
			findViewById(R.id.staff_mobile_layout).setVisibility(View.GONE);
		}
		if (isMe || TextUtils.isEmpty(mItem.getMobile())) {
			call_text.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_image:
			finish();
			break;
		case R.id.send_msg_text:
			// When the page was opened from the chat, closing it goes back to that chat rather
			// than opening a second copy on top.
			if (isFromChat) {
				finish();
			} else {
				Intent intent = new Intent(this, StaffNewsActivity.class);
				intent.putExtra("StaffId", mItem.getUserId());
				startActivity(intent);
			}
			break;
		case R.id.call_text:
			AndroidSystem.getInstance().onCallPhone(this, mItem.getMobile());
			break;
		default:
			break;
		}
	}
}
