package com.quadalix.cn.apply;

import com.quadalix.cn.apply.data.ModelData;

/**
 * Told which model was picked in the ApplyCreateMenu.
 */
public interface ModelSelectedListener {

	void onModelSelected(int type, ModelData data);
}
