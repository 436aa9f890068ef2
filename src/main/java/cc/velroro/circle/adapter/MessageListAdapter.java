package cc.velroro.circle.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cc.velroro.circle.R;
import cc.velroro.circle.bo.NearbyUserInfo;
import cc.velroro.circle.config.AndroidConfiguration;
import cc.velroro.circle.config.Configuration;
import cc.velroro.circle.contacts.ContactActions;
import cc.velroro.circle.data.CircleDataCache;
import cc.velroro.circle.manager.LoginUserManager;
import cc.velroro.circle.util.CommonUtils2;
import cc.velroro.circle.xmpp.CircleMessageCodec;
import cc.velroro.im.xmpp.IXMPPMessage.MessageCategory;
import cc.velroro.im.xmpp.IXMPPMessage.MessageDirection;
import cc.velroro.im.xmpp.IXMPPMessage.MessageType;

import com.velroro.utils.DateUtils;
import com.velroro.utils.ExpressionUtil;
import com.velroro.utils.ImageLoaderUtils;

import java.util.Date;
import java.util.HashMap;

/**
 * Binds one conversation row per cursor row and asks ContactActions for missing contact details,
 * redrawing when one arrives.
 */
public class MessageListAdapter extends CursorAdapter implements ContactActions.ContactInfoListener {

	private final Context context;
	private final Configuration configuration;
	private final DateUtils dateUtils;
	private final ContactActions contactLoader;
	/**
	 * Holds roster numbers whose contact fetch is already in flight, so each is requested at most
	 * once until the callback clears it.
	 */
	private final HashMap<String, String> pendingUserIds;
	private final String tag = MessageListAdapter.class.getSimpleName();

	public MessageListAdapter(Context context, Cursor cursor) {
		// The cursor argument is ignored and the adapter starts empty; rows appear only after
		// changeCursor supplies one.
		super(context, null);
		
		this.dateUtils = new DateUtils(context);
		this.configuration = new AndroidConfiguration(context);
		this.pendingUserIds = new HashMap<String, String>();
		this.contactLoader = new ContactActions(context);
		this.context = context;

	}

	@Override
	public void changeCursor(Cursor cursor) {
		super.changeCursor(cursor);
	}

	
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		
		int userNumberIndex = cursor.getColumnIndex("ROSTERNAME");
		int rosterNumberIndex = cursor.getColumnIndex("ROSTERNUMBER");
		int lastmessageIndex = cursor.getColumnIndex("LASTMESSAGE");
		int lastChatTimeIndex = cursor.getColumnIndex("LASTCHATTIME");
		int fileTypeIndex = cursor.getColumnIndex("FILETYPE");
		int unReadMsgIndex = cursor.getColumnIndex("UNREADMESSAGECOUNT");
		int groupIdIndex = cursor.getColumnIndex("GROUPID");
		int msgTypeIndex = cursor.getColumnIndex("MESSAGETYPE");
		int orientationIndex = cursor.getColumnIndex("ORIENTATION");
		int textTypeIndex = cursor.getColumnIndex("TEXT_TYPE");
        int draftIndex = cursor.getColumnIndex("DRAFT");
        int isCircleIndex = cursor.getColumnIndex("ISCIRCLE");

		String lastMessage = cursor.getString(lastmessageIndex);
		// Keeps the raw stored text, because lastMessage is rewritten into display text below
		// while the icon choice still needs the original prefix.
		String rawLastMessage = cursor.getString(lastmessageIndex);
		String currentUserNumber = LoginUserManager.getLoginedUserId(configuration);
		if(lastMessage == null){
			rawLastMessage = "";
			lastMessage = "";
		}
		String lastMessageTextType = cursor.getString(textTypeIndex);
		int lastMessageFileType = cursor.getInt(fileTypeIndex);
		int unReadMsgCount = cursor.getInt(unReadMsgIndex);
		String groupId = cursor.getString(groupIdIndex);
		int lastMessageType = cursor.getInt(msgTypeIndex);
		String orientation = cursor.getString(orientationIndex);
		
