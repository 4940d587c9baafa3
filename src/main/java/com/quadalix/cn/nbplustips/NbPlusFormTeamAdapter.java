/*
 * Lists the teams of the shared FormDataInfo, one row each with the team name and a labelled team
 * id. Views are inflated against the approval activity and reused through a ViewHolder in the view
 * tag. The last row shows a full bottom line instead of the inset divider.
 */
package com.quadalix.cn.nbplustips;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadalix.crm.R;

class NbPlusFormTeamAdapter extends BaseAdapter {

    class ViewHolder {
        TextView team_name_text;
        TextView team_id_text;
        ImageView item_margin_line;
        ImageView item_bottom_line;
    }

    private NbPlusFormApprovalActivity nbPlusForm;
    private FormDataInfo dataInfo;

    public NbPlusFormTeamAdapter(NbPlusFormApprovalActivity nbPlusForm,
                                 FormDataInfo dataInfo) {
        this.nbPlusForm = nbPlusForm;
        this.dataInfo = dataInfo;
    }

    @Override
    public int getCount() {
        // Read live from dataInfo, so the rows follow whatever the receiver last parsed into it.
        return dataInfo.getTeamInfoListSize();
    }

    @Override
    public FormDataInfo.TeamInfo getItem(int position) {
        return dataInfo.getTeamInfo(position);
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
            convertView = View
                    .inflate(nbPlusForm, R.layout.list_item_forminfo_team, null);
            holder.team_name_text = (TextView) convertView
                    .findViewById(R.id.team_name_text);
            holder.team_id_text = (TextView) convertView
                    .findViewById(R.id.team_id_text);
            holder.item_margin_line = (ImageView) convertView
                    .findViewById(R.id.item_margin_line);
            holder.item_bottom_line = (ImageView) convertView
                    .findViewById(R.id.item_bottom_line);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Both lines are set in both branches, because recycled views keep their old visibility.
        // With 2 teams, position 1 gets the bottom line and position 0 the inset divider.
        if (position == getCount() - 1) {
            holder.item_margin_line.setVisibility(View.GONE);
            holder.item_bottom_line.setVisibility(View.VISIBLE);
        } else {
            holder.item_margin_line.setVisibility(View.VISIBLE);
            holder.item_bottom_line.setVisibility(View.GONE);
        }

        FormDataInfo.TeamInfo info = getItem(position);
        holder.team_name_text.setText(info.getTeam_name());
        // The prefix is the label "Team ID:" in Chinese, placed before the id.
        holder.team_id_text.setText("团队ID：" + info.getTeam_id());

        return convertView;
    }
}
