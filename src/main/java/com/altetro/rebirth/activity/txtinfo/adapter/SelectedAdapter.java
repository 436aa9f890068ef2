/*
 * Lists TypeInfo tags by name in a RecyclerView and reports taps on a tag's text back to the
 * caller by position. The click listener is handed to each ViewHolder when it is created. For that
 * reason setOnItemClickListener has to be called before the rows are first built, or taps on those
 * rows are not reported.
 */
package com.altetro.rebirth.activity.txtinfo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.txtinfo.entity.TypeInfo;
import com.altetro.rebirth.utils.Utils;

import java.util.List;

/**
 * @Description 标签类型适配器
 */
public class SelectedAdapter extends RecyclerView.Adapter<SelectedAdapter.ViewHolder> {
    private List<TypeInfo> list;
    private Context mContext;
    private LayoutInflater inflater;
    private OnItemClickListener onItemClickListener;

    public SelectedAdapter(Context context) {
        mContext = context;
        inflater = LayoutInflater.from(mContext);
    }

    public void setList(List<TypeInfo> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null or empty list shows no rows.
        return Utils.listIsNullOrEmpty(list) ? 0 : list.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Relies on list being non-null whenever rows exist, which getItemCount ensures.
        holder.tv_evaluate_object.setText(list.get(position).name);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View evaluate_view = inflater.inflate(R.layout.item_evaluate_selected, parent, false);
        return new ViewHolder(evaluate_view, onItemClickListener);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Captured at creation; later calls to setOnItemClickListener do not reach holders that
         * already exist.
         */
        private OnItemClickListener onItemClickListener;
        public TextView tv_evaluate_object;

        public ViewHolder(View itemView, OnItemClickListener onItemClickListener) {
            super(itemView);
            tv_evaluate_object = (TextView) itemView.findViewById(R.id.tv_evaluate_object);
            tv_evaluate_object.setOnClickListener(this);
            this.onItemClickListener = onItemClickListener;
        }

        @Override
        public void onClick(View v) {
            if (onItemClickListener != null) {
                // getAdapterPosition gives the item's position at tap time rather than the one it
                // was bound with, so inserts or moves since binding are accounted for.
                onItemClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

}
