/*
 * Builds one titled section of the work screen: an inflated layout whose grid lists one module's
 * items. The adapter asks the WorkItemManger for the module's shown count and, for each cell, the
 * ItemId at that position and its display data. A click hands that id back to the manager to open
 * its screen. notifyDataChanged rechecks the count and hides the whole section when it is empty.
 */
package com.quadalix.cn.main;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadalix.cn.main.WorkItemManger.ItemId;
import com.quadalix.cn.main.WorkModulDataManger.ItemData;
import com.quadalix.crm.R;
import com.quadalix.view.MyGridView;

class WorkModulItem {

    private View view;
    private Context context;
    private ItemAdapter adapter;
    private WorkItemManger itemManger;

    public WorkModulItem(Context cxt, String modulName, WorkItemManger manger){
        this.context = cxt;
        this.itemManger = manger;
        this.view = View.inflate(cxt, R.layout.fragment_work_include_3, null);
        TextView titleView = (TextView)view.findViewById(R.id.title_text);
        MyGridView gridView = (MyGridView)view.findViewById(R.id.grid_layout);

        titleView.setText(modulName);
        // A transparent selector stops the grid from drawing its own highlight on pressed cells.
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        adapter = new ItemAdapter(modulName);
        gridView.setAdapter(adapter);
    }

    public View getView(){
        return view;
    }

    public void notifyDataChanged(){
        // GONE makes an empty module take no space; the adapter is only refreshed when there is
        // something to show.
        int size = adapter.getCount();
        if(size > 0){
            view.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        }else{
            view.setVisibility(View.GONE);
        }
    }

    private class ItemAdapter extends BaseAdapter{

        private String modulName;

        private ItemAdapter(String modulName){
            this.modulName = modulName;
        }

        @Override
        public int getCount() {
            return itemManger.getItemShowSize(modulName);
        }

        @Override
        public Object getItem(int position) {
            // getItem and getItemId play no part in binding; each cell finds its item by module
            // name and position through the manager.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Recycled cells reuse the child views cached in their tag; new cells are inflated and
            // tagged once.
            if(convertView == null){
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.fragment_work_griditem, null);
                holder.item_layout = (LinearLayout)convertView
                        .findViewById(R.id.item_layout);
                holder.item_text = (TextView)convertView
                        .findViewById(R.id.item_text);
                holder.item_img = (ImageView)convertView
                        .findViewById(R.id.item_img);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder)convertView.getTag();
            }
            ItemId id = itemManger.getItemId(modulName, position);
            // The id at this position must have display data, because data is used below without a
            // null check.
            ItemData data = itemManger.getItemData(id);
            holder.item_text.setText(data.getText());
            holder.item_img.setImageResource(data.getDrawable());
            // A fresh listener on every bind keeps a recycled cell from opening the id it showed
            // before.
            holder.item_layout.setOnClickListener(new WorkListener(id));
            return convertView;
        }

        class ViewHolder{
            LinearLayout item_layout;
            ImageView item_img;
            TextView item_text;
        }

        class WorkListener implements View.OnClickListener{

            private ItemId itemId;

            public WorkListener(ItemId id){
                this.itemId = id;
            }

            @Override
            public void onClick(View view) {
                itemManger.onGotoActivity(itemId);
            }
        }
    }
}
