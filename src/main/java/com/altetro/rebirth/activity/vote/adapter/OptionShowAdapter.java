/*
 * Binds each VoteOption to a read-only result row that shows a voted or not-voted tag, the option
 * text, its vote count and a bar for its share of all votes. The caller supplies the options
 * through setList and the total through setVoteNumber. getView divides each option's count by that
 * total, so the total has to be in place before the rows are drawn. Recycled rows get their
 * ViewHolder back through the view tag.
 */
package com.altetro.rebirth.activity.vote.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.altetro.rebirth.R;
import com.altetro.rebirth.bean.VoteOption;
import com.altetro.rebirth.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class OptionShowAdapter extends BaseAdapter {
    private List<VoteOption> optionList = new ArrayList<VoteOption>();
    private Context context;
    /**
     * Total vote count used as the divisor for every row's bar. While it is 0 or negative, every
     * bar is drawn empty.
     */
    private int voteNumber;
    
    public OptionShowAdapter(Context context){
        this.context = context;
    }
    
    public void setList(List<VoteOption> optionList){
        this.optionList = optionList;
        notifyDataSetChanged();
    }
    
    /**
     * Only stores the total and, unlike setList, does not refresh the list. Call it before
     * setList, or call notifyDataSetChanged afterwards.
     */
    public void setVoteNumber(int voteNumber){
        this.voteNumber = voteNumber;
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
        // Child views are inflated and looked up only for a new row. A recycled row gets its
        // holder back from the tag set here.
        if(null == convertView){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_option_show, null);
            holder.iv_vote_tag = (ImageView) convertView.findViewById(R.id.iv_vote_tag);
            holder.tv_option = (TextView) convertView.findViewById(R.id.tv_option);
            holder.tv_vote_number = (TextView) convertView.findViewById(R.id.tv_vote_number);
            holder.pb_progress = (ProgressBar) convertView.findViewById(R.id.pb_progress);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        
        VoteOption item = (VoteOption) getItem(position);
        
        //0为投过票则为选中状态否则未选中状态
        if(item.getIsVote()==0){
            holder.iv_vote_tag.setImageResource(R.drawable.vote_tag_selected);
        }else{
            holder.iv_vote_tag.setImageResource(R.drawable.vote_tag_normal);
        }
        holder.tv_option.setText(item.getChoiceContent());
        holder.tv_vote_number.setText(item.getVoteThisNumber()+"票");
        if(voteNumber>0){
            // The share is a truncated percentage: 3 votes out of 8 gives 3/8.0*100 = 37.5, stored
            // as 37.
            int progress = (int) ((item.getVoteThisNumber()/(double)voteNumber)*100);
            holder.pb_progress.setSecondaryProgress(progress);
        }else{
            holder.pb_progress.setSecondaryProgress(0);
        }
        return convertView;
    }
    
    public class ViewHolder{
        public ImageView iv_vote_tag;
        public TextView tv_option;
        public TextView tv_vote_number;
        public ProgressBar pb_progress;
    }

}
