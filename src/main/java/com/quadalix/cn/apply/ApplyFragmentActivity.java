/*
 * Shows three list fragments in one container and switches among them by hiding all and showing
 * one. The model filter lives in siftModelType. onShowSift builds the title menu together with
 * siftModelIds, and a pick goes through SiftListener to onSift, which hands the model to each
 * fragment and redraws. The receiver and the create screen's RESULT_OK both end in updateUIData.
 * The fragments are assigned in onCreate before the receiver is registered.
 */
package com.quadalix.cn.apply;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadalix.cn.apply.create.CreateApplyActivity;
import com.quadalix.cn.apply.data.ApplyModel;
import com.quadalix.cn.apply.data.ModelData;
import com.quadalix.crm.R;
import com.quadalix.menu.MenuSift;
import com.quadalix.menu.OnMenuSiftListener;

import org.talbenor.log.TeamToast;

import java.util.ArrayList;

/**
 * The three application lists (mine, to approve, copied to me) as tabs, filtered by model from
 * the title; "new" picks a model and opens the create screen. List replies (161), the pushes
 * of new applications and replies (158, 160) and the replies of a create, decision or copy
 * (157, 159, 170) refresh the lists.
 */
public class ApplyFragmentActivity extends FragmentActivity {

	/**
	 * Request code for the create screen; onActivityResult refreshes only for this code with
	 * RESULT_OK, which the create screen sets once the server has stored the application.
	 */
	private static final int Request_Create = 0x1A1;

	private ApplyFragment applyFragment;
	private ApprovalFragment approvalFragment;
	private CopyFragment copyFragment;

	private TextView[] tabTexts;
	private TextView title_text;
	private ImageView sift_bg_image;
	private ImageView sift_arrow_image;
	private ImageView data_view;
	private ApplyCreateMenu createMenu;
	private BroadcastReceiver mReceiver;

