/*
 * Drives a paragraph editor: a RecyclerView of Paragraph rows with an optional header view at
 * position 0, plus drag-to-reorder through the ItemTouchHelperAdapter callbacks. Each row shows
 * the paragraph text and a picture chosen by media type: local image file, remote image, video
 * preview with duration, or a text icon. It also has up, down and delete buttons. Taps on these
 * buttons, the picture and the text go to the two listener interfaces rather than being handled
 * here. When a header is set, each adapter position is one past its list index, and
 * getRealPosition converts back.
 */
package com.altetro.rebirth.activity.txtinfo.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velroro.utils.DateTimeUtils;
import com.velroro.utils.ImageLoaderUtils;
import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.txtinfo.entity.Paragraph;
import com.altetro.rebirth.activity.txtinfo.other.ItemTouchHelperAdapter;
import com.altetro.rebirth.utils.BigDecimalUtil;
import com.altetro.rebirth.utils.Utils;

import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * @Description 新增资料适配器
 */
public class TxtInfoAddAdapter extends RecyclerView.Adapter<TxtInfoAddAdapter.ViewHolder> implements ItemTouchHelperAdapter {

    // 静态常量
    public static final int TYPE_HEADER = 0;  // 说明是带有Header的
    /**
     * View types returned by getItemViewType; TYPE_HEADER's value 0 is also compared directly with
     * the position there.
     */
    public static final int TYPE_NORMAL = 1;  // 说明是不带有header和footer的

    private Context mContext;
    private LayoutInflater mInflater;
    private List<Paragraph> mList;
    private OnDownUpChangeListener onDownUpChangeListener;
    private OnItemClickListener onItemClickListener;

    /**
     * Null means no header; once set it takes adapter position 0 and shifts every paragraph down
     * by one.
     */
    private View mHeaderView;   // 头部View

