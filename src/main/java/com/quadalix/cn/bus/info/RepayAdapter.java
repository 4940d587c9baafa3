/*
 * Binds repayment records to list rows. RepayLogic supplies the ordered repay ids and a data
 * manager that maps each id to its record. getView looks up the record for a position and fills a
 * recycled row: it formats the money, converts the time from seconds, sets the status label and
 * icon, and shows an unread badge.
 */
package com.quadalix.cn.bus.info;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadalix.cn.customer.repay.RepayItemData;
import com.quadalix.crm.R;

import org.talbenor.data.TeamApplication;
import org.talbenor.logic.DateLogic;
import org.talbenor.logic.TextLogic;

public class RepayAdapter extends BaseAdapter {

    private BusInfoActivity mActivity;
    private TeamApplication mApp;
    private TextLogic mText;
    private DateLogic mDateLogic;
    private RepayLogic mRLogic;

    public RepayAdapter(BusInfoActivity mActivity, RepayLogic mRLogic) {

        this.mActivity = mActivity;
        mApp = (TeamApplication) mActivity.getApplication();
        mText = new TextLogic();
        mDateLogic = new DateLogic(mApp);
        this.mRLogic = mRLogic;
    }

    @Override
    public int getCount() {
        // The count follows RepayLogic's id list, so a change appears only after the activity
        // notifies this adapter.
        return mRLogic.getRepayList().size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // Inflates a row only when none is being recycled; a recycled row reuses the views cached
        // in its ViewHolder tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mActivity, R.layout.list_item_repay, null);

            holder.repay_name_text = (TextView) convertView.findViewById(R.id.business_name_text);
            holder.repay_money_text = (TextView) convertView.findViewById(R.id.money_text);
            holder.repayer_name_text = (TextView) convertView.findViewById(R.id.leader_name_text);
            holder.repay_time_text = (TextView) convertView.findViewById(R.id.time_text);
            holder.repay_status_text = (TextView) convertView.findViewById(R.id.status_text);
            holder.item_margin_line = (ImageView) convertView.findViewById(R.id.item_margin_line);
            holder.item_bottom_line = (ImageView) convertView.findViewById(R.id.item_bottom_line);
            holder.item_new_flag = (ImageView) convertView.findViewById(R.id.item_new_flag);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        int repay_id = mRLogic.getRepayList().get(position);
        RepayItemData item = mRLogic.getRepayData().getRepayItemData(repay_id);

        holder.repay_name_text.setText("回款记录");
        // Money stays 0 when the stored text is not a number, e.g. an empty string shows a
        // formatted zero.
        double money = 0;
        try {
            money = Double.valueOf(item.getRepay_money());
        } catch (NumberFormatException e) {
        }
        holder.repay_money_text.setText(mText.getFormatMoney2(money));
        holder.repayer_name_text.setText(item.getCreator_name());
        // 回款时间以秒为单位，转换为毫秒后格式化
        holder.repay_time_text.setText(mDateLogic.getDate(item.getRepay_time() * 1000L,
                "yyyy-MM-dd"));

        int status = item.getRepay_status();

        // Status 0 shows "confirming", 1 "confirmed" and 2 "returned by finance", each with a
        // matching icon.
        if (status == 0) {
            holder.repay_status_text.setText("确认中");
            holder.repay_status_text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bus_status_progress, 0, 0, 0);
        } else if (status == 1) {
            holder.repay_status_text.setText("已确认");
            holder.repay_status_text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bus_status_success, 0, 0, 0);
        } else if (status == 2) {
            holder.repay_status_text.setText("财务退回");
            holder.repay_status_text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bus_status_failed, 0, 0, 0);
        }

        // The badge is set both ways because a recycled row may still show the previous item's
        // badge.
        if (item.getIs_read() == 0) {
            holder.item_new_flag.setVisibility(View.VISIBLE);
        } else {
            holder.item_new_flag.setVisibility(View.GONE);
        }

        return convertView;
    }

    class ViewHolder {
        TextView repay_name_text, repay_money_text, repayer_name_text, repay_time_text, repay_status_text;
        ImageView item_margin_line, item_bottom_line, item_new_flag;
    }
}
