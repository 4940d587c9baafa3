/*
 * Adapter for the multi-select staff picker list, drawing its rows from the tree rows held by
 * MoreUserSelectLogic. Row 0 is a header with the breadcrumb bar and a search entry. Every later
 * row shows one tree item, either a department or a staff member. Department rows show a
 * three-state icon stored on the TreeItem, while staff rows work out their icon from the selected
 * and optional id lists. Clicks on a row's select icon go to the logic through CreateItemListener,
 * and header clicks go through one shared TrackListener. The header's breadcrumb container is kept
 * so the logic can rebuild it without a full list refresh.
 */
package com.quadalix.cn.depart.select;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadalix.cn.depart.DepartItem;
import com.quadalix.cn.depart.StaffItem;
import com.quadalix.cn.depart.TreeItem;
import com.quadalix.crm.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import org.talbenor.data.TeamApplication;
import org.talbenor.glide.RoundedCornersTransformation;

class MoreUserSelectAdapter extends BaseAdapter {

    private MoreUserSelectActivity mActivity;
    private MoreUserSelectLogic mLogic;
    /**
     * One TrackListener shared by the header's search layout and by every breadcrumb label that
     * addGroupView creates.
     */
    private TrackListener listener;
    /**
     * Breadcrumb container of the header row, captured when row 0 is bound; it stays null until
     * then, and onChangedGroupView checks for that.
     */
    private LinearLayout group_layout;
    private TeamApplication mApp;

    protected MoreUserSelectAdapter(MoreUserSelectActivity mActivity, MoreUserSelectLogic mLogic){
        this.mActivity = mActivity;
        this.mLogic = mLogic;
        mApp = (TeamApplication) mActivity.getApplication();
        listener = new TrackListener();
    }