    public TxtInfoAddAdapter(Context context, List<Paragraph> list) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mList = list;
    }

    /**
     * 设置HeaderView
     */
    public void setHeaderView(View headerView) {
        mHeaderView = headerView;
        // Reports a single insertion at 0 so the list shifts existing rows down rather than
        // rebinding everything.
        notifyItemInserted(0);
    }

    /**
     * 获得HeaderView
     */
    public View getHeaderView() {
        return mHeaderView;
    }

    /**
     * The header always sits at position 0, so only that position can be a header, and only while
     * a header view is set.
     */
    @Override
    public int getItemViewType(int position) {
        // 如果有HeaderView，并且传进来的position==0，则说明是头部
        return (mHeaderView != null && position == TYPE_HEADER) ? TYPE_HEADER : TYPE_NORMAL;
    }

    public void setList(List<Paragraph> list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (mHeaderView == null) {
            return Utils.listIsNullOrEmpty(mList) ? 0 : mList.size();
        } else {
            // With a header the count is the list size plus one, and stays 1 for a null or empty
            // list so the header still shows; for example, 3 paragraphs give 4 rows.
            return Utils.listIsNullOrEmpty(mList) ? 1 : mList.size() + 1;
        }
    }

    /**
     * 获取去掉头部后的数据位置
     */
    public int getRealPosition(RecyclerView.ViewHolder holder) {
        // Uses the holder's layout position, so with a header, row 3 maps to paragraph index 2.
        int position = holder.getLayoutPosition();
        return mHeaderView == null ? position : position - 1;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (mHeaderView != null && viewType == TYPE_HEADER) {
            // The same header view instance is wrapped each time a header holder is created.
            return new ViewHolder(mHeaderView);
        } else {
            // Inflated against parent without attaching, so the root's layout params fit the
            // RecyclerView.
            return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_txt_info_add, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        int viewType = getItemViewType(position);
        if (viewType == TYPE_HEADER) {
            // The header has no data to bind, and its holder fields are all null.
            return;
        }

        final int realPos = getRealPosition(holder);
        Paragraph paragraph = mList.get(realPos);
        // The first paragraph hides its up arrow and the last hides its down arrow, so a lone
        // paragraph shows neither.
        if (realPos == 0) {
            holder.iv_up.setVisibility(View.GONE);
        } else {
            holder.iv_up.setVisibility(View.VISIBLE);
        }
        if (realPos == mList.size() - 1) {
            holder.iv_down.setVisibility(View.GONE);
        } else {
            holder.iv_down.setVisibility(View.VISIBLE);
        }

        if (!Utils.isEmpty(paragraph.paraTxtContent)) {
            // Concatenating with "" turns the Spanned from Html.fromHtml into a plain String, so
            // the tags are stripped and no styling reaches the TextView.
            holder.tv_content.setText("" + Html.fromHtml(paragraph.paraTxtContent));
        } else {
            holder.tv_content.setText("");
        }

        // An image with no remote URL yet is shown from the local file in path; once paraMediaUrl
        // is filled, it is loaded from there instead.
        if ("img".equals(paragraph.paraMediaType)) {
            if (Utils.isEmpty(paragraph.paraMediaUrl)) {
                ImageLoaderUtils.displayImageFile(mContext, holder.iv_photo, paragraph.path);
            } else {
                ImageLoaderUtils.displayImg(mContext, holder.iv_photo, paragraph.paraMediaUrl, null, 0);
            }
            holder.tv_duration.setVisibility(View.GONE);
            holder.view_layer.setVisibility(View.GONE);
        } else if ("video".equals(paragraph.paraMediaType)) {
            ImageLoaderUtils.displayImg(mContext, holder.iv_photo, paragraph.previewImage, null, 0);
            // fileDuration is taken as seconds and scaled by 1000 to milliseconds for the Date;
            // for example, 12.5 becomes 12500.
            float time = BigDecimalUtil.multiply(Float.valueOf(paragraph.fileDuration), Float.valueOf(1000));
            holder.tv_duration.setText(DateTimeUtils.getDurationTime(new Date((long) time)));
            holder.tv_duration.setVisibility(View.VISIBLE);
            holder.view_layer.setVisibility(View.VISIBLE);
        } else {
            // Any other media type, null included, is treated as a text-only paragraph with a
            // fixed icon.
            holder.tv_duration.setVisibility(View.GONE);
            holder.view_layer.setVisibility(View.GONE);
            holder.iv_photo.setImageResource(R.drawable.icon_type_text);
        }

        // Listeners are reattached on every bind and report the position this bind received.
        holder.iv_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onEditMedia(v, position);
            }
        });

        holder.tv_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 修改段落文字
                onItemClickListener.onEditContent(position);
            }
        });

        // 删除段落
        holder.iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deleting, moving up and moving down are handed to the listener; this adapter
                // does not change mList for these buttons itself.
                onDownUpChangeListener.onDrop(v, position);
            }
        });

        // 上移段落
        holder.iv_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDownUpChangeListener.onUp(v, position);
            }
        });

        // 下移段落
        holder.iv_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDownUpChangeListener.onDown(v, position);
            }
        });
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_content;
        public ImageView iv_delete;
        public ImageView iv_up;
        public ImageView iv_down;
        public ImageView iv_photo;
        public TextView tv_duration;
        public View view_layer;

        public ViewHolder(View itemView) {
            super(itemView);
            // A header holder keeps all its view fields null, which is why onBindViewHolder
            // returns before touching them.
            if (itemView == mHeaderView) {
                return;
            }
            iv_delete = (ImageView) itemView.findViewById(R.id.iv_delete);
            iv_up = (ImageView) itemView.findViewById(R.id.iv_up);
            iv_down = (ImageView) itemView.findViewById(R.id.iv_down);
            iv_photo = (ImageView) itemView.findViewById(R.id.iv_photo);
            tv_content = (TextView) itemView.findViewById(R.id.tv_content);
            tv_duration = (TextView) itemView.findViewById(R.id.tv_duration);
            view_layer = itemView.findViewById(R.id.view_layer);
        }
    }

    @Override
    public void onItemMove(RecyclerView.ViewHolder src, RecyclerView.ViewHolder target) {
        // Swaps the two paragraphs in mList only when both positions are below its size, then
        // moves the rows to match.
        int fromPosition = src.getAdapterPosition();
        int toPosition = target.getAdapterPosition();
        if (fromPosition < mList.size() && toPosition < mList.size()) {
            Collections.swap(mList, fromPosition, toPosition);
            notifyItemMoved(fromPosition, toPosition);
        }
        // The drag scale is reset and the listener is told of the move after every call, even when
        // nothing was swapped.
        onItemClear(src);
        onDownUpChangeListener.onMove();
    }

    @Override
    public void onItemDissmiss(RecyclerView.ViewHolder src) {
    }

    @Override
    public void onItemSelect(RecyclerView.ViewHolder viewHolder) {
        // Enlarges the dragged row by 20% as feedback; onItemClear restores it to normal size.
        viewHolder.itemView.setScaleX(1.2f);
        viewHolder.itemView.setScaleY(1.2f);
    }

    @Override
    public void onItemClear(RecyclerView.ViewHolder viewHolder) {
        viewHolder.itemView.setScaleX(1.0f);
        viewHolder.itemView.setScaleY(1.0f);
    }

    public void setOnDownUpChangeListener(OnDownUpChangeListener onDownUpChangeListener) {
        this.onDownUpChangeListener = onDownUpChangeListener;
    }

    /**
     * Requests from a row's delete, up and down buttons, plus onMove after each drag step.
     */
    public interface OnDownUpChangeListener {
        void onDrop(View v, int position);

        void onUp(View v, int position);

        void onDown(View v, int position);

        void onMove();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Taps on a row's picture or text, for editing its media or its content.
     */
    public interface OnItemClickListener {
        void onEditMedia(View v, int position);

        void onEditContent(int position);

    }

    // 获取item高
    public int getItemHight(LinearLayoutManager linearLayoutManager) {
        // Measures the first child attached to the layout manager, so at least one row must be
        // laid out.
        return linearLayoutManager.getChildAt(0).getMeasuredHeight();
    }
}
