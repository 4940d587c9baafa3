/*
 * Drives the follow-up section of a business detail screen. It pages follow-up records from the
 * local SQLite store into a shared CustomerProgressDataManager. It then asks the server, through
 * the app's TCP manager, for details of records that have none yet and for newer replies on the
 * rest. Server answers come back through the on...Ret methods, which act only when the customer
 * and business ids match the business on screen. One inner listener receives events from the
 * quick-follow panel, the reply input, the progress dialog and the audio upload task. An audio
 * follow-up therefore goes upload, then submitAudioFollow, then onRetCreateCustomerProgress.
 */
package com.quadalix.cn.bus.info;

import android.text.TextUtils;
import android.view.View;

import com.quadalix.cn.customer.business.BusinessItem;
import com.quadalix.cn.customer.info.CustomerProgressJsonManager;
import com.quadalix.cn.customer.info.QuickCreateFollow;
import com.quadalix.cn.customer.infodata.CustomerProgressData;
import com.quadalix.cn.customer.infodata.CustomerProgressDataManager;
import com.quadalix.cn.report.ReportReplyItem;
import com.quadalix.cn.report.SendReplyLogic;
import com.quadalix.crm.R;
import com.quadalix.dialog.RoundProgressDialog;
import com.quadalix.file.UpFileAsyncTask;
import com.quadalix.view.PullRefreshListView;
import com.quadalix.view.ResizeRelativeLayout;

import java.util.ArrayList;

import org.talbenor.data.TeamApplication;
import org.talbenor.log.TeamLog;
import org.talbenor.log.TeamToast;

public class ProgressLogic {

    private BusInfoActivity mActivity;
    private BusInfoLogic mLogic;
    private TeamApplication mApp;
    private RoundProgressDialog mProgressDialog;
    private QuickCreateFollow mQuick;
    private SendReplyLogic mSendLogic;
    private TeamToast mToast;
    private CustomerProgressJsonManager mJsonManager;
    private CustomerProgressDataManager mPManager;
    /**
     * Follow-up built by the latest quick submission; once the server returns its id, it is
     * completed and inserted into the local store.
     */
    private CustomerProgressData mItem;
    /**
     * Set by both submit methods and cleared by the first create result, so a create result
     * arriving while it is false is ignored.
     */
    private boolean createProgressFlag;
    /**
     * Last value returned by the local progress query; the same value locks or unlocks the list
     * footer.
     */
    private boolean isFinish;
    /**
     * Recording length from onSendAudio, kept across the asynchronous upload so submitAudioFollow
     * can send it.
     */
    private int audioTimeLen;

    /**
     * One ProgressListener instance is handed to the dialog, the reply logic and the quick-follow
     * panel, so all their callbacks land in the inner class below. Both panels are built over the
     * same resize layout and list.
     */
    public ProgressLogic(BusInfoActivity mActivity, BusInfoLogic mLogic, ResizeRelativeLayout resize_layout, PullRefreshListView data_list) {

        this.mActivity = mActivity;
        this.mLogic = mLogic;
        mApp = (TeamApplication) mActivity.getApplication();
        mToast = TeamToast.getToast(mActivity);
        mPManager = new CustomerProgressDataManager();
        mJsonManager = new CustomerProgressJsonManager(mApp);
        ProgressListener listener = new ProgressListener();
        mProgressDialog = new RoundProgressDialog(mActivity, listener);
        mSendLogic = new SendReplyLogic(mActivity, resize_layout, data_list);
        mSendLogic.setOnSendReplyListener(listener);
        mQuick = new QuickCreateFollow(mActivity, resize_layout, data_list, listener);
    }

    protected boolean isFinish() {
        return isFinish;
    }

    protected CustomerProgressDataManager getPManager() {
        return mPManager;
    }

    /**
     * Loads from position 0 with isInit true, which shows local rows but requests no replies, then
     * asks the server for the id list of this customer and business.
     */
    protected void initData() {
        onLoadProgress(0, true);
        getProgressIdsFromServer();
    }

