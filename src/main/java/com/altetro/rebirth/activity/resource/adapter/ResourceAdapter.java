/*
 * Binds a list of ResourceInfo beans to rows of item_resource, showing the title, browse and store
 * counts and a preview image. setList swaps the backing list and triggers a redraw. getView reuses
 * recycled rows through a ViewHolder kept in the row's tag. It also keeps the last bound picture
 * URL in the preview ImageView's tag, so an unchanged image is not loaded again.
 */
package com.altetro.rebirth.activity.resource.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velroro.utils.ImageLoaderUtils;
import com.altetro.rebirth.R;
import com.altetro.rebirth.bean.ResourceInfo;
import com.altetro.rebirth.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class ResourceAdapter extends BaseAdapter {
    private Context           context;
    /**
     * Starts as an empty list so the adapter reports zero rows before setList is called; setList
     * may later replace it with null, which getCount and getItem treat like an empty list.
     */
    private List<ResourceInfo> list = new ArrayList<ResourceInfo>();

    public ResourceAdapter(Context context) {
        this.context = context;
    }

    public void setList(List<ResourceInfo> list) {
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
        // Every row reports id 0, so ids are not used to tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A row is inflated once and its child views are cached in a ViewHolder on its tag; a
        // recycled convertView reuses that holder instead of calling findViewById again.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_resource, null);
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tv_brows_num = (TextView) convertView.findViewById(R.id.tv_brows_num);
            holder.tv_store_num = (TextView) convertView.findViewById(R.id.tv_store_num);
            holder.iv_preview = (ImageView) convertView.findViewById(R.id.iv_preview);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ResourceInfo info = (ResourceInfo) getItem(position);
        holder.tv_title.setText(info.title);
        holder.tv_brows_num.setText(info.browseNum + "");
        holder.tv_store_num.setText(info.storeNum + "");
        // Reload only when the URL is empty or differs from the one this recycled ImageView last
        // showed; e.g. a row scrolled back with the same picUrl skips displayImg, while an empty
        // URL always reaches displayImg with the type icon.
        if (Utils.isEmpty(info.picUrl) || !info.picUrl.equals((String) holder.iv_preview.getTag())) {
            int drawableResId = 0;
            // fileFlag 0, 1 and 2 keep their picUrl and pass a matching icon as drawableResId; 3
            // and any other value blank picUrl on the bean itself, so every later bind of that
            // item also takes this branch.
            if (info.fileFlag == 0) {
                drawableResId = R.drawable.resource_video;
            } else if (info.fileFlag == 1) {
                drawableResId = R.drawable.resource_pdf;
            } else if (info.fileFlag == 2) {
                drawableResId = R.drawable.resource_picture;
            } else if (info.fileFlag == 3) {
                info.picUrl = "";
                drawableResId = R.drawable.resource_zip;
            } else {
                info.picUrl = "";
                drawableResId = R.drawable.resource_other;
            }
            ImageLoaderUtils.displayImg(context, holder.iv_preview, info.picUrl, null, drawableResId);
        }
        // The tag is set after loading so the next bind of this view compares against the URL it
        // now shows.
        holder.iv_preview.setTag(info.picUrl);

        return convertView;
    }

    public class ViewHolder {
        public TextView  tv_title;
        public TextView  tv_brows_num;
        public TextView  tv_store_num;
        public ImageView iv_preview;
    }
}
