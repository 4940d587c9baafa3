/*
 * Binds a two-level list of collaboration replies, where groups are date headers and children are
 * reply rows, both read from MicroCollaborationInfoLogic by group position and reply id. Each
 * child row shows the avatar, name, text with clickable related-user names, pictures, a file
 * summary, the time and the location. A per-row ChildClickListener turns taps into gallery, map,
 * file or expand/collapse actions. Text folding needs a width reported through
 * onLineCountCallBack, and the expanded state per reply id lives in a map owned by the adapter, so
 * it survives view recycling.
 */
package com.quadalix.cn.micro_collaboration;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadalix.cn.depart.StaffItem;
import com.quadalix.cn.file.FileRecvCheck;
import com.quadalix.cn.location.MapActivity;
import com.quadalix.cn.pic.PicData;
import com.quadalix.cn.pic.ShowBigGalleryActivity;
import com.quadalix.cn.report.FileListDialog;
import com.quadalix.crm.R;
import com.quadalix.file.FileItemData;
import com.quadalix.imageloader.UserItem;
import com.quadalix.view.IphoneTreeHeaderInterface;
import com.quadalix.view.MyTextView;
import com.quadalix.view.RefreshIphoneTreeView;
import com.quadalix.view.UserNameClickableSpan;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.talbenor.data.TeamApplication;
import org.talbenor.glide.RoundedCornersTransformation;
import org.talbenor.logic.DateLogic;
import org.talbenor.logic.FileLogic;

/**
 * Also acts as the line-count callback for every content text view and as the tree-header hook for
 * the list.
 */
