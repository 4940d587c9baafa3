package com.quadalix.cn.customer.clue;

import com.quadalix.cn.customer.infodata.CustomerProgressDataManager;

/**
 * Holds the follow-ups shown in a clue. The clue commands (325-332) carry no follow-ups, so the
 * feed stays as it was filled.
 */
class InfoProgressLogic {

	private CustomerProgressDataManager mPManager = new CustomerProgressDataManager();

	protected InfoProgressLogic() {
	}

	protected CustomerProgressDataManager getDataManager() {
		return mPManager;
	}
}
