/*
 * Holds the state of one clock-in or clock-out and drives it through to the server. It reads the
 * sign type, size and config id from the launching intent, fills a SignItem with location from
 * broadcasts and photo paths from the camera result, checks them, and hands the photo to the
 * activity for upload. Once the upload completes, it builds the sign request and sends it over
 * TCP. On a successful reply it copies the data into the matching item of the application's day
 * list, records today's account in a private file and finishes with result 1020. A signed_type of
 * 1 selects the sign-in fields throughout; any other value selects the sign-out fields.
 */
package com.quadalix.cn.sign;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.quadalix.cn.location.LocationItem;
import com.quadalix.cn.pic.BitmapLogic;
import com.quadalix.crm.R;
import com.quadalix.imageloader.ImageUrlItem;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.talbenor.data.TeamApplication;
import org.talbenor.log.TeamToast;
import org.talbenor.logic.DateLogic;
import org.talbenor.logic.FileLogic;
import org.talbenor.system.SystemConfig;

public class SignClockLogic {

	private SignClockActivity mSignClock;
	private TeamApplication mApplication;
	private SignClockReceiver mReceiver;
	private TeamToast mToast;

	private SignItem mSignItem;
	private BitmapLogic mBitmapLogic;
	private SignJsonManager mJsonManager;
	private DateLogic mDateLogic;

	/**
	 * Each value is read once from the intent and defaults to 1, so a launch without extras is
	 * handled as a sign-in.
	 */
	private final int signed_type;
	private final int sign_size;
	private final int Config_id;

	public SignClockLogic(SignClockActivity mSignClock) {
		this.mSignClock = mSignClock;
		this.mApplication = (TeamApplication) mSignClock.getApplication();
		this.mToast = TeamToast.getToast(mSignClock);

		this.signed_type = mSignClock.getIntent().getIntExtra("signed_type", 1);
		this.sign_size = mSignClock.getIntent().getIntExtra("sign_size", 1);
		this.Config_id = mSignClock.getIntent().getIntExtra("Config_id", 1);

		this.mSignItem = new SignItem();
		this.mJsonManager = new SignJsonManager(mApplication);
		this.mBitmapLogic = new BitmapLogic();
		this.mDateLogic = new DateLogic(mSignClock);
	}

