package com.quadalix.cn.user.select;

import com.quadalix.cn.depart.select.MoreUserSelectLogic;

/**
 * Selection state of UserSelectActivity: the one of MoreUserSelectLogic, which also shows the
 * picked strip once the tree is built.
 */
public class UserSelectLogic extends MoreUserSelectLogic {

    private UserSelectActivity mActivity;

    public UserSelectLogic(UserSelectActivity mActivity){
        super(mActivity);
        this.mActivity = mActivity;
    }

    @Override
    public void initData(){
        super.initData();
        mActivity.onShowSelectUser(getTreeData().getSelectListSize());
    }

    protected void onClickCreate(){
        onClickSave();
    }
}
