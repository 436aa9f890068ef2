/*
 * Shows the chosen evaluation targets in a RecyclerView, one user name per item, and reports taps
 * on a name through OnItemClickListener with the tapped item's position. Each ViewHolder receives
 * the listener when onCreateViewHolder builds it. So setOnItemClickListener has to be called
 * before the RecyclerView creates its holders, and holders built earlier keep the listener they
 * were given.
 */
package com.altetro.rebirth.activity.evaluate.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.evaluate.po.EvaluatedUserPo;
import com.altetro.rebirth.utils.Utils;

import java.util.List;

/**
 * 已选被评价对象adapter
 *
 */
public class SelectedAdapter extends RecyclerView.Adapter<SelectedAdapter.ViewHolder> {


    private List<EvaluatedUserPo> list;
    private Context mContext;
    private LayoutInflater inflater;

    public SelectedAdapter(Context context) {
        this.mContext = context;

        inflater = LayoutInflater.from(mContext);
    }

    public void setList(List<EvaluatedUserPo> list) {
        this.list = list;
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        return Utils.listIsNullOrEmpty(list) ? 0 : list.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.tv_evaluate_object.setText(list.get(position).userName);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the item the parent's layout params
        // without adding it to the parent, which RecyclerView does itself.
        View view = inflater.inflate(R.layout.item_evaluate_selected, parent, false);
        return new ViewHolder(view, onItemClickListener);
    }



    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView tv_evaluate_object;
        private OnItemClickListener onItemClickListener;

        public ViewHolder(View view, OnItemClickListener onItemClickListener) {
            super(view);

            this.tv_evaluate_object = (TextView) view.findViewById(R.id.tv_evaluate_object);
            // Only the name text handles clicks, not the whole item view.
            this.tv_evaluate_object.setOnClickListener(this);
            this.onItemClickListener = onItemClickListener;
        }

        @Override
        public void onClick(View v) {
            if (onItemClickListener != null) {
                // getAdapterPosition can be RecyclerView.NO_POSITION while the adapter's data is
                // being changed and laid out, and that value is passed on as it is.
                onItemClickListener.onItemClick(v, getAdapterPosition());
            }

        }

    }

    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }


}
