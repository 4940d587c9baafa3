/*
 * Decides which action buttons under an apply's detail (approve, send back, copy, delete) the
 * current user sees. The constructor finds the four views in the given layout and gives them one
 * shared click listener, so the owner tells clicks apart by view id. onShowData hides all four,
 * then shows those that fit the apply status, the approval and closer progress, and whether the
 * user only holds a copy.
 */
package com.quadalix.cn.apply.info;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.quadalix.cn.apply.data.ApplyItem;
import com.quadalix.crm.R;

import org.talbenor.data.TeamApplication;

class ApplyOptionBtn {

    /**
     * Application object, read only for the logged-in user's id when deciding visibility.
     */
    private TeamApplication ta;

	private FrameLayout ok_layout;
	private FrameLayout back_layout;
	private FrameLayout cc_layout;
	private LinearLayout delete_layout;
	
	private View.OnClickListener listener;
	
	public ApplyOptionBtn(Context context,View replyView, View.OnClickListener listener) {
		this.listener = listener;
        // The application context is cast to TeamApplication, so any other Application class would
        // throw ClassCastException here.
        this.ta = (TeamApplication) context.getApplicationContext();
		initMenu(replyView);
	}
	
	private void initMenu(View replyView){
		ok_layout = (FrameLayout)replyView.findViewById(R.id.ok_layout);
        back_layout = (FrameLayout)replyView.findViewById(R.id.back_layout);
        cc_layout = (FrameLayout)replyView.findViewById(R.id.cc_layout);
        delete_layout = (LinearLayout)replyView.findViewById(R.id.delete_layout);
        ok_layout.setOnClickListener(listener);
        back_layout.setOnClickListener(listener);
        cc_layout.setOnClickListener(listener);
        delete_layout.setOnClickListener(listener);
	}
	
	public void onShowData(ApplyItem item , boolean isOnlyCopy){
		
		// Everything starts hidden so a repeated call leaves no button from an earlier state
		// showing.
		ok_layout.setVisibility(View.GONE);
		back_layout.setVisibility(View.GONE);
		cc_layout.setVisibility(View.GONE);
		delete_layout.setVisibility(View.GONE);
		if(isOnlyCopy){
			cc_layout.setVisibility(View.VISIBLE);
		}else{
			// status 2: the apply was sent back
			if (item.getApplyStatus() == 2) {
				// Only the applicant gets delete on a sent-back apply; anyone else viewing it gets
				// just the copy button.
				if(item.getApplyerId() == ta.getUserInfo().getUserId()){
					delete_layout.setVisibility(View.VISIBLE);
				}else{
					cc_layout.setVisibility(View.VISIBLE);
				}
			} else {
				cc_layout.setVisibility(View.VISIBLE);
				int myId = ta.getUserInfo().getUserId();
				// Approve and send back show for the approver while approval is 0, or for the
				// closer once approval is 1 and closing is 0; e.g. approval 1, closer status 0 and
				// my id equal to the closer id shows both.
				if(item.getApprovalStatus() == 0 && myId == item.getApprovalId()){
                    ok_layout.setVisibility(View.VISIBLE);
                    back_layout.setVisibility(View.VISIBLE);
                }else if(item.getApprovalStatus() == 1 && item.getCloserStatus() == 0 && myId == item.getCloserId()){
                    ok_layout.setVisibility(View.VISIBLE);
                    back_layout.setVisibility(View.VISIBLE);
                }
			}
		}
	}
}