	protected void onRegisterReceiver() {
		mReceiver = new SignClockReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("org.crm.data.JsonClient.Action");
		filter.addAction("org.crm.data.Location.Action");
		// On API 33 and above the receiver is registered as not exported, so broadcasts from other
		// apps are not delivered to it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			mSignClock.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			mSignClock.registerReceiver(mReceiver, filter);
		}
	}

	protected void onUnRegisterReceiver() {
		// This must follow onRegisterReceiver; unregistering a receiver that was never registered
		// throws IllegalArgumentException.
		mSignClock.unregisterReceiver(mReceiver);
	}

	protected void onStartLocation() {
		mApplication.getLocationManager().onStartLocation();
	}

	protected void onTakePhoto() {
		// Request code 20002 is the value onActivityResult checks. An empty path means no photo
		// was started, and the user gets the storage toast.
		String path = mBitmapLogic.takePhotoToSys(mSignClock,
				20002);
		if (TextUtils.isEmpty(path)) {
			mToast.showToast("无sd卡，请插入sd卡后再试");
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than cancelled is accepted. name[0] is stored as the small picture and
		// name[1] as the big one, and only the big one is displayed.
		if (requestCode == 20002 && resultCode != Activity.RESULT_CANCELED) {
			String[] name = mBitmapLogic.onResultToPic(mSignClock,
					FileLogic.PIC_FILE_TEMP);
			if (name != null && name.length >= 2) {
				if (signed_type == 1) {
					mSignItem.getSign_in_urls().setSmall_pic_url(name[0]);
					mSignItem.getSign_in_urls().setBig_pic_url(name[1]);
				} else {
					mSignItem.getSign_out_urls().setSmall_pic_url(name[0]);
					mSignItem.getSign_out_urls().setBig_pic_url(name[1]);
				}
				mSignClock.displayImage(name[1]);
			}
		}
	}

	protected void onFailed() {
		mToast.showToast(R.string.sign_failure_prompt);
	}

	protected void onSend() {
		// In experience mode the one-account-per-day check is skipped; otherwise isSign decides.
		if (!SystemConfig.getIntence(mSignClock).isExperience() && !isSign()) {
			mToast.showToast("一天只能给一个账号打卡");
			return;
		}
		ArrayList<ImageUrlItem> mUrlItems = new ArrayList<ImageUrlItem>();
		if (signed_type == 1) {
			// A latitude and longitude of both 0.0 count as no location yet. The same toast covers
			// a missing location and a missing photo.
			if(mSignItem.getSign_in_latitude() == 0.0 && mSignItem.getSign_in_longitude() == 0.0){
				mToast.showToast(R.string.sign_no_loc_pic_tips);
				return;
			}
			if(TextUtils.isEmpty(mSignItem.getSign_in_urls().getSmall_pic_url().trim())){
				mToast.showToast(R.string.sign_no_loc_pic_tips);
				return;
			}
			// Only the one ImageUrlItem for the current type is uploaded.
			mUrlItems.add(mSignItem.getSign_in_urls());
		} else {
			if(mSignItem.getSign_out_latitude() == 0.0 && mSignItem.getSign_out_longitude() == 0.0){
				mToast.showToast(R.string.sign_no_loc_pic_tips);
				return;
			}
			if(TextUtils.isEmpty(mSignItem.getSign_out_urls().getSmall_pic_url().trim())){
				mToast.showToast(R.string.sign_no_loc_pic_tips);
				return;
			}
			mUrlItems.add(mSignItem.getSign_out_urls());
		}
		mSignClock.onSendTaskMsg(mUrlItems);
	}

	/**
	 * Called from the listener after the upload completes. The last argument is 1 when
	 * WorkDayConfig reports the application's system time as a work day, otherwise 0.
	 */
	public void onUserWorkSigned() {
		byte[] mBuffer = null;
		if (signed_type == 1) {
			mBuffer = mJsonManager.getUserWorkSignedJson(
					Config_id,
					signed_type,
					mSignItem.getSign_in_longitude(),
					mSignItem.getSign_in_latitude(),
					mSignItem.getSign_in_addr(),
					mSignItem.getSign_in_urls(),
					sign_size,
					WorkDayConfig.getIntence(mSignClock).isWorkDay(mApplication.getSystermTime())?1:0);
		}else{
			mBuffer = mJsonManager.getUserWorkSignedJson(
					Config_id,
					signed_type,
					mSignItem.getSign_out_longitude(),
					mSignItem.getSign_out_latitude(),
					mSignItem.getSign_out_addr(),
					mSignItem.getSign_out_urls(),
					sign_size,
					WorkDayConfig.getIntence(mSignClock).isWorkDay(mApplication.getSystermTime())?1:0);
		}
		mApplication.getTcpManager().onAddSendData(false, mBuffer);
	}

	protected void onRevUserWorkSigned(String json) {
		mSignClock.onCancelDialog();
		int result = mJsonManager.getJsonResult(json);
		SignItem mItem = null;
		// Success needs a result below 20000 and a reply whose signed type matches this screen. A
		// matching code with the other type falls to the failure branch.
		if (result < 20000 && mJsonManager.getJsonSignedType(json) == signed_type) {
			// The first day-list item with the same Config_id is updated. If none matches, the
			// list is left unchanged, but the record is still saved and the screen still finishes.
			for (int i = 0; i < mApplication.getSignDayItem().getSignListSize(); i++) {
				SignItem item = mApplication.getSignDayItem().getSignListItem(
						i) ;
				if (item.getConfig_id() == Config_id) {
					mItem = item;
					break;
				}
			}
			if (mItem != null) {
				if (signed_type == 1) {
					mItem.setSign_in_addr(mSignItem.getSign_in_addr());
					mItem.setSign_in_latitude(mSignItem
							.getSign_in_latitude());
					mItem.setSign_in_longitude(mSignItem
							.getSign_in_longitude());
					mItem.setSign_in_urls(mSignItem.getSign_in_urls());
				} else {
					mItem.setSign_out_addr(mSignItem.getSign_out_addr());
					mItem.setSign_out_latitude(mSignItem
							.getSign_out_latitude());
					mItem.setSign_out_longitude(mSignItem
							.getSign_out_longitude());
					mItem.setSign_out_urls(mSignItem.getSign_out_urls());
				}
			}
			save();
			mSignClock.setResult(1020);
			mToast.showToast(R.string.sign_success_prompt);
			mSignClock.finish();
		}else{
			// Only these three codes and 20048 get specific messages; every other failure shows
			// the generic prompt.
			if(result == 20048){
				mToast.showToast(R.string.team_space_limit);
			}else if(result == 20050){//20050 打卡失败，未签到
				mToast.showToast(R.string.sign_failure_not_in_prompt);
			}else if(result == 20052){//20052打卡失败，已签到
				mToast.showToast(R.string.sign_failure_is_in_prompt);
			}else if(result == 20053){//20053 打卡失败，已签退
				mToast.showToast(R.string.sign_failure_is_out_prompt);
			}else{
				mToast.showToast(R.string.sign_failure_prompt);
			}
		}
	}

	protected void onRevGetLocation(Intent data) {
		// A missing item only shows the failure text and leaves the collected sign data as it was.
		LocationItem mItem = data.getParcelableExtra("org.crm.data.Location.item");
		if (mItem != null) {
			mSignClock.onShowLocationAddr(mItem.getAddress());
			if (signed_type == 1) {
				mSignItem.setSign_in_addr(mItem.getAddress());
				mSignItem.setSign_in_latitude(mItem.getLatitude());
				mSignItem.setSign_in_longitude(mItem.getLongitude());
			} else {
				mSignItem.setSign_out_addr(mItem.getAddress());
				mSignItem.setSign_out_latitude(mItem.getLatitude());
				mSignItem.setSign_out_longitude(mItem.getLongitude());
			}
		} else {
			mSignClock
					.onShowLocationAddr(mSignClock.getString(R.string.location_failure_prompt));
		}
	}

	private void save() {
		// The system time is multiplied by 1000 before formatting, so it is treated as seconds.
		// The line written has the form yyyy-MM-dd:teamId:userId.
		String mStringDate = mDateLogic.getDate(
				mApplication.getSystermTime() * 1000l, "yyyy-MM-dd");
		String mTextTemp = mStringDate + ':'
				+ mApplication.getUserInfo().getTeamId() + ':'
				+ mApplication.getUserInfo().getUserId() + '\n';
		FileOutputStream out;
		try {
			// MODE_PRIVATE without append replaces the file, so it holds only the line from the
			// latest successful sign.
			out = mSignClock.openFileOutput("add_sign_info.txt",
					Activity.MODE_PRIVATE);
			out.write(mTextTemp.getBytes());
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true when the current account may sign today: when the file is missing, when no line
	 * starts with today's date, or when that line equals today:team:user exactly. For example,
	 * today's line with a different user id gives false, and onSend then blocks with a toast. A
	 * read error also gives false.
	 */
	private boolean isSign() {
		String mStringDate = mDateLogic.getDate(
				mApplication.getSystermTime() * 1000l, "yyyy-MM-dd");
		try {
			String mStringTemp = "";
			FileInputStream inStream = mSignClock
					.openFileInput("add_sign_info.txt");
			InputStreamReader reader = null;
			reader = new InputStreamReader(inStream);
			BufferedReader br = new BufferedReader(reader);
			for (String line; (line = br.readLine()) != null;) {
				// Only the first line with today's date prefix is compared.
				if (line.startsWith(mStringDate)) {
					mStringTemp = line;
					break;
				}
			}
			String mStringTemp1 = mStringDate + ":"
					+ mApplication.getUserInfo().getTeamId() + ":"
					+ mApplication.getUserInfo().getUserId();
			br.close();
			reader.close();
			inStream.close();
			if (TextUtils.isEmpty(mStringTemp) || mStringTemp.equals(mStringTemp1)) {
				return true;
			} else {
				return false;
			}
		} catch (FileNotFoundException e) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
