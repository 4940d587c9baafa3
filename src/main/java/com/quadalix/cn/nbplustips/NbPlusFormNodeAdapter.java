/*
 * Shows one row per node of the shared FormDataInfo: the node name, the reporter's name, and the
 * reporter's avatar, which Glide loads with rounded corners. Rows reuse their views through a
 * ViewHolder stored in the view tag. The last row swaps the inset divider for a full bottom line.
 */
package com.quadalix.cn.nbplustips;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadalix.crm.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import org.talbenor.glide.RoundedCornersTransformation;

class NbPlusFormNodeAdapter extends BaseAdapter {

    class ViewHolder {
        ImageView item_pic_image;
        TextView node_name_text;
        TextView node_user_text;
        ImageView item_margin_line;
        ImageView item_bottom_line;
    }

    private Context mContext;
    private FormDataInfo dataInfo;

    public NbPlusFormNodeAdapter(Context mContext, FormDataInfo dataInfo) {
        this.mContext = mContext;
        this.dataInfo = dataInfo;
    }

    @Override
    public int getCount() {
        // Read from dataInfo on every call, so after the object is refilled the row count follows
        // the new data.
        return dataInfo.getNodeInfoListSize();
    }

    @Override
    public FormDataInfo.NodeInfo getItem(int position) {
        return dataInfo.getNodeInfo(position);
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
            // Reuses the team row layout, so the team_name_text and team_id_text views hold the
            // node name and the reporter here.
            convertView = View.inflate(mContext, R.layout.list_item_forminfo_team, null);
            holder.item_pic_image = (ImageView) convertView.findViewById(R.id.item_pic_image);
            holder.node_name_text = (TextView) convertView.findViewById(R.id.team_name_text);
            holder.node_user_text = (TextView) convertView.findViewById(R.id.team_id_text);
            holder.item_margin_line = (ImageView) convertView.findViewById(R.id.item_margin_line);
            holder.item_bottom_line = (ImageView) convertView.findViewById(R.id.item_bottom_line);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Both branches set both lines, because a recycled view keeps the visibility from its last
        // use. With a count of 3, only position 2 shows the bottom line.
        if (position == getCount() - 1) {
            holder.item_margin_line.setVisibility(View.GONE);
            holder.item_bottom_line.setVisibility(View.VISIBLE);
        } else {
            holder.item_margin_line.setVisibility(View.VISIBLE);
            holder.item_bottom_line.setVisibility(View.GONE);
        }

        FormDataInfo.NodeInfo info = getItem(position);
        holder.node_name_text.setText(info.getNode_name());
        // The prefix is the label "Reporter:" in Chinese, followed by the reporter's name.
        holder.node_user_text.setText("上报人：" + info.getReport_uName());
        displayImage(holder.item_pic_image, info.getReport_upic());

        return convertView;
    }

    private void displayImage(ImageView pic_image, String url) {
        // The default head image covers all three cases: it shows while loading, when the url is
        // null, and when the load fails. SOURCE disk caching keeps the original download. Loads
        // are bound to mContext through Glide.with.
        Glide.with(mContext).load(url)
                .placeholder(R.drawable.user_head_default)
                .fallback(R.drawable.user_head_default)
                .error(R.drawable.user_head_default)
                .crossFade()
                .bitmapTransform(new RoundedCornersTransformation(mContext, 4, 0))
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(pic_image);
    }
}
