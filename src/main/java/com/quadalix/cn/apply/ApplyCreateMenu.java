package com.quadalix.cn.apply;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quadalix.cn.apply.data.ApplyModel;
import com.quadalix.cn.apply.data.ModelData;
import com.quadalix.crm.R;

/**
 * Two-pane drop-down: the left pane lists model classes, the right pane lists the models of the
 * selected class. Picking a model dismisses the window and reports the choice.
 */
class ApplyCreateMenu {

	private PopupWindow window;
	private ListView item_list;
	private Context context;
	private View parent;
	private ModelSelectedListener callBack;
	private ImageView dataView;

	private ClassAdapter classAdapter;
	private ItemAdapter  itemAdapter;

	private String className;
	private int classIdx;

	public ApplyCreateMenu(Context context, View parent, ImageView dataView, ModelSelectedListener callBack) {
		this.context = context;
		this.parent = parent;
		this.dataView = dataView;
		this.callBack = callBack;
		initMenu();
	}

	private void initMenu(){
		View view = View.inflate(context, R.layout.menu_apply_create, null);
		ListView class_list = (ListView) view.findViewById(R.id.class_list);
		item_list = (ListView) view.findViewById(R.id.item_list);

		// Transparent selectors, so the only highlight is the background ClassAdapter sets on the
		// selected class.
		ColorDrawable cd = new ColorDrawable(0);
		class_list.setSelector(cd);
		item_list.setSelector(cd);

		MyListener listener = new MyListener();
		class_list.setOnItemClickListener(listener);
		item_list.setOnItemClickListener(listener);

		// className must be set before the adapters exist, because ItemAdapter.getCount() reads
		// it.
		initClassName(0);
		classAdapter = new ClassAdapter();
		class_list.setAdapter(classAdapter);
		itemAdapter = new ItemAdapter();
		item_list.setAdapter(itemAdapter);

		window = new PopupWindow(view,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setOutsideTouchable(true);
		window.setFocusable(true);

		// A non-null background lets the window handle outside touches and dismiss on older
		// platform versions.
		window.setBackgroundDrawable(new ColorDrawable(0));
		window.setContentView(view);
		view.setFocusableInTouchMode(true);
		// The dismiss handler hides dataView, undoing showMenu(), whether the window closes by an
		// outside tap or by a pick.
		window.setOnDismissListener(listener);
	}

	private void initClassName(int position) {
		classIdx = position;
		className = ApplyModel.getIntence().getModelClass(classIdx);
	}

	public void showMenu(){
		// Every opening starts again at the first class.
		initClassName(0);
		classAdapter.notifyDataSetChanged();
		itemAdapter.notifyDataSetChanged();
		window.setAnimationStyle(R.style.AnimationPreview2);
		window.setFocusable(true);
		window.update();
		window.showAsDropDown(parent, 0, 1);
		dataView.setVisibility(View.VISIBLE);
	}

	private class MyListener implements AdapterView.OnItemClickListener,PopupWindow.OnDismissListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			switch (parent.getId()) {
			case R.id.class_list:
				initClassName(position);
				classAdapter.notifyDataSetChanged();
				itemAdapter.notifyDataSetChanged();
				// After a class change, the item pane scrolls back to the top.
				item_list.setSelection(0);
				break;
			case R.id.item_list:
				int modelId = ApplyModel.getIntence().getModelId(className, position);
				ModelData data = ApplyModel.getIntence().getModelData(modelId);
				// Dismissing first means dataView is already hidden when the callback runs.
				window.dismiss();
				if (callBack != null) {
					callBack.onModelSelected(0, data);
				}
				break;
			default:
				break;
			}
		}

		@Override
		public void onDismiss() {
			dataView.setVisibility(View.GONE);
		}
	}

	class ClassAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return ApplyModel.getIntence().getModelClassListSize();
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
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(context, R.layout.menu_customer_sift_list_item, null);
				holder.nameTv = (TextView) convertView.findViewById(R.id.sift_item_text);
				holder.nameTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				holder.nameTv.setGravity(Gravity.CENTER);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.nameTv.setText(ApplyModel.getIntence().getModelClass(position));

			// The background is cleared in the else branch too, so a recycled row does not keep
			// the highlight.
			if (classIdx == position) {
				holder.nameTv.setBackgroundColor(context.getResources().getColor(R.color.activity_bg));
			} else {
				holder.nameTv.setBackgroundColor(0);
			}
			return convertView;
		}

	}

	class ItemAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// getCount() and getView() both resolve rows through className, so className must only
			// change together with a notifyDataSetChanged().
			return ApplyModel.getIntence().getModelIdList(className).size();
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
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(context, R.layout.menu_customer_sift_list_item, null);
				holder.nameTv = (TextView) convertView.findViewById(R.id.sift_item_text);
				holder.nameTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				holder.nameTv.setGravity(Gravity.CENTER_VERTICAL);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			int modelId = ApplyModel.getIntence().getModelId(className, position);
			ModelData data = ApplyModel.getIntence().getModelData(modelId);
			holder.nameTv.setText(data.getModelName());

			return convertView;
		}

	}

	class ViewHolder {
		TextView nameTv;
	}
}
