/*
 * Drives a comment input bar inside a given header view: an EditText, a send button, a smiley
 * button and an expression panel with page indicators. The header view's visibility is the bar's
 * shown state; showing it focuses the text and opens the keyboard, and losing focus hides it
 * again. A text watcher enables send only for non-blank text, reverts input over 1000 trimmed
 * characters, and reports each accepted change. Sending hands the text, the EditText tag and the
 * current key to OnSendCallBack.
 */
package com.velroro.circle.ui.view.child;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.velroro.circle.ui.CommentExpressionPanel;
import com.velroro.circle.ui.R;
import com.velroro.circle.ui.base.BaseFragment;
import com.velroro.circle.ui.fragment.content.FragmentClassCircleMain;
import com.velroro.utils.AppContextUtils;
import com.velroro.utils.ContextUtils;
import com.velroro.utils.ExpressionUtil;
import com.velroro.utils.ui.ToastUtil;
import com.velroro.utils.ui.UICommonUtil;

/**
 * 评论底部输入框
 * 
 */
public class CommentFootView implements View.OnClickListener
{
    
    private EditText et_sendmessage;
    
    private Button bt_smile;
    
    private Button btn_send;
    
    private Context mContext;
    
    /**
     * The whole bar; its visibility is what isVisibility and changeVisibility read.
     */
    private View mHeaderView;
    
    private ViewPager viewpager;
    
    /**
     * Six page indicators, filled in initView from page0_select to page5_select.
     */
    private ImageView[] pageSelect;
    
    private CommentExpressionPanel commentExpressionPanel;
    
    private View page_select;
    
    private View ll_switch_expression;
    
    private View btn_default_expression;
    
    private View btn_cloudcall_expression;
    
    private OnSendCallBack onSendCallBack;
    
    /**
     * Set by setText and passed back unchanged in both callbacks, so the caller can tell which
     * target the text belongs to.
     */
    private String key;
    
    private BaseFragment baseFragment;
    
    /**
     * 评论底部的操作
     * 
     * @param mContext
     * @param headerView
     * @param onSendCallBack
     * @param baseFragment
     */
    public CommentFootView(Context mContext, View headerView, OnSendCallBack onSendCallBack, BaseFragment baseFragment)
    {
        this.mContext = mContext;
        this.mHeaderView = headerView;
        this.onSendCallBack = onSendCallBack;
        this.baseFragment = baseFragment;
        // initView needs headerView to contain every id it looks up. It also casts mContext to
        // Activity for the expression panel, so a non-Activity context throws ClassCastException.
        initView();
    }
    
    /**
     * 设置默认的文本内容
     * 
     * @param str
     * @param tag
     * @param key
     * @param hintStr
     */
    public void setText(String str, Object tag, String key, String hintStr)
    {
        this.key = key;
        et_sendmessage.setHint(hintStr);
        et_sendmessage.setText(str);
        // The tag rides on the EditText and is returned by onSendClick, so it stays until the next
        // setText.
        et_sendmessage.setTag(tag);
    }
    
    /**
     * 设置输入框下方是否显示
     * 
     * @param isVisibility
     */
    public void setVisibility(boolean isVisibility)
    {
        if (isVisibility)
        {
            mHeaderView.setVisibility(View.VISIBLE);
            // Focus is requested first, then the expression panel is hidden so it does not sit
            // under the keyboard that opens next.
            et_sendmessage.requestFocus();
            this.commentExpressionPanel.hide();
            AppContextUtils.showsoftInput(mContext, et_sendmessage);
        }
        else
        {
            mHeaderView.setVisibility(View.GONE);
            AppContextUtils.hidesoftInput(mContext, et_sendmessage);
        }
    }
    
    /**
     * 切换是否显示的状态
     */
    public void changeVisibility()
    {
        // Toggles by reading the header's current visibility, so it stays in step with other
        // callers of setVisibility.
        if (mHeaderView.getVisibility() == View.VISIBLE)
        {
            setVisibility(false);
        }
        else
        {
            setVisibility(true);
        }
    }
    
    /**
     * 是否显示状态
     * 
     * @return 是否可见
     */
    public boolean isVisibility()
    {
        return mHeaderView.getVisibility() == View.VISIBLE;
    }
    
