/*
 * Gathers one report and its replies for NewlyReplyInfoActivity, filling a private
 * ReportDataManger from the local SQLite helper and asking the server over the application's TCP
 * manager for anything missing or newer. It also builds and sends new replies, opens the picture
 * gallery, and loads images through Glide. getReportDataFromServer must run before sendReplyDaily,
 * because it is the only place rJsonManager is created. Reports and reply ids are read back from
 * the same manager that the queries filled, so the query methods must run before the getters
 * return data.
 */
package com.quadalix.cn.report.newlyreply;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quadalix.cn.pic.PicData;
import com.quadalix.cn.pic.ShowBigGalleryActivity;
import com.quadalix.cn.report.ReportDataManger;
import com.quadalix.cn.report.ReportDateLogic;
import com.quadalix.cn.report.ReportItem;
import com.quadalix.cn.report.ReportReplyItem;
import com.quadalix.cn.report.daily.DailyJsonManager;
import com.quadalix.crm.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.util.ArrayList;

import org.talbenor.data.TeamApplication;
import org.talbenor.glide.RoundedCornersTransformation;
import org.talbenor.logic.DateLogic;

class NewlyReplyInfoLogic {

	private NewlyReplyInfoActivity infoActivity;
	private TeamApplication ta;
	/**
	 * Holds report and reply data for this screen only. It is separate from the application-wide
	 * manager that sendReplyDaily uses for temporary replies.
	 */
	private ReportDataManger rDataManger;
	private DailyJsonManager rJsonManager;

	private int reportId;

	private DateLogic mDateLogic;

	protected NewlyReplyInfoLogic(NewlyReplyInfoActivity infoActivity, int reportId, View mainView){
		this.infoActivity = infoActivity;
		this.reportId = reportId;
		rDataManger = new ReportDataManger();
		ta = (TeamApplication) infoActivity.getApplication();
		mDateLogic = new DateLogic(ta);
	}

	protected ReportItem getReportItem(){
		return rDataManger.getReportItem(reportId);
	}

	protected ArrayList<Integer> getReplyList(){
		return rDataManger.getReplyList(reportId);
	}

	protected ReportReplyItem getReportReplyItem(int replyId){
		return rDataManger.getReplyItem(replyId);
	}

	protected void addReplyIdToList(int replyId){
		rDataManger.addReplyIdToList(reportId, replyId);
	}

	/**
	 * The report is first loaded from the local database so that the content check below sees
	 * stored data.
	 */
	protected void getReportDataFromServer(){
		queryDailyData();
		rJsonManager = new DailyJsonManager(infoActivity);
		// With no stored content, the whole report is requested by id. Otherwise the stored report
		// is shown right away, and only replies after the last known reply time are requested.
		if(TextUtils.isEmpty(getReportItem().getReportContent())){
			int [] data_arr = new int[]{reportId};

			byte [] data = rJsonManager.sendJsonGetReportListByIdArr(getReportItem().getUserType(), data_arr);
			ta.getTcpManager().onAddSendData(true, data);
		}else{
			infoActivity.showReportItem();
			ArrayList<Integer> rl = getReplyList();
			int uTime = 0;
			if(rl.size() > 0){
				// Uses the reply time of the last id in the list. With no replies, uTime stays 0
				// and is sent as the lower bound.
				int replyId = rl.get(rl.size() -1);
				uTime = getReportReplyItem(replyId).getReplyTime();
			}
			int [] replyIdArr = new int[]{reportId};
			int []utimeArr = new int[]{uTime};
			byte [] data = rJsonManager.sendJsonGetReplyListByUTime(getReportItem().getUserType(), replyIdArr, utimeArr);
			ta.getTcpManager().onAddSendData(true, data);
		}
	}

	protected void queryDailyReply(){
		ta.getSQLiteHelper().queryDailyReply(ta, ta.getUserInfo().getTeamId(), ta.getUserInfo().getUserId(),reportId, rDataManger);
	}