    protected void getProgressIdsFromServer() {
        mJsonManager.getJsonGetProgressIDList(mLogic.getBusItem().getCustomer_id(),
                mLogic.getBusItem().getBusiness_id());
    }

    /**
     * Same request with a time attached; the create flow passes the last local create time here.
     */
    protected void getProgressIdsFromServer(int lastTime) {
        mJsonManager.getJsonGetProgressIDList(mLogic.getBusItem().getCustomer_id(),
                mLogic.getBusItem().getBusiness_id(), lastTime);
    }

    //idx:起始位置，isInit：是否是初始化加载
    protected void onLoadProgress(int idx, boolean isInit) {

        // Size before the query, used only to decide whether a load from position 0 must first
        // clear the list.
        int oldSize = mPManager.getSrcRroIdListSize();
        //如果是第一次，且数据大于0，则清空下数据列表
        if (idx == 0 && oldSize > 0) {
            mPManager.clearProList();
        }
        // Reads up to 15 rows starting at idx and also refreshes isFinish and the footer lock.
        queryProgressData(idx, 15, false);
        // The loop below walks indexes idx to newSize - 1, e.g. idx 15 with 30 ids held covers
        // 15..29.
        int newSize = mPManager.getSrcRroIdListSize();
        //如果刚加载过来的数据大于0条，则继续请求详情
        if (newSize > 0) {
            ArrayList<Integer> proIds = new ArrayList<>();
            ArrayList<Integer> replys = new ArrayList<>();
            //只加载指定起始位置后的数据
            for (int i = idx; i < newSize; i++) {
                int proId = mPManager.getSrcProId(i);
                //获取单条数据对象
                CustomerProgressData proData = mPManager.getCustomerProgressData(proId);
                String content = proData.getProContent();
                //如果没有获取过详情数据
                if (TextUtils.isEmpty(content) && proData.getIsGetDetail() == 0) {
                    proIds.add(Integer.valueOf(proId));
                } else {
                    replys.add(Integer.valueOf(proId));
                }
            }
            //从服务器请求获取详细的跟进信息
            if (proIds.size() <= 0) {
                // Every record in range already has details, so the list refreshes at once;
                // otherwise no refresh happens here and the detail request is sent instead.
                onDataNotifyChange();
            } else {
                byte[] reportData = mJsonManager.getJsonGetProgressInfoByIDList(proIds);
                mApp.getTcpManager().onAddSendData(true, reportData);
            }
            //从服务器请求回复信息
            if (replys.size() > 0 && !isInit) {
                ArrayList<int[]> replyNeedList = new ArrayList<>();
                //循环遍利回复列表
                for (int i = 0; i < replys.size(); i++) {
                    int proId = replys.get(i).intValue();
                    //回复列表ID
                    ArrayList<Integer> rl = mPManager.getReplyList(proId);
                    // Stays 0 when the record has no local replies.
                    int lastTime = 0;
                    //以最后一条回复的时间向服务器请求之后的新回复
                    if (rl.size() > 0) {
                        // Uses the time of the last id in the reply list, e.g. list [7, 9] takes
                        // reply 9's time.
                        int replyId = rl.get(rl.size() - 1).intValue();
                        lastTime = mPManager.getReplyItem(replyId).getReplyTime();
                    }
                    //回复所需要的各项参数
                    int[] arr = {proId, lastTime};
                    replyNeedList.add(arr);
                }
                byte[] reportData = mJsonManager.getJsonGetNewReplyProgressByIDList(replyNeedList);
                mApp.getTcpManager().onAddSendData(false, reportData);
            }
        } else {
            // Nothing loaded: on the initial load no refresh is made; on later loads the list
            // still refreshes so pull-to-refresh completes.
            if (!isInit) {
                onDataNotifyChange();
            }
        }
    }

