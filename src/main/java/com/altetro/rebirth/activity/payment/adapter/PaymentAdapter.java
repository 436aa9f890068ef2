/*
 * Feeds a ListView with payment items, one row per Payment, shown as title, deadline, amount and a
 * status text. setList swaps in a new list and redraws. getCount and getItem treat a null or empty
 * list as having no rows. getView reuses row views through a ViewHolder kept in each view's tag.
 * It picks its wording by userType: "3" uses the class-level amount and status rules, and any
 * other value uses the user's own payment status.
 */
package com.altetro.rebirth.activity.payment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.payment.bean.Payment;
import com.altetro.rebirth.utils.DateUtils;
import com.altetro.rebirth.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class PaymentAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * setList replaces this reference with the caller's list without copying it, so later changes
     * to that list show up on the next redraw.
     */
    private List<Payment> list = new ArrayList<Payment>();
    private LayoutInflater inflater;
    private String userType;

    public PaymentAdapter(Context context, String userType) {
        mContext = context;
        inflater = LayoutInflater.from(context);
        this.userType = userType;
    }

    public void setList(List<Payment> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return Utils.listIsNullOrEmpty(list) ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return Utils.listIsNullOrEmpty(list) ? null : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // A view is inflated only when no recycled view is passed in. The four TextViews are
            // looked up once and cached in the tag.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_payment, null);
            holder.tv_pay_title = (TextView) convertView.findViewById(R.id.tv_pay_title);
            holder.tv_end_time = (TextView) convertView.findViewById(R.id.tv_pay_end_time);
            holder.tv_pay_money = (TextView) convertView.findViewById(R.id.tv_pay_money);
            holder.tv_pay_status = (TextView) convertView.findViewById(R.id.tv_pay_status);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Payment p = (Payment) getItem(position);
        if (p != null) {
            holder.tv_pay_title.setText(p.payTitle);
            // endTime is formatted to the day only, after a deadline label.
            holder.tv_end_time.setText("截止时间：" + DateUtils.timestamp2String(p.endTime, "yyyy-MM-dd"));
            if ("3".equals(userType)) {
                // payType 1 shows payMoney divided by 100.0, so 1250 gives ￥12.5. Any other
                // payType shows the not-fixed-amount label instead.
                if (p.payType == 1) {
                    holder.tv_pay_money.setText("￥" + p.payMoney / 100.0);
                } else {
                    holder.tv_pay_money.setText("不定额");
                }
                int payStatus;
                // A nonzero classPayStatus takes priority. For example, classPayStatus 0 with
                // thisPayStatus 2 gives status 2 and the fully-paid label.
                if (p.classPayStatus != 0) {
                    payStatus = p.classPayStatus;
                } else {
                    payStatus = p.thisPayStatus;
                }
                // Statuses other than 1 and 2 set no text, so a recycled row keeps the status text
                // it last showed.
                if (payStatus == 1) {
                    // An overdue value of exactly 1 shows only the not-fully-paid label. Any other
                    // value adds the expired suffix.
                    if (p.overdue == 1) {
                        holder.tv_pay_status.setText("未缴完");
                    } else {
                        holder.tv_pay_status.setText("未缴完，已过期");
                    }
                } else if (payStatus == 2) {
                    holder.tv_pay_status.setText("已缴完");
                }
            } else {
                holder.tv_pay_money.setText("￥" + p.payMoney / 100.0);
                // userPayStatus 0 to 3 each get a label, and 0 is split by overdue just like
                // above. Other values leave the previous status text in place.
                if (p.userPayStatus == 0) {
                    if (p.overdue == 1) {
                        holder.tv_pay_status.setText("未支付");
                    } else {
                        holder.tv_pay_status.setText("未支付，已过期");
                    }
                } else if (p.userPayStatus == 1) {
                    holder.tv_pay_status.setText("支付中");
                } else if (p.userPayStatus == 2) {
                    holder.tv_pay_status.setText("支付完成");
                } else if (p.userPayStatus == 3) {
                    holder.tv_pay_status.setText("线下缴费");
                }
            }
        }

        return convertView;
    }

    public class ViewHolder {
        public TextView tv_pay_title;
        public TextView tv_end_time;
        public TextView tv_pay_money;
        public TextView tv_pay_status;
    }
}
