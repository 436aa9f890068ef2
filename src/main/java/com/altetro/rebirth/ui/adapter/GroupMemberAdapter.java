/*
 * Shows a group's members in a swipe-menu list, one row per user id in list, with avatar and
 * nickname from EaseUserUtils and a user name taken from the matching Member. setList swaps in
 * both lists and redraws. getItemViewType gives each row a type of 0, 1 or 2, and
 * getSwipEnableByPosition allows swiping only on types 0 and 1. Only an owner gets swipe rows at
 * all; outside isEmClass mode, the group owner's own row is held back at type 2.
 */
package com.altetro.rebirth.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hyphenate.easeui.utils.EaseUserUtils;
import com.altetro.rebirth.R;
import com.altetro.rebirth.bean.Member;
import com.altetro.rebirth.utils.Utils;
import com.altetro.rebirth.view.swipemenulistview.BaseSwipListAdapter;

import java.util.ArrayList;
import java.util.List;

public class GroupMemberAdapter extends BaseSwipListAdapter {

    private Context mContext;
    private List<String> list = new ArrayList<>();
    private List<Member> members = new ArrayList<>();
    private boolean isEmClass;
    private String groupOwner;
    private boolean isOwner;

    public GroupMemberAdapter(Context context, boolean isEmClass, String groupOwner, boolean isOwner) {
        mContext = context;
        this.isEmClass = isEmClass;
        this.groupOwner = groupOwner;
        this.isOwner = isOwner;
    }

    /**
     * Both lists are kept by reference, not copied. In isEmClass mode getView indexes members by
     * the same position as list, so members must be at least as long as list and in the same
     * order.
     */
    public void setList(List<String> list,List<Member> members) {
        this.list = list;
        this.members = members;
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
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_group_member, null);
            holder.iv_avatar = (ImageView) view.findViewById(R.id.iv_avatar);
            holder.tv_nick = (TextView) view.findViewById(R.id.tv_nick);
            holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        String userId = (String) getItem(position);
        EaseUserUtils.setUserAvatar(mContext,userId,holder.iv_avatar);
        if(isEmClass){
            // The lookup is by position, not by user id, so it relies on members being aligned
            // with list.
            Member member = members.get(position);
            holder.tv_nick.setText(member.nickName);
        }else {
            EaseUserUtils.setUserNick(userId,holder.tv_nick);
        }

        // Every row scans the whole members list, and the last Member with a matching userId wins.
        // With no match, tv_name keeps whatever text the recycled view last showed.
        for(Member member : members){
            if(userId.equals(member.userId)){
                holder.tv_name.setText(member.userName);
            }
        }

        return view;
    }

    @Override
    public boolean getSwipEnableByPosition(int position) {
        // Type 2 is the only type that cannot be swiped.
        if(getItemViewType(position) == 0 || getItemViewType(position) == 1){
            return true;
        }
        return false;
    }

    public class ViewHolder {
        public ImageView iv_avatar;
        public TextView tv_nick,tv_name;
    }

    @Override
    public int getViewTypeCount() {
        // Three types, matching the values 0..2 that getItemViewType returns. ListView needs every
        // returned type to be below this count.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // The default of 2 means no swipe. For example, an owner viewing a non-isEmClass group
        // gets type 2 for the groupOwner row and type 1 for every other row. A non-owner gets 2 on
        // every row.
        int type = 2;
        String userId = (String) getItem(position);
        if(isOwner){
            if(isEmClass){
                type = 0;
            }else {
                if(!groupOwner.equals(userId)){ // 群主本人不可滑动删除
                    type = 1;
                }
            }
        }
        return type;
    }
}