		String rosterNumber = cursor.getString(rosterNumberIndex);
		// Name order is cached contact name, then the ROSTERNAME column, then the roster number; a
		// non-null GROUPID replaces all of it with GROUPNAME.
		String displayName = CircleDataCache.getContactName(rosterNumber, currentUserNumber);
		if(TextUtils.isEmpty(displayName)){
			displayName = cursor.getString(userNumberIndex);
		}
		
		if(groupId != null) {
			displayName = cursor.getString(cursor.getColumnIndex("GROUPNAME"));
		} else {
			if(TextUtils.isEmpty(displayName)){
				displayName = rosterNumber;
			}	
		}

		// Circle verification rows show a fixed notice title instead of the sender name.
		if (lastMessage.startsWith("#Circle") && lastMessageType == MessageCategory.VERIFY.getCode()) {
			TextView tvName = (TextView) view.findViewById(R.id.tv_name);
			tvName.setText(context.getString(R.string.circle_message_notify));
		}else {
			TextView tvName = (TextView) view.findViewById(R.id.tv_name);
			tvName.setText(displayName);
		}
		
		// The team account always gets its own title, overriding the circle notice set above.
		if(rosterNumber != null && rosterNumber.equals(this.context.getString(R.string.imsdk_team_id))){
		    TextView tvName = (TextView) view.findViewById(R.id.tv_name);
            tvName.setText(this.context.getString(R.string.imsdk_team));
		}
		
		if (MessageCategory.fromCode(lastMessageType) == MessageCategory.VERIFY) {
			if (lastMessage.startsWith("#Request#")) {
				// orientation is dereferenced directly here, so VERIFY rows with these prefixes
				// must have a non-null ORIENTATION.
				if(orientation.equals(MessageDirection.IN.toString())){
					lastMessage = context.getString(R.string.frend_request_ing, displayName);
				}else{
					lastMessage = context.getString(R.string.friend_request_send);
				}
					
			} else if (lastMessage.startsWith("#Accept#")) {
				if(orientation.equals(MessageDirection.OUT.toString())){
					lastMessage = context.getString(R.string.friend_reponse_success, displayName);
				}else{
					lastMessage = context.getString(R.string.friend_request_success);
				}
					
			} else if (lastMessage.startsWith("#Deny#")) {
				if(orientation.equals(MessageDirection.OUT.toString())){
					lastMessage = context.getString(R.string.friend_response_reject, displayName);
				}else{
					lastMessage = context.getString(R.string.friend_request_reject);
				}
					
			} else if (lastMessage.startsWith("#block#")) {
				 lastMessage =  context.getString(R.string.friend_msg_sentandreject);
			} 
		}

		if (lastMessage.startsWith("#Circle") && lastMessageType == MessageCategory.VERIFY.getCode()) {
			if (lastMessage.startsWith("#CircleRequest#")) {
				lastMessage = displayName + " " + context.getString( R.string.circle_notify_request_tip);
			}else if (lastMessage.startsWith("#CircleAccepted#")) {
				String[] segs = CircleMessageCodec.parse(lastMessage);
				// Takes the name from the fifth segment only when there are at least six;
				// otherwise the row's display name stays.
				if(segs != null && segs.length > 5)
					displayName = segs[4];
				lastMessage= displayName + " " + context.getString( R.string.already_agree);
			}
		}
		
