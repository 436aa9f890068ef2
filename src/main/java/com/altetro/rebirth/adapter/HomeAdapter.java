/*
 * Fills a home-screen grid of square app tiles from AppItem entries, each with an icon and a name.
 * Tile size comes from the screen width captured in the constructor. Items whose menuType is
 * "webview" load their icon from a URL through ImageLoaderUtils, while the rest use a local
 * drawable id. Entries with no app name render as blank tiles.
 */
package com.altetro.rebirth.adapter;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velroro.utils.ContextUtils;
import com.velroro.utils.ImageLoaderUtils;
import com.altetro.rebirth.R;
import com.altetro.rebirth.bean.AppItem;
import com.altetro.rebirth.utils.Utils;

import java.util.List;

/**
 * 首页模块适配器
 */
public class HomeAdapter extends BaseAdapter {

    private Activity mContext;

    /**
     * Read once at construction and not refreshed afterwards.
     */
    private int screenWith;
    private List<AppItem<?>> list;

    public HomeAdapter(Activity context) {
        this.mContext = context;
        screenWith = ContextUtils.getScreenWidth(context);
    }

    public void setList(List<AppItem<?>> list) {
        this.list = list;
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
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_home, null);
            holder.rl_content = (RelativeLayout) convertView.findViewById(R.id.rl_content);
            holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_unread = (TextView) convertView.findViewById(R.id.tv_unread);
            // Each tile is a square whose side is the screen width minus Utils.dip2px(mContext,
            // 60), divided by three; e.g. if that call gives 180 on a 1080-pixel screen, each side
            // is (1080 - 180) / 3 = 300. The params are set only on first inflation, and recycled
            // rows keep them.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams((screenWith - Utils.dip2px(mContext, 60)) / 3,
                    (screenWith - Utils.dip2px(mContext, 60)) / 3);
            holder.rl_content.setLayoutParams(params);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (!Utils.listIsNullOrEmpty(list)) {
            AppItem<?> item = (AppItem<?>) getItem(position);
            // An empty appName marks a placeholder slot. Its icon becomes an empty BitmapDrawable
            // and its name is cleared, so a recycled tile shows nothing.
            if (!Utils.isEmpty(item.appName)) {
                if ("webview".equals(item.menuType)) {
                    ImageLoaderUtils.displayImg(mContext, holder.iv_icon, item.iconUrl, null, R.drawable.default_icon);
                    holder.tv_name.setText(item.appName);
                    // The unread badge is hidden in every branch, so no tile shows it.
                    holder.tv_unread.setVisibility(View.GONE);
                } else {
                    holder.iv_icon.setImageResource(item.resourceId);
                    holder.tv_name.setText(item.appName);
                    holder.tv_unread.setVisibility(View.GONE);
                }
            } else {
                holder.iv_icon.setImageDrawable(new BitmapDrawable());
                holder.tv_name.setText("");
                holder.tv_unread.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    public class ViewHolder {
        public RelativeLayout rl_content;
        public ImageView iv_icon;
        public TextView tv_name;
        public TextView tv_unread;
    }
}