    private void initView()
    {
        
        bt_smile = (Button)mHeaderView.findViewById(R.id.bt_smile);
        btn_send = (Button)mHeaderView.findViewById(R.id.btn_send);
        et_sendmessage = (EditText)mHeaderView.findViewById(R.id.et_sendmessage);
        viewpager = (ViewPager)mHeaderView.findViewById(R.id.viewpager);
        page_select = mHeaderView.findViewById(R.id.page_select);
        ll_switch_expression = mHeaderView.findViewById(R.id.ll_switch_expression);
        btn_default_expression = mHeaderView.findViewById(R.id.btn_default_expression);
        btn_cloudcall_expression = mHeaderView.findViewById(R.id.btn_cloudcall_expression);
        pageSelect = new ImageView[6];
        pageSelect[0] = (ImageView)mHeaderView.findViewById(R.id.page0_select);
        pageSelect[1] = (ImageView)mHeaderView.findViewById(R.id.page1_select);
        pageSelect[2] = (ImageView)mHeaderView.findViewById(R.id.page2_select);
        pageSelect[3] = (ImageView)mHeaderView.findViewById(R.id.page3_select);
        pageSelect[4] = (ImageView)mHeaderView.findViewById(R.id.page4_select);
        pageSelect[5] = (ImageView)mHeaderView.findViewById(R.id.page5_select);
        for (int i = 0; i < pageSelect.length; i++)
        {
            pageSelect[i].setOnClickListener(this);
        }
        
        btn_cloudcall_expression.setOnClickListener(this);
        btn_default_expression.setOnClickListener(this);
        bt_smile.setOnClickListener(this);
        btn_send.setOnClickListener(this);
        et_sendmessage.setOnClickListener(this);
        // Built after the listeners are set; it is given the same EditText so chosen expressions
        // go into it.
        commentExpressionPanel = new CommentExpressionPanel((Activity)mContext, mHeaderView, et_sendmessage);
        
        et_sendmessage.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                // Losing focus hides the bar and the keyboard directly, without going through
                // setVisibility.
                if (!hasFocus)
                {
                    mHeaderView.setVisibility(View.GONE);
                    ContextUtils.hideSoftKeyboard(baseFragment.getActivity());
                    // 判断是否是圈子列表页面
                    if(baseFragment.getClass().getName().equals(FragmentClassCircleMain.class.getName())){
                    }

                }
            }
        });
        // 设置监听文字输入的变化
        et_sendmessage.addTextChangedListener(new TextWatcher()
        {
            
            // Holds the trimmed text from just before the latest change, so an over-long edit can
            // be rolled back.
            private String before = "";
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                before = s.toString().trim();
            }
            
            @Override
            public void afterTextChanged(Editable s)
            {
                String str = s.toString().trim();
                // Trimmed length is checked, so input of only spaces such as "   " leaves send
                // disabled and unclickable.
                if (str.length() == 0)
                {
                    btn_send.setBackgroundResource(R.drawable.btn_im_blue_down);
                    btn_send.setClickable(false);
                }
                else
                {
                    btn_send.setBackgroundResource(R.drawable.btn_done_bg);
                    btn_send.setClickable(true);
                }
                // 评论最多1000个字符
                if (str.length() > 1000)
                {
                    ToastUtil.showSynShortToast(mContext, mContext.getString(R.string.comment_out_of_max_length), Toast.LENGTH_SHORT);
                    et_sendmessage.setText(before);
                    Selection.setSelection(et_sendmessage.getText(),et_sendmessage.getText().length());
                }
                else
                {
                    // Expressions are rewritten in place on the Editable s, so the field shows
                    // them without a new setText.
                    boolean isShow = ExpressionUtil.checkHasExpress(str);
                    if (isShow)
                    {
                        ExpressionUtil.updateExpression(mContext, s);
                    }
                    if (onSendCallBack != null)
                    {
                        onSendCallBack.onTextChange(str, key);
                    }
                }
                
            }
        });
        
    }
    
    @Override
    public void onClick(View v)
    {
        if (!UICommonUtil.isFastClick())
        {
            int viewId = v.getId();
            // 点击发送按钮
            if (viewId == R.id.btn_send)
            {
                // Nothing happens on send without a callback. The text is read untrimmed before
                // clearing. Clearing fires the watcher first, which disables send and calls
                // onTextChange with "" before onSendClick runs.
                if (this.onSendCallBack != null)
                {
                    String mText = et_sendmessage.getText().toString();
                    et_sendmessage.setText("");
                    onSendCallBack.onSendClick(mText, et_sendmessage.getTag(), key);
                    // Hiding after the callback also drops the keyboard, so each send closes the
                    // bar.
                    this.setVisibility(false);
                }
            }
            else if (viewId == R.id.bt_smile)
            {
                // Toggles the expression panel; when opening it, the keyboard is hidden first so
                // both are not shown at once.
                if (this.commentExpressionPanel.getVisiable() == View.VISIBLE)
                {
                    this.commentExpressionPanel.hide();
                }
                else
                {
                    AppContextUtils.hidesoftInput(mContext, et_sendmessage);
                    commentExpressionPanel.show();
                }
            }
            else if (viewId == R.id.et_sendmessage)
            {
                // Tapping the text field closes the expression panel so the keyboard can take its
                // place.
                commentExpressionPanel.hide();
            }
        }
        
    }
    
    /**
     * 回调
     */
    public interface OnSendCallBack
    {
        /**
         * Gets the untrimmed text, the tag from setText and the key; the field is already empty
         * when this runs.
         */
        void onSendClick(String str, Object tag, String key);
        
        /**
         * Called with the trimmed text after each accepted change, including "" when the field is
         * cleared on send.
         */
        void onTextChange(String str, String key);
    }
}