		if (MessageCategory.fromCode(lastMessageType) == MessageCategory.GROUPRECV) {
			if(lastMessage.startsWith("#NotifyCircle")){
				if (lastMessage.startsWith("#NotifyCircle#Add")) {
					// Splitting on "#" gives an empty first element, so "#NotifyCircle#Add#A#B#"
					// yields index 3 = A (member) and index 4 = B (inviter).
					String[] strings = lastMessage.split("#");
					if (strings != null && strings.length > 3) {
						if(strings.length > 5) {
							String whoinvite = strings[4];
							String membername = strings[3];
							lastMessage = whoinvite + " " + context.getString(R.string.circle_invite_member, membername);
						} else {
							lastMessage = strings[3] + " "  +  context.getString(R.string.circle_add_member);
						}
					}else {
						// With too few segments only the suffix is shown, led by a blank where the
						// name would be.
						lastMessage = " " + context.getString(R.string.circle_add_member);
					}
				}else {
					lastMessage = context.getString( R.string.circle_message_notify);
				}
				
			} else if (lastMessage.startsWith("#NotifyGroup")) {
				if (lastMessage.startsWith("#NotifyGroup#Add")) {
					String[] strings = lastMessage.split("#");
					if (strings != null && strings.length > 3) {
						lastMessage = strings[3] + " " + context.getString(R.string.group_add_member);
					}else {
						lastMessage =  " " + context.getString(R.string.group_add_member);
					}
				}else {
					lastMessage = context.getString( R.string.group_message_notify);
				}
			}
		}

		String lastSpeakerUserName = "";
		String userName = cursor.getString(userNumberIndex);
		// Group rows prefix the text with the speaker, preferring a named contact, then the group
		// member name, then the contact name, then ROSTERNAME.
		if(!TextUtils.isEmpty(groupId) && !TextUtils.isEmpty(userName)){
			userName = CircleDataCache.hasNamedContact(rosterNumber)?CircleDataCache.getContactName(rosterNumber, currentUserNumber):
			    CircleDataCache.getGroupMemberName(groupId, rosterNumber);
			if(TextUtils.isEmpty(userName)){
				userName = CircleDataCache.getContactName(rosterNumber, currentUserNumber);
			}
			if(TextUtils.isEmpty(userName)){
				userName = cursor.getString(userNumberIndex);
			}
			// a blank-padded name gets no speaker prefix (and no time below)
			if(!userName.equals("              "))
				lastSpeakerUserName = userName + " : ";
		}
		final TextView tvDraft = (TextView) view.findViewById(R.id.tv_draft);
		tvDraft.setVisibility(View.GONE);
        String draft = cursor.getString(draftIndex);
        // A non-empty draft replaces the last message and drops the speaker prefix; the photo,
        // voice and location labels apply only without a draft.
        if(draft != null && !draft.equals("")) {
            lastMessage = draft;
            lastSpeakerUserName = "";
            tvDraft.setVisibility(View.VISIBLE);
        } else if (lastMessageFileType == MessageType.PHOTO.getCode()) {
			lastMessage = context.getString(R.string.im_image);
		} else if (lastMessageFileType == MessageType.VOICE.getCode()) {
			lastMessage = context.getString(R.string.im_voice);
		} else if ("location".equals(lastMessageTextType)) {
			lastMessage = context.getString(R.string.im_location);
		}
        
		String sumContent = lastSpeakerUserName + lastMessage;
		TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
		if (ExpressionUtil.checkHasExpress(sumContent)) {
			// Incoming text with unsupported expressions is replaced by a notice rather than
			// rendered.
			if (ExpressionUtil.isNotSupporExpression(sumContent) && MessageDirection.IN.toString().equals(orientation)) {
				tvContent.setText(this.context.getString(R.string.expression_no_support));
			}else {
				// A trailing space is appended before the text is turned into expression spans.
				SpannableString spannableString = ExpressionUtil.getExpressionString(context, sumContent + " ", false);
				tvContent.setText(spannableString);
			}
		}else {
			tvContent.setText(sumContent);
		}
		Date lastChatTime = new Date(cursor.getLong(lastChatTimeIndex));
		
