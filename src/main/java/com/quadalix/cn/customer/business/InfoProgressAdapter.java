/*
 * Binds progress records to an expandable list where each group is a date key and each child is
 * one record, read by position from the data manager in mLogic. getGroupView draws the date header
 * and forces the group open; getChildView recycles a ViewHolder, resolves the record through group
 * key and child position, then fills the avatar, name, label, text or audio, location, time,
 * replies and images. A fresh ItemListener per bound row routes clicks by view id to replying,
 * expanding text, audio playback, the map or the gallery. Folding long text needs a measured width
 * that arrives later through onLineCountCallBack, and the per-record expanded state in
 * expandedFlag is shared by onShowContent and ItemListener.
 */
package com.quadalix.cn.customer.business;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Layout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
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
import com.quadalix.view.IphoneTreeHeaderInterface;
import com.quadalix.view.MyTextView;
import com.quadalix.view.RefreshIphoneTreeView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.talbenor.data.TeamApplication;
import org.talbenor.glide.RoundedCornersTransformation;
import org.talbenor.logic.DateLogic;

/**
 * Also serves as the width callback for every content MyTextView it inflates, so a single measured
 * width is shared by all rows.
 */
class InfoProgressAdapter extends BaseExpandableListAdapter implements
		MyTextView.CalculateLineCountCallBack, IphoneTreeHeaderInterface {

	private BusinessDetailActivity mActivity;
	private InfoProgressLogic mLogic;
	private RefreshIphoneTreeView mListView;
	private TeamApplication mApp;
	private DateLogic mDateLogic;
	/**
	 * Expanded or collapsed state per progress id, kept outside the recycled views so it survives
	 * scrolling; getExpandedFlag adds an entry as false the first time an id is read.
	 */
	private LinkedHashMap<Integer, Boolean> expandedFlag;
	/**
	 * Pixel width used to measure content line counts; it stays 0 until the first MyTextView
	 * reports a width.
	 */
	private int textWidth;

	protected InfoProgressAdapter(BusinessDetailActivity info,
			RefreshIphoneTreeView mListView, InfoProgressLogic mLogic) {
		this.mActivity = info;
		this.mListView = mListView;
		this.mLogic = mLogic;
		// The application object must be a TeamApplication or this cast throws.
		this.mApp = (TeamApplication) info.getApplication();
		mDateLogic = new DateLogic(mApp);
		expandedFlag = new LinkedHashMap<Integer, Boolean>();
	}

	@Override
	public void onLineCountCallBack(MyTextView textView, int width) {
		if (textWidth <= 0) {
			textWidth = width;
			notifyDataSetChanged();
		}
	}

	/**
	 * Works out the record's line count once and caches it on proData, then picks the fold state
	 * from expandedFlag. For example, a 7-line text shows the fold button and, when collapsed, 5
	 * lines with the expand label. Until textWidth is known the button is hidden and no text is
	 * set in this call.
	 */
	private void onShowContent(MyTextView content, TextView shrink,
			CustomerProgressData proData) {

		if (textWidth > 0) {
			String str = proData.getProContent();
			int lineCount = proData.getProContentLineCount();
			// A cached count of 0 or less triggers measurement. Null or blank text keeps 0 and
			// hides the button.
			if (str != null && str.trim().length() > 0 && lineCount <= 0) {
				Layout layout = content.createWorkingLayout(str, textWidth);
				lineCount = layout.getLineCount();
				proData.setProContentLineCount(lineCount);
			}
			// The 5-line threshold matches the setMaxLines(5) used both here and in ItemListener
			// when collapsed.
			if (lineCount > 5) {

				shrink.setVisibility(View.VISIBLE);
				if (getExpandedFlag(proData.getProId())) {
					content.setMaxLines(Integer.MAX_VALUE);
					shrink.setText(R.string.content_retract);

				} else {
					content.setMaxLines(5);
					shrink.setText(R.string.content_expand);
				}

			} else {
				shrink.setVisibility(View.GONE);
			}

			content.setText(str);

		} else {
			shrink.setVisibility(View.GONE);
		}

	}

	/**
	 * The key is a progress id. Inserting false on first read means the unboxing get below never
	 * sees null.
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

	/**
	 * With two or more images it shows the 3×3 grid, and only the first nine URLs have a slot. For
	 * example, 4 images show slots 0–3 and hide 4–8. Exactly one image uses the single view at its
	 * big URL, sized by displayOneImage. With none, both views are hidden.
	 */
	private void onShowPic(ImageView one_pic_image, View pic_include,
			CustomerProgressData proData, ItemListener listener) {
		if (proData.getProImgUrlsSize() > 1) {
			one_pic_image.setVisibility(View.GONE);
			pic_include.setVisibility(View.VISIBLE);
			// The order of these ids equals the gallery index that ItemListener.onClick passes to
			// onStartShowBig for each cell, 0 through 8.
			int[] imageIds = new int[] { R.id.one_row_one_image,
					R.id.one_row_twe_image, R.id.one_row_tree_image,
					R.id.twe_row_one_image, R.id.twe_row_twe_image,
					R.id.twe_row_tree_image, R.id.tree_row_one_image,
					R.id.tree_row_twe_image, R.id.tree_row_tree_image };

			for (int i = 0; i < imageIds.length; i++) {
				ImageView image = (ImageView) pic_include
						.findViewById(imageIds[i]);
				image.setOnClickListener(listener);
				if (i < proData.getProImgUrlsSize()) {
					image.setVisibility(View.VISIBLE);
					displayPicImage(image, proData.getProImgUrlsItem(i)
							.getSmall_pic_url());
				} else {
					image.setVisibility(View.GONE);
				}
			}

		} else if (proData.getProImgUrlsSize() > 0) {
			pic_include.setVisibility(View.GONE);
			one_pic_image.setVisibility(View.VISIBLE);
			one_pic_image.setOnClickListener(listener);
			displayOneImage(one_pic_image, proData.getProImgUrlsItem(0)
					.getBig_pic_url());
		} else {
			pic_include.setVisibility(View.GONE);
			one_pic_image.setVisibility(View.GONE);
		}

	}

	/**
	 * Rebuilds the reply rows from scratch on every bind, because a recycled row may still hold
	 * another record's replies. The id list is copied before the loop, and cTime is read once so
	 * all rows are timed against the same moment.
	 */
	private void onShowReply(View convertView, LinearLayout reply_layout,
			int proId) {
		reply_layout.removeAllViews();
		ArrayList<Integer> replyList = new ArrayList<Integer>();
		replyList.addAll(mLogic.getDataManager().getReplyList(proId));
		if (replyList.size() > 0) {
			reply_layout.setVisibility(LinearLayout.VISIBLE);
			int cTime = mApp.getCurrSystermTime();
			for (int i = 0; i < replyList.size(); i++) {

				View view = View.inflate(mActivity,
						R.layout.include_reply_layout, null);

				LinearLayout layout = (LinearLayout) view
						.findViewById(R.id.reply_item);
				TextView nameTv = (TextView) view.findViewById(R.id.reply_name);
				TextView timeTv = (TextView) view.findViewById(R.id.reply_time);
				TextView textTv = (TextView) view.findViewById(R.id.reply_text);

				int replyId = replyList.get(i);
				ReportReplyItem mItem = mLogic.getDataManager()
						.getReplyItem(replyId);

				// Display name and content are built once and cached on the reply item. The time
				// string is not stored back, so it is recomputed on each bind while the item has
				// none.
				CharSequence nameCS = mItem.getReplyNameCS();
				if (nameCS == null) {
					nameCS = SendReplyLogic.getReplyShowName(mApp, mItem);
					mItem.setReplyNameCS(nameCS);
				}

				nameTv.setText(nameCS);

				String timeStr = mItem.getReplyTimeStr();
				if (TextUtils.isEmpty(timeStr)) {
					timeStr = ReportDateLogic.getReplyTimeStr(mActivity,
							mDateLogic, mItem, cTime);
				}

				timeTv.setText(timeStr);

				CharSequence contentCS = mItem.getReplyContentCS();
				if (contentCS == null) {
					contentCS = SendReplyLogic.getReplyShowContent(mApp,
							mItem.getReplyContent());
					mItem.setReplyContentCS(contentCS);
				}
				textTv.setText(contentCS);

				// Replies written by the current user get no click handler. The others open a
				// reply addressed to that replier.
				if (mItem.getReplyerId() != mApp.getUserInfo().getUserId()) {
					layout.setOnClickListener(new ReplyItemListener(proId,
							convertView, mItem.getReplyerId(), mItem
									.getReplyerName()));
				}
				reply_layout.addView(view);
			}

		} else {
			reply_layout.setVisibility(LinearLayout.GONE);
		}
	}

	/**
	 * Holds the child row's views and is stored as the row's tag, so recycled rows skip the
	 * findViewById calls.
	 */
	class ViewHolder {

		ImageView user_head_image;

		TextView dynamic_name_text;

		TextView dynamic_lebel_text;

		MyTextView dynamic_content_text;

		TextView dynamic_content_shrink;

		LinearLayout audio_layout;

		ImageView audio_image;

		TextView audio_time_text;

		TextView dynamic_location_text;

		TextView dynamic_time_text;

		ImageView handle_image;

		LinearLayout reply_layout;

		ImageView one_pic_image;

		LinearLayout item_data_layout;

		View pic_include;
	}

	/**
	 * Carries the record, the row view and the reply target for one reply row; it acts only on
	 * clicks whose view id is R.id.reply_item.
	 */
	class ReplyItemListener implements View.OnClickListener {
		private int proId;
		private View convertView;
		private int receiverId;
		private String revercerName;

		private ReplyItemListener(int proId, View convertView, int receiverId,
				String revercerName) {
			this.proId = proId;
			this.convertView = convertView;
			this.receiverId = receiverId;
			this.revercerName = revercerName;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.reply_item:
				// Passes mode 2 with the replier as receiver, whereas ItemListener passes mode 1
				// with the record's submitter.
				mLogic.onShowReply(2, proId, convertView, receiverId,
						revercerName);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Loads an avatar with the default head image for a null URL, while loading and on error. It
	 * caches the source data on disk and applies RoundedCornersTransformation with the arguments
	 * shown.
	 */
	private void displayImage(ImageView item_pic_image, String url) {
		Glide.with(mActivity)
				.load(url)
				.fallback(R.drawable.user_head_default)
				.placeholder(R.drawable.user_head_default)
				.error(R.drawable.user_head_default)
				.crossFade()
				.diskCacheStrategy(DiskCacheStrategy.SOURCE)
				.bitmapTransform(
						new RoundedCornersTransformation(mApp, 4, 0))
				.into(item_pic_image);
	}

	private void displayPicImage(ImageView pic_image, String url) {
		Glide.with(mActivity)
				.load(url)
				.fallback(R.drawable.pic_down_default)
				.error(R.drawable.pic_down_default)
				.crossFade()
				.diskCacheStrategy(DiskCacheStrategy.SOURCE)
				.into(pic_image);
	}

	/**
	 * Loads into a SimpleTarget rather than the view so the view can be resized to the bitmap.
	 * Because such a target is not tied to the view, the previous one is kept in the view's tag
	 * and cleared first, so a recycled row does not receive the earlier record's bitmap.
	 */
	private void displayOneImage(final ImageView pic_image, String url) {
		Object previous = pic_image.getTag(R.id.one_pic_image);
		if (previous instanceof SimpleTarget) {
			Glide.clear((SimpleTarget<?>) previous);
		}
		SimpleTarget<Bitmap> target = Glide.with(mActivity).load(url).asBitmap()
				.fallback(R.drawable.pic_down_default)
				.error(R.drawable.pic_down_default)
				.diskCacheStrategy(DiskCacheStrategy.SOURCE)
				.into(new SimpleTarget<Bitmap>() {
					@Override
					public void onResourceReady(Bitmap resource,
							GlideAnimation<? super Bitmap> glideAnimation) {
						int width = resource.getWidth();
						int height = resource.getHeight();
						// Fits the bitmap inside a 400×400 box while keeping its aspect ratio. For
						// example, 800×600 gives s = min(0.5, 0.667) = 0.5, so 400×300; 200×100
						// gives s = min(2, 4) = 2, so it is scaled up to 400×200.
						float s_w = 400.0f / width;
						float s_h = 400.0f / height;
						float s = Math.min(s_w, s_h);
						// This cast assumes the image's parent is a LinearLayout.
						LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) pic_image
								.getLayoutParams();

						params.width = (int) (width * s);
						params.height = (int) (height * s);
						pic_image.setLayoutParams(params);
						pic_image.setImageBitmap(resource);
					}
				});
		pic_image.setTag(R.id.one_pic_image, target);
	}

	/**
	 * Calls onSwitchToFollow first, then opens the gallery with every image URL of the record and
	 * the tapped index, packed as a PicData under the key "picData".
	 */
	private void onStartShowBig(int index, CustomerProgressData proData) {
		mLogic.onSwitchToFollow();

		Intent intent = new Intent(mActivity, ShowBigGalleryActivity.class);
		PicData data = new PicData();
		data.setImageUrls(proData.getProImgUrls());
		data.setIndex(index);

		Bundle mBundle = new Bundle();
		mBundle.putParcelable("picData", data);
		intent.putExtras(mBundle);
		mActivity.startActivity(intent);
	}

	@Override
	public int getGroupCount() {
		return mLogic.getDataManager().getGroupSize();
	}

	/**
	 * Children are counted per group by the group's date key, not by its position.
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		String createDate = mLogic.getDataManager().getGroupItem(groupPosition);
		return mLogic.getDataManager().getChildSize(createDate);
	}

	/**
	 * Groups and children are not served as objects or ids; the binding methods read the data
	 * manager by position instead.
	 */
	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	/**
	 * Holds the views of a date header row and is stored as the header's tag.
	 */
	class GroupViewHolder {

		TextView date_week;

		TextView date_time;

		LinearLayout bus_status_layout;

		ImageView[] status_line_1;

		ImageView[] status_line_2;
		ImageView[] status_dot_img;

		TextView bus_name_text;
		TextView pre_money_text;
		TextView repay_money_text;
		TextView day_num_text;

	}

	/**
	 * A new listener is made on every bind, so its positions, row view and record always match
	 * what the recycled row currently shows.
	 */
	class ItemListener implements View.OnClickListener {

		private int groupPosition;
		private int childPosition;
		private View convertView;
		private CustomerProgressData proData;

		public ItemListener(int groupPosition, int childPosition,
				View convertView, CustomerProgressData proData) {
			this.groupPosition = groupPosition;
			this.childPosition = childPosition;
			this.convertView = convertView;
			this.proData = proData;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Replies to the record itself, addressed to its submitter, in mode 1.
			case R.id.handle_image:
				mLogic.onShowReply(1,
						proData.getProId(), convertView,
						proData.getProSubmitterId(),
						proData.getProSubmitterName());
				break;

			// Flips the stored state and reapplies the text and line limit directly on this row
			// instead of rebinding the whole list. setSelectedChild with true then keeps the
			// changed row in view.
			case R.id.dynamic_content_shrink:

				mLogic.onSwitchToFollow();
				MyTextView content = (MyTextView) convertView
						.findViewById(R.id.dynamic_content_text);
				TextView shrink = (TextView) convertView
						.findViewById(R.id.dynamic_content_shrink);

				putExpandedFlag(proData.getProId(),
						!getExpandedFlag(proData.getProId()));

				content.setText(proData.getProContent());

				if (getExpandedFlag(proData.getProId())) {
					content.setMaxLines(Integer.MAX_VALUE);
					shrink.setText(R.string.content_retract);

				} else {
					content.setMaxLines(5);
					shrink.setText(R.string.content_expand);
				}

				mListView.setSelectedChild(groupPosition, childPosition, true);

				break;

			// Only records of message type 1 play audio. The groupPosition_childPosition key is
			// the same one used to tag the audio image in getChildView.
			case R.id.audio_layout:
				if (proData.getProMsgType() == 1) {
					mLogic.startPlayAduio(proData.getProAudioPath(),
							groupPosition + "_" + childPosition);
				}
				break;

			case R.id.dynamic_location_text:

				String longitudeStr = proData.getProLongitude();
				String latitudeStr = proData.getProLatitude();

				// Both coordinates must be non-blank and parse as doubles. If parsing fails, break
				// leaves the switch and nothing opens.
				if (!TextUtils.isEmpty(longitudeStr.trim())
						&& !TextUtils.isEmpty(latitudeStr.trim())) {
					double longitude;
					double latitude;
					try {
						longitude = Double.parseDouble(longitudeStr);
						latitude = Double.parseDouble(latitudeStr);
					} catch (NumberFormatException e) {
						break;
					}
					String address = proData.getProLocationStr();

					Intent intent = new Intent(mActivity, MapActivity.class);
					intent.putExtra("latitude", latitude);
					intent.putExtra("longitude", longitude);
					intent.putExtra("addressName", address);

					mActivity.startActivity(intent);
				}
				break;

			// The single image and the first grid cell both open the gallery at index 0.
			case R.id.one_pic_image:
			case R.id.one_row_one_image:

				onStartShowBig(0, proData);
				break;
			case R.id.one_row_twe_image:

				onStartShowBig(1, proData);
				break;
			case R.id.one_row_tree_image:

				onStartShowBig(2, proData);
				break;
			case R.id.twe_row_one_image:

				onStartShowBig(3, proData);
				break;
			case R.id.twe_row_twe_image:

				onStartShowBig(4, proData);
				break;
			case R.id.twe_row_tree_image:

				onStartShowBig(5, proData);
				break;
			case R.id.tree_row_one_image:

				onStartShowBig(6, proData);
				break;
			case R.id.tree_row_twe_image:

				onStartShowBig(7, proData);
				break;
			case R.id.tree_row_tree_image:

				onStartShowBig(8, proData);
				break;
			default:
				break;
			}
		}

	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// Expanding on every header bind keeps each group open, so groups cannot stay collapsed
		// through this adapter.
		mListView.expandGroup(groupPosition);
		final GroupViewHolder holder;
		if (convertView == null) {
			holder = new GroupViewHolder();
			convertView = View.inflate(mActivity,
					R.layout.list_bus_pro_item_date, null);
			holder.date_week = (TextView) convertView
					.findViewById(R.id.date_week);
			holder.date_time = (TextView) convertView
					.findViewById(R.id.date_time);
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}

		String createDate = mLogic.getDataManager().getGroupItem(groupPosition);
		holder.date_time.setText(createDate);
		// The group key holds the date in its first 10 characters and the weekday after it
		if (createDate != null && createDate.length() == 13) {
			holder.date_week.setText(createDate.substring(11,
					createDate.length()));
			holder.date_time.setText(createDate.substring(0, 10));
		} else {
			holder.date_week.setText("");
			holder.date_time.setText("");
		}

		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mActivity,
					R.layout.custom_info_fragment_list_item_dynamic, null);
			holder.user_head_image = (ImageView) convertView
					.findViewById(R.id.user_head_image);
			holder.dynamic_name_text = (TextView) convertView
					.findViewById(R.id.dynamic_name_text);
			holder.dynamic_lebel_text = (TextView) convertView
					.findViewById(R.id.dynamic_lebel_text);
			holder.dynamic_content_text = (MyTextView) convertView
					.findViewById(R.id.dynamic_content_text);
			holder.dynamic_content_shrink = (TextView) convertView
					.findViewById(R.id.dynamic_content_shrink);
			holder.audio_layout = (LinearLayout) convertView
					.findViewById(R.id.audio_layout);
			holder.audio_image = (ImageView) convertView
					.findViewById(R.id.audio_image);
			holder.audio_time_text = (TextView) convertView
					.findViewById(R.id.audio_time_text);
			holder.dynamic_location_text = (TextView) convertView
					.findViewById(R.id.dynamic_location_text);
			holder.dynamic_time_text = (TextView) convertView
					.findViewById(R.id.dynamic_time_text);
			holder.handle_image = (ImageView) convertView
					.findViewById(R.id.handle_image);
			holder.reply_layout = (LinearLayout) convertView
					.findViewById(R.id.reply_layout);
			holder.one_pic_image = (ImageView) convertView
					.findViewById(R.id.one_pic_image);
			holder.item_data_layout = (LinearLayout) convertView
					.findViewById(R.id.item_data_layout);
			holder.pic_include = convertView.findViewById(R.id.pic_include);
			// Registered once per inflated row, which lets the first row to lay out supply
			// textWidth to onLineCountCallBack.
			holder.dynamic_content_text.setCalculateLineCountCallBack(this);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String createDate = mLogic.getDataManager().getGroupItem(groupPosition);
		int proId = mLogic.getDataManager()
				.getShowProId(createDate, childPosition);
		CustomerProgressData proData = mLogic.getDataManager()
				.getCustomerProgressData(proId);

		ItemListener listener = new ItemListener(groupPosition, childPosition,
				convertView, proData);

		// 联系人头像图标设置
		int userId = proData.getProSubmitterId();
		StaffItem submitterItem = mApp.getDepartData().getStaffMap(userId);

		// The avatar comes from the staff directory entry, falling back to the head URL stored on
		// the record when the entry has no URL.
		String userHeadUrl = submitterItem.getUserUrl();
		if (userHeadUrl == null || userHeadUrl.trim().length() == 0) {
			userHeadUrl = proData.getProSubmitterHead();
		}

		displayImage(holder.user_head_image, userHeadUrl);

		// 联系人姓名
		String userName = submitterItem.getUserName();
		// Name fallback order is staff entry, then the record's submitter name, then the numeric
		// id as text; for example, submitter 42 with no names shows "42".
		if (userName == null || userName.trim().length() == 0) {
			userName = proData.getProSubmitterName();
			if (userName == null || userName.trim().length() == 0) {
				userName = "" + userId;
			}
		}
		holder.dynamic_name_text.setText(userName);

		// 商机标签
		String lebel = proData.getProLebel();
		if (TextUtils.isEmpty(lebel)) {
			holder.dynamic_lebel_text
					.setText(R.string.progress_lebel_default_business);
		} else {
			holder.dynamic_lebel_text.setText(proData.getProLebel());
		}

		// 文本内容,或者语音图标内容
		if (proData.getProMsgType() == 1) {
			// Audio records hide the text and fold button. The length label appears only when the
			// URL is non-empty and the length is at least 1.
			holder.audio_layout.setVisibility(View.VISIBLE);
			holder.dynamic_content_text.setVisibility(View.GONE);
			holder.dynamic_content_shrink.setVisibility(View.GONE);
			String audioUrl = proData.getProAudioPath();
			holder.audio_image.setTag(AudioMedia.getListTag(audioUrl,
					groupPosition + "_" + childPosition));
			int time = proData.getProAudioTimeLen();
			if (!TextUtils.isEmpty(audioUrl) && time >= 1) {
				holder.audio_time_text.setText(mActivity.getString(
						R.string.locsign_audio_time, time));
			} else {
				holder.audio_time_text.setText("");
			}
		} else {
			holder.audio_layout.setVisibility(View.GONE);
			holder.dynamic_content_text.setVisibility(View.VISIBLE);
			// The button is made visible here first, and onShowContent hides it again for short
			// text or before the width is known.
			holder.dynamic_content_shrink.setVisibility(View.VISIBLE);
			onShowContent(holder.dynamic_content_text,
					holder.dynamic_content_shrink, proData);
		}

		// 地址, 创建时间显示
		String proLocation = proData.getProLocationStr();
		if (proLocation == null || proLocation.trim().length() == 0) {
			holder.dynamic_location_text.setVisibility(View.GONE);
		} else {
			holder.dynamic_location_text.setVisibility(View.VISIBLE);
			holder.dynamic_location_text.setText(proLocation);
		}

		// The create time is in seconds. Multiplying by 1000L in long arithmetic avoids int
		// overflow, since 1,700,000,000 × 1000 is past the int range.
		holder.dynamic_time_text.setText(mDateLogic.getDate(
				proData.getProCreateTime() * 1000L, "HH:mm"));

		onShowReply(convertView, holder.reply_layout, proId);

		onShowPic(holder.one_pic_image, holder.pic_include, proData, listener);

		holder.handle_image.setOnClickListener(listener);
		holder.audio_layout.setOnClickListener(listener);
		holder.dynamic_content_shrink.setOnClickListener(listener);
		holder.dynamic_location_text.setOnClickListener(listener);
		holder.item_data_layout.setOnClickListener(listener);

		return convertView;
	}

	/**
	 * Children are not selectable as list items; taps are handled by the listeners set on views
	 * inside each row.
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	@Override
	public int getTreeHeaderState(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public void configureTreeHeader(View header, int groupPosition,
			int childPosition, int alpha) {

	}

	@Override
	public void onTitleViewClick(int groupPosition, int status) {

	}

	@Override
	public int getHeadViewClickStatus(int groupPosition) {
		return 0;
	}
}
