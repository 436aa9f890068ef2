/*
 * Shows the photos of one message and lets the user step to the previous or next message in a list
 * that has pictures. onCreateView reads the message, the list and the index from the arguments. It
 * sets the top title to the message date, then builds the child view reflectively from the class
 * UIParserUtil supplies, with an empty BaseChildView if that fails. initChildView gives the
 * message to the child view and requests its detail. completedTask then reads media, comments and
 * lauds from the local database, posts them to the child view's handler, and stores the media in
 * this fragment's bundle. refresh(Map) moves msgDetailInfo and index to a neighbouring entry that
 * has pictures and reloads.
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

import com.velroro.circle.beans.dbmodle.CommentDetailInfo;
import com.velroro.circle.beans.dbmodle.LaudDetailInfo;
import com.velroro.circle.beans.dbmodle.MediaInfo;
import com.velroro.circle.beans.dbmodle.MsgDetailInfo;
import com.velroro.circle.beans.httpentity.MsgDetailResp;
import com.velroro.circle.managers.db.CommentDetailDBManager;
import com.velroro.circle.managers.db.LaudDetailDBManager;
import com.velroro.circle.managers.db.MediaInfoDBManager;
import com.velroro.circle.managers.http.CircleTaskManager;
import com.velroro.circle.managers.http.callback.MsgDetailCompletedListener;
import com.velroro.circle.ui.UIParserUtil;
import com.velroro.circle.ui.base.BaseFragment;
import com.velroro.circle.ui.fragment.FragmentFactory;
import com.velroro.circle.ui.view.child.base.BaseChildView;
import com.velroro.utils.DateTimeUtils;
import com.velroro.utils.ui.ProgressDialogUtil;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 查看动态图片
 *
 */
public class FragmentMsgDetailPhoto extends BaseFragment implements MsgDetailCompletedListener {

    /**
     * view的视图
     */
    private BaseChildView view;

    /**
     * The "what" code of the message completedTask posts to the child view's handler.
     */
    public static int MSG_REFRESH = 1;

    /* 传进来的MsgDetailInfo */
    public static String MAPKEY_MSGDETAILINFO = "KEY_MSGDETAILINFO";
    /* 我的相册子列表的ArrayList<MsgDetailInfo>,当中要包含我点击的动态（只有配图的动态） */
    public static String MAPKEY_MSGLIST_ALBUM = "MAPKEY_MSGLIST_ALBUM";
    /* 我现在查看的以上动态的序号 */
    public static String MAPKEY_MSGLIST_ALBUM_INDEX = "MAPKEY_MSGLIST_ALBUM_INDEX";
    /* 弹出对话框 */
    public static String MAPKEY_POPUPDROPVIEW = "KEY_POPUPDROPVIEW";

    public static String MAPKEY_MEDIAINFO = "MAPKEY_MEDIAINFO";
    public static String BUNDLEKEY_MEDIAINFO = "BUNDLEKEY_MEDIAINFO";
    public static String BUNDLEKEY_LAUDDETAILINFO = "KEY_LAUDDETAILINFO";
    public static String BUNDLEKEY_COMMENTDETAILINFO = "KEY_COMMENTDETAILINFO";
    /* 动态详情 */
    private MsgDetailInfo msgDetailInfo;
    /* 我的相册子列表 */
    private List<MsgDetailInfo> msgDetailInfoList;
    /* 当前查看的动态在相册子列表中的序号 */
    private int index;
    public static String MAPKEY_NEXT_MSGPHOTO = "MAPKEY_NEXT_MSGPHOTO";
    public static String MAPKEY_LAST_MSGPHOTO = "MAPKEY_LAST_MSGPHOTO";
    /**
     * Rebuilt on every initChildView call, so the child view always receives a map holding only
     * the current message.
     */
    private Map<String, Object> dataMap;

