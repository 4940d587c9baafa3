/*
 * Takes the collaboration whose id arrives in the intent from CollaborationDataManager's cache and
 * serves it to MicroCollaborationInfoDataActivity. initData triggers that activity's onUpdate, and
 * onStartShowBig opens the picture gallery for the collaboration.
 */
package com.quadalix.cn.micro_collaboration;

import android.content.Intent;
import android.os.Bundle;

import com.quadalix.cn.pic.PicData;
import com.quadalix.cn.pic.ShowBigGalleryActivity;

/**
 * The collaboration shown in full (extra "cooperation_id"), as last loaded.
 */
class MicroCollaborationInfoDataLogic {

	private MicroCollaborationInfoDataActivity mActivity;
	private CollaborationData mData;

	public MicroCollaborationInfoDataLogic(MicroCollaborationInfoDataActivity activity) {
		this.mActivity = activity;
		// Falls back to 0 when the intent carries no id.
		int id = activity.getIntent().getIntExtra(MicroCollaborationInfo.key_cooperation_id, 0);
		mData = CollaborationDataManager.getIntence().getData(id);
	}

	protected void initData() {
		mActivity.onUpdate();
	}

	protected CollaborationData getCollaborationData() {
		return mData;
	}

	/** Opens the gallery on the collaboration's pictures at index. */
	protected void onStartShowBig(int index) {
		Intent intent = new Intent(mActivity, ShowBigGalleryActivity.class);
		PicData picData = new PicData();
		// The gallery gets the whole picture list plus the starting index, e.g. index 2 opens on
		// the third picture.
		picData.setImageUrls(mData.getPicList());
		picData.setIndex(index);
		Bundle mBundle = new Bundle();
		mBundle.putParcelable("picData", picData);
		intent.putExtras(mBundle);
		mActivity.startActivity(intent);
	}
}
