/*
 * Backs an expandable contact list whose groups are ContactInfo entries and whose children are the
 * Member entries inside each group. A group row shows either a header block with a type label, a
 * divider and a member count, or only a class name, depending on its isGroup flag. A child row
 * shows an avatar, a display name, a bracketed role and a dial button. The dial button's
 * visibility depends on the signed-in user's type, read from SharedPreferencesUtil. getChildType
 * reads the stored user id to split children into two view types.
 */
package com.altetro.rebirth.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velroro.utils.ImageLoaderUtils;
import com.altetro.rebirth.R;
import com.altetro.rebirth.bean.ContactInfo;
import com.altetro.rebirth.bean.Member;
import com.altetro.rebirth.utils.SharedPreferencesUtil;
import com.altetro.rebirth.utils.ToastUtil;
import com.altetro.rebirth.utils.Utils;

import java.util.List;

/**
 * 通讯录列表适配器
 */
public class ContactAdapter extends BaseExpandableListAdapter {
    private Context mContext;
    private List<ContactInfo> contactList;
    /**
     * Fetched once in the constructor. getChildType and getChildView read "userId" and "userType"
     * from it on every call.
     */
    private SharedPreferencesUtil spu;

    public ContactAdapter(Context mContext) {
        this.mContext = mContext;
        spu = SharedPreferencesUtil.getInstance(mContext);
    }

    /**
     * Keeps the group list by reference and redraws. Null or empty yields no groups.
     */
    public void setList(List<ContactInfo> list) {
        this.contactList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return Utils.listIsNullOrEmpty(contactList) ? 0 : contactList.size();
    }