    /**
     * 创建试图
     */
    @SuppressLint({ "NewApi", "ClickableViewAccessibility" })
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The literal matches MAPKEY_MSGDETAILINFO.
            if (bundle.containsKey("KEY_MSGDETAILINFO")) {
                msgDetailInfo = (MsgDetailInfo) bundle.getSerializable("KEY_MSGDETAILINFO");
            }
            if (bundle.containsKey(MAPKEY_MSGLIST_ALBUM)) {
                msgDetailInfoList = (List<MsgDetailInfo>) bundle.getSerializable(MAPKEY_MSGLIST_ALBUM);
            }
            if (bundle.containsKey(MAPKEY_MSGLIST_ALBUM_INDEX)) {
                index = bundle.getInt(MAPKEY_MSGLIST_ALBUM_INDEX);
            }
        }
        // initTop reads msgDetailInfo, so it must run after the arguments are read.
        initTop();

        try {
            // The constructor must take a single BaseFragment, and the fragment passes itself in.
            Class<?> historyMsgClass = UIParserUtil.getMsgDetailPhotoPreView();
            Constructor<?> constructor = historyMsgClass.getDeclaredConstructor(new Class<?>[] { BaseFragment.class });
            // Allows a non-public constructor to be invoked.
            constructor.setAccessible(true);
            view = (BaseChildView) constructor.newInstance(this);
            initChildView();
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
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

        return view;
    }

    /**
     * 初始化view相关内容
     */
    private void initChildView() {
        dataMap = new HashMap<String, Object>();
        dataMap.put(MAPKEY_MSGDETAILINFO, msgDetailInfo);
        view.setDataMap(dataMap);
        view.initView();
        // The reply arrives through completedTask, because this fragment is the listener.
        CircleTaskManager.msgDetail(this, msgDetailInfo.getMsgID());
    }

    /**
     * 初始化top
     */
    private void initTop() {
        HashMap<String, Object> topDataMap = new HashMap<String, Object>();
        topDataMap.put("KEY_MSGDETAILPHOTO_MSGDATA", DateTimeUtils.getChineseDateFormatString(msgDetailInfo.getMsgTs()));
        systemBaseFrag.setOrUpdateFragmentBundle(FragmentFactory.FragmentType.FRAGMENT_TOP_TITLE, topDataMap);
        systemBaseFrag.refreshFrag(FragmentFactory.FragmentType.FRAGMENT_TOP_TITLE);
    }

    /**
     * 刷新view中的数据
     */
    @SuppressLint("NewApi")
    @Override
    public void completedTask(MsgDetailResp resp) {
        String msgID = msgDetailInfo.getMsgID();
        // The argument count must match the placeholders. "MSGID is null" has none, so a null id
        // gives three arguments. Id "m1", user "u" and timestamp 100 give {"m1","u","100","1"}.
        String[] mediaSelectionArgs = msgID == null
                ? new String[]{msgDetailInfo.getUserID(), msgDetailInfo.getMsgTs() + "", "1"}
                : new String[]{msgID, msgDetailInfo.getUserID(), msgDetailInfo.getMsgTs() + "", "1"};
        // Only media with BUZTYPE "1" for this user and timestamp are read, sorted by MEDIAINDEX
        // ascending.
        List<MediaInfo> mediaInfos = MediaInfoDBManager.findAll(getActivity(),
                "MSGID"
                        + (msgID == null ? " is null " : " = ?") + " and "
                        + "USERID" + " = ? and " + "TIMESTAMP" + " = ? and " + "BUZTYPE" + " = ?",
                mediaSelectionArgs, "MEDIAINDEX"
                        + " asc");
        // Comments and lauds are filtered by message id alone, with an empty argument array when
        // the id is null.
        List<CommentDetailInfo> commentDetailInfos = CommentDetailDBManager.findAll(getActivity(), "MSGID" + (msgID == null ? " is null" : " = ?"),
                msgID == null ? new String[0] : new String[]{msgID}, null);
        List<LaudDetailInfo> laudDetailInfoInfos = LaudDetailDBManager.findAll(getActivity(), "MSGID" + (msgID == null ? " is null" : " = ?"),
                msgID == null ? new String[0] : new String[]{msgID}, null);
        // The three lists go to the child view through its handler as serializable values in the
        // message bundle.
        Message msg = new Message();
        msg.what = MSG_REFRESH;
        Bundle bundle = new Bundle();
        bundle.putSerializable(BUNDLEKEY_MEDIAINFO, (Serializable) mediaInfos);
        bundle.putSerializable(BUNDLEKEY_COMMENTDETAILINFO, (Serializable) commentDetailInfos);
        bundle.putSerializable(BUNDLEKEY_LAUDDETAILINFO, (Serializable) laudDetailInfoInfos);
        msg.setData(bundle);
        view.getHandler().sendMessage(msg);

        Map<String, Object> dateMap = new HashMap<String, Object>();
        dateMap.put(MAPKEY_MEDIAINFO, mediaInfos);
        // The media list is also kept in this fragment's own bundle under MAPKEY_MEDIAINFO.
        systemBaseFrag.setOrUpdateFragmentBundle(
                FragmentFactory.FragmentType.FRAGMENT_CONTENT_MSGDETAILPHOTO, dateMap);

    }

    /**
     * 刷新当前页面前端
     */
    @Override
    public void refresh(Map<String, Object> data) {
        // Scans forward from index + 1 and stops at the first message with a non-empty picture
        // list, skipping text-only entries. With index 2, entry 3 without pictures and entry 4
        // with pictures, it moves to index 4. If none is found, nothing changes.
        if (data.containsKey(MAPKEY_NEXT_MSGPHOTO) && (Boolean) data.get(MAPKEY_NEXT_MSGPHOTO)) {
            for (int i = index + 1; i < msgDetailInfoList.size(); i++) {
                MsgDetailInfo msg = msgDetailInfoList.get(i);
                ArrayList<MediaInfo> picList = msg.getPicList();
                if (picList != null && !picList.isEmpty()) {
                    msgDetailInfo = msg;
                    index = i;
                    initTop();
                    initChildView();
                    // 等待控件
                    showHandoverWaitDialog();
                    break;
                }
            }
        } else if (data.containsKey(MAPKEY_LAST_MSGPHOTO) && (Boolean) data.get(MAPKEY_LAST_MSGPHOTO)) {
            // The same scan runs backwards from index - 1 down to 0.
            for (int i = index - 1; i >= 0; i--) {
                MsgDetailInfo msg = msgDetailInfoList.get(i);
                ArrayList<MediaInfo> picList = msg.getPicList();
                if (picList != null && !picList.isEmpty()) {
                    msgDetailInfo = msg;
                    index = i;
                    initTop();
                    initChildView();
                    // 等待控件
                    showHandoverWaitDialog();
                    break;
                }
            }
        }
        // The super call runs whether or not the view moved to another message.
        super.refresh(data);

    }

    // 等待控件
    private void showHandoverWaitDialog() {
        // The dialog is shown for a fixed 500 ms, whether or not the new data has arrived.
        final ProgressDialogUtil progressDialogUtil = new ProgressDialogUtil(getActivity());
        progressDialogUtil.show("");
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                progressDialogUtil.hide();
            }
        }, 500);
    }
    @Override
    public void refresh() {
        // Requests the detail for the current message again; completedTask then re-reads the
        // database and refreshes the child view.
        CircleTaskManager.msgDetail(this, msgDetailInfo.getMsgID());
        super.refresh();
    }


}
