/*
 * Lists the form's columns under a fixed header row. Row 0 shows the name and unit captions, and
 * row n shows column n-1 of the shared FormDataInfo. Views are reused through a ViewHolder kept in
 * each view's tag.
 */
package com.quadalix.cn.nbplustips;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quadalix.crm.R;

class NbPlusFormListAdapter extends BaseAdapter {

    class ViewHolder {
        TextView item_name;
        TextView item_unit;
    }

    private Context mContext;
    private FormDataInfo dataInfo;

    public NbPlusFormListAdapter(Context mContext, FormDataInfo dataInfo) {
        this.mContext = mContext;
        this.dataInfo = dataInfo;
    }

    @Override
    public int getCount() {
        // One extra row for the header, so 3 columns give 4 rows. An empty column list still shows
        // the header.
        return dataInfo.getColumnListSize() + 1;
    }

    @Override
    public FormDataInfo.ColumnInfo getItem(int position) {
        // Takes a column index, not a row position. getView subtracts one before calling it, so
        // callers must do the same.
        return dataInfo.getColumnInfo(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so the ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.list_item_forminfo_column, null);
            holder.item_name = (TextView) convertView.findViewById(R.id.item_name);
            holder.item_unit = (TextView) convertView.findViewById(R.id.item_unit);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (position == 0) {
            holder.item_name.setText(R.string.statistics_name);
            holder.item_unit.setText(R.string.unit_text);
        } else {
            FormDataInfo.ColumnInfo info = getItem(position - 1);
            holder.item_name.setText(info.getColumn_name());
            holder.item_unit.setText(info.getColumn_unit());
        }

        return convertView;
    }
}
