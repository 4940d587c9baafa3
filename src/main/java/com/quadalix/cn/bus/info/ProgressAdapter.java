/*
 * Binds customer progress entries to the rows of a pull-to-refresh list. Each row shows the
 * submitter's avatar and name, a label, either an audio clip or text that folds past five lines, a
 * location, a time, pictures and a list of replies. Row order and entry data come from the
 * progress manager reached through ProgressLogic, looked up first by display position and then by
 * progress id. Text folding needs a measuring width that MyTextView reports through
 * onLineCountCallBack; until it arrives, content is not set, and the list is refreshed once the
 * width is known. Per-entry expand state lives in expandedFlag, and clicks go to ItemListener and
 * ReplyItemListener, which call back into ProgressLogic or start other activities.
 */
package com.quadalix.cn.bus.info;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Layout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadalix.cn.customer.infodata.CustomerProgressData;
import com.quadalix.cn.depart.StaffItem;
import com.quadalix.cn.location.MapActivity;
import com.quadalix.cn.news.AudioMedia;
import com.quadalix.cn.pic.PicData;
import com.quadalix.cn.pic.ShowBigGalleryActivity;
import com.quadalix.cn.report.ReportDateLogic;
import com.quadalix.cn.report.ReportReplyItem;
import com.quadalix.cn.report.SendReplyLogic;
import com.quadalix.crm.R;
import com.quadalix.view.MyTextView;
import com.quadalix.view.PullRefreshListView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.talbenor.data.TeamApplication;
import org.talbenor.glide.RoundedCornersTransformation;
import org.talbenor.logic.DateLogic;
import org.talbenor.logic.PictureLogic;

public class ProgressAdapter extends BaseAdapter implements MyTextView.CalculateLineCountCallBack {

	private BusInfoActivity mActivity;
	private ProgressLogic mLogic;
	private PullRefreshListView data_list;
	/**
	 * Expanded state per progress id, kept outside the row views so it survives view recycling;
	 * ids not yet present read as collapsed.
	 */
	private LinkedHashMap<Integer, Boolean> expandedFlag = new LinkedHashMap<Integer, Boolean>();
	private TeamApplication mApp;
	private DateLogic mDateLogic;
	/**
	 * Pixel offset used when repositioning the list after a fold toggle: 45 dp converted to
	 * pixels, plus one.
	 */
	private final int scrollTop;
	/**
	 * Width passed to createWorkingLayout to count content lines. It stays at zero or below until
	 * a callback reports a positive value, and nothing changes it after that.
	 */
	private int textWidth;

	public ProgressAdapter(BusInfoActivity activity,
			ProgressLogic logic,
			PullRefreshListView data_list) {

		mActivity = activity;
		mLogic = logic;
		this.data_list = data_list;

		mApp = (TeamApplication) mActivity.getApplication();
		mDateLogic = new DateLogic(mApp);

		PictureLogic mLogic = new PictureLogic();
		scrollTop = mLogic.dip2px(mApp, 45) + 1;
	}

