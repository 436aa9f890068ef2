/*
 * Renders circle notification messages from a cursor. CircleMessageCodec decodes each row's
 * CONTENT column into six fields: type, circle id, circle name, circle portrait, sender name and
 * sender portrait. These fields drive the row's texts, images and three click targets. Tapping the
 * sender area opens a contact detail screen, tapping the circle area opens CircleDetailActivity,
 * and tapping the operation area asks GroupOperator to add a member to the circle. When
 * InviteCallback is told that privacy was set, it rewrites the stored message as a CircleAccepted
 * one through MessageStore, so a later bind of that row shows it as already agreed.
 */
package cc.velroro.circle.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.velroro.circle.CCMainApplication;
import cc.velroro.circle.R;
import cc.velroro.circle.bo.GroupMember;
import cc.velroro.circle.config.AndroidConfiguration;
import cc.velroro.circle.contacts.ContactDao;
import cc.velroro.circle.contacts.MessageStore;
import cc.velroro.circle.group.GroupCallbacks;
import cc.velroro.circle.group.GroupOperator;
import cc.velroro.circle.manager.LoginUserManager;
import cc.velroro.circle.ui.circle.CircleDetailActivity;
import cc.velroro.circle.util.CommonUtils2;
import cc.velroro.circle.xmpp.CircleMessageCodec;

import com.velroro.utils.ImageLoaderUtils;

import java.util.ArrayList;
import java.util.List;

public final class CircleNotificationAdapter extends CursorAdapter {
	private final String TAG = CircleNotificationAdapter.class
			.getSimpleName();
	private Activity activity;
	private AndroidConfiguration configuration;


