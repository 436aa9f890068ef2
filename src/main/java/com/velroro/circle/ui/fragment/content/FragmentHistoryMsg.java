/*
 * Shows the logged-in user's message history in a list view whose class UIParserUtil chooses at
 * run time; it is created by reflection with this fragment as its list listener. Each refresh or
 * load-more asks CircleTaskManager for a communication list. When that completes, completedTask
 * re-reads up to page*20 of the user's rows that are newer than the clear mark from the local
 * database and posts them to the view's handler. Clearing saves the newest shown timestamp as that
 * mark, per user in preferences, so older rows stay hidden after reloads and restarts.
 */
package com.velroro.circle.ui.fragment.content;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.velroro.circle.beans.dbmodle.HistoryMsg;
import com.velroro.circle.beans.httpentity.CommunicationListResp;
import com.velroro.circle.managers.cache.CircleApplicationCache;
import com.velroro.circle.managers.db.HistoryMsgDBManager;
import com.velroro.circle.managers.http.CircleTaskManager;
import com.velroro.circle.managers.http.callback.CommunicationListCompletedListener;
import com.velroro.circle.ui.UIParserUtil;
import com.velroro.circle.ui.base.BaseFragment;
import com.velroro.circle.ui.fragment.FragmentFactory;
import com.velroro.circle.ui.view.child.base.BaseChildView;
import com.velroro.utils.cache.PreferencesUtil;
import com.velroro.utils.ui.view.QLXListView;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * 历史消息 的 数据整理，并填充 到 实际UI视图 上  的 泛型 类
 */
@SuppressLint("NewApi")
public class FragmentHistoryMsg extends BaseFragment implements CommunicationListCompletedListener,QLXListView.IXListViewListener {

    /**
     * Preference key prefix; the full key adds "_" and the user id, so each user keeps a separate
     * clear mark.
     */
    public static String PRE_CLEANMSGTS = "PRE_CLEANMSGTS";
    /**
     * Number of 20-row pages to show; the query limit is page*20.
     */
    private int page;
    private long lastMsgTS;// 圈子最后一条循环消息的时间戳
    private String userId;
    /**
     * Rows with CMTTS at or below this are not shown; 0 means nothing has been cleared.
     */
    private long cleanMsgTS;
    public static final int SUCCESS_GET_DATA = 0; 
    public static String BUNDLEKEY_HISTORYMSGS = "KEY_HISTORYMSGS";
    public static String MAPKEY_LISTLISTENER = "KEY_LISTLISTENER";
    public static String REFRESH_ISCLEAN = "REFRESH_ISCLEAN"; //刷新标记  是否为 清空列表
    private List<HistoryMsg> historyMsgs;
    private BaseChildView view;
    private PreferencesUtil preferencesUtil;
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        historyMsgs = new ArrayList<HistoryMsg>();
        preferencesUtil = new PreferencesUtil(appContext);
        userId = CircleApplicationCache.getInstance().getLoginUserID();
        cleanMsgTS = preferencesUtil.get(PRE_CLEANMSGTS+"_"+userId,0l);
        try {
            @SuppressWarnings({ "unchecked", "rawtypes" })
            Class<BaseChildView> clazz = (Class)UIParserUtil.getHistoryMsgListView();
            Constructor<BaseChildView> constructor = clazz.getDeclaredConstructor(BaseFragment.class);
            constructor.setAccessible(true);
            view = constructor.newInstance(this);
            Map<String, Object> dataMap = new HashMap<String,Object>();
            // The view gets this fragment as its list listener through the data map.
            dataMap.put(MAPKEY_LISTLISTENER, this);
            view.setDataMap(dataMap);
            view.initView();
            // Loading starts only once the view has been set up.
            onListViewRefresh();
        } catch (Exception e) {
            e.printStackTrace();
            // If any step fails, an empty child view stands in so the fragment still returns a
            // view.
            view = new BaseChildView(this) {
                
                @Override
                public void initView() {
                    
                }

                @Override
                public Handler setHandler() {
                    return null;
                }
            };
        }
        view.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        return view;
    }

    @Override
    public void completedTask(CommunicationListResp result) {
        systemBaseFrag.refreshFrag(FragmentFactory.FragmentType.FRAGMENT_TOP_TITLE);
        if(getActivity() != null) {
            // The result argument is not read; rows come from the database newest first, so with
            // page 2 the query ends in LIMIT 40. If the activity is gone, the previous list is
            // posted again.
            historyMsgs = HistoryMsgDBManager.findAll(appContext,
                    "USERID = ? and CMTTS > ? ", new String[] {
                    "" + userId, "" + cleanMsgTS }, "CMTTS desc LIMIT " +
                    page*20);
        }
        Message msg = Message.obtain();
        msg.what = SUCCESS_GET_DATA;
        Bundle promptMessage = new Bundle();
        promptMessage.putSerializable(BUNDLEKEY_HISTORYMSGS, (Serializable)historyMsgs);
        msg.setData(promptMessage);
        view.getHandler().sendMessage(msg);
        if(historyMsgs == null || historyMsgs.isEmpty())
            return;
        // Rows are newest first, so the last one is the oldest shown, and its timestamp is where
        // load-more continues from.
        lastMsgTS = historyMsgs.get(historyMsgs.size() - 1).getCmtts();
    }

    @Override
    public void onListViewRefresh() {
        page = 1;
        // Page goes back to 1, so the next completedTask reads at most 20 rows.
        CircleTaskManager.communicationList(this, cleanMsgTS,1);
    }

    @Override
    public void onListViewLoadMore() {
        //有数据则继续向上获取数据
        if(cleanMsgTS < lastMsgTS){
            // For example, with cleanMsgTS 0 and lastMsgTS 500, page grows and the request starts
            // from 500 with flag 0, while refresh uses flag 1.
            page ++;
            CircleTaskManager.communicationList(this, lastMsgTS,0);
        }else{
            //无数据则提示用户无更多数据
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    // After one second the same page count is read from the database and posted
                    // again.
                    completedTask(null);
                }
            }, 1000);
        }

    }

    /**
     * 清空 历史消息 记录，    并且 传递  是否删除的  bundle
     */
    @Override
    public void refresh(Map<String,Object> data){
        // A missing key or a false value does nothing.
        if(data.containsKey(REFRESH_ISCLEAN) && (Boolean)data.get(REFRESH_ISCLEAN)){
            if(historyMsgs != null && !historyMsgs.isEmpty()){
                // Index 0 is the newest row, so everything shown so far falls at or below the new
                // mark.
                cleanMsgTS = historyMsgs.get(0).getCmtts();
                // Once stored, the mark is read back in onCreateView on the next visit.
                preferencesUtil.put(PRE_CLEANMSGTS+"_"+userId, cleanMsgTS);
                Message msg = Message.obtain();
                msg.what = SUCCESS_GET_DATA;
                Bundle promptMessage = new Bundle();
                promptMessage.putSerializable(BUNDLEKEY_HISTORYMSGS, new ArrayList<HistoryMsg>());
                msg.setData(promptMessage);
                view.getHandler().sendMessage(msg);
            }
            // The user's database rows are deleted even when the list was empty and the mark
            // unchanged.
            HistoryMsgDBManager.delete(appContext,
                "USERID= ? ", new String[]{""+userId});//清空数据库
        }
    }

}
