/*
 * Shows the empty-list placeholder by inflating a layout into this LinearLayout. Tapping its text
 * opens the publish dialog for the fragment passed in. In album mode the text's drawables are
 * cleared and an album-specific message is shown instead.
 */
package com.velroro.circle.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velroro.circle.ui.R;
import com.velroro.circle.ui.base.BaseFragment;
import com.velroro.circle.ui.view.child.DialogPublishView;
import com.velroro.circle.ui.view.child.base.DialogView;
import com.velroro.utils.ui.UICommonUtil;

/**
 * 页面为空的显示类
 * 
 */
public class ListNoneView extends LinearLayout
{
    private BaseFragment baseFragment;
    
    /**
     * Only the three-argument constructor sets this, and it does so before initView reads it; the
     * other constructors leave the default look.
     */
    private boolean isAlbum = false;
    
    /**
     * <默认构造函数>
     * 
     * @param context Context
     * @param attrs AttributeSet
     * @param basequickFragment BaseFragment
     */
    public ListNoneView(Context context, AttributeSet attrs, BaseFragment basequickFragment)
    {
        
        super(context, attrs);
        baseFragment = basequickFragment;
        initView();
    }
    
    /**
     * <默认构造函数>
     * 
     * @param context Context
     * @param basequickFragment BaseFragment
     */
    
    public ListNoneView(Context context, BaseFragment basequickFragment)
    {
        super(context);
        baseFragment = basequickFragment;
        initView();
    }
    
    public ListNoneView(Context context, BaseFragment basequickFragment, boolean isalbum)
    {
        super(context);
        baseFragment = basequickFragment;
        isAlbum=isalbum;
        // isAlbum must be assigned before this call, because initView reads it once while building
        // the view and does not re-check it later.
        initView();
    }

    /**
     * 初始化界面
     * 
     */
    public void initView()
    {
        View.inflate(getContext(), R.layout.layout_list_none, this);
        final TextView textView = (TextView)this.findViewById(R.id.tv_content_none);
        if (isAlbum)
        {
            // Clears every compound drawable so the album message shows as plain text.
            textView.setCompoundDrawables(null, null, null, null);
            textView.setText(baseFragment.getString(R.string.album_circle_none));
        }
        textView.setOnClickListener(new OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                // Skips taps that isFastClick reports as too quick, so a double tap does not stack
                // two publish dialogs.
                if (!UICommonUtil.isFastClick())
                {
                    DialogView dialogView = new DialogPublishView(baseFragment);
                    dialogView.initDialog();
                    dialogView.show();
                }
            }
        });
    }
    
}
