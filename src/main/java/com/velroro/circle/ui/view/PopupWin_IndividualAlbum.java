/*
 * Shows a drop-down menu for a personal album, anchored to a view that the owning fragment puts in
 * dataMap. Its history entry switches the content area to the history-message fragment and the top
 * bar to a title fragment. It then pushes the history title into the title fragment's bundle and
 * refreshes it. A touch outside the window, or the cancel entry, just dismisses the menu.
 */
package com.velroro.circle.ui.view;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.velroro.circle.ui.R;
import com.velroro.circle.ui.base.BaseFragment;
import com.velroro.circle.ui.fragment.FragmentFactory;
import com.velroro.circle.ui.fragment.content.FragmentMsgDetailPhoto;
import com.velroro.circle.ui.view.child.base.BaseChildView;
import com.velroro.utils.ui.UICommonUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 个人相册中底部菜单点击弹出菜单
 * 
 */
@SuppressLint("ClickableViewAccessibility")
public class PopupWin_IndividualAlbum extends BaseChildView implements View.OnClickListener, View.OnTouchListener
{
    /**
     * Created in initView; onClick and onTouch assume initView has already run, or this is still
     * null.
     */
    private PopupWindow popupWindow;
    
    public PopupWin_IndividualAlbum(BaseFragment baseFragment)
    {
        super(baseFragment);
    }
    
    @Override
    public Handler setHandler()
    {
        // This child view needs no message handler, so it returns null.
        return null;
    }
    
    /**
     * Reads the anchor view from dataMap under FragmentMsgDetailPhoto.MAPKEY_POPUPDROPVIEW, so
     * that entry must be a View before initView runs. The menu opens below it, shifted 5 pixels
     * right.
     */
    @SuppressLint("InflateParams")
    @Override
    public void initView()
    {
        // 获取自定义布局文件popupwindow_individualalbum.xml的视图
        View popupwindow_view = LayoutInflater.from(activity.getActivity())
            .inflate(R.layout.popupwindow_individualalbum, null);
        // 创建PopupWindow实例
        popupWindow = new PopupWindow(popupwindow_view, LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT, true);
        // 设置背景
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.dark));
        // 点击其他地方消失
        popupWindow.setTouchable(true);
        // Routes touches on the popup to onTouch, which dismisses it on ACTION_OUTSIDE.
        popupWindow.setTouchInterceptor(this);
        popupWindow.setOutsideTouchable(true);
        popupwindow_view.findViewById(R.id.msg_tv).setOnClickListener(this);
        popupwindow_view.findViewById(R.id.cancel_tv).setOnClickListener(this);
        
        // 在父控件下方弹出popupWindow
        popupWindow.showAsDropDown((View)dataMap.get(FragmentMsgDetailPhoto.MAPKEY_POPUPDROPVIEW), 5, 0);
        
    }
    
    @Override
    public void onClick(View v)
    {
        if (!UICommonUtil.isFastClick())
        {
            if (v.getId() == R.id.msg_tv)
            {
                // Dismisses before switching fragments so the menu does not stay over the new
                // screens.
                popupWindow.dismiss();
                baseFragment.systemBaseFrag.setAndShowContentFragment(FragmentFactory.FragmentType.FRAGMENT_CONTENT_HISTORY_MSG, null);
                baseFragment.systemBaseFrag.setAndShowTopFragment(FragmentFactory.FragmentType.FRAGMENT_TOP_TITLE, null);
                // A fresh map, separate from the dataMap that initView reads the anchor from.
                Map<String, Object> dataMap = new HashMap<String, Object>();
                dataMap.put("KEY_HISTORY_TITLE", baseFragment.systemBaseFrag.getString(R.string.history_msg_title));
                // The title is written into the top fragment's bundle and then refreshed, so the
                // already-shown title fragment redraws with the history title.
                baseFragment.systemBaseFrag.setOrUpdateFragmentBundle(FragmentFactory.FragmentType.FRAGMENT_TOP_TITLE, dataMap);
                baseFragment.systemBaseFrag.refreshFrag(FragmentFactory.FragmentType.FRAGMENT_TOP_TITLE);
            }
            else if (v.getId() == R.id.cancel_tv)
            {
                popupWindow.dismiss();
            }
        }
        
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        boolean ret = false;
        // ACTION_OUTSIDE only arrives because the window is outside-touchable; every other event
        // returns false and keeps its normal handling.
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE)
        {
            popupWindow.dismiss();
            ret = true;
        }
        return ret;
    }
}