    private void queryProgressData(int idx, int limit, boolean isUpdate) {
        int team_id = mApp.getUserInfo().getTeamId();
        int user_id = mApp.getUserInfo().getUserId();
        // The limit falls back to 15 when 0 is passed. The query is scoped to the current user,
        // team, customer and business.
        isFinish = mApp.getSQLiteHelper().queryCustomerProgress(mActivity, user_id, team_id,
                mLogic.getBusItem().getCustomer_id(), mLogic.getBusItem().getBusiness_id(), mPManager, idx, limit == 0 ? 15 : limit);
        TeamLog.showErrorLog("isFinish", "isFinish:" + isFinish);
        // 数据加载完毕时关闭滑动加载功能
        mActivity.onSetFooterLock(isFinish);
    }

    private void onDataNotifyChange() {
        // The shown id list is rebuilt before the adapter is notified, so the list redraws from
        // the updated ids.
        mPManager.initShowProIdList();
        mActivity.onRefreshComplete();
        mActivity.onNotifyProgressSetChanged();
    }

    /**
     * Re-reads rows from the local store and refreshes the list without contacting the server.
     */
    protected void updateProgressData(int idx, int limit) {
        queryProgressData(idx, limit, true);
        onDataNotifyChange();
    }

    protected void updateProgressDataOfNewlyReply(int idx, int limit) {
        queryProgressData(idx, limit, true);
        onDataNotifyChange();
    }

    /**
     * arr holds the result code, customer id and business id in that order. Codes -2, -3 and -1
     * map to failure toasts; any other code counts as success. Results for another customer or
     * business are ignored, dialog included.
     */
    protected void onRevGetReplyProgressRet(int[] arr, boolean isGoneInputEdit) {
        //回复成功还需要判断当前显示的跟进信息和服务器返回的跟进信息是否是唯一标识
        if (mLogic.getBusItem().getCustomer_id() == arr[1] && mLogic.getBusItem().getBusiness_id() == arr[2]) {
            cancelReplyDialog();
            if (arr[0] == -2) {
                mToast.showToast(R.string.team_space_limit);
            } else if (arr[0] == -3) {
                mToast.showToast(R.string.progress_deleted);
            } else if (arr[0] == -1) {
                mToast.showToast(R.string.reply_ret_failed);
            } else {
                mToast.showToast(R.string.reply_ret_success);
                //更新显示数据，这里才会去刷新界面
                onUpdateProgressReply(arr, isGoneInputEdit);
            }
        }
    }

    //显示快速跟进面板
    protected void onShowQuickCreateFollow() {
        mQuick.onShow();
    }

    protected void onGoneQuickCreateFollow() {
        mQuick.onGone();
    }

    protected void onStopPlayAduio() {
        mQuick.stopPlayAudio();
    }

    protected void onWindowFocusChanged(boolean hasFocus) {
        mQuick.onWindowFocusChanged(hasFocus);
    }

    protected void onDestroy() {
        mQuick.onDestroy();
    }

    public void startPlayAduio(String audioPath, String suffix) {
        mQuick.startPlayAduio(audioPath, suffix);
    }

    //显示文字回复输入面板
    protected void onShowReply(int replyType, int reportId, View itemView, int receiverId, String receiverName) {
        // Hides the quick-follow panel first, so only one input panel shows at a time.
        mQuick.onGone();
        mSendLogic.onShowEditText(replyType, reportId, itemView, receiverId, receiverName);
    }

    protected void onGoneReply() {
        mSendLogic.onGoneEditText();
    }

    protected boolean isReplyInputShowing() {
        return mSendLogic.isShowing();
    }

    //从回复输入切换到快速跟进面板
    protected void onSwitchToFollow() {
        onShowQuickCreateFollow();
        mSendLogic.onGoneEditText();
    }

    //取消回复对话框
    protected void cancelReplyDialog() {
        mSendLogic.cancelReplyDialog();
    }

    //清空文本内容
    protected void clearEditText() {
        mSendLogic.clearEditText();
    }

