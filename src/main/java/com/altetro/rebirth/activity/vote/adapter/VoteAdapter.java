/*
 * Lists votes as rows showing the creator, creation time, voter count, title and a status button
 * whose style and label depend on the vote's status code. setList replaces the data and refreshes
 * the view. Tapping a row's status button passes that vote's id to the OnBtnClickListener given
 * through setOnBtnClickListener, so the listener must be set before rows can be tapped. The
 * inflater is created once in the constructor and reused for every new row.
 */
package com.altetro.rebirth.activity.vote.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.altetro.rebirth.R;
import com.altetro.rebirth.bean.VoteInfo;
import com.altetro.rebirth.utils.DateUtils;
import com.altetro.rebirth.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class VoteAdapter extends BaseAdapter {
    private List<VoteInfo> voteList = new ArrayList<VoteInfo>();
    private Context context;
    private LayoutInflater inflater;
    /**
     * Receives the status-button taps. It must be set before the list is shown, since every click
     * calls it directly.
     */
    private OnBtnClickListener listener;
    
    public VoteAdapter(Context context){
        this.context = context;
        inflater = LayoutInflater.from(context);
    }
    
    public void setList(List<VoteInfo> voteList){
        this.voteList = voteList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return Utils.listIsNullOrEmpty(voteList)?0:voteList.size();
     
    }

    @Override
    public Object getItem(int position) {
        return Utils.listIsNullOrEmpty(voteList)?null:voteList.get(position);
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
            convertView = inflater.inflate(R.layout.item_vote, null);
            holder.tv_vote_creator = (TextView) convertView.findViewById(R.id.tv_vote_creator);
            holder.tv_vote_time = (TextView) convertView.findViewById(R.id.tv_vote_time);
            holder.tv_vote_count = (TextView) convertView.findViewById(R.id.tv_vote_count);
            holder.tv_vote_theme = (TextView) convertView.findViewById(R.id.tv_vote_theme);
            holder.tv_vote_status = (TextView) convertView.findViewById(R.id.tv_vote_status);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        if(!Utils.listIsNullOrEmpty(voteList)){
            final VoteInfo item = voteList.get(position);
            holder.tv_vote_creator.setText(item.getCreationUserName());
            // The creation time is passed to DateUtils in seconds and shown with month, day, hour
            // and minute only, without a year.
            holder.tv_vote_time.setText(DateUtils.timestamp2String(item.getCreationTimeSec(), "MM-dd HH:mm"));
            holder.tv_vote_count.setText(item.getUserVoteNumber()+"人已投");
            holder.tv_vote_theme.setText(item.getVoteTitle());
            
            // Status codes 0, 1 and 2 all get the outlined orange style with orange text and a
            // view-results label, differing only in wording. Any other code gets the filled orange
            // style with white text and the vote-now label.
            if(item.getStatusVote()==0){
                holder.tv_vote_status.setBackgroundResource(R.drawable.shape_rectangle_radius_orange);
                holder.tv_vote_status.setTextColor(Color.parseColor("#fda452"));
                holder.tv_vote_status.setText("查看结果");
            }else if(item.getStatusVote()==1){
                holder.tv_vote_status.setBackgroundResource(R.drawable.shape_rectangle_radius_orange);
                holder.tv_vote_status.setTextColor(Color.parseColor("#fda452"));
                holder.tv_vote_status.setText("已结束，查看结果");
            }else if(item.getStatusVote()==2){
                holder.tv_vote_status.setBackgroundResource(R.drawable.shape_rectangle_radius_orange);
                holder.tv_vote_status.setTextColor(Color.parseColor("#fda452"));
                holder.tv_vote_status.setText("已投票，查看结果");
            }else{
                holder.tv_vote_status.setBackgroundResource(R.drawable.shape_rectangle_orange);
                holder.tv_vote_status.setTextColor(Color.parseColor("#ffffff"));
                holder.tv_vote_status.setText("立即投票");
            }
            
            // A new click listener is attached on every bind so that it captures this row's item.
            // Otherwise a recycled view would report the id of the vote it showed before.
            holder.tv_vote_status.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    listener.click(item.getId());
                }
            });
        }
        
        
        
        return convertView;
    }
    
    /**
     * Replaces any earlier listener. Every row's click reads this field when the tap happens, so
     * the latest listener gets clicks from rows bound earlier too.
     */
    public void setOnBtnClickListener(OnBtnClickListener listener){
        this.listener = listener;
    }
    
    public class ViewHolder{
        public TextView tv_vote_creator;
        public TextView tv_vote_time;
        public TextView tv_vote_theme;
        public TextView tv_vote_count;
        public TextView tv_vote_status;
    }
    
    /**
     * Callback for the status button, where id is the tapped VoteInfo's id.
     */
    public interface OnBtnClickListener{
        public void click(String id);
    }

}