	@Override
	public void onLineCountCallBack(MyTextView textview, int lineCount) {
		// Only the first positive report is kept. While no positive value is held, each callback
		// stores the reported number and refreshes the list, so the visible rows are rebound and
		// onShowContent can measure and fold text. A report of zero or less leaves the width unset
		// and triggers another refresh.
		if (textWidth <= 0) {
			textWidth = lineCount;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		// Row count is the number of ids in the manager's display list, so getView positions index
		// into that list.
		return mLogic.getPManager().getShowRroIdListSize();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convert, ViewGroup parent) {

		ViewHolder holder;
		// Views are inflated and looked up only for new rows; recycled rows reuse the holder
		// stored in the tag. The line-count callback is attached only here, so each content view
		// registers with this adapter once.
		if (convert == null) {
			holder = new ViewHolder();
			convert = View.inflate(mActivity, R.layout.custom_info_fragment_list_item_dynamic, null);

			holder.user_head_image = (ImageView) convert.findViewById(R.id.user_head_image);
			holder.dynamic_name_text = (TextView) convert.findViewById(R.id.dynamic_name_text);
			holder.dynamic_lebel_text = (TextView) convert.findViewById(R.id.dynamic_lebel_text);

			holder.dynamic_content_text = (MyTextView) convert.findViewById(R.id.dynamic_content_text);
			holder.dynamic_content_shrink = (TextView) convert.findViewById(R.id.dynamic_content_shrink);

			holder.audio_layout = (LinearLayout) convert.findViewById(R.id.audio_layout);
			holder.audio_image = (ImageView) convert.findViewById(R.id.audio_image);
			holder.audio_time_text = (TextView) convert.findViewById(R.id.audio_time_text);

			holder.dynamic_location_text = (TextView) convert.findViewById(R.id.dynamic_location_text);
			holder.dynamic_time_text = (TextView) convert.findViewById(R.id.dynamic_time_text);
			holder.handle_image = (ImageView) convert.findViewById(R.id.handle_image);
			holder.reply_layout = (LinearLayout) convert.findViewById(R.id.reply_layout);
			holder.dynamic_from_layout = (LinearLayout) convert.findViewById(R.id.dynamic_from_layout);
			holder.dynamic_from_text = (TextView) convert.findViewById(R.id.dynamic_from_text);

			holder.one_pic_image = (ImageView) convert.findViewById(R.id.one_pic_image);
			holder.item_data_layout = (LinearLayout) convert.findViewById(R.id.item_data_layout);

			holder.pic_include = convert.findViewById(R.id.pic_include);
			holder.dynamic_content_text.setCalculateLineCountCallBack(this);

			convert.setTag(holder);
		} else {
			holder = (ViewHolder) convert.getTag();
		}

		// A new listener is built on every bind, because a recycled view may now stand for a
		// different position and progress id.
		ItemListener listener = new ItemListener(position, convert);

		int proId = mLogic.getPManager().getShowProId(position);
		CustomerProgressData proData = mLogic.getPManager().getCustomerProgressData(proId);

		int userId = proData.getProSubmitterId();
		StaffItem submitterItem = mApp.getDepartData().getStaffMap(userId);

		// Avatar and name come from the staff directory first, then from what the entry recorded.
		// A blank name falls back to the numeric user id, so user 1024 shows as "1024".
		String userHeadUrl = submitterItem.getUserUrl();
		if (userHeadUrl == null || userHeadUrl.trim().length() == 0) {
			userHeadUrl = proData.getProSubmitterHead();
		}
		displayImage(holder.user_head_image, userHeadUrl);

		String userName = submitterItem.getUserName();
		if (userName == null || userName.trim().length() == 0) {
			userName = proData.getProSubmitterName();
			if (userName == null || userName.trim().length() == 0) {
				userName = userId + "";
			}
		}
		holder.dynamic_name_text.setText(userName);

		String lebel = proData.getProLebel();
		String businessName = proData.getProBusinessName();

		// A null, empty or whitespace-only business name counts as no business. This also picks
		// the default label when the entry has none.
		boolean isNoBus = businessName == null || businessName.trim().length() == 0;

		if (TextUtils.isEmpty(lebel)) {
			if (!isNoBus) {
				holder.dynamic_lebel_text.setText(R.string.progress_lebel_default_business);
			} else {
				holder.dynamic_lebel_text.setText(R.string.progress_lebel_default_customer);
			}
		} else {
			holder.dynamic_lebel_text.setText(proData.getProLebel());
		}

		if (isNoBus) {
			holder.dynamic_from_layout.setVisibility(View.GONE);
		} else {
			holder.dynamic_from_layout.setVisibility(View.GONE);
			holder.dynamic_from_text.setText(businessName);
		}

		// message type 1 is an audio message
		if (proData.getProMsgType() == 1) {
			holder.audio_layout.setVisibility(View.VISIBLE);
			holder.dynamic_content_text.setVisibility(View.GONE);
			holder.dynamic_content_shrink.setVisibility(View.GONE);

			String audioUrl = proData.getProAudioPath();
			// The image tag combines the audio URL with the row position, and ItemListener passes
			// the same position string when it starts playback.
			holder.audio_image.setTag(AudioMedia.getListTag(audioUrl, position + ""));
			int time = proData.getProAudioTimeLen();
			// Duration shows only when there is a URL and a length of at least one. Otherwise the
			// text is cleared, so a recycled row does not keep an old value.
			if (TextUtils.isEmpty(audioUrl) || time < 1) {
				holder.audio_time_text.setText("");
			} else {
				holder.audio_time_text.setText(mActivity.getString(R.string.locsign_audio_time, time));
			}
		} else {
			holder.audio_layout.setVisibility(View.GONE);
			holder.dynamic_content_text.setVisibility(View.VISIBLE);
			holder.dynamic_content_shrink.setVisibility(View.VISIBLE);
			onShowContent(holder.dynamic_content_text, holder.dynamic_content_shrink, proData);
		}

		String proLocation = proData.getProLocationStr();
		if (proLocation == null || proLocation.trim().length() == 0) {
			holder.dynamic_location_text.setVisibility(View.GONE);
		} else {
			holder.dynamic_location_text.setVisibility(View.VISIBLE);
			holder.dynamic_location_text.setText(proLocation);
		}

		// Creation time is stored in seconds and multiplied by 1000 for the millisecond-based date
		// formatter.
		holder.dynamic_time_text.setText(mDateLogic.getDate(proData.getProCreateTime() * 1000L, "HH:mm"));

		onShowReply(convert, holder.reply_layout, proId);
		onShowPic(holder.one_pic_image, holder.pic_include, proData, listener);

		holder.handle_image.setOnClickListener(listener);
		holder.audio_layout.setOnClickListener(listener);
		holder.dynamic_location_text.setOnClickListener(listener);
		holder.dynamic_content_shrink.setOnClickListener(listener);
		holder.dynamic_from_layout.setOnClickListener(listener);
		holder.item_data_layout.setOnClickListener(listener);

		return convert;
	}

	private void onShowContent(MyTextView contentText, TextView shrinkText, CustomerProgressData proData) {
		// Nothing is shown until the measuring width is known, because line counting depends on
		// it.
		if (textWidth > 0) {
			String str = proData.getProContent();
			int lineCount = proData.getProContentLineCount();
			// Line count is measured once per entry and cached on the data object. Empty or blank
			// text is not measured, so its count stays at zero or below and no toggle appears.
			if (str != null && str.trim().length() > 0 && lineCount <= 0) {
				Layout mLayout = contentText.createWorkingLayout(str, textWidth);
				lineCount = mLayout.getLineCount();
				proData.setProContentLineCount(lineCount);
			}
			// More than five lines gets a toggle. Collapsed rows are capped at five lines and
			// expanded ones at their full measured count. For example, a 7-line entry shows 5
			// lines and the expand label until it is toggled.
			if (lineCount > 5) {
				shrinkText.setVisibility(View.VISIBLE);
				if (getExpandedFlag(proData.getProId())) {
					contentText.setMaxLines(lineCount);
					shrinkText.setText(R.string.content_retract);
				} else {
					contentText.setMaxLines(5);
					shrinkText.setText(R.string.content_expand);
				}
			} else {
				shrinkText.setVisibility(View.GONE);
			}
			contentText.setText(str);
		} else {
			shrinkText.setVisibility(View.GONE);
		}
	}

	/**
	 * An unseen id is stored as false before the read, so the unboxed result is never null.
	 */
	private boolean getExpandedFlag(int reportId) {
		if (!expandedFlag.containsKey(reportId)) {
			putExpandedFlag(reportId, false);
		}
		return expandedFlag.get(reportId);
	}

	private void putExpandedFlag(int reportId, boolean isExpanded) {
		expandedFlag.put(reportId, isExpanded);
	}

	private void onShowPic(ImageView one_pic_image, View pic_include, CustomerProgressData proData, ItemListener listener) {
		// Two or more pictures use the nine-cell grid, filled in order. With four pictures, cells
		// 0 to 3 show and cells 4 to 8 are hidden; pictures past the ninth are not shown. A single
		// picture uses the larger, scaled image view, and with no pictures both views are hidden.
		if (proData.getProImgUrlsSize() > 1) {
			one_pic_image.setVisibility(View.GONE);
			pic_include.setVisibility(View.VISIBLE);

			int[] imageIds = {R.id.one_row_one_image,
					R.id.one_row_twe_image,
					R.id.one_row_tree_image,
					R.id.twe_row_one_image,
					R.id.twe_row_twe_image,
					R.id.twe_row_tree_image,
					R.id.tree_row_one_image,
					R.id.tree_row_twe_image,
					R.id.tree_row_tree_image};

			ImageView image;
			for (int i = 0; i < imageIds.length; i++) {
				image = (ImageView) pic_include.findViewById(imageIds[i]);
				// Listeners are set on all nine cells, hidden ones included, and ItemListener maps
				// each cell id to its picture index.
				image.setOnClickListener(listener);
				if (i < proData.getProImgUrlsSize()) {
					image.setVisibility(View.VISIBLE);
					displayPicImage(image, proData.getProImgUrlsItem(i).getSmall_pic_url());
				} else {
					image.setVisibility(View.GONE);
				}
			}

		} else if (proData.getProImgUrlsSize() > 0) {
			pic_include.setVisibility(View.GONE);
			one_pic_image.setVisibility(View.VISIBLE);
			one_pic_image.setOnClickListener(listener);
			displayOneImage(one_pic_image, proData.getProImgUrlsItem(0).getSmall_pic_url());
		} else {
			pic_include.setVisibility(View.GONE);
			one_pic_image.setVisibility(View.GONE);
		}
	}

	private void onShowReply(View convert, LinearLayout reply_layout, int proId) {
		// Rows are recycled, so reply views from an earlier bind must be cleared before this
		// entry's replies are added.
		reply_layout.removeAllViews();
		ArrayList<Integer> replyList = new ArrayList<Integer>();
		// Works on a copy of the manager's reply id list.
		replyList.addAll(mLogic.getPManager().getReplyList(proId));

		if (replyList.size() > 0) {
			reply_layout.setVisibility(View.VISIBLE);

			LinearLayout reply_item;
			TextView reply_name;
			TextView reply_time;
			TextView reply_text;

			View view;

			// One current time is read for the whole loop, so every reply's time text uses the
			// same reference.
			int cTime = mApp.getCurrSystermTime();

			for (int i = 0; i < replyList.size(); i++) {
				view = View.inflate(mActivity, R.layout.include_reply_layout, null);
				reply_item = (LinearLayout) view.findViewById(R.id.reply_item);
				reply_name = (TextView) view.findViewById(R.id.reply_name);
				reply_time = (TextView) view.findViewById(R.id.reply_time);
				reply_text = (TextView) view.findViewById(R.id.reply_text);

				int replyId = replyList.get(i);
				ReportReplyItem mItem = mLogic.getPManager().getReplyItem(replyId);

				// The styled name and content are built once and cached on the reply item, so
				// later binds reuse them. The computed time string is not stored back, so it is
				// recomputed on each bind while the item has none.
				CharSequence nameCS = mItem.getReplyNameCS();
				if (nameCS == null) {
					nameCS = SendReplyLogic.getReplyShowName(mApp, mItem);
					mItem.setReplyNameCS(nameCS);
				}
				reply_name.setText(nameCS);

				String timeStr = mItem.getReplyTimeStr();
				if (TextUtils.isEmpty(timeStr)) {
					timeStr = ReportDateLogic.getReplyTimeStr(mActivity, mDateLogic, mItem, cTime);
				}
				reply_time.setText(timeStr);

				CharSequence contentCS = mItem.getReplyContentCS();
				if (contentCS == null) {
					contentCS = SendReplyLogic.getReplyShowContent(mApp, mItem.getReplyContent());
					mItem.setReplyContentCS(contentCS);
				}
				reply_text.setText(contentCS);

				// Replies written by the signed-in user get no click handler; other replies open a
				// reply addressed to that replier.
				if (mItem.getReplyerId() != mApp.getUserInfo().getUserId()) {
					reply_item.setOnClickListener(new ReplyItemListener(proId, convert, mItem.getReplyerId(), mItem.getReplyerName()));
				}
				reply_layout.addView(view);
			}
		} else {
			reply_layout.setVisibility(View.GONE);
		}
	}

	/**
	 * Caches the row's child views so recycled rows skip repeated findViewById lookups.
	 */
	private class ViewHolder {
		private ImageView user_head_image;
		private TextView dynamic_name_text;
		private TextView dynamic_lebel_text;

		private MyTextView dynamic_content_text;
		private TextView dynamic_content_shrink;

		private LinearLayout audio_layout;
		private ImageView audio_image;
		private TextView audio_time_text;

		private TextView dynamic_location_text;
		private TextView dynamic_time_text;
		private ImageView handle_image;
		private LinearLayout reply_layout;

		private View pic_include;
		private LinearLayout dynamic_from_layout;
		private TextView dynamic_from_text;
		private ImageView one_pic_image;
		private LinearLayout item_data_layout;
	}

	/**
	 * Loads grid thumbnails. The default picture stands in for a null or failed URL, and the
	 * source image is cached on disk.
	 */
	private void displayPicImage(ImageView pic_image, String pic_url) {
		Glide.with(mActivity)
				.load(pic_url)
				.fallback(R.drawable.pic_down_default)
				.error(R.drawable.pic_down_default)
				.crossFade()
				.diskCacheStrategy(DiskCacheStrategy.SOURCE)
				.into(pic_image);
	}

	private void displayOneImage(final ImageView pic_image, String url) {
		Glide.with(mActivity)
				.load(url)
				.asBitmap()
				.fallback(R.drawable.pic_down_default)
				.error(R.drawable.pic_down_default)
				.diskCacheStrategy(DiskCacheStrategy.SOURCE)
				.into(new BitmapImageViewTarget(pic_image) {
					@Override
					public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
						int width = bitmap.getWidth();
						int height = bitmap.getHeight();
						float s_w = 400.0F / width;
						float s_h = 400.0F / height;
						float s = Math.min(s_w, s_h);
						// The layout params are cast to LinearLayout params, so this image view
						// must sit inside a LinearLayout.
						LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) pic_image.getLayoutParams();
						params.width = (int) (width * s);
						params.height = (int) (height * s);
						pic_image.setLayoutParams(params);
						pic_image.setImageBitmap(bitmap);
					}
				});
	}

	/**
	 * Loads avatars. The default head shows while loading and for a null or failed URL, and
	 * corners are rounded.
	 */
	private void displayImage(ImageView photo, String url) {
		Glide.with(mActivity)
				.load(url)
				.placeholder(R.drawable.user_head_default)
				.fallback(R.drawable.user_head_default)
				.error(R.drawable.user_head_default)
				.crossFade()
				.bitmapTransform(new RoundedCornersTransformation(mApp, 4, 0))
				.diskCacheStrategy(DiskCacheStrategy.SOURCE)
				.into(photo);
	}

	/**
	 * Handles clicks on every interactive view of one row. Position and progress id are fixed when
	 * the row is bound, while entry data is re-read from the manager on each click.
	 */
	class ItemListener implements View.OnClickListener {

		private View convert;
		private int position;
		private int proId;

		public ItemListener(int position, View convert) {
			this.convert = convert;
			this.position = position;
			this.proId = mLogic.getPManager().getShowProId(position);
		}

		@Override
		public void onClick(View v) {

			switch (v.getId()) {

				case R.id.audio_layout:
					CustomerProgressData proData = mLogic.getPManager().getCustomerProgressData(proId);
					if (proData.getProMsgType() == 1) {
						mLogic.startPlayAduio(proData.getProAudioPath(), position + "");
					}
					break;
				case R.id.dynamic_content_shrink:
					mLogic.onSwitchToFollow();

					MyTextView contentText = (MyTextView) convert.findViewById(R.id.dynamic_content_text);
					TextView shrinkText = (TextView) convert.findViewById(R.id.dynamic_content_shrink);

					proData = mLogic.getPManager().getCustomerProgressData(proId);
					// Flips the stored flag and applies it to the visible views directly, without
					// rebinding the list. Expanded here means no line limit at all.
					putExpandedFlag(proId, !getExpandedFlag(proId));
					contentText.setText(proData.getProContent());
					if (getExpandedFlag(proId)) {
						contentText.setMaxLines(Integer.MAX_VALUE);
						shrinkText.setText(R.string.content_retract);
					} else {
						contentText.setMaxLines(5);
						shrinkText.setText(R.string.content_expand);
					}
					// Repositions the list so the row at position + 2 sits scrollTop pixels below
					// the top.
					data_list.setSelectionFromTop(position + 2, scrollTop);
					break;
				case R.id.dynamic_location_text:
					proData = mLogic.getPManager().getCustomerProgressData(proId);
					String longitudeStr = proData.getProLongitude();
					String latitudeStr = proData.getProLatitude();

					// The map opens only when both coordinates are present and parse as numbers;
					// if parsing fails, the click has no effect.
					if (!TextUtils.isEmpty(longitudeStr) && !TextUtils.isEmpty(latitudeStr)) {
						try {
							double longitude = Double.parseDouble(longitudeStr);
							double latitude = Double.parseDouble(latitudeStr);
							String address = proData.getProLocationStr();
							Intent intent = new Intent(mActivity, MapActivity.class);
							intent.putExtra("latitude", latitude);
							intent.putExtra("longitude", longitude);
							intent.putExtra("addressName", address);
							mActivity.startActivity(intent);
						} catch (NumberFormatException e) {
						}
					}
					break;
				case R.id.handle_image:
					proData = mLogic.getPManager().getCustomerProgressData(proId);
					// Mode 1 replies to the entry's submitter; ReplyItemListener uses mode 2 to
					// reply to a replier.
					mLogic.onShowReply(1, proId, convert,
							proData.getProSubmitterId(), proData.getProSubmitterName());
					break;
				case R.id.dynamic_from_layout:
					proData = mLogic.getPManager().getCustomerProgressData(proId);
					// Sets result code 10052 on this screen, then opens another business info
					// screen for the linked business and customer with request code 10050.
					mActivity.setResult(10052);
					Intent intent = new Intent(mActivity, BusInfoActivity.class);
					intent.putExtra("business_id", proData.getProBusinessId());
					intent.putExtra("customer_id", proData.getCustomerId());
					mActivity.startActivityForResult(intent, 10050);
					break;
				// Grid cells map in row order to picture indexes 0 to 8, and the single picture
				// view shares index 0.
				case R.id.one_row_one_image:
				case R.id.one_pic_image:
					onStartShowBig(0, proId);
					break;
				case R.id.one_row_twe_image:
					onStartShowBig(1, proId);
					break;
				case R.id.one_row_tree_image:
					onStartShowBig(2, proId);
					break;
				case R.id.twe_row_one_image:
					onStartShowBig(3, proId);
					break;
				case R.id.twe_row_twe_image:
					onStartShowBig(4, proId);
					break;
				case R.id.twe_row_tree_image:
					onStartShowBig(5, proId);
					break;
				case R.id.tree_row_one_image:
					onStartShowBig(6, proId);
					break;
				case R.id.tree_row_twe_image:
					onStartShowBig(7, proId);
					break;
				case R.id.tree_row_tree_image:
					onStartShowBig(8, proId);
					break;
			}
		}
	}

	/**
	 * Click handler for one reply row. It holds the entry id, the row view and the replier the new
	 * reply will address.
	 */
	class ReplyItemListener implements View.OnClickListener {

		private int reportId;
		private View convertView;
		private int receiverId;
		private String receiverName;

		private ReplyItemListener(int reportId, View convertView, int receiverId, String revercerName) {
			this.reportId = reportId;
			this.convertView = convertView;
			this.receiverId = receiverId;
			this.receiverName = revercerName;
		}

		@Override
		public void onClick(View v) {

			switch (v.getId()) {

				case R.id.reply_item:
					mLogic.onShowReply(2, reportId, convertView, receiverId, receiverName);
					break;
			}
		}
	}

	/**
	 * Opens the gallery with every picture URL of the entry and the tapped index, packed as a
	 * parcelable under "picData".
	 */
	private void onStartShowBig(int index, int proId) {
		CustomerProgressData proData = mLogic.getPManager().getCustomerProgressData(proId);
		Intent intent = new Intent(mActivity, ShowBigGalleryActivity.class);
		PicData data = new PicData();
		data.setImageUrls(proData.getProImgUrls());
		data.setIndex(index);
		Bundle mBundle = new Bundle();
		mBundle.putParcelable("picData", data);
		intent.putExtras(mBundle);
		mActivity.startActivity(intent);
	}
}