    @Override
    public int getCount() {
        // The extra row is the header, so 5 tree items give 6 rows and positions 1 to 5 map to
        // tree indices 0 to 4.
        return mLogic.getTreeData().getTreeIdListSize() + 1;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header (type 0); every other position is a tree row (type 1).
        // Together with getViewTypeCount returning 2, this makes the list recycle a view only into
        // a row of the same layout, so the holder cast below matches the inflated layout.
        int Type = 0;
        switch (position){
            case 0:
                Type = 0;
                break;
            default:
                Type = 1;
                break;
        }
        return Type;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder mViewHolder = null;

        // The holder caches the view lookups once per inflated view; a recycled view brings its
        // holder back through its tag.
        if (convertView == null) {
            mViewHolder = new ViewHolder();
            switch (getItemViewType(position)) {
                case 0:
                    convertView = View.inflate(mActivity, R.layout.list_track_top_item, null);
                    mViewHolder.group_layout = (LinearLayout) convertView.findViewById(R.id.group_layout);
                    mViewHolder.search_layout = (LinearLayout) convertView.findViewById(R.id.search_layout);
                    break;
                default:
                    convertView = View.inflate(mActivity, R.layout.list_add_depart_item, null);
                    mViewHolder.item_select_image = (ImageView) convertView.findViewById(R.id.item_select_image);
                    mViewHolder.item_pic_image = (ImageView) convertView.findViewById(R.id.item_pic_image);
                    mViewHolder.item_name_text = (TextView) convertView.findViewById(R.id.item_name_text);
                    mViewHolder.item_position_text = (TextView) convertView.findViewById(R.id.item_position_text);
                    mViewHolder.item_margin_line = (ImageView) convertView.findViewById(R.id.item_margin_line);
                    mViewHolder.item_bottom_line = (ImageView) convertView.findViewById(R.id.item_bottom_line);
                    break;
            }
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        // Binding runs on every call, fresh or recycled, so every view property that differs
        // between rows must be set here.
        switch (getItemViewType(position)) {
            case 0:
                this.group_layout = mViewHolder.group_layout;
                mViewHolder.search_layout.setOnClickListener(listener);
                // addGroupView removes the old labels first, so rebinding the header does not add
                // duplicate breadcrumbs.
                mLogic.addGroupView(mViewHolder.group_layout, listener);
                break;
            default:
                // Only the last row gets the full bottom line instead of the inset margin line;
                // with getCount() of 6, that is position 5.
                if (position == getCount() - 1) {
                    mViewHolder.item_bottom_line.setVisibility(View.VISIBLE);
                    mViewHolder.item_margin_line.setVisibility(View.GONE);
                } else {
                    mViewHolder.item_bottom_line.setVisibility(View.GONE);
                    mViewHolder.item_margin_line.setVisibility(View.VISIBLE);
                }
                // row 0 is the header, so tree items start at position 1
                onDepartItem(mViewHolder, position - 1);
                break;
        }

        return convertView;
    }

    /**
     * Here position is already a tree index, because getView subtracted the header row.
     */
    private void onDepartItem(ViewHolder mViewHolder, int position) {

        TreeItem item = mLogic.getTreeData().getTreeIdListItem(position);

        // A new listener is made on each bind so that a recycled icon view always carries the item
        // now shown, never one from an earlier row.
        CreateItemListener listener = new CreateItemListener(item, position);
        mViewHolder.item_select_image.setOnClickListener(listener);
        // A department's select value was set by the logic's isDepartSelect when the rows were
        // built: 1 selected, 0 not fully selected, 2 nothing left to select.
        if (item.isDepart()) {
            DepartItem mItem = mApp.getDepartData().getDepartMap(item.getId());
            mViewHolder.item_position_text.setVisibility(View.GONE);
            mViewHolder.item_name_text.setText(mItem.getDepartName());
            displayImage(mViewHolder.item_pic_image, "", R.drawable.depart_logo);
            if(item.getSelect() == 1){
                mViewHolder.item_select_image.setImageResource(R.drawable.selected_logo);
            }else if(item.getSelect() == 0){
                mViewHolder.item_select_image.setImageResource(R.drawable.not_selected_logo);
            }else if(item.getSelect() == 2){
                mViewHolder.item_select_image.setImageResource(R.drawable.not_optional_logo);
            }
        } else {
            StaffItem mItem = mApp.getDepartData().getStaffMap(item.getId());
            // The optional list is checked before the select list, so an id in both still shows
            // the not-optional icon and cannot be toggled by the logic.
            mViewHolder.item_select_image.setVisibility(View.VISIBLE);
            if(mLogic.getTreeData().containsOptionalList(item.getId())){
                mViewHolder.item_select_image.setImageResource(R.drawable.not_optional_logo);
            }else if(mLogic.getTreeData().containsSelectList(item.getId())){
                mViewHolder.item_select_image.setImageResource(R.drawable.selected_logo);
            }else{
                mViewHolder.item_select_image.setImageResource(R.drawable.not_selected_logo);
            }
            mViewHolder.item_position_text.setVisibility(View.VISIBLE);
            mViewHolder.item_name_text.setText(mItem.getUserName());
            mViewHolder.item_position_text.setText(mItem.getUserPosition());
            displayImage(mViewHolder.item_pic_image, mItem.getUserUrl(), R.drawable.user_head_default);
        }
    }

    /**
     * The same resource id is used as placeholder, fallback and error image, so the row shows it
     * while loading and whenever the image cannot be loaded.
     */
    private void displayImage(ImageView item_pic_image, String url, int resId){
        Glide.with(mActivity).load(url).placeholder(resId).fallback(resId).error(resId)
                .crossFade().bitmapTransform(new RoundedCornersTransformation(mApp, 4, 0))
                .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(item_pic_image);
    }

    /**
     * Rebuilds only the breadcrumb labels after the logic changes the path; before the header has
     * been bound this does nothing.
     */
    protected void onChangedGroupView(){
        if(group_layout != null){
            mLogic.addGroupView(group_layout, listener);
        }
    }

    /**
     * One holder class serves both row types: a header holder fills only the two layouts, and an
     * item holder fills only the image and text views.
     */
    class ViewHolder {
        LinearLayout search_layout, group_layout;
        private ImageView item_pic_image, item_select_image, item_margin_line, item_bottom_line;
        private TextView item_name_text, item_position_text;
    }

    /**
     * A department click selects or clears the whole department subtree through onItemClickDepart;
     * a staff click passes the tree index to onItemClick, which toggles that one person.
     */
    class CreateItemListener implements View.OnClickListener {

        private TreeItem item;
        private int position;

        public CreateItemListener(TreeItem item, int position){
            this.item = item;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if(item.isDepart()){
                mLogic.onItemClickDepart(item);
            }else{
                mLogic.onItemClick(position);
            }
        }
    }

    class TrackListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Breadcrumb labels carry an "index_N" tag set by addGroupView, which the logic parses
            // back into a path depth.
            switch (v.getId()) {
                case R.id.group_name_text:
                    mLogic.onClickGroupView(v.getTag().toString());
                    break;
                case R.id.search_layout:
                    mActivity.onShowTopAnimation();
                    break;
            }
        }
    }
}
