package com.quadalix.cn.task;

/**
 * Closed missions that I executed, newest update first, from TaskData.
 */
class DoneLogic extends TaskListLogic {

	protected DoneLogic(DoneFragment mFragment) {
		super(mFragment);
	}

	@Override
	protected boolean isListed(TaskItem item, int userId) {
		return item.getExecutorId() == userId && item.getTaskCloseState() != 0;
	}
}
