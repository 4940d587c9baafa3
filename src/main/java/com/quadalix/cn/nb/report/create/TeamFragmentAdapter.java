/*
 * Backs a list of the team ids held by TeamFragmentLogic and lets the user delete rows. getCount
 * and getItem read the logic's list directly. getView looks up each team's name in the
 * application's data by its id and binds a delete button. That button's ItemListener removes the
 * position from the logic and calls notifyDataSetChanged. The adapter keeps no copy of the list,
 * so the logic's list is the only state, and any change to it must be followed by a refresh.
 */
package com.quadalix.cn.nb.report.create;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadalix.crm.R;

import org.talbenor.data.TeamApplication;

class TeamFragmentAdapter extends BaseAdapter{
	
	private LayoutInflater inflater;
	
	private TeamFragmentLogic logic;
	
	private TeamApplication ta;

	/**
	 * The inflater and the application cast both come from the fragment's activity, so the adapter
	 * can only be built while the fragment is attached.
	 */
	public TeamFragmentAdapter(TeamFragment tl, TeamFragmentLogic logic) {
		this.logic = logic;
		inflater = LayoutInflater.from(tl.getActivity());
		ta = (TeamApplication) tl.getActivity().getApplication();
	}
	@Override
	public int getCount() {
		return logic.getTeamListSize();
	}
	@Override
	public Integer getItem(int position) {
		// The team id at this position; getView uses it both as the lookup key for the name and as
		// the displayed ID.
		return logic.getTeamId(position);
	}
	@Override
	public long getItemId(int position) {
		return 0;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Child views are found once per inflated row and kept in the tag. Setup that never
		// changes between positions is done only here.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_item_nb_create_node, null);
			holder.item_delete_btn = (TextView) convertView.findViewById(R.id.item_delete_btn);
			holder.item_node_name_text = (TextView) convertView.findViewById(R.id.item_node_name_text);
			holder.item_user_name_text = (TextView) convertView.findViewById(R.id.item_user_name_text);
			holder.item_bottom_margin_line = (ImageView) convertView.findViewById(R.id.item_bottom_margin_line);
			holder.item_bottom_line = (ImageView) convertView.findViewById(R.id.item_bottom_line);
			
			// The user image gets one fixed drawable and is not kept in the holder, since no later
			// bind changes it.
			ImageView item_user_image = (ImageView) convertView.findViewById(R.id.item_user_image);
			item_user_image.setImageResource(R.drawable.nb_tips_log);
			
			holder.item_node_name_text.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			holder.item_node_name_text.setCompoundDrawablePadding(0);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}

		// Only the last row shows item_bottom_line, and every other row shows
		// item_bottom_margin_line. Both branches set both views because a recycled row keeps the
		// visibility from its previous position. With 3 teams, only position 2 takes the first
		// branch.
		if(position == getCount()-1){
			holder.item_bottom_margin_line.setVisibility(View.GONE);
			holder.item_bottom_line.setVisibility(View.VISIBLE);
		}else{
			holder.item_bottom_margin_line.setVisibility(View.VISIBLE);
			holder.item_bottom_line.setVisibility(View.GONE);
		}
		
		int team_id = getItem(position);
		holder.item_node_name_text.setText(ta.getNbData().getNbMap(team_id).getTeam_name());
		holder.item_user_name_text.setText("团队ID：" + team_id);
		
		
		// A fresh listener per bind captures the current position, so a recycled row never deletes
		// the row it showed before.
		ItemListener listener = new ItemListener(position);
		holder.item_delete_btn.setOnClickListener(listener);
		
		return convertView;
	}
	
	class ViewHolder{
		TextView item_user_name_text,item_node_name_text,item_delete_btn;
		ImageView item_bottom_margin_line,item_bottom_line;
	}

	class ItemListener implements View.OnClickListener{
		
		private int position;
		
		public ItemListener(int position) {
			this.position = position;
		}
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.item_delete_btn:
				// The entry is removed from the logic first, so the refresh recounts and redraws
				// against the shortened list.
				logic.removeTeamData(position);
				notifyDataSetChanged();
				break;
			}
		}
		
	}
}
