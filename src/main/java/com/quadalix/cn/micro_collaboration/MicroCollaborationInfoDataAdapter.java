/*
 * Shows a single collaboration entry as a one-row list: title, author, time, body text with
 * clickable related-user names, pictures and attached files, all read from
 * mLogic.getCollaborationData() on every bind. The body can't be measured until the content view
 * reports its text width through the line-count callback. That callback stores the width and
 * rebinds, and only then does onShowContent lay out the text and decide whether to show the
 * expand/retract toggle. Clicks on the toggle, the file row and each picture go to one MyListener
 * per bind, which either changes the shared expanded state or passes the action to mLogic or the
 * file dialog.
 */
package com.quadalix.cn.micro_collaboration;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadalix.cn.file.FileRecvCheck;
import com.quadalix.cn.report.FileListDialog;
import com.quadalix.crm.R;
import com.quadalix.file.FileItemData;
import com.quadalix.imageloader.UserItem;
import com.quadalix.view.MyTextView;
import com.quadalix.view.UserNameClickableSpan;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.util.ArrayList;

import org.talbenor.logic.DateLogic;
import org.talbenor.logic.FileLogic;

/**
 * Registered as the content view's line-count callback so the measured text width comes back to
 * this adapter.
 */
class MicroCollaborationInfoDataAdapter extends BaseAdapter implements MyTextView.CalculateLineCountCallBack {

	private MicroCollaborationInfoDataActivity mActivity;
	private MicroCollaborationInfoDataLogic mLogic;
	/**
	 * Built once in the constructor and reused whenever the file row is clicked with more than one
	 * file.
	 */
	private FileListDialog fileListDialog;

	public MicroCollaborationInfoDataAdapter(MicroCollaborationInfoDataActivity context, MicroCollaborationInfoDataLogic logic) {
		this.mActivity = context;
		this.mLogic = logic;

		fileListDialog = new FileListDialog(mActivity);

	}

	/**
	 * Adapter-wide rather than per row; flipped by onShrinkClick and read by onShowContent on
	 * every rebind, so the chosen state outlives view recycling.
	 */
	private boolean isExpanded; //是否展开
	/**
	 * Stays 0 until the first callback; while it is not positive, onShowContent hides the toggle
	 * and neither sets nor measures the body text.
	 */
	private int textWidth; //内容缩放功能一开始还不能使用，先获取宽度

	@Override
	public void onLineCountCallBack(MyTextView view, int textWidth) {

		// A width is stored only while none is held, and notifyDataSetChanged reruns getView so
		// onShowContent can measure with it; once a positive width is kept, later reports cause no
		// further rebinds.
		if (this.textWidth <= 0) {
			this.textWidth = textWidth;

			notifyDataSetChanged();
		}

	}