	public CircleNotificationAdapter(Activity context, Cursor c) {
		super(context, null);
		this.activity = context;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// Columns are looked up by name on every bind; getColumnIndex returns -1 for a column the
		// cursor lacks.
		int indexId = cursor.getColumnIndex("_id");
		int indexContent = cursor.getColumnIndex("CONTENT");
		int indexSenderName = cursor.getColumnIndex("SENDERNAME");
		int indexSender = cursor.getColumnIndex("SENDER");
		int indexReceiver = cursor.getColumnIndex("RECEIVER");

		String cursorId = cursor.getString(indexId);
		final String content = cursor.getString(indexContent);
		String senderName = cursor.getString(indexSenderName);
		final String sender = cursor.getString(indexSender);
		String receiver = cursor.getString(indexReceiver);

		// With null or unparseable content these defaults stay empty. The row then shows an empty
		// circle name and default images and falls into the enabled "agree" branch below, while
		// senderName keeps the cursor's SENDERNAME value.
		String type = "";
		String circleId = "";
		String circleName = "";
		String circlePortraitUrl = "";
		String portraitUrl = "";
		String[] message = null;

		if (content != null) {
			message = CircleMessageCodec.parse(content);
			if (message != null) {
				// The parsed type is wrapped in '#' so it can be compared with the constants
				// below; for example, CircleRequest becomes "#CircleRequest#". Indexes 0 to 5 are
				// read, so a parsed message must have at least six entries.
				type = "#" + message[0] + "#";
				circleId = message[1];
				circleName = message[2];
				circlePortraitUrl = message[3];
				senderName = message[4];
				portraitUrl = message[5];
			}
		}

		((TextView) view.findViewById(R.id.tv_circle)).setText(circleName);
		((TextView) view.findViewById(R.id.tv_name)).setText(senderName);

		TextView textView = ((TextView) view.findViewById(R.id.tv_text));
		final LinearLayout operationLayout = ((LinearLayout) view
				.findViewById(R.id.ll_operation));
		final TextView iconText = ((TextView) view.findViewById(R.id.tv_icon));
		TextView operationText = ((TextView) view
				.findViewById(R.id.tv_operation));
		ImageView portraitImage = (ImageView) view
				.findViewById(R.id.iv_portrait);
		ImageView imgCirclePortrait = (ImageView) view
				.findViewById(R.id.iv_portrait_circle);

		LinearLayout msgLayout = (LinearLayout) view.findViewById(R.id.ll_des);
		RelativeLayout rlLayout = (RelativeLayout) view
				.findViewById(R.id.rl_circle);

		// The tags carry this row's values to the click handlers; the operation tag is null when
		// the content did not parse.
		msgLayout.setTag(sender);
		operationLayout.setTag(message);
		rlLayout.setTag(circleId);

		msgLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String id = (String) v.getTag();
				
				if (LoginUserManager.isLogined(configuration)
						&& ContactDao.exists(activity, id, LoginUserManager.getLoginedUserId(configuration))) {
					// Opens whichever activity CCMainApplication returns for this id, passing the
					// id as cloudconstant_userid.
					Class<?> cls = ((CCMainApplication) activity.getApplication()).getContactDetailActivity(id);
					Intent intent = new Intent(activity, cls);
					intent.putExtra("cloudconstant_userid", id);
					activity.startActivity(intent);
				} else {
					Class<?> cls = ((CCMainApplication) activity.getApplication()).getContactDetailActivity(id);
					Intent intent = new Intent(activity, cls);
					intent.putExtra("cloudconstant_userid", id);
					activity.startActivity(intent);
				}
				
			}
		});

		rlLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String id = (String) v.getTag();

				Intent intent = new Intent(activity, CircleDetailActivity.class);
				intent.putExtra("circleId", id);
				activity.startActivity(intent);
			}
		});
		
		// Accepted rows get the grey "already agree" label with the operation area disabled. Every
		// other type, including the empty type of unparsed content, gets the red, enabled "agree"
		// action.
		if (type.equals("#CircleAccepted#")) {
			operationText.setText(context.getString(R.string.already_agree));
			operationText.setTextColor(context.getResources().getColor(
					R.color.gray_light));
			// A disabled view does not run its click listener, so the agree action cannot fire
			// again for an accepted row.
			operationLayout.setEnabled(false);
			operationText.setEnabled(false);
			textView.setText(context.getString(R.string.already_agree));
		} else {
			if (type.equals("#CircleRequest#")) {
				textView.setText(context.getString(R.string.circle_notify_request_tip));
			}
			operationText.setText(context.getString(R.string.agree));
			operationText.setTextColor(context.getResources().getColor(
					R.color.im_red));
			operationLayout.setEnabled(true);
			operationText.setEnabled(true);
		}

		operationLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String[] msgTxt = null;
				if (v.getTag() != null) {
					msgTxt = (String[]) v.getTag();
				}
				// Returns early for unparsed content (null tag) or arrays with fewer than six
				// entries, because indexes 1, 4 and 5 are read below.
				if (msgTxt == null || msgTxt.length <= 5) {
					return;
				}

				// The user name stays empty when nobody is logged in.
				String myUserName = "";

				if (LoginUserManager.isLogined(configuration)) {
					myUserName = LoginUserManager
							.getLoginedUser(configuration).getUserName();
				}

				String typeTag = "#" + msgTxt[0] + "#";
				String circleId = msgTxt[1];
				List<GroupMember> members = new ArrayList<GroupMember>();
				GroupMember member = new GroupMember();
				// Only request messages set the member id, taken from the row's SENDER column; for
				// other types the member carries just the name and portrait from the message.
				if (typeTag.equals("#CircleRequest#")) {
					member.setMemberId(sender);
				}

				member.setPortraitThumbnailUrl(msgTxt[5]);
				member.setPortraitUrl(msgTxt[5]);
				member.setMemberName(msgTxt[4]);
				members.add(member);

				// The callback receives this row's cursor id and decoded array so it can rewrite
				// exactly this message once the operation reports back.
				GroupOperator group = new GroupOperator(context,
						new InviteCallback(context, cursorId, msgTxt),
						configuration);
				group.addMembersToCircle(activity, myUserName, circleId,
						members, 1, 1, true);
			}
		});

		// With no sender portrait URL, a text avatar is drawn from senderName; otherwise the image
		// loader fetches the portrait.
		if (TextUtils.isEmpty(portraitUrl)) {
			CommonUtils2.setAvatarText(activity, iconText, portraitImage,
					senderName);
		} else {
			ImageLoaderUtils.displayCloudContactAvatar(activity, portraitImage,
					iconText, senderName, portraitUrl,
					R.drawable.btn_default_colour);
		}

		if (TextUtils.isEmpty(circlePortraitUrl)) {
			imgCirclePortrait.setImageResource(R.drawable.icon_circle_defalut);
		} else {
			ImageLoaderUtils.displayCircleAvatar(context, imgCirclePortrait,
					circlePortraitUrl, R.drawable.bj_circle_small,
					R.drawable.icon_circle_defalut);
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// CursorAdapter calls this only when it has no view to recycle; bindView then fills the
		// view for every row.
		return View.inflate(activity, R.layout.item_circle_notification, null);
	}

	/**
	 * 圈安邀请
	 * 
	 * */
	private final class InviteCallback implements GroupCallbacks.GroupOperationListener {
		private final String cursorId;
		private final Context context;
		/**
		 * The decoded message array. Indexes 1 to 5 are reused to build the accepted message, and
		 * the click handler's length check guarantees at least six entries.
		 */
		private final String[] tagData;

		public InviteCallback(Context context, String id, String[] tagData) {
			this.cursorId = id;
			this.context = context;
			this.tagData = tagData;
		}

		@Override
		public void onNotifySet(boolean isTransmitted) {
		}

		@Override
		public void onPrivacySet(boolean isPrivacy) {
			// Only a true result triggers the rewrite. The stored content is replaced by a
			// CircleAccepted message that keeps the circle id, circle name, circle portrait,
			// sender name and sender portrait.
			if (isPrivacy) {
				String textMessage = CircleMessageCodec.build(
						"#CircleAccepted#", tagData[1],
						tagData[2], tagData[3], tagData[4], tagData[5]);
				MessageStore.updateMessageContent(context, cursorId,
						textMessage, false);
			}
		}

		@Override
		public void onAllowAddSet(boolean isOpen) {
		}

		@Override
		public void onGroupDismissed(String groupId) {
		}

		@Override
		public void onOperationFailed() {
		}

	}
}
