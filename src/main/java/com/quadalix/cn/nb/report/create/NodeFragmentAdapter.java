/*
 * Adapter for the node list owned by NodeFragmentLogic. It reads that list on each call, so the
 * count and the items always follow the logic's current list. Each row shows the node name, the
 * user name, and the avatar of the staff entry found by the node's report user id. Each row also
 * has a delete button that removes its node through the logic and redraws the list.
 */
package com.quadalix.cn.nb.report.create;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadalix.cn.depart.StaffItem;
import com.quadalix.cn.nb.NBNodeItem;
import com.quadalix.crm.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import org.talbenor.data.TeamApplication;
import org.talbenor.glide.RoundedCornersTransformation;

class NodeFragmentAdapter extends BaseAdapter{

	private NodeFragmentLogic mLogic;
	private NodeFragment mFragment;
	
	private TeamApplication mApp;
	private LayoutInflater inflater;
	
	public NodeFragmentAdapter(NodeFragment mNode, NodeFragmentLogic logic){
		this.mLogic = logic;
		this.mFragment = mNode;
		mApp = (TeamApplication) mNode.getActivity().getApplication();
		inflater = LayoutInflater.from(mNode.getActivity());
	}
	
	@Override
	public int getCount() {
		return mLogic.getNodeList().size();
	}

	@Override
	public NBNodeItem getItem(int position) {
		return mLogic.getNodeList().get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_item_nb_create_node, null);
			
			holder.item_delete_btn = (TextView) convertView.findViewById(R.id.item_delete_btn);
			holder.item_user_image = (ImageView) convertView.findViewById(R.id.item_user_image);
			holder.item_node_name_text = (TextView) convertView.findViewById(R.id.item_node_name_text);
			holder.item_user_name_text = (TextView) convertView.findViewById(R.id.item_user_name_text);
			holder.item_bottom_margin_line = (ImageView) convertView.findViewById(R.id.item_bottom_margin_line);
			holder.item_bottom_line = (ImageView) convertView.findViewById(R.id.item_bottom_line);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The last row shows the full bottom line and hides the indented one, and every other row
		// does the reverse; with three nodes only position 2 gets the full line.
		if(position == getCount() - 1){
			holder.item_bottom_margin_line.setVisibility(View.GONE);
			holder.item_bottom_line.setVisibility(View.VISIBLE);
		}else{
			holder.item_bottom_margin_line.setVisibility(View.VISIBLE);
			holder.item_bottom_line.setVisibility(View.GONE);
		}
		
		NBNodeItem item = getItem(position);
		// The avatar comes from the staff entry, but the user name shown comes from the node item
		// itself.
		StaffItem mItem = mApp.getDepartData().getStaffMap(item.getReport_uid());
		
		displayImage(holder.item_user_image, mItem.getUserUrl());
		holder.item_node_name_text.setText(item.getNode_name());
		holder.item_user_name_text.setText(item.getUser_name());
		
		// A new listener is attached on every getView, so a recycled row's delete button carries
		// its current position and not the one it was inflated with.
		ItemListener listener = new ItemListener(position);
		holder.item_delete_btn.setOnClickListener(listener);
		
		return convertView;
	}
	
	private void displayImage(ImageView pic_image, String url) {
		// Glide is bound to the fragment, so image loads follow the fragment's lifecycle.
		Glide.with(mFragment)
				.load(url)
				.placeholder(R.drawable.user_head_default)
				.fallback(R.drawable.user_head_default)
				.error(R.drawable.user_head_default)
				.crossFade()
				.bitmapTransform(
						new RoundedCornersTransformation(mApp, 4, 0))
				.diskCacheStrategy(DiskCacheStrategy.SOURCE)
				.into(pic_image);
	}
	
	class ItemListener implements View.OnClickListener{
		
		private int position;
		
		public ItemListener(int position){
			this.position = position;
		}
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.item_delete_btn:
				// Removing a node shifts the later positions down, and notifyDataSetChanged
				// rebinds the rows so each delete button gets its new index.
				mLogic.removeNodeItem(position);
				notifyDataSetChanged();
				break;
			}
		}
	}
	
	class ViewHolder {
		TextView item_delete_btn;
		ImageView item_user_image;
		TextView item_node_name_text;
		TextView item_user_name_text;
		
		ImageView item_bottom_margin_line;
		ImageView item_bottom_line;
	}

}