	@Override
	public int getCount() {
		// The list always has exactly one row; getItem and getItemId return fixed values, so all
		// data comes from mLogic instead.
		return 1;
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int pos, View view, ViewGroup arg2) {

		ViewHolder holder = null;
		// Views are looked up only when a row is inflated; a recycled view gets its holder back
		// from the tag.
		if (view == null) {
			holder = new ViewHolder();
			view = View.inflate(mActivity, R.layout.list_item_micro_collaboration_infodata, null);
			holder.title_text = (MyTextView) view.findViewById(R.id.title_text);
			holder.userName_text = (TextView) view.findViewById(R.id.user_name_text);
			holder.time_text = (TextView) view.findViewById(R.id.time_text);
			holder.info_layout = (LinearLayout) view.findViewById(R.id.info_layout);
			holder.content_text = (MyTextView) view.findViewById(R.id.content_text);
			holder.shrink_text = (TextView) view.findViewById(R.id.shrink_text);
			holder.one_pic_image = (ImageView) view.findViewById(R.id.one_pic_image);
			holder.pic_include = view.findViewById(R.id.pic_include);
			holder.file_layout = (LinearLayout) view.findViewById(R.id.file_layout);
			holder.file_logo_img = (ImageView) view.findViewById(R.id.file_logo_img);
			holder.file_name_text = (TextView) view.findViewById(R.id.file_name_text);
			holder.file_size_text = (TextView) view.findViewById(R.id.file_size_text);

			// The callback is attached once per inflated view, because the holder is created only
			// in this branch.
			holder.content_text.setCalculateLineCountCallBack(this);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// A new listener is made on every bind so it holds the view currently being bound;
		// onShrinkClick looks up its text views through it.
		MyListener myListener = new MyListener(view);
		holder.shrink_text.setOnClickListener(myListener);
		
		holder.file_layout.setOnClickListener(myListener);

		holder.title_text.setText(mLogic.getCollaborationData().getTitle());
		holder.userName_text.setText(mLogic.getCollaborationData().getUserName());
		// The creation time is treated as seconds and scaled to milliseconds for DateLogic; the
		// long literal keeps the product in long arithmetic.
		long time = mLogic.getCollaborationData().getCreateTime() * 1000L;
		holder.time_text.setText(new DateLogic(mActivity).getDate(time, "yyyy-MM-dd HH:mm"));

		// Each helper may set info_layout VISIBLE and none of them hides it, so the order of these
		// three calls does not affect its final visibility.
		this.onShowContent(holder.info_layout, holder.content_text, holder.shrink_text, mLogic.getCollaborationData().getContent());
		this.onShowPic(holder.info_layout, holder.one_pic_image, holder.pic_include, myListener);
		this.showFile(holder.info_layout,holder.file_layout, holder.file_logo_img, holder.file_name_text, holder.file_size_text);

		return view;
	}
 
	private void onShowContent(LinearLayout info_layout, MyTextView content_text, TextView shrink_text, String content) {

		// The body is hidden only when the text is blank and there are no related users; with
		// users present, an empty body is still shown so it can carry their name links.
		if (content == null || content.trim().length() == 0) {
			if (mLogic.getCollaborationData().getUserList().size() <= 0) {
				content_text.setVisibility(View.GONE);
				shrink_text.setVisibility(View.GONE);
				return;
			}
		}

		content_text.setVisibility(View.VISIBLE);
		info_layout.setVisibility(View.VISIBLE);

		if (textWidth > 0) {
			// The text is reset to the raw content on each bind before onShowRelateUser appends to
			// it, so the user spans don't pile up across rebinds.
			content_text.setText(mLogic.getCollaborationData().getContent());
			onShowRelateUser(content_text);
			mLogic.getCollaborationData().setContentCs(content_text.getText());
			CharSequence str = mLogic.getCollaborationData().getContentCs();
			int lineNum = mLogic.getCollaborationData().getLineCount();
			// The line count is cached on the data object and measured only while it is not
			// positive, by laying out the spanned text at the stored width. For example, the first
			// bind finds 0, measures 7 lines and caches 7, and the toggle then appears on this
			// bind and on every later one.
			if ((str != null && str.length() > 0 ) && lineNum <= 0) {
				Layout layout = content_text.createWorkingLayout(str, textWidth);
				lineNum = layout.getLineCount();
				mLogic.getCollaborationData().setLineCount(lineNum);
			}
			// More than 5 lines gets an expand/retract toggle. isExpanded is adapter-wide, so the
			// chosen state survives rebinds.
			if (lineNum > 5) {
				shrink_text.setVisibility(View.VISIBLE);
				if (isExpanded) {
					content_text.setMaxLines(Integer.MAX_VALUE);
					shrink_text.setText(R.string.content_retract);
				} else {
					content_text.setMaxLines(5);
					shrink_text.setText(R.string.content_expand);
				}
			} else {
				shrink_text.setVisibility(View.GONE);
			}
			content_text.setText(mLogic.getCollaborationData().getContentCs());

		} else {
			// With no width known yet the toggle stays hidden and the content view keeps whatever
			// text it already had.
			shrink_text.setVisibility(View.GONE);
		}
	}

	/**
	 * Only reorders the arguments for the four-argument overload; Java picks the overload from the
	 * parameter types.
	 */
	private void onShowPic(LinearLayout info_layout, ImageView one_pic_image, View pic_include, View.OnClickListener click) {

		this.onShowPic(one_pic_image, pic_include, info_layout, click);

	}

	/**
	 * Passes straight through to onShowFile with the arguments reordered.
	 */
	private void showFile(LinearLayout info_layout, LinearLayout file_layout, ImageView file_logo_img, TextView file_name_text, TextView file_size_text) {

		this.onShowFile(file_layout,file_logo_img, file_name_text, file_size_text, info_layout);
	}

	/**
	 * Each related user becomes a SpannableString covering that user's click string and is
	 * appended to the body. The text then ends with a space, and LinkMovementMethod is needed for
	 * taps to reach the ClickableSpans. The result is stored as contentCs, which later binds and
	 * the toggle reuse.
	 */
	private void onShowRelateUser(TextView content_text) {

		for (int i = 0; i < mLogic.getCollaborationData().getUserList().size(); i++) {
			UserItem userItem = mLogic.getCollaborationData().getUserList().get(i);
			UserNameClickableSpan cSpan = new UserNameClickableSpan(mActivity, userItem);
			String clickStr = cSpan.getClickStr();
			SpannableString ss = new SpannableString(clickStr);
			ss.setSpan(cSpan, 0, clickStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			content_text.append(ss);
		}

		content_text.append(" ");
		content_text.setMovementMethod(LinkMovementMethod.getInstance());

		mLogic.getCollaborationData().setContentCs(content_text.getText());
	}

	private void onShowPic(ImageView pic_image, View pic_include, LinearLayout info_layout, View.OnClickListener click) {

		// Two or more pictures use the nine-cell grid, whose ids are listed row by row so cell i
		// shows picture i. With 4 pictures, cells 0 to 3 are shown and cells 4 to 8 are hidden;
		// pictures past the ninth are never shown.
		if (mLogic.getCollaborationData().getPicList().size() > 1) {

			info_layout.setVisibility(View.VISIBLE);
			pic_image.setVisibility(View.GONE);
			pic_include.setVisibility(View.VISIBLE);

			int[] imageIds = { 
					R.id.one_row_one_image, 
					R.id.one_row_twe_image,
					R.id.one_row_tree_image, 
					R.id.twe_row_one_image, 
					R.id.twe_row_twe_image,
					R.id.twe_row_tree_image, 
					R.id.tree_row_one_image, 
					R.id.tree_row_twe_image,
					R.id.tree_row_tree_image };

			ImageView image;
			for (int i = 0; i < imageIds.length; i++) {
				image = (ImageView) pic_include.findViewById(imageIds[i]);
				// Every cell gets the shared listener, including hidden ones, and MyListener maps
				// the cell id to a picture index.
				image.setOnClickListener(click);
				if (i < mLogic.getCollaborationData().getPicList().size()) {
					image.setVisibility(View.VISIBLE);
					displayPicImage(image, mLogic.getCollaborationData().getPicList().get(i).getSmall_pic_url());
				} else {
					image.setTag("");
					image.setVisibility(View.GONE);
				}
			}

		} else if (mLogic.getCollaborationData().getPicList().size() > 0) {

			info_layout.setVisibility(View.VISIBLE);
			pic_include.setVisibility(View.GONE);
			pic_image.setVisibility(View.VISIBLE);
			pic_image.setOnClickListener(click);
			displayOneImage(pic_image, mLogic.getCollaborationData().getPicList().get(0).getSmall_pic_url());

		} else {
			pic_include.setVisibility(View.GONE);
			pic_image.setVisibility(View.GONE);
		}

	}

	private void displayPicImage(ImageView pic_image, String url) {

		// Grid cells load directly into the view; a null URL or a failed load shows the same
		// default picture, and the source data is cached on disk.
		Glide.with(mActivity).load(url).fallback(R.drawable.pic_down_default).error(R.drawable.pic_down_default).crossFade().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(pic_image);

	}

	private void displayOneImage(final ImageView pic_image, String url) {

		// Loaded as a Bitmap into a SimpleTarget so the real dimensions are known before the view
		// is sized.
		Glide.with(mActivity).load(url).asBitmap().fallback(R.drawable.pic_down_default).error(R.drawable.pic_down_default).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(new SimpleTarget<Bitmap>() {

			@Override
			public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> arg1) {
				int bmpW = resource.getWidth();
				int bmpH = resource.getHeight();
				// scale so that the larger side becomes 400px
				float sR = 400.0f / bmpW;
				float sL = 400.0f / bmpH;
				// Taking the smaller ratio fits both sides within 400. For an 800x600 bitmap, sR
				// is 0.5 and sL is about 0.667, so the view becomes 400x300; a 200x100 bitmap is
				// scaled up by 2 to 400x200.
				float radio = Math.min(sR, sL);
				// The cast requires the image's parent to be a LinearLayout.
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) pic_image.getLayoutParams();
				params.width = (int) (bmpW * radio);
				params.height = (int) (bmpH * radio);
				pic_image.setLayoutParams(params);
				pic_image.setImageBitmap(resource);

			}
		});

	}