    //更新数据
    protected void onUpdateProgressReply(int[] arr, boolean isGoneInputEdit) {
        // On success arr[0] is the follow-up whose replies are re-read from the local store into
        // mPManager. The adapter is then notified without rebuilding the shown id list.
        if (mLogic.getBusItem().getCustomer_id() == arr[1] && mLogic.getBusItem().getBusiness_id() == arr[2]) {
            //如果现在打开的是文本的输入框，则需要隐藏
            if (isGoneInputEdit) {
                // Shows the quick-follow panel, hides the reply input and then empties it.
                onSwitchToFollow();
                clearEditText();
            }
            int user_id = mApp.getUserInfo().getUserId();
            int team_id = mApp.getUserInfo().getTeamId();
            mApp.getSQLiteHelper().queryCustomerProgressReply(mApp, user_id, team_id, arr[0], mPManager);
            //更新显示数据
            mActivity.onNotifyProgressSetChanged();
        }
    }

    protected void onSendReplyMsg(int replyType, int proId, String replyContent, int receiverId, String receiverName) {
        // The current system time serves both as the key of the temporary reply item and as the
        // client flag sent with the request.
        int client_flag = mApp.getCurrSystermTime();
        ReportReplyItem rItem = mApp.getReportDataManger().getTempReplyData(client_flag);
        rItem.setReportId(proId);
        rItem.setReplyerId(mApp.getUserInfo().getUserId());
        rItem.setReplyerName(mApp.getUserInfo().getNick_name());
        rItem.setReplyRecverId(receiverId);
        rItem.setReplyRecverName(receiverName);
        rItem.setReplyContent(replyContent);
        rItem.setReplyType(replyType);
        // The temporary reply starts with status 1.
        rItem.setReplyStatus(1);
        byte[] data = mJsonManager.getJsonReplyProgress(mLogic.getBusItem().getCustomer_id(),
                mLogic.getBusItem().getBusiness_id(), proId, receiverId, replyContent, replyType, client_flag);
        mApp.getTcpManager().onAddSendData(true, data);
    }

    //快速跟进提交文字
    private void submitTextFollow(String text) {
        // The flag is set before sending so that onRetCreateCustomerProgress accepts the result.
        createProgressFlag = true;
        mItem = new CustomerProgressData();
        mItem.setCustomerId(mLogic.getBusItem().getCustomer_id());
        mItem.setProBusinessId(mLogic.getBusItem().getBusiness_id());
        mItem.setProLebel("快速记录");
        mItem.setProContent(text);
        // 提交快速跟进
        byte[] data = mJsonManager.getJsonCreateCustomerProgress(mItem.getCustomerId(),
                mItem.getProBusinessId(), mItem.getProLebel(), mItem.getProContent(), mItem.getProLongitude(), mItem.getProLatitude(),
                mItem.getProLocationStr(), null, "", 0);
        mApp.getTcpManager().onAddSendData(false, data);
    }

    // 快速跟进提交文件
    private void submitAudioFollow(String audioUrl) {
        createProgressFlag = true;
        mItem = new CustomerProgressData();
        mItem.setCustomerId(mLogic.getBusItem().getCustomer_id());
        mItem.setProBusinessId(mLogic.getBusItem().getBusiness_id());
        mItem.setProLebel("快速记录");
        // Message type 1 marks an audio follow-up; its text content is sent empty.
        mItem.setProMsgType(1);
        mItem.setProAudioPath(audioUrl);
        mItem.setProAudioTimeLen(audioTimeLen);
        // 提交快速跟进文件
        byte[] data = mJsonManager.getJsonCreateCustomerProgress(mItem.getCustomerId(),
                mItem.getProBusinessId(), mItem.getProLebel(), "", mItem.getProLongitude(), mItem.getProLatitude(), mItem.getProLocationStr()
                , null, mItem.getProAudioPath(), this.audioTimeLen);
        mApp.getTcpManager().onAddSendData(true, data);
    }