    /**
     * contactList is indexed directly here, so groupPosition must be below getGroupCount. Only the
     * member list is checked for null or empty.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        return Utils.listIsNullOrEmpty(contactList.get(groupPosition).memberList) ? 0 : contactList.get(groupPosition)
                .memberList.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return Utils.listIsNullOrEmpty(contactList) ? null : contactList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns null when the group has no members. getChildType casts this result and reads its
        // fields, so it expects the child to exist.
        return Utils.listIsNullOrEmpty(contactList.get(groupPosition).memberList) ? null : contactList.get(
                groupPosition).memberList.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Worked case for the check below: stored userId "7", classLeaderUserId "7" and member userId
     * "9" give type 0. If the member's userId were also "7", the result would be 1.
     */
    @Override
    public int getChildType(int groupPosition, int childPosition) {
        String userId = spu.getString("userId");
        Member member = (Member) getChild(groupPosition, childPosition);
        // 判断班主任并且当前用户不是班主任自己
        if (userId.equals(member.classLeaderUserId) && !userId.equals(member.userId)) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public int getChildTypeCount() {
        // Matches the range of getChildType, which returns only 0 or 1.
        return 2;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder groupHolder = null;
        if (convertView == null) {
            groupHolder = new GroupHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_contact_group, null);
            groupHolder.tv_class = (TextView) convertView.findViewById(R.id.tv_class);
            groupHolder.rl_content = (RelativeLayout) convertView.findViewById(R.id.rl_content);
            groupHolder.iv_tag = (ImageView) convertView.findViewById(R.id.iv_tag);
            groupHolder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
            groupHolder.tv_member_num = (TextView) convertView.findViewById(R.id.tv_member_num);
            groupHolder.view_line = convertView.findViewById(R.id.view_line);
            convertView.setTag(groupHolder);
        } else {
            groupHolder = (GroupHolder) convertView.getTag();
        }
        if (!Utils.listIsNullOrEmpty(contactList)) {
            if (isExpanded) {
                groupHolder.iv_tag.setImageResource(R.drawable.icon_tag_open);
            } else {
                groupHolder.iv_tag.setImageResource(R.drawable.icon_tag_close);

            }
            ContactInfo info = (ContactInfo) getGroup(groupPosition);
            // An isGroup row shows the header block and hides the class label, although the
            // label's text is still set. Any other row shows only the class name.
            if (info.isGroup) {
                groupHolder.rl_content.setVisibility(View.VISIBLE);
                groupHolder.tv_class.setVisibility(View.GONE);
                groupHolder.tv_class.setText(info.className);
                // userType "2" labels the group 家长 and hides its divider. Any other value, null
                // included, labels it 老师 and shows the divider.
                if ("2".equals(info.userType)) {
                    groupHolder.tv_type.setText("家长");
                    groupHolder.view_line.setVisibility(View.GONE);
                } else {
                    groupHolder.tv_type.setText("老师");
                    groupHolder.view_line.setVisibility(View.VISIBLE);
                }
                // The count falls back to 0 for a null or empty member list; e.g. three members
                // render as "3人".
                groupHolder.tv_member_num.setText((Utils.listIsNullOrEmpty(info.memberList) ? 0 : info.memberList
                        .size()) + "人");
            } else {
                groupHolder.rl_content.setVisibility(View.GONE);
                groupHolder.view_line.setVisibility(View.GONE);
                groupHolder.tv_class.setVisibility(View.VISIBLE);
                groupHolder.tv_class.setText(info.className);
            }

        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        ChildHolder childHolder = null;
        if (convertView == null) {
            childHolder = new ChildHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_contact_child, null);
            childHolder.iv_contact_head = (ImageView) convertView.findViewById(R.id.iv_contact_head);
            childHolder.iv_dial = (ImageView) convertView.findViewById(R.id.iv_dial);
            childHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            childHolder.tv_role = (TextView) convertView.findViewById(R.id.tv_role);
            childHolder.view_line = convertView.findViewById(R.id.view_line);
            convertView.setTag(childHolder);
        } else {
            childHolder = (ChildHolder) convertView.getTag();
        }
        if (!Utils.listIsNullOrEmpty(contactList)
                && !Utils.listIsNullOrEmpty(contactList.get(groupPosition).memberList)) {
            Member member = contactList.get(groupPosition).memberList.get(childPosition);
            ImageLoaderUtils.displayImg(mContext, childHolder.iv_contact_head, member.avatarUrl, null,
                    R.drawable.default_avatar);
            // The display name prefers nickName and falls back to userName when the nickname is
            // empty.
            childHolder.tv_name.setText(Utils.isEmpty(member.nickName) ? member.userName : member.nickName);
            String role = null;
            // roleType "3" shows the member's teaching subject as the role. Every other roleType
            // shows 家长, giving e.g. "[数学]" or "[家长]".
            if ("3".equals(member.roleType)) {
                role = member.teachSubject;
            } else {
                role = "家长";
            }
            childHolder.tv_role.setText("[" + role + "]");
            // Copied into a final local so the anonymous listener captures this member's number.
            // Each rebind replaces the row's previous listener.
            final String mobile = member.mobile;
            childHolder.iv_dial.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Utils.isEmpty(mobile)) {
                        ToastUtil.showToast(mContext, "没有号码");
                    } else {
                        // ACTION_DIAL with a tel: URI opens the dialer with the number filled in;
                        // it does not place the call itself.
                        Uri uri = Uri.parse("tel:" + mobile);
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_DIAL);
                        intent.setData(uri);
                        mContext.startActivity(intent);
                    }
                }
            });
            String userType = spu.getString("userType");
            // The dial button and its divider show when the viewer's stored userType is "3" or the
            // member's roleType is not "2". They hide only when any other viewer type looks at a
            // member with roleType "2".
            if ("3".equals(userType) || (!"2".equals(member.roleType))) {
                childHolder.iv_dial.setVisibility(View.VISIBLE);
                childHolder.view_line.setVisibility(View.VISIBLE);
            } else {
                childHolder.iv_dial.setVisibility(View.GONE);
                childHolder.view_line.setVisibility(View.GONE);

            }
        }
        return convertView;
    }

    public class GroupHolder {
        public TextView tv_class;
        public RelativeLayout rl_content;
        public ImageView iv_tag;
        public TextView tv_type;
        public TextView tv_member_num;
        private View view_line;
    }

    public class ChildHolder {
        public ImageView iv_contact_head;
        public ImageView iv_dial;
        public TextView tv_name;
        public TextView tv_role;
        public View view_line;
    }
}
