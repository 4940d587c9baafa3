/*
 * Reads rows straight from the application's shared tips manager, so the count and items follow
 * that list and notifyDataSetChanged is enough after it changes. Rows reuse a view holder. The tip
 * type picks the label and whether the form or team name is shown. The send time is formatted
 * against the app's system time.
 */
package com.quadalix.cn.nbplustips;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quadalix.crm.R;

import org.talbenor.data.TeamApplication;
import org.talbenor.logic.DateLogic;

/**
 * One row an NB+ tip: what it asks for, the form (types 1 to 3) or the team (types 4 and 5) it
 * is about, and when it was sent.
 */
class NbPlusTipsAdapter extends BaseAdapter {

	private NbPlusTipsActivity mActivity;
	private TeamApplication ta;
	private DateLogic mDateLogic;

	public NbPlusTipsAdapter(NbPlusTipsActivity activity) {
		this.mActivity = activity;
		this.ta = (TeamApplication) activity.getApplication();
		this.mDateLogic = new DateLogic(activity);
	}

	@Override
	public int getCount() {
		// Read fresh on every call; the adapter keeps no copy of the list.
		return ta.getNbPulsTipsDataManager().getListSize();
	}

	@Override
	public NbPulsTipsData getItem(int position) {
		return ta.getNbPulsTipsDataManager().getData(position);
	}

	@Override
	public long getItemId(int position) {
		// Item ids are not used; every row reports 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The holder stored in the view's tag saves the three findViewById lookups when a row is
		// recycled.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mActivity, R.layout.list_item_nbplus_tips, null);
			holder.item_type_text = (TextView) convertView.findViewById(R.id.item_type_text);
			holder.item_name_text = (TextView) convertView.findViewById(R.id.item_name_text);
			holder.item_time_text = (TextView) convertView.findViewById(R.id.item_time_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		NbPulsTipsData data = getItem(position);
		// A type outside 1..5 matches no case, so a recycled row keeps the label and name of the
		// tip it last showed.
		switch (data.getType()) {
		case 1:
			holder.item_type_text.setText(R.string.nb_tips_type_1);
			holder.item_name_text.setText(data.getForm_name());
			break;
		case 2:
			holder.item_type_text.setText(R.string.nb_tips_type_2);
			holder.item_name_text.setText(data.getForm_name());
			break;
		case 3:
			holder.item_type_text.setText(R.string.nb_tips_type_3);
			holder.item_name_text.setText(data.getForm_name());
			break;
		case 4:
			holder.item_type_text.setText(R.string.ctm_check_joint);
			holder.item_name_text.setText(data.getTeam_name());
			break;
		case 5:
			holder.item_type_text.setText(R.string.invite_nb);
			holder.item_name_text.setText(data.getTeam_name());
			break;
		}

		// A time of 0 or less shows an empty text, which also clears any time left on a recycled
		// row.
		if (data.getSponsor_time() > 0) {
			holder.item_time_text.setText(mDateLogic.onDateTime(data.getSponsor_time(), ta.getSystermTime()));
		} else {
			holder.item_time_text.setText("");
		}
		return convertView;
	}

	class ViewHolder {
		TextView item_type_text, item_name_text, item_time_text;
	}
}
