/*
 * Lists Member objects for picking, each row showing the avatar loaded with Glide, the user name
 * and a tick when the member is in selectedList. setList replaces the members and redraws.
 * setSelectedList only swaps the selection list, so the caller must call notifyDataSetChanged for
 * the ticks to update.
 */
package com.altetro.rebirth.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.altetro.rebirth.R;
import com.altetro.rebirth.bean.Member;
import com.altetro.rebirth.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 成员选择适配器
 */
public class MemberChooseAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * 所有ｍｅｍｂｅｒ集合
     */
    private List<Member> list;
    /**
     * Starts empty so that contains() in getView works before any selection is set. The list
     * passed to setSelectedList is kept by reference.
     */
    private List<Member> selectedList = new ArrayList<>();

    public MemberChooseAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    public void setList(List<Member> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public void setSelectedList(List<Member> selectedList) {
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
        // Every row reports id 0, so ids can't tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_member_choose, null);
            holder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
            holder.tv_user_name = (TextView) convertView.findViewById(R.id.tv_user_name);
            holder.iv_select = (ImageView) convertView.findViewById(R.id.iv_select);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Member member = (Member) getItem(position);
        // The R.id.image_key tag holds the avatar URL last loaded into this recycled ImageView. A
        // reload runs only when the tag is empty or differs. For example, rebinding a row whose
        // tag is already "a.png" to a member with "a.png" skips Glide; a member with "b.png"
        // triggers a load.
        String tag = (String)holder.iv_head.getTag(R.id.image_key);
        if(Utils.isEmpty(tag) || (!Utils.isEmpty(tag)&&!tag.equals(member.avatarUrl))){
            Glide.with(mContext)
                    .load(member.avatarUrl)
                    .placeholder(R.drawable.default_avatar)
                    .error(R.drawable.default_avatar)
                    .into(holder.iv_head);
        }
        // The tag is updated only for a non-empty URL, so after loading an empty URL the view
        // keeps its previous tag.
        if(!Utils.isEmpty(member.avatarUrl)){
            holder.iv_head.setTag(R.id.image_key,member.avatarUrl);
        }
        holder.tv_user_name.setText(member.userName);
        // Whether the tick shows is decided by List.contains, which means by Member.equals.
        if(selectedList.contains(member)){
            holder.iv_select.setVisibility(View.VISIBLE);
        }else {
            holder.iv_select.setVisibility(View.GONE);
        }
        return convertView;
    }

    public class ViewHolder {
        public ImageView iv_head, iv_select;
        public TextView tv_user_name;
    }
}
