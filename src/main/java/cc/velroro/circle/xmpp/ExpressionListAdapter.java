/*
 * Backs one page of an expression picker grid by mapping grid positions to drawable resource ids
 * in ExpressionUtil's static arrays. The constructor fixes a page size from the expression type,
 * and getCount works out how many cells the page holds. getItem, getItemId and getView each turn a
 * position into the flat index pageIndex * size + position. Types 2 and 4 use eight-cell pages,
 * their own cell layout and ImageLoaderUtils; types 0 and 3 use 21-cell pages, and any other type
 * gives an empty page.
 */
package cc.velroro.circle.xmpp;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cc.velroro.circle.R;

import com.velroro.utils.ExpressionUtil;
import com.velroro.utils.ImageLoaderUtils;

public class ExpressionListAdapter extends BaseAdapter {

    private final String tag = "ExpressionListAdapter";
    private final Context context;    // 上下文环境我们用来获取LayoutInflater
    /**
     * Cells per page, chosen once in the constructor from the type passed there: 8 for types 2 and
     * 4, 21 for every other type. Only getView reads it; getItem and getItemId use the literals 8
     * and 21.
     */
    private int pageSize = 0;
    private int pageIndex;
    private int expressionType;

    public ExpressionListAdapter(Context context, int expressionType, int pageIndex) {
        super();
        this.context = context;
        this.pageIndex = pageIndex;
        this.expressionType = expressionType;

        if (expressionType == 2 || expressionType == 4) {
            // 热男和新年表情每页8个，其他每页21个
            pageSize = 8;
        } else {
            pageSize = 21;
        }
    }

    public int getmPageIndex() {
        return pageIndex;
    }

    public void setmPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getExpressionType() {
        return expressionType;
    }

    public void setExpressionType(int expressionType) {
        this.expressionType = expressionType;
    }

    @Override
    public int getCount() {
        int count = 0;
        // Types 0, 2 and 4 follow one shape: pages past the type's page count are empty, earlier
        // pages are full, and the page whose index equals the page count gets what remains of the
        // array. For example, with 50 entries and a page index of 2 equal to the count, 50 - 2 *
        // 21 leaves 8 cells.
        if (expressionType == 0) {
            if (pageIndex > ExpressionUtil.EMOJI_PAGE_COUNT) {
                count = 0;
            } else if (pageIndex < ExpressionUtil.EMOJI_PAGE_COUNT) {
                count = 21;
            } else {
                count = ExpressionUtil.emojiResArrays.length - pageIndex * 21;
                // A remainder of exactly zero is reported as a full page of 21 rather than as an
                // empty page; the branches for types 2 and 4 have no such case.
                if (count == 0) {
                    count = 21;
                }
            }
        } else if (expressionType == 3) {
            if (pageIndex < ExpressionUtil.DEFAULT_EXPRESSION_COUNT) {
                count = 21;
            } else {
                count = ExpressionUtil.defaultResArrays.length - pageIndex * 21;
                if (count == 0) {
                    count = 21;
                }
            }
        } else if (expressionType == 2) {
            if (pageIndex > ExpressionUtil.HOTBOY_PAGE_COUNT) {
                count = 0;
            } else if (pageIndex < ExpressionUtil.HOTBOY_PAGE_COUNT) {
                count = 8;
            } else {
                count = ExpressionUtil.hotboyResArrays.length - pageIndex * 8;
            }
        } else if (expressionType == 4) {
            if (pageIndex > ExpressionUtil.NEW_YEAR_PAGE_COUNT) {
                count = 0;
            } else if (pageIndex < ExpressionUtil.NEW_YEAR_PAGE_COUNT) {
                count = 8;
            } else {
                count = ExpressionUtil.newYearResArrays.length - pageIndex * 8;
            }
        }
        return count;
    }

    @Override
    public Object getItem(int true_position) {
        Object object = null;
        if (expressionType == 0) {
            int index = pageIndex * 21 + true_position;
            object = ExpressionUtil.emojiResArrays[index];
        } else if (expressionType == 3) {
            int index = pageIndex * 21 + true_position;
            object = ExpressionUtil.defaultResArrays[index];
        } else if (expressionType == 2) {
            int index = pageIndex * 8 + true_position;
            object = ExpressionUtil.hotboyResArrays[index];
        } else if (expressionType == 4) {
            int index = pageIndex * 8 + true_position;
            object = ExpressionUtil.newYearResArrays[index];
        }
        return object;
    }

    @Override
    public long getItemId(int position) {
        if (expressionType == 2 || expressionType == 4) {
            return pageIndex * 8 + position;
        } else {
            return pageIndex * 21 + position;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A cell is inflated only when no recycled view is offered; its ImageView is looked up
        // once and kept in a ViewHolder on the view's tag, which the lines below read back.
        if (convertView == null) {
            int layoutId = 0;
            if (expressionType == 2 || expressionType == 4) {
                layoutId = R.layout.chat_imsdk_expression;
            } else {
                layoutId = R.layout.chat_singleexpression;
            }
            convertView = View.inflate(context, layoutId, null);
            ViewHolder holder = new ViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.image);
            convertView.setTag(holder);
        }
        // Example: on page 2 with pageSize 21, position 5 reads entry 2 * 21 + 5 = 47 of the
        // type's array; a type outside 0, 2, 3 and 4 leaves resId at 0.
        int index = pageIndex * pageSize + position;
        int resId = 0;
        if (expressionType == 0) {
            resId = ExpressionUtil.emojiResArrays[index];
        } else if (expressionType == 3) {
            resId = ExpressionUtil.defaultResArrays[index];
        } else if (expressionType == 2) {
            resId = ExpressionUtil.hotboyResArrays[index];
        } else if (expressionType == 4) {
            resId = ExpressionUtil.newYearResArrays[index];
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        ImageView imageView = holder.imageView;
        if (expressionType == 2 || expressionType == 4) {
            ImageLoaderUtils.displayNormalAvatar(context, imageView, resId);
        } else {
            imageView.setImageResource(resId);
        }
        return convertView;
    }

    public static final class ViewHolder {
        ImageView imageView;
    }

}