    // 快速跟进返回
    protected void onRetCreateCustomerProgress(int ret) {
        // ret -2 means the team space limit, ret > 0 is the new follow-up id, and any other value
        // is a failure.
        if (createProgressFlag) {
            createProgressFlag = false;
            mProgressDialog.cancelDialog();
            if (ret == -2) {
                mToast.showToast(R.string.team_space_limit);
            } else if (ret > 0) {
                // Audio submissions always have a length above 1 (see onSendAudio), so a length of
                // 0 means a text follow-up whose input must be hidden and cleared.
                if (mItem.getProAudioTimeLen() == 0) {
                    mQuick.onHidekeyBoard();
                    mQuick.clearText();
                }
                // The business name is taken from the app's business map for the open business.
                BusinessItem item = mApp.getCustomerData().getBusinessMap(mLogic.getBusItem().getBusiness_id());
                int user_id = mApp.getUserInfo().getUserId();
                int team_id = mApp.getUserInfo().getTeamId();
                mItem.setProBusinessName(item.getBusiness_name());
                mItem.setProId(ret);
                mItem.setIsRead(1);
                mItem.setIsGetDetail(1);
                mItem.setProCreateTime(mApp.getCurrSystermTime());
                mItem.setProUpdateTime(mItem.getProCreateTime());
                mItem.setProSubmitterId(mApp.getUserInfo().getUserId());
                mItem.setProSubmitterName(mApp.getUserInfo().getNick_name());
                mItem.setProSubmitterHead(mApp.getUserInfo().getHead_pic_url());
                //查询本地最后一条跟进的创建时间
                int lastTime = mApp.getSQLiteHelper().queryCustomerProgressLastCreateTime(mApp, user_id, team_id, mLogic.getBusItem().getCustomer_id(), mLogic.getBusItem().getBusiness_id());
                //插入数据
                mApp.getSQLiteHelper().insertCustomerProgress(mApp, user_id, team_id, mItem);
                //需要从服务器重新获取一次数据
                getProgressIdsFromServer(lastTime);
                mToast.showToast(R.string.submit_ok);
            } else {
                mToast.showToast(R.string.submit_failed);
            }
        }
    }

    class ProgressListener implements QuickCreateFollow.QuickCreateCallBack, SendReplyLogic.OnProgressSendReplyListener
            , RoundProgressDialog.CancelListener, UpFileAsyncTask.OnUpFileListener {

        @Override
        public void onSendText(String text) {
            // 快速跟进提交文本
            if (!TextUtils.isEmpty(text)) {
                mProgressDialog.onShowDialog(mActivity.getString(R.string.submit_text_doing));
                submitTextFollow(text);
            }
        }

        @Override
        public void onSendAudio(String audioPath, int timeLen) {
            // 快速跟进提交文件
            if (!TextUtils.isEmpty(audioPath) && timeLen > 1) {
                ProgressLogic.this.audioTimeLen = timeLen;
                mProgressDialog.onShowDialog(mActivity.getString(R.string.upload_audio_num));
                UpFileAsyncTask task = new UpFileAsyncTask(mActivity, new String[]{audioPath}, 0L, 30, this);
                task.execute();
            }
        }

        @Override
        public void onSendMsg(int replyType, int reportId, String replyContent, int receiverId, String receiverName) {
            onSendReplyMsg(replyType, reportId, replyContent, receiverId, receiverName);
        }

        @Override
        public void onCancel(String tag) {
            // 关闭进度对话框
            mProgressDialog.cancelDialog();
        }

        @Override
        public void onFailed(long RowId, String[] path) {
            // The upload failed, so no create request is sent and createProgressFlag stays
            // unchanged.
            mProgressDialog.cancelDialog();
            mToast.showToast(R.string.submit_failed);
        }

        @Override
        public void onComplete(long RowId, String[] path, String[] url) {
            // 文件上传完毕
            mProgressDialog.onShowDialog(mActivity.getString(R.string.submit_text_doing));
            submitAudioFollow(url[0]);
        }

        @Override
        public void onProgress(long RowId, String[] path, int offset, long len) {
            // The offset reported by the upload task is passed on as the dialog's progress value.
            mProgressDialog.onSetProgress(offset, mActivity.getString(R.string.upload_audio_num));
        }

    }

}
