/*
 * Feeds a ListView with the orders of one payment, one row per student: name, status label, pay
 * date and, in edit mode, an action that marks an order as paid offline or undoes that. setList
 * swaps the list and redraws. setEditable only stores the flag, so the caller must trigger a
 * redraw for it to show. Each action opens a confirmation dialog, and only a confirm calls the
 * ClickListener given to setClickListener, passing the row's orderId.
 */
package com.altetro.rebirth.activity.payment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velroro.utils.ui.DialogUtil;
import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.payment.bean.Order;
import com.altetro.rebirth.utils.DateUtils;
import com.altetro.rebirth.utils.Utils;

import java.util.LinkedHashMap;
import java.util.List;

public class PaymentClassAdapter extends BaseAdapter {

    private Context mContext;
    private List<Order> list;
    /**
     * Read on every getView. Changing it does not refresh the rows already on screen.
     */
    private boolean isEditing;
    /**
     * Must be set before a user can confirm a dialog, because the confirm handlers call it without
     * a null check.
     */
    private ClickListener clickListener;

    public PaymentClassAdapter(Context context) {
        mContext = context;
    }

    public void setList(List<Order> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public void setEditable(boolean isEditing) {
        this.isEditing = isEditing;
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
            // A view is inflated only when no recycled view is passed in. The TextViews are cached
            // in the tag so recycled rows skip the lookups.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_payment_class, null);
            holder.tv_stu_name = (TextView) convertView.findViewById(R.id.tv_stu_name);
            holder.tv_pay_status = (TextView) convertView.findViewById(R.id.tv_pay_status);
            holder.tv_pay_time = (TextView) convertView.findViewById(R.id.tv_pay_time);
            holder.tv_pay_underline = (TextView) convertView.findViewById(R.id.tv_pay_underline);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Order order = (Order) getItem(position);
        if (order != null) {
            holder.tv_stu_name.setText(order.userName);
            // Status codes 0 to 3 get labels. Other values set no text, so a recycled row keeps
            // its previous label.
            if (order.payStatus == 0) {
                holder.tv_pay_status.setText("未支付");
            } else if (order.payStatus == 1) {
                holder.tv_pay_status.setText("支付中");
            } else if (order.payStatus == 2) {
                holder.tv_pay_status.setText("支付完成");
            } else if (order.payStatus == 3) {
                holder.tv_pay_status.setText("线下交费");
            }
            // Copied into a final local so the anonymous listeners below capture this row's id,
            // not the id of a row the view is later rebound to.
            final int orderId = order.orderId;
            holder.tv_pay_time.setText(DateUtils.timestamp2String(order.payTime, "yyyy-MM-dd"));
            // In edit mode the pay date gives way to an action label chosen by payStatus. Below 2
            // offers offline payment, above 2 offers rollback, and exactly 2 keeps the date and
            // hides the action.
            if (isEditing) {
                holder.tv_pay_time.setVisibility(View.GONE);
                holder.tv_pay_underline.setVisibility(View.VISIBLE);
                if (order.payStatus < 2) {
                    holder.tv_pay_underline.setText("线下缴费");
                    // A new listener is set on each bind, replacing the one left by the row this
                    // view showed before.
                    holder.tv_pay_underline.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A dialog is built for each click. The content map's single entry is
                            // the question text, paired with no click handler of its own.
                            DialogUtil dialogUtil = new DialogUtil(mContext, false);
                            LinkedHashMap<String, View.OnClickListener> contentMap = new LinkedHashMap<String, View.OnClickListener>();
                            contentMap.put("确定已线下缴费吗？", null);
                            dialogUtil.showDialog(contentMap, new DialogUtil.OnDialogSureClickListener() {
                                @Override
                                public void onDialogSureBtnClick() {
                                    // Only the dialog's confirm callback reaches the outer
                                    // listener, carrying the captured orderId.
                                    clickListener.payUnderline(orderId);
                                }
                            });
                        }
                    });
                } else if (order.payStatus > 2) {
                    holder.tv_pay_underline.setText("回退线下缴费");
                    holder.tv_pay_underline.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DialogUtil dialogUtil = new DialogUtil(mContext, false);
                            LinkedHashMap<String, View.OnClickListener> contentMap = new LinkedHashMap<String, View.OnClickListener>();
                            contentMap.put("确定回退线下缴费吗？", null);
                            dialogUtil.showDialog(contentMap, new DialogUtil.OnDialogSureClickListener() {
                                @Override
                                public void onDialogSureBtnClick() {
                                    // Same confirm-then-callback path as the offline payment
                                    // action, but it calls rollback.
                                    clickListener.rollback(orderId);
                                }
                            });
                        }
                    });
                } else {
                    // payStatus exactly 2 lands here and the row is shown as it is outside edit
                    // mode.
                    holder.tv_pay_time.setVisibility(View.VISIBLE);
                    holder.tv_pay_underline.setVisibility(View.GONE);
                }
            } else {
                // Outside edit mode every row shows its pay date and hides the action label.
                holder.tv_pay_time.setVisibility(View.VISIBLE);
                holder.tv_pay_underline.setVisibility(View.GONE);
            }

        }

        return convertView;
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public class ViewHolder {
        public TextView tv_stu_name;
        public TextView tv_pay_status;
        public TextView tv_pay_time;
        public TextView tv_pay_underline;

    }

    /**
     * Implemented by the screen hosting the list. Each method receives the orderId captured when
     * the row was bound.
     */
    public interface ClickListener {
        public void payUnderline(int orderId);

        public void rollback(int orderId);
    }
}
