/*
 * Backs a RecyclerView with the caller's list of chosen DeptInfo, one item_evaluate_selected cell
 * per class showing its deptName. The adapter only reports taps through OnItemClickListener and
 * never changes the list itself. The caller edits the list, then calls setList or a notify method
 * to refresh.
 */
package com.altetro.rebirth.activity.notice.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.altetro.rebirth.R;
import com.altetro.rebirth.bean.DeptInfo;
import com.altetro.rebirth.utils.Utils;

import java.util.List;

/**
 * The strip of chosen classes; a tap on one reports its position (the caller removes it).
 */
public class SelectedAdapter extends RecyclerView.Adapter<SelectedAdapter.ViewHolder> {
    private final Context context;
    /**
     * Kept by reference, so an edit to the same list shows only after a notify call.
     */
    private List<DeptInfo> list;
    /**
     * Read at click time, so it may be set before or after cells are created.
     */
    private OnItemClickListener onItemClickListener;

    public SelectedAdapter(Context context) {
        this.context = context;
    }

    public void setList(List<DeptInfo> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return Utils.listIsNullOrEmpty(list) ? 0 : list.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_evaluate_selected, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.tv_name.setText(list.get(position).deptName);
    }

    /**
     * Not static, so its click handler can reach the adapter's current listener.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tv_name;

        ViewHolder(View view) {
            super(view);
            tv_name = (TextView) view.findViewById(R.id.tv_evaluate_object);
            tv_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        // The position is taken when the tap happens, so a cell shifted by earlier
                        // removals reports its new place. It is RecyclerView.NO_POSITION while the
                        // cell is not bound to one.
                        onItemClickListener.onItemClick(v, getAdapterPosition());
                    }
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
