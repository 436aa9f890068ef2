/*
 * Shows the selected members as labels in a RecyclerView, one label per Member with the user name
 * as text. setList replaces the list and redraws. Clicks on a label's text go to the
 * OnItemClickListener with the holder's current adapter position.
 */
package com.altetro.rebirth.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.altetro.rebirth.R;
import com.altetro.rebirth.bean.Member;
import com.altetro.rebirth.utils.Utils;

import java.util.List;

/**
 * 选中的对象标签
 */
public class MemberChooseSelectedAdapter extends RecyclerView.Adapter<MemberChooseSelectedAdapter.ViewHolder>{

    private Context mContext;
    private List<Member> list;
    private LayoutInflater inflater;

    public MemberChooseSelectedAdapter(Context context) {
        mContext = context;
        inflater = LayoutInflater.from(mContext);
    }

    public void setList(List<Member> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return Utils.listIsNullOrEmpty(list)?0:list.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // The list is not null-checked here, but getItemCount returns 0 for a null or empty list,
        // so no bind happens then.
        viewHolder.tv_object.setText(list.get(position).userName);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = inflater.inflate(R.layout.item_evaluate_selected,viewGroup,false);
        // Each holder keeps the listener that was set when it was created. Calling
        // setOnItemClickListener later does not reach holders that already exist, so set it before
        // the list is first shown.
        return new ViewHolder(view,onItemClickListener);
    }

    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener listener){
        onItemClickListener = listener;
    }

    public  interface OnItemClickListener{
        void onItemClick(View view, int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView tv_object;
        private OnItemClickListener onItemClickListener;

        public ViewHolder(View view,OnItemClickListener onItemClickListener) {
            super(view);
            tv_object = (TextView) view.findViewById(R.id.tv_evaluate_object);
            tv_object.setOnClickListener(this);
            this.onItemClickListener = onItemClickListener;
        }

        @Override
        public void onClick(View v) {
            if (onItemClickListener != null){
                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while a data change is
                // pending layout, so the listener must handle that value.
                onItemClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }
}
