/*
 * Binds each VoteOption to a selectable row for casting a vote, and gives the selected background
 * to any row whose option id is in the selected-id list. setList replaces the options and
 * refreshes the view. setSelectedList only swaps the list reference, so the caller must refresh
 * the view after changing the selection.
 */
package com.altetro.rebirth.activity.vote.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.altetro.rebirth.R;
import com.altetro.rebirth.bean.VoteOption;
import com.altetro.rebirth.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class OptionVoteAdapter extends BaseAdapter {
    private List<VoteOption> optionList = new ArrayList<VoteOption>();
    /**
     * Ids of the options currently chosen. The adapter keeps the caller's list itself, not a copy,
     * so later edits to it show on the next redraw.
     */
    private List<Integer> selectedList = new ArrayList<Integer>();
    private Context context;
    
    public OptionVoteAdapter(Context context){
        this.context = context;
    }
    
    public void setList(List<VoteOption> optionList){
        this.optionList = optionList;
        notifyDataSetChanged();
    }
    
    public void setSelectedList(List<Integer> selectedList){
        this.selectedList = selectedList;
    }

    @Override
    public int getCount() {
        return Utils.listIsNullOrEmpty(optionList)?0:optionList.size();
    }

    @Override
    public Object getItem(int position) {
        return Utils.listIsNullOrEmpty(optionList)?null:optionList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(null == convertView){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_option, null);
            holder.iv_option = (ImageView) convertView.findViewById(R.id.iv_option);
            holder.tv_option = (TextView) convertView.findViewById(R.id.tv_option);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        
        VoteOption item = (VoteOption) getItem(position);
        // The marker is made visible on every bind, whatever state the recycled view was left in.
        holder.iv_option.setVisibility(View.VISIBLE);
        holder.tv_option.setText(item.getChoiceContent());
        
        // The lookup uses the option's id, not its position, so the mark stays with the option
        // even if the list order changes.
        if(selectedList.contains(item.getId())){
            holder.iv_option.setBackgroundResource(R.drawable.vote_selcted);
        }else{
            holder.iv_option.setBackgroundResource(R.drawable.vote_normal);
        }
        
        return convertView;
    }
    
    public class ViewHolder{
        public ImageView iv_option;
        public TextView tv_option;
    }

}
