/*
 * Keeps the follow-up ids of one contract read from the local database, asks the server through
 * the shared TCP manager for newer ids and for missing details, and opens voice playback, the
 * picture gallery or the map for a row. initData has to run first: it empties the shared
 * InfoProgressData and refills mProgressList. getProgressList hands out that list by reference, so
 * an adapter holding it sees each refill. At most one MediaPlayer is held at a time, paired with
 * the tag of the row it plays. The request methods only queue data to send and return nothing.
 */
package com.quadalix.cn.customer.contract;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;

import com.quadalix.cn.customer.CustomerJsonManager;
import com.quadalix.cn.location.MapActivity;
import com.quadalix.cn.pic.PicData;
import com.quadalix.cn.pic.ShowBigGalleryActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.talbenor.data.TeamApplication;

/**
 * The stored follow-ups of one contract, newest first, for InfoProgressAdapter: voice, pictures
 * and location of a row. Asks for the contract's follow-up ids (208) and the detail of those only
 * known by id (209, client_flag 1).
 */
public class InfoProgressLogic {

	private ContractInfoActivity mActivity;
	private TeamApplication mApp;
	private CustomerJsonManager mJsonManager;
	private final int con_id;
	/**
	 * Ids in the order the database query returns them; the list object is never replaced, only
	 * cleared and refilled, because callers keep the reference.
	 */
	private ArrayList<Integer> mProgressList;
	private InfoProgressData mProgressData;
	private MediaPlayer mPlayer;
	private String mPlayTag;

	public InfoProgressLogic(ContractInfoActivity activity, int con_id) {
		this.mActivity = activity;
		this.mApp = (TeamApplication) activity.getApplication();
		this.mJsonManager = new CustomerJsonManager(mApp);
		this.con_id = con_id;
		this.mProgressList = new ArrayList<Integer>();
		this.mProgressData = new InfoProgressData(mApp);
	}

	protected void initData() {
		// The details and the id list are both reset, so a second initData starts from the
		// database alone and keeps nothing from the earlier run.
		mProgressData.clearData();
		mProgressList.clear();
		mProgressList.addAll(mApp.getSQLiteHelper().queryContractProgressIdList(mApp, mApp.getUserInfo().getUserId(),
				mApp.getUserInfo().getTeamId(), con_id));
	}

	/** The follow-ups created after the newest stored one; the reply comes as -208. */
	protected void getProgressIdsFromServer() {
		ContractItem item = mApp.getCustomerData().getContractMap(con_id);
		// The create time of the newest stored follow-up is the lower bound of the request, so
		// only later follow-ups are listed by the server.
		long start_time = mApp.getSQLiteHelper().queryContractProgressLastCreateTime(mApp, mApp.getUserInfo().getUserId(),
				mApp.getUserInfo().getTeamId(), con_id);
		mApp.getTcpManager().onAddSendData(true, mJsonManager.getJsonGetProgressIDList(item.getCtm_id(), item.getBus_id(), start_time, con_id));
	}

	/** Asks for the detail of the listed follow-ups stored by id alone. */
	protected void getProgressInfoFromServer() {
		ArrayList<Integer> proIds = new ArrayList<Integer>();
		for (int pro_id : mProgressList) {
			// A detail flag of 0 marks a follow-up known only by id; for example, ids [5, 7, 9]
			// with only 7 detailed send [5, 9].
			if (mProgressData.getProgressMap(pro_id).getIsGetDetail() == 0) {
				proIds.add(pro_id);
			}
		}
		// No request is queued when the list is empty or every listed follow-up already has its
		// detail.
		if (proIds.size() > 0) {
			mApp.getTcpManager().onAddSendData(true, mJsonManager.getJsonGetProgressInfoByIDList(1, proIds));
		}
	}

	protected List<Integer> getProgressList() {
		return mProgressList;
	}

	protected InfoProgressData getProgressData() {
		return mProgressData;
	}

	/** Plays the voice of a row; a second tap on the one playing stops it. */
	protected void startPlayAduio(String url, String tag) {
		// This is worked out before the release below, because the release sets mPlayer to null
		// and the comparison would then always fail.
		boolean same = mPlayer != null && tag.equals(mPlayTag);
		if (mPlayer != null) {
			// Any current player is released first, so a tap on another row stops the running
			// voice before the new one starts.
			mPlayer.release();
			mPlayer = null;
		}
		if (same) {
			mPlayTag = null;
			return;
		}
		mPlayTag = tag;
		mPlayer = new MediaPlayer();
		try {
			mPlayer.setDataSource(url);
			mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					// Playback begins only here, once asynchronous preparation has finished.
					mp.start();
				}
			});
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
					// Only a player that is still current clears the fields, so the state of a
					// newer player is left alone.
					if (mPlayer == mp) {
						mPlayer = null;
						mPlayTag = null;
					}
				}
			});
			// prepareAsync returns at once; a failing setDataSource lands in the catch below and
			// drops the player.
			mPlayer.prepareAsync();
		} catch (IOException e) {
			mPlayer.release();
			mPlayer = null;
		}
	}

	/**
	 * index is the position of the tapped picture in the row's image list, so the gallery opens on
	 * that picture.
	 */
	protected void onStartShowBig(int index, int pro_id) {
		PicData data = new PicData();
		data.setImageUrls(mProgressData.getProgressMap(pro_id).getImageList());
		data.setIndex(index);
		Bundle bundle = new Bundle();
		bundle.putParcelable("picData", data);
		Intent intent = new Intent(mActivity, ShowBigGalleryActivity.class);
		intent.putExtras(bundle);
		mActivity.startActivity(intent);
	}

	/**
	 * Coordinates and address name go to MapActivity as separate extras.
	 */
	protected void onGotLocation(InfoProgressItem item) {
		Intent intent = new Intent(mActivity, MapActivity.class);
		intent.putExtra("latitude", item.getLatitude());
		intent.putExtra("longitude", item.getLongitude());
		intent.putExtra("addressName", item.getAddr());
		mActivity.startActivity(intent);
	}
}
