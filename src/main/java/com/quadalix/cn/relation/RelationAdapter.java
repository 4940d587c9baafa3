/*
 * Adapts the shared RelationData list for the relation screen, with one extra row at the top for
 * the logged-in account taken from the application. Each row shows an avatar, nickname, team name
 * and a new-message marker. The flag icon marks the own row as selected; in edit mode it turns
 * linked rows into delete buttons that open the activity's cancel dialog with the row's
 * RelationData index. deleteAcc removes the entry from the shared list and redraws.
 */
package com.quadalix.cn.relation;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadalix.crm.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import org.talbenor.data.TeamApplication;
import org.talbenor.data.UserInfo;
import org.talbenor.glide.RoundedCornersTransformation;

public class RelationAdapter extends BaseAdapter{

	private RelationActivity mActivity;
	private TeamApplication mApp;
	private boolean isEditStatus;
	
	public RelationAdapter(RelationActivity mActivity) {
		super();
		this.mActivity = mActivity;
		this.mApp = (TeamApplication) mActivity.getApplication();
	}

	@Override
	public int getCount() {
		// For example, 2 linked accounts give 3 rows: position 0 is the own account, and positions
		// 1 and 2 map to indices 0 and 1.
		int size=RelationData.getIntence().getCount();
		// first row is the logged-in account
		return (size+1);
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null){
			holder=new ViewHolder();
			convertView = View.inflate(mActivity, R.layout.activity_accassociation_item, null);
			holder.headImg=(ImageView) convertView.findViewById(R.id.acc_head);
			holder.nameTv=(TextView) convertView.findViewById(R.id.acc_name);
			holder.teamTv=(TextView) convertView.findViewById(R.id.acc_team);
			holder.accFlagImg=(ImageView) convertView.findViewById(R.id.acc_flagimg);
			holder.acc_new_trad_image= (ImageView) convertView.findViewById(R.id.acc_new_trad_image);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		UserInfo userInfo;
		if(position==0){
			userInfo=mApp.getUserInfo();
			// A recycled view keeps its old listener, so on each call it is cleared for the own
			// row and replaced for linked rows.
			holder.accFlagImg.setOnClickListener(null);
		}else{
			final int idx=position-1;
			userInfo=RelationData.getIntence().getData(idx);
			holder.accFlagImg.setOnClickListener(new MyListener(idx));
		}
		displayImage(holder.headImg, userInfo.getHead_pic_url());
		String name = userInfo.getNick_name();
		holder.nameTv.setText(name);
		String team = userInfo.getTeam_name();
		holder.teamTv.setText(team);
		if(userInfo.isMessage_flag()){
			holder.acc_new_trad_image.setVisibility(View.VISIBLE);
		}else{
			holder.acc_new_trad_image.setVisibility(View.GONE);
		}
		// The icon is hidden first because the view may be recycled. Row 0 then always shows the
		// selected mark, and linked rows show the delete icon only in edit mode.
		holder.accFlagImg.setVisibility(View.INVISIBLE);
		if(position==0){
			holder.accFlagImg.setVisibility(View.VISIBLE);
			holder.accFlagImg.setImageResource(R.drawable.selected_logo);
		}else if(isEditStatus){
			holder.accFlagImg.setVisibility(View.VISIBLE);
			holder.accFlagImg.setImageResource(R.drawable.acc_relation_delete);
		}
		return convertView;
	}

	protected void setEditStatus(){
		isEditStatus=!isEditStatus;
		notifyDataSetChanged();
	}
	
	protected boolean isEditStatus(){
		return isEditStatus;
	}

	private void displayImage(ImageView pic_image, String url){
		// Glide shows the default avatar while loading, for a null URL and on error. It also
		// rounds the corners and caches the source image on disk.
		Glide.with(mActivity)
				.load(url)
				.placeholder(R.drawable.user_head_default)
				.fallback(R.drawable.user_head_default)
				.error(R.drawable.user_head_default)
				.crossFade()
				.bitmapTransform(new RoundedCornersTransformation(mApp, 4, 0))
				.diskCacheStrategy(DiskCacheStrategy.SOURCE)
				.into(pic_image);
	}

	private class ViewHolder{
		private ImageView headImg,acc_new_trad_image,accFlagImg;
		private TextView nameTv,teamTv;
	}
	
	protected void deleteAcc(int deleteIdx){
		RelationData.getIntence().removeData(deleteIdx);
		notifyDataSetChanged();
	}
	
	private class MyListener implements View.OnClickListener{

		/**
		 * The index is captured per row, so a recycled view's icon acts on the index bound in the
		 * latest getView call.
		 */
		private int index;

		private MyListener(int idx){
			this.index=idx;
		}

		@Override
		public void onClick(View v) {
			mActivity.showCancelAccDialog(index);
		}
		
	}

}
