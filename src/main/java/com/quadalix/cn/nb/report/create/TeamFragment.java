/*
 * Fragment for choosing the teams a new report goes to. It reuses the node-set layout with its own
 * tip and button text. The button opens the team selection screen, passing the current team ids as
 * "optional_team_list" with request code 177. Results go to TeamFragmentLogic, which owns the list
 * that getTeamList returns. onUpdateUi redraws the list and toggles the empty tip.
 */
package com.quadalix.cn.nb.report.create;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.quadalix.crm.R;

import java.util.ArrayList;

public class TeamFragment extends Fragment {

	private TeamFragmentLogic logic;
	private TeamFragmentAdapter adapter;

	private TextView no_tips_text;

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.fragment_nb_create_form_nodeset, null);

		initView(view);

		return view;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Every result, whatever its request code, goes to the logic.
		logic.onActivityResult(requestCode, resultCode, data);
	}

	private void initView(View view) {

		no_tips_text = (TextView) view.findViewById(R.id.no_tips_text);
		no_tips_text.setText(R.string.nb_create_tips_2);

		ListView list_view = (ListView) view
				.findViewById(R.id.list_view);

		TextView add_btn = (TextView) view.findViewById(R.id.add_btn);
		add_btn.setText(R.string.nb_select_title);

		MyListener listener = new MyListener();

		add_btn.setOnClickListener(listener);

		logic = new TeamFragmentLogic(this);

		adapter = new TeamFragmentAdapter(this, logic);

		list_view.setAdapter(adapter);
	}

	class MyListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.add_btn:
				Intent intent = new Intent(getActivity(),
						FragmentTeamSelectActivity.class);

				// The logic's current list is passed, so the selection screen opens with the teams
				// already chosen.
				intent.putIntegerArrayListExtra("optional_team_list",
						logic.getTeamList());

				startActivityForResult(intent, 177);
				break;
			}
		}
	}

	protected ArrayList<Integer> getTeamList() {
		return logic.getTeamList();
	}

	protected void onUpdateUi() {
		adapter.notifyDataSetChanged();
		// The tip shows only when no team is in the list.
		if (adapter.getCount() > 0)
			no_tips_text.setVisibility(View.GONE);
		else
			no_tips_text.setVisibility(View.VISIBLE);
	}
}