	private int siftModelType;
	/**
	 * Model id for each row of the last sift menu, position for position, with row 0 always 0 for
	 * all models; SiftListener reads it by the picked row.
	 */
	private ArrayList<Integer> siftModelIds = new ArrayList<Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_fragment);

		ApplyListener listener = new ApplyListener();
		title_text = (TextView) findViewById(R.id.title_text);
		sift_bg_image = (ImageView) findViewById(R.id.sift_bg_image);
		sift_arrow_image = (ImageView) findViewById(R.id.sift_arrow_image);
		data_view = (ImageView) findViewById(R.id.data_view);
		findViewById(R.id.back_image).setOnClickListener(listener);
		findViewById(R.id.sift_layout).setOnClickListener(listener);
		findViewById(R.id.create_text).setOnClickListener(listener);
		tabTexts = new TextView[] { (TextView) findViewById(R.id.tab_apply_text),
				(TextView) findViewById(R.id.tab_approval_text), (TextView) findViewById(R.id.tab_copy_text) };
		for (TextView tab : tabTexts) {
			tab.setOnClickListener(listener);
		}

		// After recreation the fragment manager has already re-added the fragments, so they are
		// looked up by the tags used below rather than added a second time to the same container.
		if (savedInstanceState != null) {
			applyFragment = (ApplyFragment) getSupportFragmentManager().findFragmentByTag("apply");
			approvalFragment = (ApprovalFragment) getSupportFragmentManager().findFragmentByTag("approval");
			copyFragment = (CopyFragment) getSupportFragmentManager().findFragmentByTag("copy");
		} else {
			applyFragment = new ApplyFragment();
			approvalFragment = new ApprovalFragment();
			copyFragment = new CopyFragment();
			getSupportFragmentManager().beginTransaction()
					.add(R.id.apply_container, applyFragment, "apply")
					.add(R.id.apply_container, approvalFragment, "approval")
					.add(R.id.apply_container, copyFragment, "copy")
					.commit();
		}
		// On recreation this also brings the screen back to the first tab, whatever tab was shown
		// before.
		onShowTab(0);

		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Only the type extra is read; 156 refreshes as well, so a new model list also
				// redraws the lists, and every other type is ignored.
				switch (intent.getIntExtra("org.crm.data.JsonClient.type", 0)) {
				case 156:
				case 157:
				case 158:
				case 159:
				case 160:
				case 161:
				case 170:
					updateUIData();
					break;
				default:
					break;
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("org.crm.data.JsonClient.Action");
		// From API 33 a runtime receiver must say whether other apps may reach it; this one is not
		// exported, so their broadcasts are not delivered to it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, filter);
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == Request_Create && resultCode == RESULT_OK) {
			updateUIData();
		}
	}

	/** The model the lists show; 0 for every model. */
	protected int getSiftModelType() {
		return siftModelType;
	}

	/** Redraws the three lists from the application store. */
	protected void updateUIData() {
		applyFragment.onNotifyDataChange();
		approvalFragment.onNotifyDataChange();
		copyFragment.onNotifyDataChange();
	}

	private void onShowTab(int index) {
		// All three are hidden first so exactly one is visible afterwards; any index other than 0
		// or 1 shows the copy list.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.hide(applyFragment).hide(approvalFragment).hide(copyFragment);
		ft.show(index == 0 ? applyFragment : index == 1 ? approvalFragment : copyFragment);
		ft.commit();
		// The selected tab gets the selected state and the first color, the others the second.
		for (int i = 0; i < tabTexts.length; i++) {
			tabTexts[i].setSelected(i == index);
			tabTexts[i].setTextColor(i == index ? 0xff1e90ff : 0xff666666);
		}
	}

	/** Every model, "all" first. */
	private void onShowSift() {
		ApplyModel model = ApplyModel.getIntence();
		ArrayList<String> names = new ArrayList<String>();
		siftModelIds.clear();
		names.add(getString(R.string.apply_sift_all));
		siftModelIds.add(0);
		// Row of the current filter, so the menu opens on it; it stays 0 (all) when the current
		// model is not listed. Example: class A with models 5 and 7 and class B with 9, filter 9,
		// gives ids [0, 5, 7, 9] and index 3.
		int index = 0;
		for (int i = 0; i < model.getModelClassListSize(); i++) {
			for (int modelId : model.getModelIdList(model.getModelClass(i))) {
				if (modelId == siftModelType) {
					index = siftModelIds.size();
				}
				names.add(model.getModelData(modelId).getModelName());
				siftModelIds.add(modelId);
			}
		}
		MenuSift menu = new MenuSift(this, findViewById(R.id.title_layout), sift_bg_image, sift_arrow_image,
				names.toArray(new String[names.size()]), new SiftListener(), "model", null);
		menu.showMenu(index);
	}

	private void onSift(int modelType) {
		siftModelType = modelType;
		ModelData data = ApplyModel.getIntence().getModelData(modelType);
		// The title falls back to the generic text when no model has that id, as for the all row
		// with id 0.
		title_text.setText(data == null ? getString(R.string.work_apply_text) : data.getModelName());
		applyFragment.onSift(modelType);
		approvalFragment.onSift(modelType);
		copyFragment.onSift(modelType);
		// The fragments get the new model first, so the redraw that follows already filters by it.
		updateUIData();
	}

	private void onShowCreateMenu() {
		// Without any model class there is nothing to pick, so no menu opens.
		if (ApplyModel.getIntence().getModelClassListSize() == 0) {
			TeamToast.getToast(this).showToast(R.string.apply_no_model);
			return;
		}
		// The menu is built once and reused on later taps; its listener sends the picked model's
		// id as the create screen's extra.
		if (createMenu == null) {
			createMenu = new ApplyCreateMenu(this, findViewById(R.id.title_layout), data_view, new ModelSelectedListener() {
				@Override
				public void onModelSelected(int type, ModelData data) {
					Intent intent = new Intent(ApplyFragmentActivity.this, CreateApplyActivity.class);
					intent.putExtra(CreateApplyActivity.Model_Id, data.getModelId());
					startActivityForResult(intent, Request_Create);
				}
			});
		}
		createMenu.showMenu();
	}

	private class SiftListener implements OnMenuSiftListener {

		@Override
		public void OnSiftMenuOpen(String menuTag) {
		}

		@Override
		public void OnSiftMenuClose(String menuTag) {
		}

		@Override
		public void OnSiftMenuSeletcted(String menuTag, int index) {
			// Maps the menu row back to a model id through the list filled by onShowSift.
			onSift(siftModelIds.get(index));
		}

		@Override
		public void OnSiftMenuSearchSeletcted(String menuTag, int index) {
		}
	}

	private class ApplyListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_image:
				finish();
				break;
			case R.id.sift_layout:
				onShowSift();
				break;
			case R.id.create_text:
				onShowCreateMenu();
				break;
			case R.id.tab_apply_text:
				onShowTab(0);
				break;
			case R.id.tab_approval_text:
				onShowTab(1);
				break;
			case R.id.tab_copy_text:
				onShowTab(2);
				break;
			default:
				break;
			}
		}
	}
}
