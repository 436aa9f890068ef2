// Stand-in for EaseUI (not served): a chat screen over one conversation: title bar, messages and
// the input menu. Arguments: userId (peer or group id), chatType (1 one-to-one, 2 group, 3 room),
// groupName, forward_msg_id (a message to forward here on open).
package com.hyphenate.easeui.ui;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.domain.EaseEmojicon;
import com.hyphenate.easeui.model.EaseAtMessageHelper;
import com.hyphenate.easeui.utils.EaseUserUtils;
import com.hyphenate.easeui.widget.EaseChatExtendMenu;
import com.hyphenate.easeui.widget.EaseChatInputMenu;
import com.hyphenate.easeui.widget.EaseChatMessageList;
import com.hyphenate.easeui.widget.EaseTitleBar;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;
import com.hyphenate.util.PathUtil;
import com.altetro.rebirth.R;

import java.io.File;
import java.util.List;

public class EaseChatFragment extends Fragment implements EMMessageListener {
    /** Callbacks that let the hosting app customise the chat. */
    public interface EaseChatFragmentHelper {
        void onSetMessageAttributes(EMMessage message);

        void onEnterToChatDetails();

        void onAvatarClick(String username);

        void onAvatarLongClick(String username);

        boolean onMessageBubbleClick(EMMessage message);

        void onMessageBubbleLongClick(View view, EMMessage message);

        /** True when the app handled the item. */
        boolean onExtendMenuItemClick(int itemId, View view);

        EaseCustomChatRowProvider onSetCustomChatRowProvider();
    }

    protected static final int ITEM_TAKE_PICTURE = 1;
    protected static final int ITEM_PICTURE = 2;
    protected static final int ITEM_LOCATION = 3;
    protected static final int REQUEST_CODE_CAMERA = 2;

