/*
 * Feeds an expandable list with a two-level chapter tree: each Chapter in chapterList is a group
 * row, and each entry of its subChapterList is a child row. setList swaps in a new list and asks
 * the list view to redraw, after which the count and item methods read straight from that list.
 * Group rows show the name, a status badge and an open or closed arrow; child rows show the name,
 * a scan-state icon with a text label, and an attachment icon. Both row kinds keep their looked-up
 * views in a holder stored as the row's tag, so recycled rows skip findViewById.
 */
package com.altetro.rebirth.activity.homework.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.altetro.rebirth.R;
import com.altetro.rebirth.bean.Chapter;
import com.altetro.rebirth.utils.Utils;

import java.util.List;

public class ChapterAdapter extends BaseExpandableListAdapter {

    /** 布局填充器 **/
    private LayoutInflater inflater;
    /**
     * Top-level chapters; null until setList is called, which getGroupCount treats as zero groups.
     */
    private List<Chapter> chapterList;
    private Context mContext;
    /**
     * Fixed at construction; when true every child shows its scan-state icon, when false only a
     * child being scanned (hadRead 2) shows it.
     */
    private boolean flag = false;

    public ChapterAdapter(Context context, boolean flag) {
        mContext = context;
        this.inflater = LayoutInflater.from(mContext);
        this.flag = flag;
    }

    /**
     * Keeps the caller's list by reference and triggers a redraw, so later changes to that list
     * are read on the next redraw.
     */
    public void setList(List<Chapter> chapterList) {
        this.chapterList = chapterList;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return Utils.listIsNullOrEmpty(chapterList) ? 0 : chapterList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Indexes chapterList directly, so it relies on the list view asking only for positions
        // below getGroupCount; a null or empty sub-list gives zero children.
        return Utils.listIsNullOrEmpty(chapterList.get(groupPosition).subChapterList) ? 0
                : chapterList.get(groupPosition).subChapterList.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return Utils.listIsNullOrEmpty(chapterList) ? null : chapterList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns null when the group has no sub-chapters; getChildView casts and reads the result
        // without a check, so it relies on being asked only for positions under getChildrenCount.
        return Utils.listIsNullOrEmpty(chapterList.get(groupPosition).subChapterList) ? null
                : chapterList.get(groupPosition).subChapterList.get(childPosition);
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

    // 设置分组的布局文件
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        // A recycled row already carries its GroupHolder as tag, so only new rows inflate the
        // layout and look up views.
        GroupHolder groupHolder = null;
        if (convertView == null) {
            groupHolder = new GroupHolder();
            convertView = inflater.inflate(R.layout.item_group_chapter, null);
            groupHolder.tv_chapter_name = (TextView) convertView.findViewById(R.id.tv_chapter_name);
            groupHolder.tv_chapter_status = (TextView) convertView.findViewById(R.id.tv_chapter_status);
            groupHolder.iv_tag = (ImageView) convertView.findViewById(R.id.iv_tag);
            convertView.setTag(groupHolder);
        } else {
            groupHolder = (GroupHolder) convertView.getTag();
        }
        // Set on every bind because a recycled row may come from a group in the other expanded
        // state.
        if (isExpanded) {
            groupHolder.iv_tag.setImageResource(R.drawable.icon_tag_open);
        } else {
            groupHolder.iv_tag.setImageResource(R.drawable.icon_tag_close);
        }
        Chapter chapter = (Chapter) getGroup(groupPosition);
        groupHolder.tv_chapter_name.setText(chapter.chapterName);

        /*chapter: 1未开始 2进行中 3已过期*/
        if (chapter.chapterStatus == 1) {
            groupHolder.tv_chapter_status.setText("未开始");
            groupHolder.tv_chapter_status.setBackgroundResource(R.drawable.shape_rectangle_red_f22e2e);
        } else if (chapter.chapterStatus == 2) {
            groupHolder.tv_chapter_status.setText("进行中");
            groupHolder.tv_chapter_status.setBackgroundResource(R.drawable.shape_rectangle_green_5dcf18);
        } else if (chapter.chapterStatus == 3) {
            groupHolder.tv_chapter_status.setText("已过期");
            groupHolder.tv_chapter_status.setBackgroundResource(R.drawable.shape_rectangle_gray_b2b2b2);
        }
        return convertView;
    }