		TextView tvCount = (TextView) view.findViewById(R.id.tv_count);
		if(unReadMsgCount > 0) {
			tvCount.setVisibility(View.VISIBLE);

			// Counts above 99 are capped at "99+"; zero or less hides the badge but keeps its
			// space.
			if(unReadMsgCount > 99) {
				tvCount.setText("99+");
			} else {
				tvCount.setText(""+unReadMsgCount);
			}
			
		}else{
			tvCount.setVisibility(View.INVISIBLE);
		}
		
		
		TextView tvTime = ((TextView) view.findViewById(R.id.tv_time));
		tvTime.setText(this.dateUtils.getDateText(lastChatTime));
		if(userName != null && userName.equals("              ")){
			tvTime.setText("");
		}
		
		ImageView ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
		TextView tvIcon = (TextView)view.findViewById(R.id.tv_icon);
		
		// Tests the raw text, since lastMessage no longer holds the original prefix by this point.
		if(rawLastMessage.startsWith("#CircleRequestInvite#") || rawLastMessage.startsWith("#Circle")) {
		    ivIcon.setVisibility(View.VISIBLE);
            tvIcon.setVisibility(View.INVISIBLE);
            ivIcon.setImageResource(R.drawable.icon_circle_defalut);
		}else if(!TextUtils.isEmpty(groupId)){
            ivIcon.setVisibility(View.VISIBLE);
            tvIcon.setVisibility(View.INVISIBLE);
            
            String groupPortrait = CircleDataCache.getGroupPortrait(groupId);
            // ISCIRCLE equal to 1 picks the circle avatar even when the group portrait is empty.
            if(cursor.getInt(isCircleIndex) == 1) {
                ImageLoaderUtils.displayCircleContactAvatar(context, ivIcon, 
                        groupPortrait, R.drawable.bj_circle_small);
            }else if(!TextUtils.isEmpty(groupPortrait)) {
                ImageLoaderUtils.displayGroupContactAvatar(context, ivIcon, groupPortrait, 
                        R.drawable.group_default_portrait);
			} else {
				ivIcon.setImageResource(R.drawable.group_default_portrait);
			}
        } else {
            // This branch has no null check on rosterNumber, unlike the earlier team-id test.
            if(rosterNumber.equals(this.context.getString(R.string.imsdk_team_id))){
                ivIcon.setImageResource(R.drawable.icon);
                tvIcon.setVisibility(View.INVISIBLE);
                ivIcon.setVisibility(View.VISIBLE);
            } else {
                String avatar = CircleDataCache.getNickname(rosterNumber, currentUserNumber);

                if (TextUtils.isEmpty(avatar)) {
                    // With no cached nickname, a fetch is started once per roster number and
                    // initials are drawn meanwhile.
                    if (!pendingUserIds.containsKey(rosterNumber)) {
                        pendingUserIds.put(rosterNumber, "");
                        contactLoader.fetchContact(currentUserNumber, rosterNumber, this);
                    }
                    CommonUtils2.setAvatarText(context, tvIcon, ivIcon, displayName);
                } else {
                    ImageLoaderUtils.displayCloudContactAvatar(context, ivIcon, tvIcon,displayName, avatar, R.drawable.btn_default_colour);
                }
            }
		}
		
		// The end drawable is set on every bind so recycled views don't keep the team tag.
		if(rosterNumber!=null&&rosterNumber.equals(this.context.getString(R.string.imsdk_team_id))){
            ((TextView) view.findViewById(R.id.tv_name)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.tag_imsdk_team, 0);
		} else {
		    ((TextView) view.findViewById(R.id.tv_name)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
    }

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return View.inflate(context, R.layout.im_main_item, null);
	}

	@Override
	public final void onContactFetched(final boolean success, final NearbyUserInfo userInfo, final String userId) {
		if (userInfo != null) {
			this.notifyDataSetChanged();
		} else if (success) {
			this.pendingUserIds.remove(userId);
		}
	  }
}
