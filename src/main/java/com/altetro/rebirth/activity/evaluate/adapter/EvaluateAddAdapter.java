/*
 * Drives a score-entry form in which each CatPo row shows an element name, an optional parent
 * heading and an EditText for its score. Typing passes through lengthFilter, which allows only
 * digits, a dot or a minus sign, and at most two digits after the dot. When a score field loses
 * focus, its text and its row position go to OnOperateListener.sycnContent so the caller can store
 * them. Each bind refills the field from the item's evalScore. The position travels in the
 * EditText's tag, which getView refreshes on every bind.
 */
package com.altetro.rebirth.activity.evaluate.adapter;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.evaluate.po.CatPo;
import com.altetro.rebirth.utils.Utils;

import java.util.List;

/**
 * 评价信息录入adapter
 *
 */
public class EvaluateAddAdapter extends BaseAdapter {
    private List<CatPo> list;
    private Context mContext;
    private LayoutInflater inflater;
    /**
     * Position of the score field last released by a touch; -1 until one is touched.
     */
    private int mCurrentTouchedIndex = -1;

    /**
     * 小数点后最多保留2位
     */
    private static final int DECIMAL_DIGITS = 2;

    public EvaluateAddAdapter(Context context, List<CatPo> list) {
        this.mContext = context;
        inflater = LayoutInflater.from(mContext);
        this.list = list;
    }

    public void setList(List<CatPo> list) {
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
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_evaluate_add, null);

            holder.tv_cat_name = (TextView) convertView.findViewById(R.id.tv_cat_name);
            holder.tv_element = (TextView) convertView.findViewById(R.id.tv_element);
            holder.ll_head = (LinearLayout) convertView.findViewById(R.id.ll_head);
            holder.et_score = (EditText) convertView.findViewById(R.id.et_score);
            holder.et_score.setFilters(new InputFilter[]{lengthFilter});


            // Added only when the row is inflated; because it reads the position from the tag when
            // focus is lost, a recycled row reports the position it currently shows, not the one
            // it was created for.
            holder.et_score.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        String content = ((EditText) v).getText().toString();
                        if (onOperateListener != null) {
                            onOperateListener.sycnContent((int) v.getTag(), content);
                        }

                    }
                }
            });

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CatPo evaluatePo = (CatPo) getItem(position);
        if (evaluatePo.isShow) {
            holder.tv_cat_name.setVisibility(View.VISIBLE);
            holder.ll_head.setVisibility(View.VISIBLE);
        } else {
            holder.tv_cat_name.setVisibility(View.GONE);
            holder.ll_head.setVisibility(View.GONE);
        }

        // Must be set on every bind, since both the focus and touch listeners cast this tag to int
        // to find the row.
        holder.et_score.setTag(position);

        String catScore=evaluatePo.catScore;
        if (Utils.isEmpty(catScore)){
            catScore="";
        }

        // 父评价要素名称
        holder.tv_cat_name.setText(evaluatePo.parentName);

        // 评价要素名称
        holder.tv_element.setText(evaluatePo.catName);
        // 评价要素分数
        holder.et_score.setText(evaluatePo.evalScore);
        // A new touch listener replaces the old one on each bind; returning false lets the
        // EditText still handle the touch, so it gains focus and places the cursor.
        holder.et_score.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    mCurrentTouchedIndex = (int) v.getTag();
                }
                return false;
            }
        });
        return convertView;

    }

    /**
     * Returning null keeps the typed text as it is, an empty string drops it, and any other string
     * is inserted in its place.
     */
    private InputFilter lengthFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int sstart, int send, Spanned dest, int dstart, int dend) {

            String text = null;
            // 删除等特殊字符，直接返回
            if (source.length() == 1 && !Character.isDigit(source.charAt(0)) && !source.equals(".") && !source.equals("-")) {
                text = "";
            } else if (dest.length() == 0 && source.equals(".")) {
                text = "0.";
            } else if (dest.length() == 1 && dest.toString().equals("-") && source.equals(".")) {
                text = "-0.";
            } else {
                // Otherwise, once the text already has two digits after its dot, any insertion is
                // blocked wherever the cursor is: "12.3" plus "4" is kept, while "12.34" plus "5"
                // is dropped. "12." splits into one part, so its first fraction digit is allowed.
                String tempStr = dest.toString();
                String[] splitArray = tempStr.split("\\.");
                if (splitArray.length > 1) {
                    String dotValue = splitArray[1];
                    if (dotValue.length() == DECIMAL_DIGITS) {
                        text = "";
                    }
                }
            }
            return text;
        }

    };

    public OnOperateListener onOperateListener;

    public void setOnOperateListener(OnOperateListener onOperateListener) {
        this.onOperateListener = onOperateListener;
    }

    public interface OnOperateListener {
        void sycnContent(int position, String content);
    }

    public class ViewHolder {
        public TextView tv_cat_name;
        public TextView tv_element;
        public EditText et_score;
        public LinearLayout ll_head;
    }
}