class MicroCollaborationInfoAdapter extends BaseExpandableListAdapter implements MyTextView.CalculateLineCountCallBack,
		IphoneTreeHeaderInterface {

	/**
	 * Two group view types: position 0 gets type 0 and renders as a bare view, and every other
	 * position gets type 1 with a date header. The count must match the distinct values
	 * getGroupType returns, or recycled views could be handed to the wrong branch.
	 */
	private final int group_type_count = 2;
	private final int group_type_not_show = 0;
	private final int group_type_show = 1;
	/**
	 * Format for each reply's creation time, hours and minutes only.
	 */
	private String pattern = "HH:mm";
	/**
	 * Stays 0 until onLineCountCallBack stores a value, and while it is 0 onShowContent neither
	 * measures lines nor shows the fold toggle.
	 */
	private int textWidth;
	private MicroCollaborationInfo mActivity;
	private RefreshIphoneTreeView listView;
	private MicroCollaborationInfoLogic logic;
	private FileLogic fileLogic ;
	private FileListDialog fileListDialog;
	/**
	 * Expanded-or-collapsed state keyed by reply id. It is kept here rather than in the row views
	 * because convert views are reused for other replies.
	 */
	private LinkedHashMap<Integer, Boolean> expandedFlag;
	private DateLogic mDateLogic;

	private TeamApplication mApp;

	public MicroCollaborationInfoAdapter(MicroCollaborationInfo activity, MicroCollaborationInfoLogic logic,
			RefreshIphoneTreeView listView) {
		this.mActivity = activity;
		this.logic = logic;
		this.listView = listView;
		mDateLogic = new DateLogic(activity);
		expandedFlag = new LinkedHashMap<Integer, Boolean>();
		fileLogic = new FileLogic();
		fileListDialog = new FileListDialog(activity);
		mApp = (TeamApplication) mActivity.getApplication();
	}

	@Override
	public void onLineCountCallBack(MyTextView v, int msg) {
		if (textWidth <= 0) {
			textWidth = msg;
			notifyDataSetChanged();
		}
	}

	@SuppressWarnings("deprecation")
	private void onShowFile(LinearLayout file_layout, ImageView file_logo_img, TextView file_name_text,
			TextView file_size_text, CollaborationData data) {
		ArrayList<FileItemData> list = data.getFileList();
		if (list.size() <= 0) {
			file_layout.setVisibility(View.GONE);
		} else {
			file_layout.setVisibility(View.VISIBLE);
			if (list.size() == 1) {
				FileItemData fileItem = list.get(0);
				switch (fileItem.getFileType()) {
				case 0:
					file_logo_img.setImageResource(R.drawable.file_type_logo_doc);
					break;
				case 1:
					file_logo_img.setImageResource(R.drawable.file_type_logo_xls);
					break;
				case 2:
					file_logo_img.setImageResource(R.drawable.file_type_logo_ppt);
					break;
				case 3:
					file_logo_img.setImageResource(R.drawable.file_type_logo_pdf);
					break;
				default:
					file_logo_img.setImageResource(R.drawable.file_type_logo_other);
					break;
				}
				file_name_text.setText(fileItem.getFileName());
				file_size_text.setText(fileLogic.getFormetFileSize(fileItem.getFileSize()));
			} else {
				file_logo_img.setImageResource(R.drawable.file_type_logo_all);
				file_name_text.setText(mActivity.getString(R.string.file_num_tips, list.size()));
				long fileSize = 0L;
				for (int i = 0; i < list.size(); i++) {
					fileSize += list.get(i).getFileSize();
				}
				file_size_text.setText(fileLogic.getFormetFileSize(fileSize));
			}
		}
	}

	/**
	 * Two or more pictures fill a 3x3 grid in list order, so only the first nine are ever shown.
	 * Exactly one picture uses the single image view sized by displayOneImage, and none hides both
	 * views. Every cell gets the same listener, which tells cells apart by view id.
	 */
	private void onShowPic(ImageView one_pic_image, View pic_include, CollaborationData data,
			ChildClickListener listener) {
		if (data.getPicList().size() > 1) {
			one_pic_image.setVisibility(View.GONE);
			pic_include.setVisibility(View.VISIBLE);
			int[] imageIds = { R.id.one_row_one_image, R.id.one_row_twe_image, R.id.one_row_tree_image,
					R.id.twe_row_one_image, R.id.twe_row_twe_image, R.id.twe_row_tree_image, R.id.tree_row_one_image,
					R.id.tree_row_twe_image, R.id.tree_row_tree_image };
			for (int i = 0; i < imageIds.length; i++) {
				ImageView image = (ImageView) pic_include.findViewById(imageIds[i]);
				image.setOnClickListener(listener);
				if (i < data.getPicList().size()) {
					image.setVisibility(View.VISIBLE);
					displayPicImage(image, data.getPicList().get(i).getSmall_pic_url());
				} else {
					// A recycled row may have held more pictures, so cells past the current count
					// must be hidden explicitly.
					image.setTag("");
					image.setVisibility(View.GONE);
				}
			}
		} else if (data.getPicList().size() > 0) {
			pic_include.setVisibility(View.GONE);
			one_pic_image.setVisibility(View.VISIBLE);
			one_pic_image.setOnClickListener(listener);
			displayOneImage(one_pic_image, data.getPicList().get(0).getSmall_pic_url());
		} else {
			pic_include.setVisibility(View.GONE);
			one_pic_image.setVisibility(View.GONE);
		}
	}

	/**
	 * Grid thumbnails use the default picture when the url is null or loading fails, and they
	 * cache the source data on disk.
	 */
	private void displayPicImage(ImageView pic_image, String url) {
		Glide.with(mActivity).load(url).fallback(R.drawable.pic_down_default)
				.error(R.drawable.pic_down_default).crossFade().diskCacheStrategy(DiskCacheStrategy.SOURCE)
				.into(pic_image);
	}

	/**
	 * Loads as a bitmap so the real size is known in onResourceReady. The view is then resized to
	 * fit a 400 by 400 box, keeping the aspect ratio by taking the smaller scale factor. For
	 * 800x600 the factors are 0.5 and about 0.67, giving 400x300. A 200x100 bitmap is enlarged by
	 * 2 to 400x200.
	 */
	private void displayOneImage(final ImageView pic_image, String url) {
		Glide.with(mActivity).load(url).asBitmap().fallback(R.drawable.pic_down_default)
				.error(R.drawable.pic_down_default).diskCacheStrategy(DiskCacheStrategy.SOURCE)
				.into(new BitmapImageViewTarget(pic_image) {
					@Override
					public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
						int width = bitmap.getWidth();
						int height = bitmap.getHeight();
						float s_w = 400f / width;
						float s_h = 400f / height;
						float s = Math.min(s_w, s_h);
						// The cast requires the image to sit directly in a LinearLayout, otherwise
						// it throws ClassCastException.
						LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) pic_image.getLayoutParams();
						params.width = (int) (width * s);
						params.height = (int) (height * s);
						pic_image.setLayoutParams(params);
						pic_image.setImageBitmap(bitmap);
					}
				});
	}

	/**
	 * Avatar loader using the default head image as placeholder, fallback and error, with a
	 * rounded-corner transformation.
	 */
	private void displayImage(ImageView pic_image, String url) {
		Glide.with(mActivity).load(url).placeholder(R.drawable.user_head_default).fallback(R.drawable.user_head_default)
				.error(R.drawable.user_head_default).crossFade()
				.bitmapTransform(new RoundedCornersTransformation(mApp, 4, 0))
				.diskCacheStrategy(DiskCacheStrategy.SOURCE).into(pic_image);
	}

	/**
	 * Hidden only when the text is blank and no users are related. Otherwise the text plus the
	 * user spans is rebuilt on each bind and stored in data. Its line count at textWidth is
	 * measured once and cached in data. Over five lines shows the toggle and caps the view at five
	 * lines, unless the reply id is flagged expanded.
	 */
	private void onShowContent(MyTextView content_text, TextView shrink_text, CollaborationData data, int reply_id) {
		String content = data.getContent();
		if ((content == null || content.trim().length() == 0) && data.getUserList().size() <= 0) {
			content_text.setVisibility(View.GONE);
			shrink_text.setVisibility(View.GONE);
		} else {
			content_text.setVisibility(View.VISIBLE);
			if (textWidth > 0) {
				content_text.setText(data.getContent());
				onShowRelateUser(content_text, data);
				// Captured after onShowRelateUser so the stored sequence includes the clickable
				// name spans; the click listener re-sets this same sequence when toggling.
				data.setContentCs(content_text.getText());
				CharSequence chars = data.getContentCs();
				int lineCount = data.getLineCount();
				// A lineCount of 0 or less means not measured yet, so a layout that yields 0 lines
				// is measured again on the next bind.
				if (chars != null && chars.length() > 0 && lineCount <= 0) {
					Layout layout = content_text.createWorkingLayout(chars, textWidth);
					lineCount = layout.getLineCount();
					data.setLineCount(lineCount);
				}
				if (lineCount > 5) {
					shrink_text.setVisibility(View.VISIBLE);
					if (getExpandedFlag(reply_id)) {
						content_text.setMaxLines(Integer.MAX_VALUE);
						shrink_text.setText(R.string.content_retract);
					} else {
						content_text.setMaxLines(5);
						shrink_text.setText(R.string.content_expand);
					}
				} else {
					shrink_text.setVisibility(View.GONE);
				}
				content_text.setText(data.getContentCs());
			} else {
				// With no width yet there is no line count, so the toggle stays hidden until
				// onLineCountCallBack triggers a rebind.
				shrink_text.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Appends one span per related user after the existing text, each covering its whole click
	 * string, then a trailing space. LinkMovementMethod is needed for the spans to receive taps.
	 */
	private void onShowRelateUser(TextView detail_text, CollaborationData data) {
		for (int i = 0; i < data.getUserList().size(); i++) {
			UserItem userItem = data.getUserList().get(i);
			UserNameClickableSpan cSpan = new UserNameClickableSpan(mActivity, userItem);
			String clickStr = cSpan.getClickStr();
			SpannableString ss = new SpannableString(clickStr);
			ss.setSpan(cSpan, 0, clickStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			detail_text.append(ss);
		}
		detail_text.append(" ");
		detail_text.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * An unknown id is recorded as collapsed on its first lookup, so the map gains one entry per
	 * reply shown.
	 */
	private boolean getExpandedFlag(int id) {
		if (!expandedFlag.containsKey(id))
			putExpandedFlag(id, false);
		return expandedFlag.get(id);
	}

	private void putExpandedFlag(int id, boolean flag) {
		expandedFlag.put(id, flag);
	}

	@Override
	public int getGroupCount() {
		return logic.getGroupSize();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Children are counted per group key, the string the logic returns for the group position.
		String createTime = logic.getGroupItem(groupPosition);
		return logic.getChildSize(createTime);
	}

	/**
	 * Items and ids go unused; rows are bound straight from the logic by position.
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
	 * Children aren't selectable; taps are handled by the listeners attached inside each row.
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	@Override
	public int getGroupType(int groupPosition) {
		return groupPosition == 0 ? group_type_not_show : group_type_show;
	}

	@Override
	public int getGroupTypeCount() {
		return group_type_count;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
		listView.expandGroup(groupPosition);
		int type = getGroupType(groupPosition);
		if (type == group_type_not_show) {
			return new ImageView(mActivity);
		}
		GroupViewHolder mViewHolder;
		if (view == null) {
			mViewHolder = new GroupViewHolder();
			view = View.inflate(mActivity, R.layout.list_bus_pro_item_date, null);
			mViewHolder.date_layout = (LinearLayout) view.findViewById(R.id.date_layout);
			mViewHolder.date_week = (TextView) view.findViewById(R.id.date_week);
			mViewHolder.date_time = (TextView) view.findViewById(R.id.date_time);
			view.setTag(mViewHolder);
		} else {
			mViewHolder = (GroupViewHolder) view.getTag();
		}
		String createDate = logic.getGroupItem(groupPosition);
		// A 13-character key is split: characters 0 to 9 go to date_time and 11 to 12 to
		// date_week, with character 10 skipped. Any other length or null clears both fields.
		if (createDate != null && createDate.length() == 13) {
			mViewHolder.date_week.setText(createDate.substring(11, createDate.length()));
			mViewHolder.date_time.setText(createDate.substring(0, 10));
		} else {
			mViewHolder.date_week.setText("");
			mViewHolder.date_time.setText("");
		}
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
		ChildViewHolder mViewHolder;
		if (view == null) {
			mViewHolder = new ChildViewHolder();
			view = View.inflate(mActivity, R.layout.list_item_micro_collaboration_detail_reply, null);
			mViewHolder.userName_text = (TextView) view.findViewById(R.id.name_text);
			mViewHolder.user_head_image = (ImageView) view.findViewById(R.id.user_head_image);
			mViewHolder.content_text = (MyTextView) view.findViewById(R.id.content_text);
			mViewHolder.shrink_text = (TextView) view.findViewById(R.id.shrink_text);
			mViewHolder.one_pic_image = (ImageView) view.findViewById(R.id.one_pic_image);
			mViewHolder.pic_include = view.findViewById(R.id.pic_include);
			mViewHolder.location_text = (TextView) view.findViewById(R.id.location_text);
			mViewHolder.file_layout = (LinearLayout) view.findViewById(R.id.file_layout);
			mViewHolder.file_logo_img = (ImageView) view.findViewById(R.id.file_logo_img);
			mViewHolder.file_name_text = (TextView) view.findViewById(R.id.file_name_text);
			mViewHolder.file_size_text = (TextView) view.findViewById(R.id.file_size_text);
			mViewHolder.time_text = (TextView) view.findViewById(R.id.time_text);
			// Done once per inflated view, so the width report from any row reaches
			// onLineCountCallBack.
			mViewHolder.content_text.setCalculateLineCountCallBack(this);
			view.setTag(mViewHolder);
		} else {
			mViewHolder = (ChildViewHolder) view.getTag();
		}
		int reply_id = logic.getReplyIdInGroupItem(groupPosition, childPosition);
		CollaborationData data = logic.getReplyData(reply_id);
		// A new listener per bind carries this row's positions, data and view. It is shared by the
		// toggle, pictures, location and file block.
		ChildClickListener listener = new ChildClickListener(groupPosition, childPosition, data, view);
		StaffItem userItem = mApp.getDepartData().getStaffMap(data.getUserId());
		displayImage(mViewHolder.user_head_image, userItem.getUserUrl());
		mViewHolder.userName_text.setText(data.getUserName());
		onShowContent(mViewHolder.content_text, mViewHolder.shrink_text, data, data.getId());
		onShowPic(mViewHolder.one_pic_image, mViewHolder.pic_include, data, listener);
		onShowFile(mViewHolder.file_layout, mViewHolder.file_logo_img, mViewHolder.file_name_text,
				mViewHolder.file_size_text, data);
		// Creation time is in seconds, and multiplying by 1000L converts it to milliseconds in
		// long arithmetic. For example, 1,700,000,000 s becomes 1,700,000,000,000 ms, which is
		// beyond int range.
		mViewHolder.time_text.setText(mDateLogic.getDate(data.getCreateTime() * 1000L, pattern));
		
		String lon = data.getLongitude();
		String lat = data.getLatitude();
		// The location line shows only when both coordinates are non-blank; a blank address falls
		// back to a fixed placeholder text.
		if (lon != null && lon.trim().length() > 0 && lat != null && lat.trim().length() > 0) {
			String address = data.getDetail_addr();
			if (address == null || address.trim().length() == 0) {
				mViewHolder.location_text.setText("未知路段");
			} else {
				mViewHolder.location_text.setText(address);
			}
			mViewHolder.location_text.setVisibility(View.VISIBLE);
		} else {
			mViewHolder.location_text.setVisibility(View.GONE);
		}
		mViewHolder.location_text.setOnClickListener(listener);
		mViewHolder.shrink_text.setOnClickListener(listener);
		mViewHolder.file_layout.setOnClickListener(listener);
		return view;
	}

	/**
	 * Dispatches by view id. Grid cells map to indexes 0 to 8, and the single image shares index
	 * 0. The toggle flips the reply's flag, reapplies the cached text and line limit on this row's
	 * views, then selects the child. Location taps reparse the coordinates and open the map. File
	 * taps open one file directly or list several in the dialog.
	 */
	class ChildClickListener implements View.OnClickListener {

		private int groupPosition;
		private int childPosition;
		private CollaborationData data;
		private View convertView;

		private ChildClickListener(int groupPosition, int childPosition, CollaborationData data, View convertView) {
			this.groupPosition = groupPosition;
			this.childPosition = childPosition;
			this.data = data;
			this.convertView = convertView;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.one_pic_image:
			case R.id.one_row_one_image:
				onStartShowBig(0, data);
				break;
			case R.id.one_row_twe_image:
				onStartShowBig(1, data);
				break;
			case R.id.one_row_tree_image:
				onStartShowBig(2, data);
				break;
			case R.id.twe_row_one_image:
				onStartShowBig(3, data);
				break;
			case R.id.twe_row_twe_image:
				onStartShowBig(4, data);
				break;
			case R.id.twe_row_tree_image:
				onStartShowBig(5, data);
				break;
			case R.id.tree_row_one_image:
				onStartShowBig(6, data);
				break;
			case R.id.tree_row_twe_image:
				onStartShowBig(7, data);
				break;
			case R.id.tree_row_tree_image:
				onStartShowBig(8, data);
				break;
			case R.id.shrink_text:
				// Found through the captured convertView, the row this listener was bound with.
				MyTextView content = (MyTextView) convertView.findViewById(R.id.content_text);
				TextView shrink = (TextView) convertView.findViewById(R.id.shrink_text);
				int reply_id = data.getId();
				putExpandedFlag(reply_id, !getExpandedFlag(reply_id));
				content.setText(data.getContentCs());
				if (getExpandedFlag(reply_id)) {
					content.setMaxLines(Integer.MAX_VALUE);
					shrink.setText(R.string.content_retract);
				} else {
					content.setMaxLines(5);
					shrink.setText(R.string.content_expand);
				}
				listView.setSelectedChild(groupPosition, childPosition, true);
				break;
			case R.id.location_text:
				String lon = data.getLongitude();
				String lat = data.getLatitude();
				// Coordinates that aren't numbers throw NumberFormatException, which is caught, so
				// nothing opens.
				if (lon != null && lon.trim().length()>0 && lat != null && lat.trim().length()>0) {
					try {
						double longitude = Double.parseDouble(lon);
						double latitude = Double.parseDouble(lat);
						String address = data.getDetail_addr();
						Intent intent = new Intent(mActivity, MapActivity.class);
						intent.putExtra("latitude", latitude);
						intent.putExtra("longitude", longitude);
						intent.putExtra("addressName", address);
						mActivity.startActivity(intent);
					} catch (NumberFormatException e) {
					}
				}
				break;
			case R.id.file_layout:
				if (data.getFileList().size() == 1) {
					Intent intent = new Intent(mActivity, FileRecvCheck.class);
					FileItemData fileItem = data.getFileList().get(0);
					intent.putExtra("File_url", fileItem.getFilePath());
					intent.putExtra("File_size", fileItem.getFileSize());
					intent.putExtra("File_name", fileItem.getFileName());
					mActivity.startActivity(intent);
				} else if (data.getFileList().size() > 1) {
					fileListDialog.showDialog(data.getFileList());
				}
				break;
			default:
				break;
			}
		}

		/**
		 * Passes the full picture list and the tapped index to the gallery as a parcelable PicData
		 * in the extras bundle.
		 */
		private void onStartShowBig(int index, CollaborationData data) {
			Intent intent = new Intent(mActivity, ShowBigGalleryActivity.class);
			PicData picData = new PicData();
			picData.setImageUrls(data.getPicList());
			picData.setIndex(index);
			Bundle mBundle = new Bundle();
			mBundle.putParcelable("picData", picData);
			intent.putExtras(mBundle);
			mActivity.startActivity(intent);
		}
	}

	/**
	 * Tree-header hooks: state and click status are always 0, and configuring or clicking the
	 * header does nothing.
	 */
	@Override
	public int getTreeHeaderState(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public void configureTreeHeader(View header, int groupPosition, int childPosition, int alpha) {

	}

	@Override
	public void onTitleViewClick(int groupPosition, int status) {

	}

	@Override
	public int getHeadViewClickStatus(int groupPosition) {
		return 0;
	}

	/**
	 * Holds the child row's sub-views after one inflate so rebinding skips findViewById.
	 */
	class ChildViewHolder {

		TextView userName_text;
		ImageView user_head_image;

		MyTextView content_text;
		TextView shrink_text;

		ImageView one_pic_image;
		View pic_include;

		LinearLayout file_layout;
		ImageView file_logo_img;
		TextView file_name_text;
		TextView file_size_text;

		TextView location_text;
		TextView time_text;

	}

	/**
	 * Only the date fields are filled, by getGroupView.
	 */
	class GroupViewHolder {
		TextView userName_text;
		LinearLayout newly_layout;
		TextView newly_text;
		LinearLayout date_layout;
		TextView date_week;
		TextView date_time;

		LinearLayout title_layout;
		MyTextView title_text;
	}

}
