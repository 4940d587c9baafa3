package org.talbenor.data;

import android.app.Application;

import com.bumptech.glide.request.target.ViewTarget;
import com.clientlib.teamjni.ClientAPI;
import com.quadalix.cn.apply.data.ApplyData;
import com.quadalix.cn.customer.CustomerData;
import com.quadalix.cn.depart.DepartData;
import com.quadalix.cn.depart.DepartItem;
import com.quadalix.cn.group.GroupData;
import com.quadalix.cn.location.LocationLogic;
import com.quadalix.cn.login.HelpInfo;
import com.quadalix.cn.login.JsonLogic;
import com.quadalix.cn.login.LastVersionInfo;
import com.quadalix.cn.login.LoginItem;
import com.quadalix.cn.nb.NbData;
import com.quadalix.cn.nbplustips.NbPulsTipsDataManager;
import com.quadalix.cn.news.recent.RecentNewsData;
import com.quadalix.cn.report.NewReportReplayData;
import com.quadalix.cn.report.ReportDataManger;
import com.quadalix.cn.sign.SignDayItem;
import com.quadalix.crm.R;
import com.quadalix.net.TcpManager;

import org.talbenor.sql.SQLiteHelper;

/**
 * The application: creates and hands out the connection, the reply dispatcher, the database
 * helper and the in-memory data of the logged-in user.
 */
public class TeamApplication extends Application {

	// Glide keeps its request under its own tag id, so the adapters' view tags stay theirs.
	static {
		ViewTarget.setTagId(R.id.glide_tag);
	}

	private ClientAPI mClientAPI;
	private SQLiteHelper mSQLiteHelper;
	private UserInfo mUserInfo;
	private LoginItem mLoginItem;
	private DepartData mDepartData;
	private CustomerData mCustomerData;
	private GroupData mGroupData;
	private ApplyData mApplyData;
	private NbPulsTipsDataManager mNbPulsTipsDataManager;
	private NewReportReplayData mNewReportReplayData;
	private RecentNewsData mRecentNewsData;
	private ReportDataManger mReportDataManger;
	private NbData mNbData;
	private SignDayItem mSignDayItem;
	private LocationLogic mLocationLogic;
	private HelpInfo mHelpInfo;
	private LastVersionInfo mLastVersionInfo;
	private Connection mConnection;
	private ExitOrAnnul mExitOrAnnul;
	private TcpManager mTcpManager;
	private JsonLogic mJsonLogic;

	/** Server time minus device time, in seconds; set from reply 97. */
	private int mTimeOffset = 0;

	@Override
	public void onCreate() {
		super.onCreate();

		mClientAPI = new ClientAPI();
		mSQLiteHelper = new SQLiteHelper();
		mUserInfo = new UserInfo();
		mLoginItem = new LoginItem();
		mDepartData = new DepartData();
		mCustomerData = new CustomerData();
		mGroupData = new GroupData();
		mApplyData = new ApplyData();
		mNbPulsTipsDataManager = new NbPulsTipsDataManager();
		mNewReportReplayData = new NewReportReplayData();
		mRecentNewsData = new RecentNewsData();
		mReportDataManger = new ReportDataManger();
		mNbData = new NbData();
		mSignDayItem = new SignDayItem();
		mLocationLogic = new LocationLogic();
		mLocationLogic.onInit(this);
		mHelpInfo = new HelpInfo();
		mLastVersionInfo = new LastVersionInfo();
		mConnection = new Connection();
		mExitOrAnnul = new ExitOrAnnul();
		mTcpManager = new TcpManager(this);
		// Last: the JSON managers it builds read the objects above.
		mJsonLogic = new JsonLogic(this);
	}

	public ClientAPI getClientAPI() {
		return mClientAPI;
	}

	public SQLiteHelper getSQLiteHelper() {
		return mSQLiteHelper;
	}

	public UserInfo getUserInfo() {
		return mUserInfo;
	}

	public LoginItem getLoginItem() {
		return mLoginItem;
	}

	public DepartData getDepartData() {
		return mDepartData;
	}

	public CustomerData getCustomerData() {
		return mCustomerData;
	}

	public GroupData getGroupData() {
		return mGroupData;
	}

	public ApplyData getApplyData() {
		return mApplyData;
	}

	public NbPulsTipsDataManager getNbPulsTipsDataManager() {
		return mNbPulsTipsDataManager;
	}

	public NewReportReplayData getNewReportReplayData() {
		return mNewReportReplayData;
	}

	public RecentNewsData getRecentNewsData() {
		return mRecentNewsData;
	}

	public ReportDataManger getReportDataManger() {
		return mReportDataManger;
	}

	public NbData getNbData() {
		return mNbData;
	}

	public SignDayItem getSignDayItem() {
		return mSignDayItem;
	}

	public LocationLogic getLocationManager() {
		return mLocationLogic;
	}

	public HelpInfo getHelpInfo() {
		return mHelpInfo;
	}

	public LastVersionInfo getLastVersionInfo() {
		return mLastVersionInfo;
	}

	public Connection getConnection() {
		return mConnection;
	}

	public ExitOrAnnul getExitOrAnnul() {
		return mExitOrAnnul;
	}

	public TcpManager getTcpManager() {
		return mTcpManager;
	}

	public JsonLogic getJsonLogic() {
		return mJsonLogic;
	}

	/** Device time in seconds. */
	public int getSystermTime() {
		return (int) (System.currentTimeMillis() / 1000L);
	}

	/** Device time in seconds, corrected by the last server time received. */
	public int getCurrSystermTime() {
		return getSystermTime() + mTimeOffset;
	}

	/** Takes serverTime (seconds) as the current time from now on. */
	public void setCurrSystermTime(int serverTime) {
		mTimeOffset = serverTime - getSystermTime();
	}

	/**
	 * Whether the department, or a department above it, is one whose staff positions the user
	 * may see.
	 */
	public boolean isTrackManage(int departmentId) {
		int did = departmentId;
		while (did != 0) {
			if (mUserInfo.containsTrackManageList(did)) {
				return true;
			}
			if (!mDepartData.containsDepartMap(did)) {
				return false;
			}
			DepartItem item = mDepartData.getDepartMap(did);
			did = item.getDepartUpId();
		}
		return false;
	}
}