	private void onShowFile(LinearLayout file_layout, ImageView file_logo_img, TextView file_name_text, TextView file_size_text, LinearLayout info_layout) {

		ArrayList<FileItemData> fileList = mLogic.getCollaborationData().getFileList();

		// With no files the file row is hidden and info_layout is left as the other helpers set
		// it.
		if (fileList.size() <= 0) {
			file_layout.setVisibility(View.GONE);
		} else {
			info_layout.setVisibility(View.VISIBLE);
			FileLogic fileLogic = new FileLogic();
			file_layout.setVisibility(View.VISIBLE);

			// Several files show a generic logo, the file count and the summed size. For example,
			// sizes of 1000, 2000 and 500 are formatted from a total of 3500.
			if (fileList.size() != 1) {
				file_logo_img.setImageResource(R.drawable.file_type_logo_all);
				file_name_text.setText(mActivity.getString(R.string.file_num_tips, fileList.size()));
				long size = 0;
				for (int i = 0; i < fileList.size(); i++) {
					size += fileList.get(i).getFileSize();
				}
				file_size_text.setText(fileLogic.getFormetFileSize(size));
			} else {
				FileItemData fileItem = fileList.get(0);
				// The file type codes 0 to 3 pick the doc, xls, ppt and pdf logos; any other code
				// uses the generic one.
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
			}

		}
	}