    protected Bundle fragmentArgs;
    protected int chatType;
    protected String toChatUsername;
    protected EaseTitleBar titleBar;
    protected EaseChatMessageList messageList;
    protected EaseChatInputMenu inputMenu;
    protected EMConversation conversation;
    protected ClipboardManager clipboard;
    protected EMMessage contextMenuMessage;
    protected File cameraFile;
    protected EaseChatExtendMenu.EaseChatExtendMenuItemClickListener extendMenuItemClickListener;
    private EaseChatFragmentHelper chatFragmentHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ease_fragment_chat, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        fragmentArgs = getArguments() != null ? getArguments() : new Bundle();
        chatType = fragmentArgs.getInt("chatType", 1);
        toChatUsername = fragmentArgs.getString("userId");
        initView();
        setUpView();
    }

    public void setChatFragmentListener(EaseChatFragmentHelper helper) {
        chatFragmentHelper = helper;
    }

    protected void initView() {
        View v = getView();
        titleBar = (EaseTitleBar) v.findViewById(R.id.title_bar);
        messageList = (EaseChatMessageList) v.findViewById(R.id.message_list);
        inputMenu = (EaseChatInputMenu) v.findViewById(R.id.input_menu);
        extendMenuItemClickListener = new EaseChatExtendMenu.EaseChatExtendMenuItemClickListener() {
            public void onClick(int itemId, View view) {
                if (chatFragmentHelper != null && chatFragmentHelper.onExtendMenuItemClick(itemId, view)) return;
                if (itemId == ITEM_TAKE_PICTURE) selectPicFromCamera();
                else if (itemId == ITEM_PICTURE) selectPicFromLocal();
            }
        };
        registerExtendMenuItem();
        inputMenu.setChatInputMenuListener(new EaseChatInputMenu.ChatInputMenuListener() {
            public void onSendMessage(String content) {
                sendTextMessage(content);
            }

            public void onBigExpressionClicked(EaseEmojicon emojicon) {
                EMMessage m = EMMessage.createTxtSendMessage("[动画表情]", toChatUsername);
                m.setAttribute("em_is_big_expression", true);
                m.setAttribute("em_expression_id", emojicon.getIdentityCode());
                sendMessage(m);
            }
        });
    }

    /** The default items: picture and camera. */
    protected void registerExtendMenuItem() {
        // This stub registers only picture and camera, and ITEM_LOCATION does nothing in the click
        // listener. EaseUI also registers a location item that opens a map screen.
        inputMenu.registerExtendMenuItem(R.string.attach_picture, R.drawable.ease_chat_image_selector, ITEM_PICTURE, extendMenuItemClickListener);
        inputMenu.registerExtendMenuItem(R.string.attach_take_pic, R.drawable.ease_chat_takepic_selector, ITEM_TAKE_PICTURE, extendMenuItemClickListener);
    }

    protected void setUpView() {
        clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        if (chatType == 1) {
            titleBar.setTitle(EaseUserUtils.getUserNick(toChatUsername));
        } else {
            EMGroup group = EMClient.getInstance().groupManager().getGroup(toChatUsername);
            String name = fragmentArgs.getString("groupName");
            titleBar.setTitle(group != null ? group.getGroupName() : name != null ? name : toChatUsername);
        }
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });
        titleBar.setRightLayoutClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (chatType != 1) toGroupDetails();
            }
        });
        EMConversation.EMConversationType type = EMConversation.EMConversationType.values()[Math.max(0, Math.min(chatType, 3) - 1)];
        conversation = EMClient.getInstance().chatManager().getConversation(toChatUsername, type, true);
        conversation.markAllMessagesAsRead();
        messageList.init(conversation, chatFragmentHelper == null ? null : chatFragmentHelper.onSetCustomChatRowProvider());
        messageList.setItemClickListener(new EaseChatMessageList.MessageListItemClickListener() {
            public boolean onBubbleClick(EMMessage message) {
                return chatFragmentHelper != null && chatFragmentHelper.onMessageBubbleClick(message);
            }

            public void onBubbleLongClick(EMMessage message) {
                contextMenuMessage = message;
                if (chatFragmentHelper != null) chatFragmentHelper.onMessageBubbleLongClick(messageList, message);
            }

            public void onUserAvatarClick(String username) {
                if (chatFragmentHelper != null) chatFragmentHelper.onAvatarClick(username);
            }

            public void onUserAvatarLongClick(String username) {
                if (chatFragmentHelper != null) chatFragmentHelper.onAvatarLongClick(username);
            }
        });
        String forwardId = fragmentArgs.getString("forward_msg_id");
        if (forwardId != null) forwardMessage(forwardId);
    }

    /** Asks the app to open the group's details. */
    protected void toGroupDetails() {
        if (chatFragmentHelper != null) chatFragmentHelper.onEnterToChatDetails();
    }

    @Override
    public void onResume() {
        super.onResume();
        EMClient.getInstance().chatManager().addMessageListener(this);
        if (messageList != null) messageList.refresh();
    }

    @Override
    public void onStop() {
        super.onStop();
        EMClient.getInstance().chatManager().removeMessageListener(this);
    }

    protected void forwardMessage(String forwardMsgId) {
        EMMessage source = EMClient.getInstance().chatManager().getMessage(forwardMsgId);
        if (source == null) return;
        sendMessage(source.copyForForward(toChatUsername, EMMessage.ChatType.values()[Math.max(0, chatType - 1)]));
    }

    protected void sendTextMessage(String content) {
        EMMessage message = EMMessage.createTxtSendMessage(content, toChatUsername);
        if (chatType == 2) {
            String atList = EaseAtMessageHelper.get().atListOf(content);
            if (!atList.isEmpty()) message.setAttribute(EaseAtMessageHelper.ATTR_AT_LIST, atList);
            EaseAtMessageHelper.get().cleanToAtUserList();
        }
        sendMessage(message);
    }

    protected void sendImageMessage(String imagePath) {
        sendMessage(EMMessage.createImageSendMessage(imagePath, false, toChatUsername));
    }

    protected void sendVideoMessage(String videoPath, String thumbPath, int videoLength) {
        sendMessage(EMMessage.createVideoSendMessage(videoPath, thumbPath, videoLength, toChatUsername));
    }

    /** Sets the chat type and the app's attributes, sends, and shows the message. */
    protected void sendMessage(EMMessage message) {
        if (message == null) return;
        if (chatFragmentHelper != null) chatFragmentHelper.onSetMessageAttributes(message);
        message.setChatType(EMMessage.ChatType.values()[Math.max(0, chatType - 1)]);
        EMClient.getInstance().chatManager().sendMessage(message);
        messageList.refreshSelectLast();
    }

    /** Puts "@nick " into the input (without the "@" when the user already typed it). */
    protected void inputAtUsername(String username, boolean autoAddAtSymbol) {
        if (username == null || username.equals(EMClient.getInstance().getCurrentUser()) || chatType != 2) return;
        String nick;
        if (username.equals(getString(R.string.all_members))) {
            EaseAtMessageHelper.get().addAtUser(EaseAtMessageHelper.ALL);
            nick = username;
        } else {
            EaseAtMessageHelper.get().addAtUser(username);
            nick = EaseUserUtils.getUserNick(username);
        }
        inputMenu.insertText((autoAddAtSymbol ? "@" : "") + nick + " ");
    }

    protected void inputAtUsername(String username) {
        inputAtUsername(username, true);
    }

    protected void selectPicFromCamera() {
        cameraFile = new File(PathUtil.getInstance().getImagePath(), "camera" + System.currentTimeMillis() + ".jpg");
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile)),
                REQUEST_CODE_CAMERA);
    }

    protected void selectPicFromLocal() {
        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 3);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only camera results are handled in this stub, so a gallery pick (request code 3) is
        // never sent. EaseUI sends the picked image.
        if (requestCode == REQUEST_CODE_CAMERA && resultCode == Activity.RESULT_OK && cameraFile != null && cameraFile.exists()) {
            sendImageMessage(cameraFile.getAbsolutePath());
        }
    }

    /** Leaves the chat unless the input menu only closed a picker. */
    public void onBackPressed() {
        if (inputMenu.onBackPressed()) getActivity().finish();
    }

    private void onReceived(List<EMMessage> messages) {
        for (EMMessage m : messages) {
            if (toChatUsername.equals(m.conversationId())) {
                conversation.markAllMessagesAsRead();
                if (messageList != null) messageList.refreshSelectLast();
            }
        }
    }

    @Override
    public void onMessageReceived(List<EMMessage> messages) {
        onReceived(messages);
    }

    @Override
    public void onCmdMessageReceived(List<EMMessage> messages) {
    }

    /**
     * This callback and the delivery-ack and changed-message ones are empty in this stub. EaseUI
     * refreshes the message list in each of them.
     */
    @Override
    public void onMessageReadAckReceived(List<EMMessage> messages) {
    }

    @Override
    public void onMessageDeliveryAckReceived(List<EMMessage> messages) {
    }

    @Override
    public void onMessageChanged(EMMessage message, Object change) {
    }
}
