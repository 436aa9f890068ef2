/*
 * Runs the chat screen on top of EaseChatFragment and also acts as its helper callback, so the
 * base class calls back into it for avatar, bubble, menu and detail events. Setup registers the
 * attachment menu, the emoji groups and the title-bar actions, and for group chats adds an
 * @-mention trigger. The pickers, recorders and menus it launches report back through
 * onActivityResult, where their results become sent messages, clipboard copies, deletions or title
 * changes. Every outgoing message passes through sendMessage, which after the SDK send reports it
 * to the app's own server: it is saved and then pushed when the recipient is one of the logged-in
 * user's children, and it is always posted as an offline notice. chatType selects behaviour
 * throughout, with 1 single chat, 2 group and 3 chat room, as the code's own comments mark them.
 */
package com.altetro.rebirth.ui.fragment;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.android.volley.Request;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMLocationMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.model.EaseAtMessageHelper;
import com.hyphenate.easeui.ui.EaseChatFragment;
import com.hyphenate.easeui.utils.EaseUserUtils;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;
import com.hyphenate.util.EasyUtils;
import com.hyphenate.util.PathUtil;
import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.MainIMActivity;
import com.altetro.rebirth.activity.album.LocalPhotoSelectorActivity;
import com.altetro.rebirth.activity.contact.ContactDetailActivity;
import com.altetro.rebirth.bean.ChildInfo;
import com.altetro.rebirth.bean.EmUser;
import com.altetro.rebirth.dao.ChildDao;
import com.altetro.rebirth.dao.EmUserDao;
import com.altetro.rebirth.domain.EmojiconExampleGroupData;
import com.altetro.rebirth.domain.EmojiconPotatoGroupData;
import com.altetro.rebirth.http.volley.VolleyUtil;
import com.altetro.rebirth.loaddata.HttpUrl;
import com.altetro.rebirth.ui.activity.ContextMenuActivity;
import com.altetro.rebirth.ui.activity.GroupDetailsActivity;
import com.altetro.rebirth.ui.activity.ImageGridActivity;
import com.altetro.rebirth.ui.activity.IndividualDetailActivity;
import com.altetro.rebirth.ui.activity.MemberChooseActivity;
import com.altetro.rebirth.ui.activity.PickAtUserActivity;
import com.altetro.rebirth.ui.activity.SmallVideoRecorderActivity;
import com.altetro.rebirth.ui.activity.VideoCallActivity;
import com.altetro.rebirth.ui.activity.VoiceCallActivity;
import com.altetro.rebirth.utils.GsonUtil;
import com.altetro.rebirth.utils.L;
import com.altetro.rebirth.utils.SharedPreferencesUtil;
import com.altetro.rebirth.utils.ToastUtil;
import com.altetro.rebirth.utils.Utils;
import com.altetro.rebirth.utils.ui.LoadingDialogUtil;
import com.altetro.rebirth.widget.ChatRowVoiceCall;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ChatFragment extends EaseChatFragment implements EaseChatFragment.EaseChatFragmentHelper {
    /**
     * Static handle to the most recently set-up instance; it is assigned in setUpView and is not
     * cleared anywhere in this class.
     */
    public static ChatFragment self;
    /**
     * Ids passed to inputMenu.registerExtendMenuItem and received back in onExtendMenuItemClick;
     * they share numbers with the request codes below, but item ids are only compared with item
     * ids and request codes only with request codes.
     */
    static final int ITEM_TAKE_PICTURE = 1;
    static final int ITEM_PICTURE = 2;
    static final int ITEM_LOCATION = 3;
    static final int ITEM_SMALL_VIDEO = 4;
    private static final int ITEM_VIDEO = 11;
    private static final int ITEM_FILE = 12;
    private static final int ITEM_VOICE_CALL = 13;
    private static final int ITEM_VIDEO_CALL = 14;

    /**
     * Request codes for startActivityForResult, matched in onActivityResult; the local photo
     * picker uses the literal 3 instead of a named constant.
     */
    private static final int REQUEST_CODE_SELECT_VIDEO = 11;
    private static final int REQUEST_CODE_SELECT_FILE = 12;
    private static final int REQUEST_CODE_GROUP_DETAIL = 13;
    private static final int REQUEST_CODE_CONTEXT_MENU = 14;
    private static final int REQUEST_CODE_SELECT_AT_USER = 15;
    private static final int REQUEST_CODE_INDIVIDUAL_DETAIL = 16;
    private static final int REQUEST_CODE_SMALL_VIDEO = 17;

    /**
     * Custom row types returned by CustomChatRowProvider.getCustomChatRowType; the provider
     * reports a type count of 4 to match these four values.
     */
    private static final int MESSAGE_TYPE_SENT_VOICE_CALL = 1;
    private static final int MESSAGE_TYPE_RECV_VOICE_CALL = 2;
    private static final int MESSAGE_TYPE_SENT_VIDEO_CALL = 3;
    private static final int MESSAGE_TYPE_RECV_VIDEO_CALL = 4;

    private EmUserDao emUserDao;
    private ChildDao childDao;
    private SharedPreferencesUtil spu;

    /**
     * A new dialog is created by each queryEMClassList call and hidden by that request's
     * callbacks.
     */
    LoadingDialogUtil loadingDialogUtil = null;

    /**
     * itemStrings, itemdrawables and itemIds are parallel arrays read by index in
     * registerExtendMenuItem, so entry i of each describes one menu item and all three must keep
     * the same length and order; the loop runs to itemStrings.length.
     */
    protected int[] itemStrings = {R.string.attach_picture, R.string.attach_take_pic, R.string.small_video,
            R.string.attach_location};
    protected int[] itemdrawables = {R.drawable.ease_chat_image_selector, R.drawable.ease_chat_takepic_selector,
            R.drawable.ease_chat_small_video_seletor, R.drawable.ease_chat_location_selector};
    protected int[] itemIds = {ITEM_PICTURE, ITEM_TAKE_PICTURE, ITEM_SMALL_VIDEO, ITEM_LOCATION};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void setUpView() {
        // self, the DAOs, the preferences and this fragment as helper are all set before
        // super.setUpView() runs; titleBar and inputMenu are only used after that call returns.
        self = this;
        emUserDao = new EmUserDao(getActivity());
        childDao = new ChildDao(getActivity());
        spu = SharedPreferencesUtil.getInstance(getActivity());
        setChatFragmentListener(this);
        super.setUpView();
        // set click listener
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // chatType 1 opens the individual detail screen; every other type, chat room 3 included,
        // goes to toGroupDetails.
        titleBar.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                L.i("ChatFragment", "titlebar右边点击事件");
                if(chatType == 1){ // 单聊
                    toIndividualDetail();
                }else {
                    toGroupDetails();
                }
            }
        });

        // Looks the chat partner up among the logged-in user's children by userId. For example, if
        // a child record has userId "u2" and toChatUsername is "u2", the right title-bar button is
        // hidden. toChatUsername is the receiver of equals, so it must not be null.
        List<ChildInfo> childList = childDao.queryListByLoginUserId(spu.getString("userId"));
        ChildInfo childInfo = null;
        for(ChildInfo tempInfo : childList){
            if(toChatUsername.equals(tempInfo.userId)){
                childInfo = tempInfo;
                break;
            }
        }

        if(childInfo != null){
            titleBar.setRightLayoutVisibility(View.GONE);
        }else {
            titleBar.setRightLayoutVisibility(View.VISIBLE);
        }

        //add sb emojicon group
        inputMenu.getEmojiconMenu().addEmojiconGroup(EmojiconExampleGroupData.getData());
        //add potato emojicon group
        inputMenu.getEmojiconMenu().addEmojiconGroup(EmojiconPotatoGroupData.getData());

        // Only group chats get the @ trigger. count == 1 limits it to a single inserted character,
        // so typing "@" opens PickAtUserActivity while pasting "@bob" (count 4) does not; the
        // picked name comes back through REQUEST_CODE_SELECT_AT_USER.
        if (chatType == 2){ // 群聊
            inputMenu.getPrimaryMenu().getEditText().addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if(count == 1 && "@".equals(String.valueOf(s.charAt(start)))){
                        startActivityForResult(new Intent(getActivity(), PickAtUserActivity.class)
                                .putExtra("groupId", toChatUsername), REQUEST_CODE_SELECT_AT_USER);
                    }
                }
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }
                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }
    }

    /**
     * Registers the four shared items in array order, then adds voice call and video call only for
     * single chats, so those two items never appear in group chats or chat rooms.
     */
    @Override
    protected void registerExtendMenuItem() {
        //扩展
        for(int i = 0; i < itemStrings.length; i++){
            inputMenu.registerExtendMenuItem(itemStrings[i], itemdrawables[i], itemIds[i], extendMenuItemClickListener);
        }
        if(chatType == 1){ // 单聊才有音视频通话
            inputMenu.registerExtendMenuItem(R.string.attach_voice_call, R.drawable.ease_chat_voice_call_selector, ITEM_VOICE_CALL, extendMenuItemClickListener);
            inputMenu.registerExtendMenuItem(R.string.attach_video_call,R.drawable.ease_chat_video_call_selector,ITEM_VIDEO_CALL,extendMenuItemClickListener);
        }
    }

    /**
     * super runs first. The context-menu result is checked before, and regardless of, RESULT_OK
     * because ContextMenuActivity reports the user's choice through its own result codes; every
     * other request is acted on only when the result is RESULT_OK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CONTEXT_MENU) {
            switch (resultCode) {
            case ContextMenuActivity.RESULT_CODE_COPY: // 复制消息
                // Copy casts the body to EMTextMessageBody, so it relies on contextMenuMessage
                // being a text message.
                clipboard.setPrimaryClip(ClipData.newPlainText(null,((EMTextMessageBody)contextMenuMessage.getBody()).getMessage()));
                break;
            case ContextMenuActivity.RESULT_CODE_DELETE: // 删除消息
                // Removes the message from the stored conversation, then refreshes the list so the
                // deleted bubble disappears.
                conversation.removeMessage(contextMenuMessage.getMsgId());
                messageList.refresh();
                break;
            case ContextMenuActivity.RESULT_CODE_FORWARD: // 转发
                // Forwarding is handed to MemberChooseActivity along with the message id; it is
                // started without a result, so nothing here reacts to the outcome.
                Intent intent = new Intent(getActivity(), MemberChooseActivity.class);
                intent.putExtra("forward_msg_id", contextMenuMessage.getMsgId());
                intent.putExtra("function_type", 2);
                startActivity(intent);
                break;
            default:
                break;
            }
        }
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Result of selectPicFromLocal: each path in "image_path_list" becomes its own
                // image message, sent in list order; a null or empty list sends nothing.
                case 3: // 发送本地选择的图片
                    if (data != null) {
                        List<String> pathList = (List<String>) data.getSerializableExtra("image_path_list");
                        if(!Utils.listIsNullOrEmpty(pathList)){
                            for(String path : pathList){
                                sendImageMessage(path);
                            }
                        }
                    }
                    break;
                // Recorded small video: a MICRO_KIND thumbnail is written as a JPEG at quality 100
                // to a new "thvideo" plus timestamp file in the SDK image path, then the video is
                // sent with duration 0. Any exception, including one from a null thumbnail bitmap,
                // is caught and printed, and then no message is sent.
                case REQUEST_CODE_SMALL_VIDEO:
                    String videoPath = data.getStringExtra("path");
                    File file = new File(PathUtil.getInstance().getImagePath(), "thvideo" + System.currentTimeMillis());
                    try {
                        FileOutputStream fos = new FileOutputStream(file);
                        Bitmap ThumbBitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MICRO_KIND);
                        ThumbBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        fos.close();
                        sendVideoMessage(videoPath, file.getAbsolutePath(), 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Same thumbnail steps as the small-video case, but guarded by a null check on
                // data, and the "dur" extra is sent as the duration (0 when absent).
                case REQUEST_CODE_SELECT_VIDEO: //发送本地选择的视频
                    if (data != null) {
                        int duration = data.getIntExtra("dur", 0);
                        String videoPath1 = data.getStringExtra("path");
                        File file1 = new File(PathUtil.getInstance().getImagePath(), "thvideo" + System.currentTimeMillis());
                        try {
                            FileOutputStream fos = new FileOutputStream(file1);
                            Bitmap ThumbBitmap = ThumbnailUtils.createVideoThumbnail(videoPath1, MediaStore.Images.Thumbnails.MICRO_KIND);
                            ThumbBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                            fos.close();
                            sendVideoMessage(videoPath1, file1.getAbsolutePath(), duration);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                // A non-empty "groupName" returned by the group detail screen replaces the title;
                // an empty or missing name leaves the title unchanged.
                case REQUEST_CODE_GROUP_DETAIL:
                    if (data != null) {
                        String groupName = data.getStringExtra("groupName");
                        if(!Utils.isEmpty(groupName)){
                            titleBar.setTitle(groupName);
                        }
                    }
                    break;
                case REQUEST_CODE_INDIVIDUAL_DETAIL:
                    break;
                // Inserts the picked member into the input box; the call passes false as a second
                // argument, unlike the one-argument call in onAvatarLongClick.
                case REQUEST_CODE_SELECT_AT_USER:
                    if(data != null) {
                        String username = data.getStringExtra("username");
                        inputAtUsername(username, false);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Empty, so no extra attributes are set on outgoing messages here.
     */
    @Override
    public void onSetMessageAttributes(EMMessage message) {
    }

    /**
     * Opens the partner's detail screen; its request code is matched in onActivityResult, but no
     * action is taken on it.
     */
    private void toIndividualDetail() {
        startActivityForResult(
                new Intent(getActivity(), IndividualDetailActivity.class)
                        .putExtra("userId", toChatUsername), REQUEST_CODE_INDIVIDUAL_DETAIL
        );
    }

    /**
     * Acts only for group chats. A local EmUser lookup by group id with subType 1 decides the
     * route: a hit opens GroupDetailsActivity directly, with isEmClass taken from dist.type == 2
     * and the stored classId; a miss first fetches the class list from the server through
     * queryEMClassList. Other chat types do nothing here.
     */
    @Override
    public void onEnterToChatDetails() {
        if (chatType == 2) {
            EmUser emUser = new EmUser();
            emUser.userId = toChatUsername;
            emUser.subType = 1;
            EmUser dist = emUserDao.queryOne(emUser);
            if(dist == null){
                queryEMClassList();
            }else {
                //群也是我们自己的班级群
                Intent intent = new Intent(getActivity(), GroupDetailsActivity.class);
                intent.putExtra("groupId", toChatUsername);
                intent.putExtra("isEmClass", dist.type == 2 ? true : false);
                intent.putExtra("classId",dist.classId);
                startActivityForResult(intent, REQUEST_CODE_GROUP_DETAIL);
            }
        }
    }

    /**
     * Opens ContactDetailActivity for the tapped username without expecting a result.
     */
    @Override
    public void onAvatarClick(String username) {
        //头像点击事件
        Intent intent = new Intent(getActivity(), ContactDetailActivity.class);
        intent.putExtra("contactUserId", username);
        startActivity(intent);
    }

    /**
     * A long press on an avatar inserts that user into the input as an @ mention.
     */
    @Override
    public void onAvatarLongClick(String username) {
        inputAtUsername(username);
    }

    @Override
    public boolean onMessageBubbleClick(EMMessage message) {
        //消息框点击事件，不做覆盖
        return false;
    }

    /**
     * Opens ContextMenuActivity with the message and a flag that is true only for chat rooms
     * (chatType 3); the user's choice returns through REQUEST_CODE_CONTEXT_MENU.
     */
    @Override
    public void onMessageBubbleLongClick(View view, EMMessage message) {
        //消息框长按
        startActivityForResult(new Intent(getActivity(), ContextMenuActivity.class).putExtra("message", message).putExtra("ischatroom", chatType == 3), REQUEST_CODE_CONTEXT_MENU);
    }

    /**
     * Only the video, file, voice-call, small-video and video-call ids act here; the picture,
     * camera and location ids registered in registerExtendMenuItem fall through to default. Every
     * path returns false.
     */
    @Override
    public boolean onExtendMenuItemClick(int itemId, View view) {
        switch (itemId) {
            case ITEM_VIDEO:
                Intent intent = new Intent(getActivity(), ImageGridActivity.class);
                startActivityForResult(intent, REQUEST_CODE_SELECT_VIDEO);
                break;
            case ITEM_FILE: 
                selectFileFromLocal();
                break;
            case ITEM_VOICE_CALL:
                startVoiceCall();
                break;
            case ITEM_SMALL_VIDEO:
                startRecordSmallVideo();
                break;
            case ITEM_VIDEO_CALL:
                startVideoCall();
                break;
            default:
                break;
        }
        //不覆盖已有的点击事件
        return false;
    }

    @Override
    public EaseCustomChatRowProvider onSetCustomChatRowProvider() {
        return new CustomChatRowProvider();
    }

    
    /**
     * 选择文件
     */
    protected void selectFileFromLocal() {
        // Below API 19 any openable file type can be chosen; from API 19 on, the picker is limited
        // to images in external storage, as the inline comment notes.
        Intent intent = null;
        if (Build.VERSION.SDK_INT < 19) { //19及以后简单处理成图库选择图片
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);

        } else {
            intent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        }
        startActivityForResult(intent, REQUEST_CODE_SELECT_FILE);
    }

    /**
     * Replaces the base picker with LocalPhotoSelectorActivity; request code 3 is the one handled
     * by the image-list case in onActivityResult.
     */
    @Override
    protected void selectPicFromLocal() {
        Intent intent = new Intent(getActivity(), LocalPhotoSelectorActivity.class);
        intent.putExtra("shortcut", true);
        startActivityForResult(intent, 3);
    }

    /**
     * make a voice call
     */
    protected void startVoiceCall() {
        // Without a server connection only a toast is shown; otherwise the outgoing call screen
        // opens for toChatUsername with isComingCall false, and the extend menu is hidden.
        if (!EMClient.getInstance().isConnected())
            Toast.makeText(getActivity(), R.string.not_connect_to_server, Toast.LENGTH_SHORT).show();
        else {
            startActivity(new Intent(getActivity(), VoiceCallActivity.class).putExtra("username", toChatUsername)
                    .putExtra("isComingCall", false));
            inputMenu.hideExtendMenuContainer();
        }
    }

    /**
     * make a video call
     */
    protected void startVideoCall() {
        // Same connection check and extras as startVoiceCall, but it opens VideoCallActivity.
        if (!EMClient.getInstance().isConnected())
            Toast.makeText(getActivity(), R.string.not_connect_to_server, Toast.LENGTH_SHORT).show();
        else {
            startActivity(new Intent(getActivity(), VideoCallActivity.class).putExtra("username", toChatUsername)
                    .putExtra("isComingCall", false));
            inputMenu.hideExtendMenuContainer();
        }
    }

    /**
     * The recorder's output path returns through REQUEST_CODE_SMALL_VIDEO, where the thumbnail is
     * made and the video is sent.
     */
    protected void startRecordSmallVideo() {
        startActivityForResult(new Intent(getActivity(), SmallVideoRecorderActivity.class), REQUEST_CODE_SMALL_VIDEO);
        inputMenu.hideExtendMenuContainer();
    }

    /**
     * Shows the loading dialog, then GETs the class list for the logged-in user's id; both
     * callbacks hide the dialog.
     */
    private void queryEMClassList() {
        loadingDialogUtil = new LoadingDialogUtil(getActivity());
        Map params = new HashMap();
        params.put("emUserName", spu.getString("userId"));
        params.put("groupType", 0);
        loadingDialogUtil.show("");
        VolleyUtil.requestJSONObject(getActivity(), Request.Method.GET, HttpUrl.URL_EMCHAT_CLASS_LIST, params, new VolleyUtil.IData() {
            @Override
            public void success(JSONObject obj) {
                loadingDialogUtil.hide();
                // The detail screen opens only when the response's data string is non-empty; an
                // empty string only hides the dialog.
                String emclassStr = VolleyUtil.getData(obj);
                if (!Utils.isEmpty(emclassStr)) {
                    List<com.altetro.rebirth.bean.EMGroup> groupList = GsonUtil.toArrayListfromJson(emclassStr, new TypeToken<ArrayList<com.altetro.rebirth.bean.EMGroup>>() {
                    }.getType());
                    boolean isEmClass = false;
                    String classId = "";
                    if (!Utils.listIsNullOrEmpty(groupList)) {
                        // Every fetched group is stored through emUserDao before the scan.
                        // isEmClass and classId stay false and "" unless some groupId equals
                        // toChatUsername, so a group that is missing from the list still opens the
                        // detail screen with those defaults.
                        emUserDao.addList(generateEmUserList(groupList));
                        for (com.altetro.rebirth.bean.EMGroup emGroup : groupList) {
                            if (toChatUsername.equals(emGroup.groupId)) {
                                isEmClass = true;
                                classId = emGroup.classId;
                                break;
                            }
                        }
                    }
                    Intent intent = new Intent(getActivity(), GroupDetailsActivity.class);
                    intent.putExtra("groupId", toChatUsername);
                    intent.putExtra("isEmClass", isEmClass);
                    intent.putExtra("classId",classId);
                    startActivityForResult(intent, REQUEST_CODE_GROUP_DETAIL);
                }
            }

            @Override
            public void fail(String str) {
                loadingDialogUtil.hide();
                ToastUtil.showToast(getActivity(), str);
            }
        });
    }

    /**
     * Maps each group to an EmUser built with the fixed values 2 and false; null or empty input
     * yields an empty list rather than null.
     */
    private List<EmUser> generateEmUserList(List<com.altetro.rebirth.bean.EMGroup> groupList) {
        List<EmUser> emUserList = new ArrayList<EmUser>();
        if (!Utils.listIsNullOrEmpty(groupList)) {
            for (com.altetro.rebirth.bean.EMGroup emGroup : groupList) {
                EmUser emUser = new EmUser(emGroup.groupId, emGroup.groupname, emGroup.groupAvatar, 2, false, emGroup.classId);
                emUserList.add(emUser);
            }
        }
        return emUserList;
    }

    @Override
    public void onBackPressed() {
        // Finishing and clean-up happen only when the input menu reports true: group chats clear
        // their @ state and chat rooms are left. MainIMActivity is then started with the
        // conversation-list flag.
        if (inputMenu.onBackPressed()) {
            getActivity().finish();
            if (chatType == 2) {
                EaseAtMessageHelper.get().removeAtMeGroup(toChatUsername);
                EaseAtMessageHelper.get().cleanToAtUserList();
            }
            if(chatType == 3){ // 聊天室
                EMClient.getInstance().chatroomManager().leaveChatRoom(toChatUsername);
            }
            Intent intent = new Intent(getActivity(),MainIMActivity.class);
            intent.putExtra("toConversationListFragment",true);
            startActivity(intent);
        }
    }

    /**
     * 刷新群标题和消息列表
      */
    public  void refresh(){
        // Posting what=0 lets callers on other threads trigger the update, since the work runs on
        // the looper the handler was created with.
        handler.sendEmptyMessage(0);
    }

    /**
     * Handles only what == 0. Group chats reload the title from the SDK's group record when both
     * that record and titleBar exist, and every chat type then refreshes the message list.
     */
    protected Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    if (chatType == 2){
                        EMGroup group = EMClient.getInstance().groupManager().getGroup(toChatUsername);

                        if (titleBar != null && group != null){
                            titleBar.setTitle(group.groupSubject());
                        }

                    }

                    messageList.refresh();
                    break;
            }
        }
    };

    @Override
    protected void sendMessage(EMMessage message) {
        super.sendMessage(message);
        saveMessage(message);
        pushOfflineMessage(message);
    }

    /**
     * 通知服务器推送消息给接收方所在的班级
     * @param message
     */
    private void pushMessage(EMMessage message) {
        // Called only from saveMessage's success callback. It repeats the child lookup on the
        // receiver id; for a child whose classId is "c1,c2" it posts userId, userName and the list
        // ["c1","c2"] converted to a JSON array. The outcome is only logged.
        String userId = message.getTo();
        List<ChildInfo> childList = childDao.queryListByLoginUserId(spu.getString("userId"));
        ChildInfo childInfo = null;
        for(ChildInfo tempInfo : childList){
            if(userId.equals(tempInfo.userId)){
                childInfo = tempInfo;
                break;
            }
        }

        if(childInfo != null){
            String[] classIdArray = childInfo.classId.split(",");
            List<String> classIdList = new ArrayList<String>();
            for(String classId:classIdArray){
                classIdList.add(classId);
            }

            Map params = new HashMap();
            params.put("userId",childInfo.userId);
            params.put("userName",childInfo.userName);
            params.put("classIdList", VolleyUtil.convertListToJsonArray(classIdList,false));
            VolleyUtil.requestJSONObject(getActivity(), Request.Method.POST, HttpUrl.URL_EMCHAT_MSG_PUSH, params, new VolleyUtil.IData() {
                @Override
                public void success(JSONObject obj) {
                    Log.w("","push success");
                }

                @Override
                public void fail(String str) {
                    Log.w("","push failure");
                }
            });
        }
    }

    /**
     * 将消息保存到自己的服务器
     * @param message
     */
    private void saveMessage(EMMessage message) {
        // Does nothing unless the receiver is one of the logged-in user's children. Otherwise it
        // posts the sender, the receiver, the split class ids as a plain List, the message time
        // and type 1, plus a text and msgType for each message type: the text itself with 1, then
        // fixed labels with 2 image, 3 file, 4 location, 5 voice, 7 video and 7 CMD. Any other
        // type sends neither field.
        String userId = message.getTo();
        List<ChildInfo> childList = childDao.queryListByLoginUserId(spu.getString("userId"));
        ChildInfo childInfo = null;
        for(ChildInfo tempInfo : childList){
            if(userId.equals(tempInfo.userId)){
                childInfo = tempInfo;
                break;
            }
        }

        if(childInfo != null){
            // split(",") turns "c1,c2" into two ids; a classId with no comma gives a one-element
            // list.
            String[] classIdArray = childInfo.classId.split(",");
            List<String> classIdList = new ArrayList<String>();
            for(String classId:classIdArray){
                classIdList.add(classId);
            }
            Map params = new HashMap();
            params.put("sendUserId",spu.getString("userId"));
            params.put("receiveUserId",message.getTo());
            params.put("classIdList",classIdList);
            params.put("sendTime", message.getMsgTime());
            params.put("type",1);
            if (message.getType() == EMMessage.Type.TXT) { // 文本消息
                params.put("txtMessage",((EMTextMessageBody)message.getBody()).getMessage().toString());
                params.put("msgType",1);
            } else if (message.getType() == EMMessage.Type.IMAGE) { // 图片消息
                params.put("txtMessage","图片");
                params.put("msgType",2);
            } else if (message.getType() == EMMessage.Type.FILE) { // 普通文件消息
                params.put("txtMessage","文件");
                params.put("msgType",3);
            } else if (message.getType() == EMMessage.Type.LOCATION) { // 位置消息
                params.put("txtMessage","位置");
                params.put("msgType",4);
            } else if (message.getType() == EMMessage.Type.VOICE) { // 语音消息
                params.put("txtMessage","语音");
                params.put("msgType",5);
            } else if (message.getType() == EMMessage.Type.VIDEO) { // 视频消息
                params.put("txtMessage","视频");
                params.put("msgType",7);
            } else if (message.getType() == EMMessage.Type.CMD) {
                params.put("txtMessage","CMD");
                params.put("msgType",7);
            }
            VolleyUtil.requestJSONObject(getActivity(), Request.Method.POST, HttpUrl.URL_EMCHAT_ADD_CHAT_MSG, params, new VolleyUtil.IData() {
                @Override
                public void success(JSONObject obj) {
                    Log.w("","save success");
                    // The push request is chained here, so it is sent only after the save
                    // succeeds.
                    pushMessage(message);
                }

                @Override
                public void fail(String str) {
                    Log.w("","save failure");
                }
            });
        }
    }


    /**
     * Runs for every sent message, not only for messages to children. type is the ordinal of the
     * SDK's chat-type enum, so its value follows that enum's declaration order.
     */
    private void pushOfflineMessage(EMMessage message) {
            Map params = new HashMap();
            params.put("type",message.getChatType().ordinal());
            // A single chat sends the receiver as a one-element JSON array; group and chat-room
            // messages send toChatUsername as groupId instead.
            if(message.getChatType() == EMMessage.ChatType.Chat ){
                List<String> recUserId = new ArrayList<String>();
                recUserId.add(message.getTo());
                params.put("recUserId", VolleyUtil.convertListToJsonArray(recUserId,false));
            }else {
                params.put("groupId",toChatUsername);
            }
            // content is a short preview: the message text, a fixed label for big-expression texts
            // and for image, file, voice, video and CMD messages, or the address for locations.
            // Any other type sends no content.
            if (message.getType() == EMMessage.Type.TXT) { // 文本消息
                if (message.getBooleanAttribute("em_is_big_expression",false)) {
                    params.put("content","表情");
                }else {
                    params.put("content",((EMTextMessageBody)message.getBody()).getMessage().toString());
                }
            } else if (message.getType() == EMMessage.Type.IMAGE) { // 图片消息
                params.put("content","图片");
            } else if (message.getType() == EMMessage.Type.FILE) { // 普通文件消息
                params.put("content","文件");
            } else if (message.getType() == EMMessage.Type.LOCATION) { // 位置消息
                params.put("content",((EMLocationMessageBody)message.getBody()).getAddress());
            } else if (message.getType() == EMMessage.Type.VOICE) { // 语音消息
                params.put("content","语音");
            } else if (message.getType() == EMMessage.Type.VIDEO) { // 视频消息
                params.put("content","视频");
            } else if (message.getType() == EMMessage.Type.CMD) {
                params.put("content","CMD");
            }
        // The sender name is EaseUserUtils' nickname for the sender id, and classId is the single
        // "class_id" preference, not the receiver's classes.
        params.put("sendUserName", EaseUserUtils.getUserNick(message.getFrom()));
        params.put("sendUserId", message.getFrom());
        params.put("classId", spu.getString("class_id"));
            // Both callbacks are empty, so the result of this request is ignored.
            VolleyUtil.requestJSONObject(getActivity(), Request.Method.POST, HttpUrl.URL_EMCHAT_OFFLINE_MESSAGE, params, new VolleyUtil.IData() {
                @Override
                public void success(JSONObject obj) {
                }

                @Override
                public void fail(String str) {
                }
            });
    }



    /**
     * Maps voice-call and video-call records to custom rows; both kinds are drawn with
     * ChatRowVoiceCall, while the row type keeps the direction and the call kind apart.
     */
    private final class CustomChatRowProvider implements EaseCustomChatRowProvider {
        @Override
        public int getCustomChatRowTypeCount() {
            //音、视频通话发送、接收共4种类型
            return 4;
        }

        @Override
        public int getCustomChatRowType(EMMessage message) {
            // Only text messages can be call records. The voice flag is checked first, so a
            // message carrying both flags counts as a voice call; a received voice call gives 2
            // and a sent one gives 1. Everything else returns 0.
            if(message.getType() == EMMessage.Type.TXT){
                //语音通话类型
                if(message.getBooleanAttribute("is_voice_call", false)){
                    return message.direct() == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_VOICE_CALL : MESSAGE_TYPE_SENT_VOICE_CALL;
                }else if (message.getBooleanAttribute("is_video_call", false)) {
                    //视频通话
                    return message.direct() == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_VIDEO_CALL : MESSAGE_TYPE_SENT_VIDEO_CALL;
                }
            }
             return 0;
        }

        @Override
        public EaseChatRow getCustomChatRow(EMMessage message, int position, BaseAdapter adapter) {
            // Returns null for every message that is not a text message flagged as a voice or
            // video call.
            if(message.getType() == EMMessage.Type.TXT){
                if (message.getBooleanAttribute("is_voice_call", false)
                        || message.getBooleanAttribute("is_video_call", false)){
                    return new ChatRowVoiceCall(getActivity(), message, position, adapter);
                }
            }
            return null;
        }
    }
}