    // 设置子选项的布局文件
    @SuppressWarnings("deprecation")
    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        ChildHolder childHolder = null;
        if (convertView == null) {
            childHolder = new ChildHolder();
            convertView = inflater.inflate(R.layout.item_child_chapter, null);
            childHolder.tv_chapter_name = (TextView) convertView.findViewById(R.id.tv_chapter_name);
            childHolder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
            childHolder.iv_attachment = (ImageView) convertView.findViewById(R.id.iv_attachment);
            childHolder.iv_status = (ImageView) convertView.findViewById(R.id.iv_status);
            convertView.setTag(childHolder);
        } else {
            childHolder = (ChildHolder) convertView.getTag();
        }

        Chapter chapter = (Chapter)getChild(groupPosition,childPosition);
        childHolder.tv_chapter_name.setText(chapter.chapterName);

        //子节点章节0代表未扫描，1代表已扫描，2代表正在扫描
        if (chapter.hadRead == 0) {
            childHolder.iv_status.setImageResource(R.drawable.onlinework_no_scan);
            childHolder.tv_status.setVisibility(View.GONE);
        } else if (chapter.hadRead == 2) {
            childHolder.iv_status.setImageResource(R.drawable.onlinework_scaning);
            if (flag) {
                childHolder.iv_status.setVisibility(View.VISIBLE);
                childHolder.tv_status.setVisibility(View.VISIBLE);
            }
        } else if (chapter.hadRead == 1) {
            childHolder.iv_status.setImageResource(R.drawable.onlinework_already_scan);
            childHolder.tv_status.setVisibility(View.GONE);
        }

        // Traced results: flag true with hadRead 1 shows the already-scanned icon and hides the
        // label; flag false with hadRead 1 hides both; hadRead 2 shows icon and label either way.
        if (flag) {
            childHolder.iv_status.setVisibility(View.VISIBLE);
            //子节点章节0代表未扫描，1代表已扫描，2代表正在扫描
            if (chapter.hadRead == 0) {
                childHolder.iv_status.setImageResource(R.drawable.onlinework_no_scan);
                childHolder.tv_status.setVisibility(View.GONE);
            } else if (chapter.hadRead == 2) {
                childHolder.iv_status.setImageResource(R.drawable.onlinework_scaning);
                childHolder.tv_status.setVisibility(View.VISIBLE);
            } else if (chapter.hadRead == 1) {
                childHolder.iv_status.setImageResource(R.drawable.onlinework_already_scan);
                childHolder.tv_status.setVisibility(View.GONE);
            }
        } else {
            // Both are hidden first so a recycled row does not keep the icon of a chapter that was
            // being scanned; only hadRead 2 turns them back on.
            childHolder.tv_status.setVisibility(View.GONE);
            childHolder.iv_status.setVisibility(View.GONE);
            if (chapter.hadRead == 2) {
                childHolder.iv_status.setImageResource(R.drawable.onlinework_scaning);
                childHolder.iv_status.setVisibility(View.VISIBLE);
                childHolder.tv_status.setVisibility(View.VISIBLE);
            }
        }


        if (Utils.isEmpty(chapter.attachmentUrl)) {
            childHolder.iv_attachment.setVisibility(View.GONE);
        } else {
            childHolder.iv_attachment.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public class GroupHolder {
        public TextView tv_chapter_name;
        public TextView tv_chapter_status;
        public ImageView iv_tag;
    }

    public class ChildHolder {
        public TextView tv_chapter_name;
        public TextView tv_status;
        public ImageView iv_attachment;
        public ImageView iv_status;
    }

}
