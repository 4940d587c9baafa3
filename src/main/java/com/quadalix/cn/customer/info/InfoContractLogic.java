package com.quadalix.cn.customer.info;

/**
 * The contracts of the customer are kept by the contract parser (271); this screen only redraws
 * once their list has arrived.
 */
class InfoContractLogic {

	private CustomerInfoActivity mActivity;

	protected InfoContractLogic(CustomerInfoActivity activity) {
		this.mActivity = activity;
	}

	protected void initData() {
		mActivity.onDataNotifyChange();
	}
}
