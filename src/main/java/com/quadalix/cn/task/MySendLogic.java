package com.quadalix.cn.task;

/**
 * Missions that I initiated, newest update first, from TaskData.
 */
class MySendLogic extends TaskListLogic {

	protected MySendLogic(MySendFragment mFragment) {
		super(mFragment);
	}

	@Override
	protected boolean isListed(TaskItem item, int userId) {
		return item.getInitiatorId() == userId;
	}
}