	protected void displayPicImage(ImageView pic_image, String url){
		Glide.with(infoActivity)
				.load(url)
				.fallback(R.drawable.pic_down_default)
				.error(R.drawable.pic_down_default)
				.crossFade()
				.diskCacheStrategy(DiskCacheStrategy.SOURCE)
				.into(pic_image);
	}

	/**
	 * Sizes the view to fit the bitmap within 400 by 400 while keeping its aspect ratio, then
	 * shows it.
	 */
	protected void displayOneImage(final ImageView pic_image, String url){
		Glide.with(infoActivity)
				.load(url)
				.asBitmap()
				.fallback(R.drawable.pic_down_default)
				.error(R.drawable.pic_down_default)
				.diskCacheStrategy(DiskCacheStrategy.SOURCE)
				.into(new SimpleTarget<Bitmap>() {
					@Override
					public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
						int width = bitmap.getWidth();
						int height = bitmap.getHeight();
						float s_w = (float)400 / width;
						float s_h = (float)400 / height;
						// The smaller factor decides the size. For an 800x200 bitmap, s_w is 0.5
						// and s_h is 2, so s is 0.5 and the view becomes 400x100. For a 100x50
						// bitmap, s is 4 and the view becomes 400x200, so small images are scaled
						// up.
						float s = Math.min(s_w, s_h);
						// The cast needs the ImageView's parent to be a LinearLayout, otherwise it
						// throws ClassCastException.
						LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) pic_image.getLayoutParams();
						params.width = (int)(width * s);
						params.height = (int)(height * s);
						pic_image.setLayoutParams(params);
						pic_image.setImageBitmap(bitmap);
					}
				});
	}

	protected void displayImage(ImageView pic_image, String url){
		Glide.with(infoActivity)
				.load(url)
				.placeholder(R.drawable.user_head_default)
				.fallback(R.drawable.user_head_default)
				.error(R.drawable.user_head_default)
				.crossFade()
				.bitmapTransform(new RoundedCornersTransformation(ta, 4, 0))
				.diskCacheStrategy(DiskCacheStrategy.SOURCE)
				.into(pic_image);
	}

	protected String getTimeStr(ReportItem ri){
		return ReportDateLogic.getDailyTimeStr(infoActivity, mDateLogic, ri.getReportTime(), ta.getCurrSystermTime());
	}

	/**
	 * Builds a temporary reply from the current user and sends it. The same client_flag value both
	 * keys the temporary reply and goes with the request.
	 */
	protected void sendReplyDaily(int replyType, String content, int receiverId, String receiverName){
		int client_flag = ta.getCurrSystermTime();
		ReportReplyItem rItem = ta.getReportDataManger().getTempReplyData(client_flag);
		rItem.setReportId(reportId);
		rItem.setReplyerId(ta.getUserInfo().getUserId());
		rItem.setReplyerName(ta.getUserInfo().getNick_name());
		rItem.setReplyRecverId(receiverId);
		rItem.setReplyRecverName(receiverName);
		rItem.setReplyContent(content);
		rItem.setReplyTime(ta.getCurrSystermTime());
		rItem.setReplyType(replyType);
		rItem.setReplyStatus(1);
		byte[] data = rJsonManager.sendJsonReplyReport(reportId, rItem.getReplyRecverId(), rItem.getReplyContent(), rItem.getReplyType(), client_flag);
		ta.getTcpManager().onAddSendData(true, data);
	}

	protected void onStartShowBig(int index){
		infoActivity.onGoneEditText();
		ReportItem item = rDataManger.getReportItem(reportId);
		Intent intent = new Intent(infoActivity, ShowBigGalleryActivity.class);
		PicData data = new PicData();
		data.setImageUrls(item.getImageUrls());
		data.setIndex(index);
		Bundle mBundle = new Bundle();
		mBundle.putParcelable("picData", data);
		intent.putExtras(mBundle);
		infoActivity.startActivity(intent);
	}

	/**
	 * Fills rDataManger with the stored entry for this one report id.
	 */
	protected void queryDailyData() {
		ArrayList<Integer> list = new ArrayList<Integer>();
		list.add(reportId);
		ta.getSQLiteHelper().queryDaily(ta, list, rDataManger, false);
	}
}