	/**
	 * A new instance is made on every bind and holds that bind's row view; onClick dispatches on
	 * the clicked view's id.
	 */
	class MyListener implements View.OnClickListener {

		private View convertView;

		public MyListener(View view) {
			this.convertView = view;
		}

		@Override
		public void onClick(View view) {

			switch (view.getId()) {
			case R.id.shrink_text:
				this.onShrinkClick(view);
				break;
			case R.id.file_layout:
				// One file opens FileRecvCheck with its path, size and name as extras; several
				// files open the list dialog; with no files the click does nothing.
				if (mLogic.getCollaborationData().getFileList().size() == 1) {

					Intent intent = new Intent(mActivity, FileRecvCheck.class);
					FileItemData data = mLogic.getCollaborationData().getFileList().get(0);
					intent.putExtra("File_url", data.getFilePath());// 文件URL
					intent.putExtra("File_size", data.getFileSize());// 文件大小
					intent.putExtra("File_name", data.getFileName());
					mActivity.startActivity(intent);
					
				}else if(mLogic.getCollaborationData().getFileList().size() > 1){
					fileListDialog.showDialog(mLogic.getCollaborationData().getFileList());
				}
				break;
			// The single image and the first grid cell both open picture 0; the other cells pass
			// their row-order index to mLogic.
			case R.id.one_pic_image:
			case R.id.one_row_one_image:
				mLogic.onStartShowBig(0);
				break;
			case R.id.one_row_twe_image:
				mLogic.onStartShowBig(1);
				break;
			case R.id.one_row_tree_image:
				mLogic.onStartShowBig(2);
				break;
			case R.id.twe_row_one_image:
				mLogic.onStartShowBig(3);
				break;
			case R.id.twe_row_twe_image:
				mLogic.onStartShowBig(4);
				break;
			case R.id.twe_row_tree_image:
				mLogic.onStartShowBig(5);
				break;
			case R.id.tree_row_one_image:
				mLogic.onStartShowBig(6);
				break;
			case R.id.tree_row_twe_image:
				mLogic.onStartShowBig(7);
				break;
			case R.id.tree_row_tree_image:
				mLogic.onStartShowBig(8);
				break;

			}

		}

		private void onShrinkClick(View view) {

			// The shared flag is flipped and this row is updated directly without
			// notifyDataSetChanged; a later rebind reads the same flag through onShowContent, so
			// both paths agree.
			isExpanded = !isExpanded;

			MyTextView content_text = (MyTextView) convertView.findViewById(R.id.content_text);
			TextView shrink_text = (TextView) convertView.findViewById(R.id.shrink_text);

			if (isExpanded) {
				content_text.setMaxLines(Integer.MAX_VALUE);
				shrink_text.setText(R.string.content_retract);
			} else {
				content_text.setMaxLines(5);
				shrink_text.setText(R.string.content_expand);
			}
			content_text.setText(mLogic.getCollaborationData().getContentCs());

		}

	}

	/**
	 * Holds the views found at inflation and is stored as the row view's tag for reuse.
	 */
	class ViewHolder {
		MyTextView title_text, content_text;
		TextView userName_text, time_text, shrink_text;
		LinearLayout info_layout, file_layout;
		ImageView one_pic_image, file_logo_img;
		View pic_include;
		TextView file_name_text, file_size_text;
	}

}
