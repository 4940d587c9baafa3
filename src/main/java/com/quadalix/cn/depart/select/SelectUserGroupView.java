/*
 * Draws and trims the department path shown above the staff pickers. addDepartId fills TreeData's
 * up list from a department up to the top, addGroupView turns that list into tappable rows tagged
 * by index, and cutUpList takes a tapped tag back to shorten the list to that entry.
 */
package com.quadalix.cn.depart.select;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadalix.cn.depart.DepartItem;
import com.quadalix.cn.depart.TreeData;
import com.quadalix.crm.R;

import org.talbenor.data.TeamApplication;

import java.util.ArrayList;

/**
 * The department path of the staff pickers: one row per department of the up list, the last one
 * highlighted, each tagged "index_i".
 */
public class SelectUserGroupView {

	public static void addGroupView(Activity activity, TreeData treeData, LinearLayout group_layout,
			View.OnClickListener listener) {
		TeamApplication app = (TeamApplication) activity.getApplication();
		Resources res = app.getResources();
		// The rows are rebuilt from scratch on each call, so they always match the current up
		// list.
		group_layout.removeAllViews();
		int size = treeData.getUpListSize();
		for (int i = 0; i < size; i++) {
			View child = View.inflate(activity, R.layout.list_depart_group_item, null);
			TextView group_pre_img = (TextView) child.findViewById(R.id.group_pre_img);
			TextView group_name_text = (TextView) child.findViewById(R.id.group_name_text);
			ImageView group_arrow_image = (ImageView) child.findViewById(R.id.group_arrow_image);
			// With three entries, entry 0 gets arrow_4, entry 1 the plain space colour and entry 2
			// the highlighted colours with arrow_3; a lone entry uses arrow_1 instead.
			if (i == size - 1) {
				group_pre_img.setBackgroundResource(size == 1 ? R.drawable.group_arrow_1 : R.drawable.group_arrow_3);
				group_name_text.setBackgroundColor(res.getColor(R.color.group_selected_textbg));
				group_name_text.setTextColor(res.getColor(R.color.group_selected_textcolor));
				group_arrow_image.setBackgroundResource(R.drawable.group_arrow_2);
			} else {
				if (i == 0) {
					group_pre_img.setBackgroundResource(R.drawable.group_arrow_4);
				} else {
					group_pre_img.setBackgroundColor(res.getColor(R.color.group_selectno_space));
				}
				group_name_text.setBackgroundColor(res.getColor(R.color.group_selectno_textbg));
				group_name_text.setTextColor(res.getColor(R.color.group_selectno_textcolor));
				group_arrow_image.setBackgroundResource(R.drawable.group_arrow_5);
			}
			group_name_text.setOnClickListener(listener);
			group_layout.addView(child);
			DepartItem item = app.getDepartData().getDepartMap(treeData.getUpListItem(i));
			group_name_text.setText(item.getDepartName());
			// The tag carries the index that cutUpList and onClickGroupView parse back out.
			group_name_text.setTag("index_" + i);
		}
	}

	/** Puts the department and its ancestors into the up list, root first. */
	public static void addDepartId(TeamApplication app, TreeData treeData, int departId) {
		// Recursion stops once the parent id is 0, and each id goes to the front: department 7
		// under 3 under 0 ends as [3, 7]. It adds to whatever the list already holds, so callers
		// clear it first.
		if (departId != 0) {
			DepartItem item = app.getDepartData().getDepartMap(departId);
			treeData.addUpList(0, departId);
			addDepartId(app, treeData, item.getDepartUpId());
		}
	}

	/**
	 * Cuts the up list back to the tapped entry and returns that department; -1 when the tag is
	 * the last entry or does not parse.
	 */
	public static int cutUpList(TreeData treeData, String tag) {
		try {
			int index = Integer.valueOf(tag.replace("index_", ""));
			if (index < treeData.getUpListSize() - 1) {
				// The entries are copied before clearUpList so they survive whether or not
				// getUpList returns the live list. Example: [3, 7, 9] with "index_1" becomes [3,
				// 7] and returns 7.
				ArrayList<Integer> upList = new ArrayList<Integer>(treeData.getUpList());
				treeData.clearUpList();
				for (int i = 0; i <= index; i++) {
					treeData.addUpList(upList.get(i));
				}
				return treeData.getUpListItem(index);
			}
		} catch (Exception e) {
		}
		// Reached for the last entry, for an index past the end, or when the tag throws while
		// parsing.
		return -1;
	}
}
