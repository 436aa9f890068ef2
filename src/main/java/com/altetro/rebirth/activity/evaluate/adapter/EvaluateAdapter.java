/*
 * Lists evaluations, one row per EvaluatePo, showing its name, an icon for its statistics period
 * and a text naming who is evaluated. setList swaps in a new list and refreshes. getView inflates
 * a row only when no recycled view is offered, and otherwise reuses the ViewHolder stored in the
 * view's tag. Both the icon and the target text are chosen from integer codes on the item.
 */
package com.altetro.rebirth.activity.evaluate.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.evaluate.po.EvaluatePo;
import com.altetro.rebirth.utils.Utils;

import java.util.List;

/**
 * 评价列表adapter
 *
 */
public class EvaluateAdapter extends BaseAdapter {
    private List<EvaluatePo> list;
    private Context mContext;
    private LayoutInflater inflater;

    public EvaluateAdapter(Context context) {
        this.mContext = context;

        inflater = LayoutInflater.from(mContext);
    }

    public void setList(List<EvaluatePo> list) {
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
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_evaluate, null);

            // Views are looked up once per inflated row and cached in the holder, so rebinding a
            // recycled row needs no findViewById calls.
            holder.tv_evaluate_name = (TextView) convertView.findViewById(R.id.tv_evaluate_name);
            holder.tv_evaluated_object = (TextView) convertView.findViewById(R.id.tv_evaluated_object);
            holder.iv_evaluate_rate = (ImageView) convertView.findViewById(R.id.iv_evaluate_rate);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // getView is only called for positions below getCount, so the list is non-empty here and
        // getItem returns a real item.
        EvaluatePo evaluatePo = (EvaluatePo) getItem(position);

        // 评价名称
        holder.tv_evaluate_name.setText(evaluatePo.name);
        // 统计周期：1：日 2：周 3：月 4：年
        if (1 == evaluatePo.statisticalTimeType){
            // A value outside 1 to 4 sets no image, so a recycled row keeps the icon it showed for
            // its previous item.
            holder.iv_evaluate_rate.setImageResource(R.drawable.icon_statistic_day);
        }else if (2 == evaluatePo.statisticalTimeType){
            holder.iv_evaluate_rate.setImageResource(R.drawable.icon_statistic_week);

        }else if (3 == evaluatePo.statisticalTimeType){
            holder.iv_evaluate_rate.setImageResource(R.drawable.icon_statistic_month);

        }else if (4 == evaluatePo.statisticalTimeType){
            holder.iv_evaluate_rate.setImageResource(R.drawable.icon_statistic_year);

        }

        //评价对象:1：年级2：班级4：学生8：老师

        if (1 == evaluatePo.evaluateByUser){
            // The codes are matched one by one, so a value such as 0 or 3 matches no branch, and a
            // recycled row then keeps the previous item's text.
            holder.tv_evaluated_object.setText("被评价对象：年级");
        }else if (2==evaluatePo.evaluateByUser){
            holder.tv_evaluated_object.setText("被评价对象：班级");
        }else if (4==evaluatePo.evaluateByUser){
            holder.tv_evaluated_object.setText("被评价对象：学生");
        }else if (8==evaluatePo.evaluateByUser){
            holder.tv_evaluated_object.setText("被评价对象：老师");
        }

        return convertView;
    }

    public class ViewHolder {
        public TextView tv_evaluate_name;
        public TextView tv_evaluated_object;
        public ImageView iv_evaluate_rate;
    }
}
