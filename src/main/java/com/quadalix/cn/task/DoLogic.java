package com.quadalix.cn.task;

/**
 * Open missions that I execute, newest update first, from TaskData.
 */
class DoLogic extends TaskListLogic {

	protected DoLogic(DoFragment mFragment) {
		super(mFragment);
	}

	@Override
	protected boolean isListed(TaskItem item, int userId) {
		return item.getExecutorId() == userId && item.getTaskCloseState() == 0;
	}
}
