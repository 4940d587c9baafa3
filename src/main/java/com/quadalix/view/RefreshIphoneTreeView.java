package com.quadalix.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * An IphoneTreeView that also loads more rows at its foot.
 */
public class RefreshIphoneTreeView extends IphoneTreeView {

	public RefreshIphoneTreeView(Context context) {
		super(context, null, true);
	}

	public RefreshIphoneTreeView(Context context, AttributeSet attrs) {
		super(context, attrs, true);
	}

	/** true: no loading at the foot (the default). */
	public void setFooterLock(boolean lock) {
		mLoader.setFooterLock(lock);
	}
}
