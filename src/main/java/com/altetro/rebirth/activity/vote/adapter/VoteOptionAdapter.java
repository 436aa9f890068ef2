/*
 * Backs an editable list of vote option texts, with one EditText per row and a delete icon on
 * every row after the first two. Edits are not written into the list directly. When a row's text
 * field loses focus, its text goes to OnOperateListener.sycnContent along with the row index. A
 * tap on the delete icon first moves focus to the row's et_focus field, which sets off that sync,
 * and then calls delItem. Rows are refilled from the list on every bind, so the listener's changes
 * show only after setList.
 */
package com.altetro.rebirth.activity.vote.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;

import com.altetro.rebirth.R;
import com.altetro.rebirth.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class VoteOptionAdapter extends BaseAdapter {
    
    private List<String> optionList = new ArrayList<String>();
    private Context context;
    /**
     * Must be set through setOnOperateListener before any row loses focus or is deleted, since
     * both paths call it directly.
     */
    public OnOperateListener onOperateListener;

    public VoteOptionAdapter(Context context,List<String> optionList){
        this.context = context;
        this.optionList = optionList;
    }
    
    public void setList(List<String> optionList){
        this.optionList = optionList;
        notifyDataSetChanged();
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_vote_option, null);
            holder.iv_operate = (ImageView) convertView.findViewById(R.id.iv_operate);
            holder.et_option_content = (EditText) convertView.findViewById(R.id.et_option_content);
            holder.et_focus = (EditText) convertView.findViewById(R.id.et_focus);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        final int index = position;
        String item = (String) getItem(position);
        // The first two rows have no delete icon, so they cannot be removed from here. INVISIBLE
        // rather than GONE keeps their text fields lined up with the other rows. Hints number rows
        // from 1, so position 2 shows option 3.
        if(position<2){
            holder.iv_operate.setVisibility(View.INVISIBLE);
            holder.et_option_content.setText(item);
            holder.et_option_content.setHint("选项"+(position+1));
        }else{
            holder.iv_operate.setVisibility(View.VISIBLE);
            holder.iv_operate.setImageResource(R.drawable.icon_delete);
            holder.et_option_content.setText(item);
            holder.et_option_content.setHint("选项"+(position+1));
        }
        holder.iv_operate.setTag(position);
        holder.iv_operate.setOnClickListener(new MyOnClickListener(holder, position));
        //失去焦点时将输入内容同步到对应位置的选项
        holder.et_option_content.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    onOperateListener.sycnContent(index, ((EditText)v).getText().toString());
                }
            }
        });
        
        return convertView;
    }
    
    public void setOnOperateListener(OnOperateListener onOperateListener){
        this.onOperateListener = onOperateListener;
    }
    
    class MyOnClickListener implements View.OnClickListener{
        
        private ViewHolder mHolder;
        private int position;
        
        public MyOnClickListener(ViewHolder holder,int position){
            mHolder = holder;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Taking focus here makes the edited field lose focus first, so its text reaches
            // sycnContent before delItem removes this position and shifts the later rows.
            mHolder.et_focus.requestFocus();
            onOperateListener.delItem(position);
        }
        
    }

    public class ViewHolder{
        public ImageView iv_operate;
        public EditText et_option_content;
        public EditText et_focus;
        
    }
    
    public interface OnOperateListener{
        public void delItem(int position);
        public void sycnContent(int position,String optionContent);
    }

    

}
