/*
 * Shows candidate evaluation targets by user name and puts a check icon on those contained in a
 * separate selected list. The data list and the selection are set independently. setList refreshes
 * the view, while setSelectedList only stores the reference, so the icons change at the next
 * redraw.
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
import com.altetro.rebirth.activity.evaluate.po.EvaluatedUserPo;
import com.altetro.rebirth.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择评价对象adapter
 *
 */
public class EvaluateObjectAdapter extends BaseAdapter {
    private List<EvaluatedUserPo> list;
    /**
     * Starts empty so the contains check in getView works before any selection is passed in;
     * setSelectedList keeps the caller's list object, so later changes to that list show up at the
     * next redraw.
     */
    private List<EvaluatedUserPo> selectedList = new ArrayList<>();
    private Context mContext;
    private LayoutInflater inflater;

    public EvaluateObjectAdapter(Context context) {
        this.mContext = context;

        inflater = LayoutInflater.from(mContext);
    }

    public void setList(List<EvaluatedUserPo> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public void setSelectedList(List<EvaluatedUserPo> selectedList) {
        this.selectedList = selectedList;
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
            convertView = inflater.inflate(R.layout.item_evaluate_object, null);

            holder.tv_evaluate_object = (TextView) convertView.findViewById(R.id.tv_evaluate_object);
            holder.iv_select = (ImageView) convertView.findViewById(R.id.iv_select);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        EvaluatedUserPo evaluatedUserPo = (EvaluatedUserPo) getItem(position);
        // 被评价对象名称
        holder.tv_evaluate_object.setText(evaluatedUserPo.userName);
        // Membership uses List.contains, so it depends on how EvaluatedUserPo defines equals; the
        // else branch clears an icon left over on a recycled row.
        if (selectedList.contains(evaluatedUserPo)) {
            holder.iv_select.setVisibility(View.VISIBLE);
        } else {
            holder.iv_select.setVisibility(View.GONE);
        }
        return convertView;
    }

    public class ViewHolder {
        public TextView tv_evaluate_object;
        public ImageView iv_select;
    }
}
