/*
 * Feeds a chat list with one row per message wrapper. Each row is a centered notice row, an
 * incoming bubble or an outgoing bubble, and a bubble is filled as text, expression, photo, voice
 * or location from the message type and body. Rows share adapter state: a member map loaded in the
 * background by MemberLoadTask, a per-sender avatar color cache, position-keyed time labels and
 * voice animations, and the one VoicePlayTask currently referenced. Taps land on shared listeners
 * that read the message back from view tags, and selection, resend and long-press events go out
 * through MessageCallback. setChatTarget resets the per-target state, and release cancels any
 * playing voice.
 */
package cc.velroro.circle.xmpp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import cc.velroro.circle.CCMainApplication;
import cc.velroro.circle.R;
import cc.velroro.circle.bo.GroupMember;
import cc.velroro.circle.bo.ServerGroupData;
import cc.velroro.circle.circle.CircleOperationUtils;
import cc.velroro.circle.config.AndroidConfiguration;
import cc.velroro.circle.config.AppPreferences;
import cc.velroro.circle.config.Configuration;
import cc.velroro.circle.contacts.ContactDao;
import cc.velroro.circle.contacts.ContactGroupDao;
import cc.velroro.circle.data.CircleDataCache;
import cc.velroro.circle.group.GroupOperator;
import cc.velroro.circle.manager.LoginUserManager;
import cc.velroro.circle.ui.ImagePreviewActivity;
import cc.velroro.circle.util.CommonUtils2;
import cc.velroro.circle.util.DateUtil;
import cc.velroro.circle.util.Lib_DialogUtil;
import cc.velroro.circle.util.location.CloudCallPositionServiceUtils;
import cc.velroro.circle.xmpp.CircleMessageCodec.SendState;
import cc.velroro.im.xmpp.IXMPPMessage.MessageCategory;
import cc.velroro.im.xmpp.IXMPPMessage.MessageDirection;
import cc.velroro.im.xmpp.IXMPPMessage.MessageType;

import com.velroro.common.util.ProximityDimmer;
import com.velroro.utils.ColorUtils;
import com.velroro.utils.ContextUtils;
import com.velroro.utils.DateUtils;
import com.velroro.utils.ExpressionUtil;
import com.velroro.utils.ImageLoaderUtils;
import com.velroro.utils.map.BaiduLocationUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import pl.droidsonroids.gif.GifImageView;

/**
 * The messages list is stored as given and read directly by getCount, getItem, binding and
 * refresh, so the caller's later changes show up after a notify.
 */
class ChatAdapter extends BaseAdapter {

	/**
	 * inTag and outTag are the align values that bindInView and bindOutView pass to bindMessage,
	 * where they pick the incoming or outgoing voice animation.
	 */
	private final String inTag = "in";
	private final String outTag = "out";
	/**
	 * Narrowest voice bubble in dp; the width formula drops below it for very short clips and is
	 * raised to it.
	 */
	private final int minVoiceDp = 80;
	/**
	 * View type ids must run from 0 to TYPE_LENGTH - 1, because getViewTypeCount returns
	 * TYPE_LENGTH and the list recycles rows per type; a new row kind needs a new id and a larger
	 * TYPE_LENGTH.
	 */
	private static final int TYPE_VERIFY = 0;
	private static final int TYPE_IN = 1;
	private static final int TYPE_OUT = 2;
	private static final int TYPE_LENGTH = 3;

	protected final Executor executor;
	protected final ChatActivity activity;
	protected final String peerId;
	protected final String loginUserId;
	protected final MessageCallback listener;
	protected final int avatarSize;
	/**
	 * maxImageSize is an image edge limit in pixels (140 dp converted in the constructor) used by
	 * both image-loading callbacks; maxBubbleWidth is in dp and is converted only after the voice
	 * width formula runs.
	 */
	protected final int maxImageSize;
	protected final int maxBubbleWidth;

	protected List<XMPPMessageWapper> messages;
	/**
	 * Maps adapter position to the GMT date string of the time label drawn there; getTimeTextAt
	 * reads it to decide whether a later row needs its own label.
	 */
	protected SparseArray<String> timeLabels;
	/**
	 * Null until setCheckMode(true) first runs; keys are row positions, values the checkbox
	 * states.
	 */
	protected SparseArray<Boolean> checkedStates;
	/**
	 * Group members keyed by member id, replaced on the UI thread by MemberLoadTask and set to
	 * null by setChatTarget; null means nothing has been loaded for this target yet.
	 */
	protected Map<String, GroupMember> groupMembers;

	protected boolean loadingMembers = false;
	/**
	 * Allows one forced member reload per chat target when a group row finds no member map or an
	 * unknown sender; setChatTarget sets it back to false.
	 */
	private boolean membersReloaded = false;
	protected boolean groupChat;
	protected int chatType;
	protected boolean editable;
	protected String targetId;
	protected String targetName;
	/**
	 * peerAvatarUrl is filled for single chats by MemberLoadTask or, while still empty, from
	 * CircleDataCache.getNickname during binding; avatarUrl is the logged-in user's portrait from
	 * setPortraitUrl.
	 */
	protected String peerAvatarUrl;
	protected String avatarUrl;
	protected boolean voicePlaying = false;
	/**
	 * One random color per sender id, so the same sender's text avatar keeps its color across rows
	 * and rebinds; cleared when the chat target changes.
	 */
	protected final HashMap<String, Integer> avatarColors = new HashMap<String, Integer>();
	protected boolean selectMode = false;

	protected Configuration configuration;
	protected EditText inputEditText;

	/**
	 * Keyed by adapter position; each bind of a voice row stores that row's drawable, and
	 * VoicePlayTask looks it up by the position it was started for.
	 */
	private Map<Integer, AnimationDrawable> voiceAnimations;

	protected CompoundButton.OnCheckedChangeListener checkChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public final void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
			// The checkbox tag must be the row position as a decimal string; any other tag throws
			// NumberFormatException. checkedStates is created only in setCheckMode(true).
			checkedStates.put(Integer.parseInt((String) buttonView.getTag()), isChecked);
			if (listener != null)
				listener.onCheckedChanged(checkedStates);
		}
	};

	protected DateUtils dateFormatter;
	protected PopupWindow popupWindow;
	protected View popupView;

	/**
	 * Shared by every photo row; each callback finds its message through the R.id.tv_chatcontent
	 * tag that bindMessage puts on the image view.
	 */
	protected ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {
		// This flag is shared by every image row and is never reset. onLoadingComplete decides
		// from the message tagged on each view instead.
		private boolean boundsRead = false;

		@Override
		public final void onLoadingStarted(String imageUri, View view) {
			if (view instanceof ImageView) {
				final Object data = view.getTag(R.id.tv_chatcontent);
				if (data != null && data instanceof XMPPMessageWapper) {
					final XMPPMessageWapper msg = (XMPPMessageWapper) data;
					final int width = msg.getImageWidth();
					final int height = msg.getImageHeight();
					// When the message carries stored dimensions, the view is sized before the
					// download finishes, and onLoadingComplete then skips its own sizing for that
					// message.
					if (width != 0 && height != 0) {
						boundsRead = true;
						final BitmapFactory.Options options = new BitmapFactory.Options();
						options.inJustDecodeBounds = true;
						// With inJustDecodeBounds the decode reads only the header into options
						// and returns no bitmap; the sizing below uses the message's stored
						// dimensions.
						BitmapFactory.decodeFile(imageUri, options);
						if (view instanceof ImageView) {
							final ImageView imageView = (ImageView) view;
							// Worked example with maxImageSize 420: stored 800x400 is wider and
							// over the limit, so the view becomes 420 x 420*400/800 = 420x210. A
							// 300x900 image becomes 140x420. Equal sides, or both sides within the
							// limit, keep the stored size in pixels.
							if (width > height && width > maxImageSize) {
								final ViewGroup.LayoutParams lp = imageView.getLayoutParams();
								final int scaledLen = maxImageSize * height / width;
								lp.width = maxImageSize;
								lp.height = scaledLen;
								imageView.setLayoutParams(lp);
							} else {
								if (height > width && height > maxImageSize) {
									final ViewGroup.LayoutParams lp = imageView.getLayoutParams();
									final int scaledLen = maxImageSize * width / height;
									lp.height = maxImageSize;
									lp.width = scaledLen;
									imageView.setLayoutParams(lp);
								} else {
									final ViewGroup.LayoutParams lp = imageView.getLayoutParams();
									lp.height = height;
									lp.width = width;
									imageView.setLayoutParams(lp);
								}
							}

							ViewGroup.LayoutParams lp = imageView.getLayoutParams();
						}
					}
				}
			}
		}

		@Override
		public final void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			// On failure the default thumbnail is shown; the view is cast without a check, so this
			// listener must only be given ImageViews.
			ImageView imgView = (ImageView) view;
			imgView.setImageResource(R.drawable.chat_thumbnail_default);
		}

		@Override
		public final void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// This is the fallback sizing from the decoded bitmap. It runs only when the message
			// shown in this view has no stored dimensions.
			final Object data = view.getTag(R.id.tv_chatcontent);
			final XMPPMessageWapper msg = data instanceof XMPPMessageWapper ? (XMPPMessageWapper) data : null;
			if (msg == null || msg.getImageWidth() == 0 || msg.getImageHeight() == 0) {
				// Same rules as onLoadingStarted but from the bitmap's own size; only the
				// within-limit branch resets to WRAP_CONTENT and sets the bitmap directly, while
				// the scaled branches change only the layout size.
				final int width = loadedImage.getWidth();
				final int height = loadedImage.getHeight();
				if (width > height && width > maxImageSize) {
					final ViewGroup.LayoutParams lp = view.getLayoutParams();
					final int scaledLen = maxImageSize * loadedImage.getHeight() / width;
					lp.width = maxImageSize;
					lp.height = scaledLen;
					view.setLayoutParams(lp);
				} else {
					if (height > width && height > maxImageSize) {
						final ViewGroup.LayoutParams lp = view.getLayoutParams();
						final int scaledLen = maxImageSize * loadedImage.getWidth() / height;
						lp.height = maxImageSize;
						lp.width = scaledLen;
						view.setLayoutParams(lp);
					} else {
						final ViewGroup.LayoutParams lp = view.getLayoutParams();
						lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
						lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
						view.setLayoutParams(lp);
						ImageView imgView = (ImageView) view;
						imgView.setImageBitmap(loadedImage);
					}
				}
			}
		}

		@Override
		public final void onLoadingCancelled(String imageUri, View view) {
		}
	};

	protected View.OnClickListener textClickListener = new View.OnClickListener() {

		private long lastClick;
		private long previousClick;

		@Override
		public final void onClick(final View v) {
			// Keeps the two latest click times; a tap within 300 ms of the previous one opens the
			// full-text popup. Both times live in this one listener, which every text row shares,
			// so the two taps may land on different rows.
			previousClick = lastClick;
			lastClick = System.currentTimeMillis();
			if (lastClick - previousClick < 300) { // 双击事件

				final XMPPMessageWapper msg = (XMPPMessageWapper) v.getTag();
				if (msg != null && msg.getXMPPMessage().getBody() != null && !TextUtils.isEmpty(msg.getXMPPMessage().getBody())) {
					try {
						// The popup is built lazily and reused; either dismiss handler sets
						// popupWindow to null, so the next double tap inflates a fresh one.
						if (popupWindow == null) {
							popupView = View.inflate(activity, R.layout.pop_text, null);
							// 创建一个PopuWidow对象
							popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
							popupWindow.setFocusable(true);
							popupWindow.setTouchable(true);
							popupWindow.setOutsideTouchable(true);
							// On older platform versions a PopupWindow dismisses on outside
							// touches only when it has a background drawable.
							popupWindow.setBackgroundDrawable(new BitmapDrawable());
							View rlPopBg = popupView.findViewById(R.id.rl_pop_bg);
							View btnBack = popupView.findViewById(R.id.tv_text);
							View.OnClickListener back = new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									popupWindow.dismiss();
									popupWindow = null;
								}
							};
							btnBack.setOnClickListener(back);
							rlPopBg.setOnClickListener(back);
						}
						// 显示
						if (msg.hasExpression()) {
							SpannableString spanString = ExpressionUtil.getExpressionString(activity, msg.getXMPPMessage().getBody());
							TextView txtView = (TextView) popupView.findViewById(R.id.tv_text);
							txtView.setText(spanString);
						} else {
							TextView txtView = (TextView) popupView.findViewById(R.id.tv_text);
							if (txtView != null)
								txtView.setText(msg.getXMPPMessage().getBody());
						}
						ContextUtils.hidesoftInput(activity, inputEditText);
						popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	};

	protected View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// One listener serves avatar, photo, resend and location views, branching on the view
			// id; each branch reads its data from tags that bindMessage set.
			final int id = v.getId();
			if (id == R.id.iv_portrait || id == R.id.tv_icon) {// 查看头像
				final XMPPMessageWapper msg = (XMPPMessageWapper) v.getTag();
				// The avatar of an outgoing message opens the detail screen for peerId with
				// request code 1000, so the activity gets a result; incoming avatars open the
				// sender's or the target's screen without one.
				if (msg.getDirection() == MessageDirection.OUT) {
					Class<?> cls = ((CCMainApplication) activity.getApplication()).getContactDetailActivity(peerId);
					Intent intent = new Intent(activity, cls);
					intent.putExtra("cloudconstant_userid", peerId);
					activity.startActivityForResult(intent, 1000);
				} else {
					if (groupChat) {
						if (!ContactDao.exists(activity, msg.getXMPPMessage().getSenderId(), peerId)) {
							Class<?> cls = ((CCMainApplication) activity.getApplication()).getContactDetailActivity(msg.getXMPPMessage().getSenderId());
							Intent intent = new Intent(activity, cls);
							intent.putExtra("cloudconstant_userid", msg.getXMPPMessage().getSenderId());
							activity.startActivity(intent);
						} else {
							Class<?> cls = ((CCMainApplication) activity.getApplication()).getContactDetailActivity(msg.getXMPPMessage().getSenderId());
							Intent intent = new Intent(activity, cls);
							intent.putExtra("cloudconstant_userid", msg.getXMPPMessage().getSenderId());
							activity.startActivity(intent);
						}
					} else {
						// In a single chat no screen opens when targetId equals the imsdk_team_id
						// string; when the contact exists, the target name is passed as well.
						if (!targetId.equals(activity.getString(R.string.imsdk_team_id))) {
							if (!ContactDao.exists(activity, targetId, peerId)) {
								Class<?> cls = ((CCMainApplication) activity.getApplication()).getContactDetailActivity(targetId);
								Intent intent = new Intent(activity, cls);
								intent.putExtra("cloudconstant_userid", targetId);
								activity.startActivity(intent);
							} else {
								Class<?> cls = ((CCMainApplication) activity.getApplication()).getContactDetailActivity(targetId);
								Intent intent = new Intent(activity, cls);
								intent.putExtra("cloudconstant_userid", targetId);
								intent.putExtra("cloudconstant_name", targetName);
								activity.startActivity(intent);
							}
						}
					}
				}
			} else if (id == R.id.iv_chatimg) {// 查看图片
				// The iv_chatimg tag holds the big image URL, or the thumbnail path when there is
				// none; an empty tag opens nothing.
				final String imgPath = (String) v.getTag(R.id.iv_chatimg);
				Intent intent = new Intent(activity, ImagePreviewActivity.class);
				if (!TextUtils.isEmpty(imgPath)) {
					ArrayList<ImagePreviewActivity.ImagePreviewInfo> photos = new ArrayList<ImagePreviewActivity.ImagePreviewInfo>();
					ImagePreviewActivity.ImagePreviewInfo photoInfo = new ImagePreviewActivity.ImagePreviewInfo();
					photoInfo.url = imgPath;
					photos.add(photoInfo);
					intent.putExtra("extra_photo_list", photos);
					// The preview gets a one-item list and a selected index of -1.
					intent.putExtra("extra_selected_index", -1);
					activity.startActivity(intent);
				}
			} else if (id == R.id.iv_warning) {// 重新发送
				final XMPPMessageWapper msg = (XMPPMessageWapper) v.getTag();
				// Resend happens only after the user confirms; the tagged message then goes to
				// listener.onResend.
				new Lib_DialogUtil(activity, (CCMainApplication) activity.getApplication()).showNormalDialog(activity.getString(R.string.is_resend_msg), new Lib_DialogUtil.ConfirmCallback() {

					@Override
					public void onConfirm(boolean confirmed) {
						if (confirmed)
							listener.onResend(msg);
					}
				});
			} else if (id == R.id.iv_location) { // 查看位置
				// bindMessage stores the first body part under iv_cloudcall and the second under
				// iv_chatimg, so bdX comes from the second part and bdY from the first; for a body
				// "A|B|name", bdX is parsed from "B" and bdY from "A".
				String geoX = (String) v.getTag(R.id.iv_chatimg);
				String geoY = (String) v.getTag(R.id.iv_cloudcall);

				// Missing or non-numeric coordinates make the tap do nothing.
				if (geoX == null || geoY == null)
					return;
				final double bdX;
				final double bdY;
				try {
					bdX = Double.valueOf(geoX);
					bdY = Double.valueOf(geoY);
				} catch (NumberFormatException e) {
					return;
				}

				BaiduLocationUtil baiduLocationUtil = new BaiduLocationUtil();
				// bd_encrypt returns a pair; element 0 goes to the system map app as longitude and
				// element 1 as latitude, with an empty label.
				double[] gcj02Point = baiduLocationUtil.bd_encrypt(bdX, bdY);
				final String longitude = String.valueOf(gcj02Point[0]);
				final String latitude = String.valueOf(gcj02Point[1]);

				CloudCallPositionServiceUtils.openLocationBySystemApp(activity, latitude, longitude, "");
			}
		}
	};
	protected View.OnLongClickListener longClickListener = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			// Returning true in both cases consumes the press so no click follows it; in select
			// mode nothing else happens.
			if (!selectMode) {
				XMPPMessageWapper msg = (XMPPMessageWapper) v.getTag(R.id.tv_chatcontent);
				listener.onMessageLongClick(msg);
			}
			return true;
		}
	};
	/**
	 * Holds the playing VoicePlayTask or null. The task constructor also writes itself here, and
	 * stopPlay clears the field only if it still points to that task.
	 */
	protected VoicePlayTask voicePlayTask = null;

	public void setInputEditText(EditText inputEditText) {
		this.inputEditText = inputEditText;
	}

	/**
	 * Sizes are fixed here for the adapter's life: maxBubbleWidth in dp, maxImageSize and
	 * avatarSize in pixels. loadGroupMembers(false) then starts the member or peer avatar load for
	 * the first target.
	 */
	public ChatAdapter(final ChatActivity activity, final Executor executor, final List<XMPPMessageWapper> messages, final String peerId, final String loginUserId, final String targetId, final int chatType, final String targetName, final boolean groupChat, final MessageCallback listener) {
		this.activity = activity;
		this.executor = executor;
		this.messages = messages;
		this.groupChat = groupChat;
		this.peerId = peerId;
		this.loginUserId = loginUserId;
		this.targetId = targetId;
		this.targetName = targetName;
		this.listener = listener;
		maxBubbleWidth = ContextUtils.getScreenWidthBydp(this.activity) - 140;
		this.chatType = chatType;
		maxImageSize = ContextUtils.convertDIP2PX(activity, 140);
		avatarSize = ContextUtils.convertDIP2PX(activity, 50);
		loadGroupMembers(false);
		dateFormatter = new DateUtils(this.activity);
		timeLabels = new SparseArray<String>();
		configuration = new AndroidConfiguration(this.activity);
		voiceAnimations = new HashMap<Integer, AnimationDrawable>();
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public void setPortraitUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public void setVoicePlaying(boolean voicePlaying) {
		this.voicePlaying = voicePlaying;
	}

	public SparseArray<Boolean> getCheckedStates() {
		return checkedStates;
	}

	@SuppressLint("UseSparseArrays")
	public void setCheckMode(boolean selectMode) {
		if (selectMode) {
			if (checkedStates == null)
				checkedStates = new SparseArray<Boolean>();
		} else {
			if (checkedStates != null)
				checkedStates.clear();
		}
		this.selectMode = selectMode;
		notifyDataSetChanged();
	}

	@SuppressLint("NewApi")
	public void setChatTarget(String targetId, int chatType, String targetName, boolean groupChat) {
		this.targetId = targetId;
		this.groupChat = groupChat;
		this.chatType = chatType;
		this.targetName = targetName;
		groupMembers = null;
		membersReloaded = false;
		avatarColors.clear();
		if (Build.VERSION.SDK_INT > 11)
			new MemberLoadTask().executeOnExecutor(executor);
		else
			new MemberLoadTask().execute();
	}

	public String getChatUserId() {
		return targetId;
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** Reloads the group's members from the server (true). */
	public void setForceRefresh(boolean force) {
		// Only group chats reload; the forced task goes straight to the executor.
		if (force && groupChat) {
			new MemberLoadTask(true).executeOnExecutor(executor);
		}
	}

	public void refresh(ListView listView) {
		// After the redraw the list jumps to the last message; an empty list is left where it is.
		super.notifyDataSetChanged();
		if (messages.size() > 0)
			listView.setSelection(messages.size() - 1);
	}

	public void release() {
		// cancel(true) interrupts the sleeping worker, and the task's onCancelled then stops the
		// animation and unregisters the proximity dimmer.
		if (voicePlayTask != null) {
			voicePlayTask.cancel(true);
			voicePlayTask = null;
		}
	}

	@Override
	public int getItemViewType(int position) {
		// Category VERIFY, or a body starting with "#CircleAccepted#" or "#Notify", selects the
		// centered notice row whatever the direction; all other messages split by direction.
		final XMPPMessageWapper msg = messages.get(position);
		if (msg.getXMPPMessage().getCategory() == MessageCategory.VERIFY) {
			return TYPE_VERIFY;
		} else {
			String body = msg.getXMPPMessage().getBody();
			if (body != null && (body.startsWith("#CircleAccepted#") || body.startsWith("#Notify"))) {
				return TYPE_VERIFY;
			} else if (msg.getDirection() == MessageDirection.IN) {
				return TYPE_IN;
			} else {
				return TYPE_OUT;
			}
		}
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_LENGTH;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The type is computed before binding, and the list passes back a convertView only from
		// the same type, so each bind method can reuse the layout it inflated.
		final int type = getItemViewType(position);
		final XMPPMessageWapper wapper = messages.get(position);
		if (type == TYPE_VERIFY) {
			convertView = bindVerifyView(wapper, convertView);
		} else if (type == TYPE_IN) {
			convertView = bindInView(wapper, position, convertView);
		} else if (type == TYPE_OUT) {
			convertView = bindOutView(wapper, position, convertView);
		}

		return convertView;
	}

	/**
	 * The body's leading tag and the direction choose the notice text; a null body or nickname is
	 * treated as empty.
	 */
	protected final View bindVerifyView(final XMPPMessageWapper wapper, View convertView) {
		if (convertView == null)
			convertView = View.inflate(activity, R.layout.item_chat_verify, null);

		TextView verifyMsgView = (TextView) convertView.findViewById(R.id.tv_verify);

		String msgText = wapper.getXMPPMessage().getBody();
		if (msgText == null) {
			msgText = "";
		}

		String peerNickName = wapper.getXMPPMessage().getPeerNickName();
		if (peerNickName == null) {
			peerNickName = "";
		}

		if (msgText.startsWith("#Request#")) {// 发出/收到好友申请
			if (wapper.getDirection() == MessageDirection.IN) {
				final String name = wapper.getXMPPMessage().getSenderName() == null ? "" : wapper.getXMPPMessage().getSenderName();
				verifyMsgView.setText(activity.getString(R.string.frend_request_ing, name));
			} else {
				verifyMsgView.setText(activity.getString(R.string.friend_request_send));
			}
		} else if (msgText.startsWith("#Accept#")) {// 同意好友申请
			if (wapper.getDirection() == MessageDirection.OUT) {
				verifyMsgView.setText(activity.getString(R.string.friend_reponse_success, peerNickName));
			} else {
				verifyMsgView.setText(activity.getString(R.string.friend_request_success));
			}
		} else if (msgText.startsWith("#Deny#")) {// 拒绝好友申请
			if (wapper.getDirection() == MessageDirection.OUT) {
				verifyMsgView.setText(activity.getString(R.string.friend_response_reject, peerNickName));
			} else {
				verifyMsgView.setText(activity.getString(R.string.friend_request_reject));
			}
		} else if (msgText.startsWith("#block#")) {// 拒绝并屏蔽好友申请
			verifyMsgView.setText(activity.getString(R.string.friend_msg_sentandreject));
		} else if (msgText.startsWith("#CircleAccepted#")) {// 同意部落成员申请
			String[] temp = CircleMessageCodec.parse(msgText);
			// More than five fields from CircleMessageCodec.parse are needed, and field 4 leads
			// the text.
			if (temp != null && temp.length > 5) {
				verifyMsgView.setText(temp[4] + " " + activity.getString(R.string.already_agree));
			}
		} else if (msgText.startsWith("#NotifyCircle#beRemove")) {// 新的被踢出部落
			verifyMsgView.setText(activity.getString(R.string.circle_im_notifiy_beremoved));
		} else if (msgText.startsWith("#NotifyCircle#del")) {// 新的删除部落通知
			verifyMsgView.setText(activity.getString(R.string.circle_im_notifiy_del));
		} else if (msgText.startsWith("#NotifyGroup#beRemove")) {// 新的被踢出群通知
			verifyMsgView.setText(activity.getString(R.string.group_im_notifiy_beremoved));
		} else if (msgText.startsWith("#NotifyGroup#del")) {// 新的删除群通知
			verifyMsgView.setText(activity.getString(R.string.group_im_notifiy_del));
		} else if (msgText.startsWith("#NotifyGroup#create#")) {// 新的创建群通知
			// Splitting on '#' yields an empty first element for the leading '#', so
			// "#NotifyGroup#create#Team" gives ["", "NotifyGroup", "create", "Team"] and sa[3] is
			// shown.
			final String[] sa = msgText.split("#");
			if (sa != null && sa.length > 3)
				verifyMsgView.setText(sa[3]);
			else
				verifyMsgView.setText("");
		} else if (msgText.startsWith("#NotifyCircle#Add")) {// 新的邀请加入部落通知
			// "#NotifyCircle#Add#X#Y#Z" splits into six parts; with more than five, part 4 goes
			// first and part 3 fills the invite string, while four or five parts show part 3 with
			// the plain add text.
			final String[] array = msgText.split("#");
			if (array != null && array.length > 3) {
				if (array.length > 5) {
					verifyMsgView.setText(array[4] + " " + activity.getString(R.string.circle_invite_member, array[3]));
				} else {
					verifyMsgView.setText(array[3] + " " + activity.getString(R.string.circle_add_member));
				}
			} else {
				verifyMsgView.setText(" " + activity.getString(R.string.circle_add_member));
			}
		} else if (msgText.startsWith("#NotifyGroup#Add")) {// 新的被邀请加入群聊
			final String[] array = msgText.split("#");
			if (array != null && array.length > 3) {
				verifyMsgView.setText(array[3] + " " + activity.getString(R.string.group_add_member));
			} else {
				verifyMsgView.setText(" " + activity.getString(R.string.group_add_member));
			}
		}

		return convertView;
	}

	protected View bindInView(final XMPPMessageWapper wapper, final int position, View convertView) {
		if (convertView == null)
			convertView = View.inflate(activity, R.layout.chat_item_in, null);

		bindMessage(wapper, position, convertView, inTag);
		return convertView;
	}

	protected View bindOutView(final XMPPMessageWapper wapper, final int position, View convertView) {
		if (convertView == null)
			convertView = View.inflate(activity, R.layout.chat_item_out, null);

		bindMessage(wapper, position, convertView, outTag);
		return convertView;
	}

	/**
	 * Fills one in or out row. The child views are found once per inflated layout and kept in a
	 * ViewHolder on the root's tag. The method then resets state left by the previous message,
	 * binds the avatar and sender name, decides the time label and shows the content block for the
	 * message type.
	 */
	@SuppressLint("NewApi")
	private void bindMessage(final XMPPMessageWapper wapper, final int position, final View contentView, final String align) {
		ViewHolder viewHolder = new ViewHolder();

		// A root without a tag was just inflated; later binds reuse the holder made on that first
		// pass.
		if (contentView.getTag() == null) {
			contentView.setTag(viewHolder);
			viewHolder.sendTimeView = (TextView) contentView.findViewById(R.id.tv_sendtime);
			viewHolder.chatImageView = (ImageView) contentView.findViewById(R.id.iv_chatimg);
			viewHolder.chatImageLayout = contentView.findViewById(R.id.ll_chat_img);
			viewHolder.expressionView = (ImageView) contentView.findViewById(R.id.tv_express);
			viewHolder.expressionLayout = contentView.findViewById(R.id.ll_chatexpress);
			viewHolder.voiceView = (ImageView) contentView.findViewById(R.id.formclient_row_voice);
			viewHolder.contentView = (TextView) contentView.findViewById(R.id.tv_chatcontent);
			viewHolder.durationView = (TextView) contentView.findViewById(R.id.tv_duration);
			viewHolder.portraitView = (ImageView) contentView.findViewById(R.id.iv_portrait);
			viewHolder.tipView = (ImageView) contentView.findViewById(R.id.iv_tip);
			viewHolder.senderNameView = (TextView) contentView.findViewById(R.id.tv_sender_name);
			viewHolder.positionView = (TextView) contentView.findViewById(R.id.tv_position);
			viewHolder.locationView = (ImageView) contentView.findViewById(R.id.iv_location);
			viewHolder.warningView = (ImageView) contentView.findViewById(R.id.iv_warning);
			viewHolder.progressBar = (ProgressBar) contentView.findViewById(R.id.pb_imageProgress);
			viewHolder.gifView = (GifImageView) contentView.findViewById(R.id.iv_gif_express);
			viewHolder.iconView = (TextView) contentView.findViewById(R.id.tv_icon);
			viewHolder.forwardCheckBox = (CheckBox) contentView.findViewById(R.id.cb_forward);
		} else {
			viewHolder = (ViewHolder) contentView.getTag();
		}

		// Rows are recycled, so the image, progress, location views and content click listener
		// from the last message are cleared before binding.
		viewHolder.chatImageView.setImageBitmap(null);
		viewHolder.progressBar.setVisibility(View.GONE);
		viewHolder.positionView.setVisibility(View.GONE);
		viewHolder.locationView.setVisibility(View.GONE);
		viewHolder.contentView.setOnClickListener(null);
		// Outgoing rows draw the logged-in user's avatar, from avatarUrl when set or else as
		// colored initials of the login name.
		if (wapper.getXMPPMessage().getOrientation() == MessageDirection.OUT) {
			Integer color = avatarColors.get(wapper.getXMPPMessage().getSenderId());
			// A missing or non-positive cached value gets a new random color, stored under the
			// sender id.
			if (color == null || color.intValue() <= 0) {
				color = ColorUtils.getSimpleRamdomClolor();
				avatarColors.put(wapper.getXMPPMessage().getSenderId(), color);
			}

			if (TextUtils.isEmpty(avatarUrl)) {
				String LoginedUserName = LoginUserManager.getLoginedUserName(configuration);
				CommonUtils2.setAvatarTextWithColor(activity, viewHolder.iconView, viewHolder.portraitView, LoginedUserName, color.intValue());
			} else {
				String LoginedUserName = LoginUserManager.getLoginedUserName(configuration);
				ImageLoaderUtils.displayCloudContactAvatar(activity, viewHolder.portraitView, viewHolder.iconView, LoginedUserName, avatarUrl, color);
			}

			viewHolder.iconView.setTag(wapper);
			viewHolder.iconView.setOnClickListener(clickListener);

			viewHolder.portraitView.setTag(wapper);
			viewHolder.portraitView.setOnClickListener(clickListener);

			// The warning icon and its resend click appear only for FAILED sends; other states
			// clear its tag and listener, so a recycled row cannot resend an earlier message.
			if (wapper.getSendState() == SendState.FAILED) {
				viewHolder.warningView.setTag(wapper);
				viewHolder.warningView.setVisibility(View.VISIBLE);
				viewHolder.warningView.setOnClickListener(clickListener);
			} else {
				viewHolder.warningView.setTag(null);
				viewHolder.warningView.setVisibility(View.GONE);
				viewHolder.warningView.setOnClickListener(null);
			}
			if (viewHolder.tipView != null)
				viewHolder.tipView.setVisibility(View.GONE);
			viewHolder.senderNameView.setVisibility(View.GONE);

		} else {
			String senderId = wapper.getXMPPMessage().getSenderId();
			// Incoming name: the cached contact name first, else the name carried by the message;
			// group rows may then replace it with the member nickname.
			String senderName = CircleDataCache.getContactName(senderId, wapper.getXMPPMessage().getOwnerId());
			if (TextUtils.isEmpty(senderName)) {
				senderName = wapper.getXMPPMessage().getSenderName();
			}

			viewHolder.iconView.setTag(wapper);
			viewHolder.iconView.setOnClickListener(clickListener);

			viewHolder.portraitView.setTag(wapper);
			viewHolder.portraitView.setOnClickListener(clickListener);
			if (wapper.getXMPPMessage().getCategory() == MessageCategory.GROUPRECV) {// 群消息
				String avatarPath = null;
				if (groupMembers != null) {
					GroupMember gm = groupMembers.get(senderId);
					if (gm != null) {
						avatarPath = gm.getPortraitUrl();
						// For a known member the nickname replaces the sender name, unless the
						// member is a named contact or has no nickname; in those cases it only
						// fills an empty name.
						if (CircleDataCache.hasNamedContact((gm.getMemberId())) || TextUtils.isEmpty(gm.getNickName())) {
							if (TextUtils.isEmpty(senderName))
								senderName = gm.getNickName();
						} else
							senderName = gm.getNickName();
					}
				}
				Integer color = avatarColors.get(wapper.getXMPPMessage().getSenderId());
				if (color == null || color.intValue() <= 0) {
					color = ColorUtils.getSimpleRamdomClolor();
					avatarColors.put(wapper.getXMPPMessage().getSenderId(), color);
				}

				if (TextUtils.isEmpty(avatarPath)) {
					CommonUtils2.setAvatarTextWithColor(activity, viewHolder.iconView, viewHolder.portraitView, senderName, color.intValue());
				} else {
					ImageLoaderUtils.displayCloudContactAvatar(activity, viewHolder.portraitView, viewHolder.iconView, senderName, avatarPath, color);
				}

			} else {// 单聊消息
				Integer color = avatarColors.get(wapper.getXMPPMessage().getSenderId());
				if (color == null || color.intValue() <= 0) {
					color = ColorUtils.getSimpleRamdomClolor();
					avatarColors.put(wapper.getXMPPMessage().getSenderId(), color);
				}

				// Single chat: the team id gets the app icon. Otherwise the peer's portrait URL is
				// used, looked up from CircleDataCache.getNickname when empty and then kept in
				// peerAvatarUrl for later rows, with colored initials as the last resort.
				if (senderId != null && senderId.equals(activity.getString(R.string.imsdk_team_id))) {
					viewHolder.portraitView.setImageResource(R.drawable.icon);
					viewHolder.portraitView.setVisibility(View.VISIBLE);
					viewHolder.iconView.setVisibility(View.INVISIBLE);
				} else {
					if (!TextUtils.isEmpty(peerAvatarUrl)) {
						ImageLoaderUtils.displayCloudContactAvatar(activity, viewHolder.portraitView, viewHolder.iconView, senderName, peerAvatarUrl, color);
					} else {
						peerAvatarUrl = CircleDataCache.getNickname(senderId, peerId);
						if (!TextUtils.isEmpty(peerAvatarUrl))
							ImageLoaderUtils.displayCloudContactAvatar(activity, viewHolder.portraitView, viewHolder.iconView, senderName, peerAvatarUrl, color);
						else
							CommonUtils2.setAvatarTextWithColor(activity, viewHolder.iconView, viewHolder.portraitView, senderName, color.intValue());
					}
				}
			}
			if (viewHolder.tipView != null)
				viewHolder.tipView.setVisibility(View.GONE);

			// 初始化群聊中成员名称
			if (wapper.getXMPPMessage().getCategory() == MessageCategory.GROUPRECV) {
				viewHolder.senderNameView.setVisibility(View.VISIBLE);
				if (groupMembers != null) {
					GroupMember gm = groupMembers.get(senderId);
					if (gm != null) {
						// A cached contact name wins; otherwise the member nickname is shown.
						String contactname = CircleDataCache.getContactName(senderId, wapper.getXMPPMessage().getOwnerId());
						if (TextUtils.isEmpty(contactname))
							senderName = gm.getNickName();
					} else if (!membersReloaded) {
						// An unknown sender or a missing member map triggers one forced reload
						// per chat target.
						membersReloaded = true;
						loadGroupMembers(true);
					}
				} else if (!membersReloaded) {
					membersReloaded = true;
					loadGroupMembers(true);
				}
				// An empty name shows the unknown string.
				if (TextUtils.isEmpty(senderName)) {
					viewHolder.senderNameView.setText(activity.getString(R.string.unknown));
				} else {
					viewHolder.senderNameView.setText(senderName);
				}
			}
		}
		viewHolder.durationView.setVisibility(View.GONE);
		// Position 0 gets a label whenever it has a date. Later rows compare their date (send
		// date, else create date) with the previous message's and pass the last label before this
		// position to DateUtil, showing a label only when it reports the gap exceeded.
		if (position > 0 && messages.get(position - 1) != null) { // 显示时间差
			Date date = wapper.getXMPPMessage().getSendDate();
			if (date == null) {
				date = wapper.getXMPPMessage().getCreateDate();
			}
			Date priviousDate = messages.get(position - 1).getXMPPMessage().getSendDate();
			if (priviousDate == null) {
				priviousDate = messages.get(position - 1).getXMPPMessage().getCreateDate();
			}
			if (date != null && priviousDate != null) {
				// setTimeLabel also records this position in timeLabels, so later rows measure
				// from it.
				if (DateUtil.isTimeDifferenceExceeded(date.toGMTString(), priviousDate.toGMTString(), getTimeTextAt(position))) {
					setTimeLabel(viewHolder.sendTimeView, position, date.toGMTString());
				} else {
					viewHolder.sendTimeView.setVisibility(View.GONE);
				}
			} else {
				viewHolder.sendTimeView.setVisibility(View.GONE);
			}
		} else if (position == 0) {
			Date date = wapper.getXMPPMessage().getSendDate();
			if (date == null) {
				date = wapper.getXMPPMessage().getCreateDate();
			}
			if (date != null) {
				setTimeLabel(viewHolder.sendTimeView, 0, date.toGMTString());
			}
		} else {
			viewHolder.sendTimeView.setVisibility(View.GONE);
		}

		final MessageType type = wapper.getXMPPMessage().getType();
		if (type == MessageType.VOICE) { // 语音
			viewHolder.contentView.setVisibility(View.GONE);
			viewHolder.chatImageLayout.setVisibility(View.GONE);
			viewHolder.expressionLayout.setVisibility(View.GONE);
			viewHolder.durationView.setVisibility(View.VISIBLE);
			final int duration = wapper.getXMPPMessage().getDuration();
			int dp = 0;
			// Clips over 30 seconds take the full bubble width.
			if (duration > 30) {
				dp = maxBubbleWidth;
			} else {
				// quadratic curve from minVoiceDp at 1s to maxBubbleWidth at 30s
				dp = ((minVoiceDp - maxBubbleWidth) * duration * duration + (maxBubbleWidth - minVoiceDp) * 60 * duration + 72000 - maxBubbleWidth * 59) / 841;
			}
			// With maxBubbleWidth 220, a 10 s clip gives (-140*100 + 140*600 + 72000 - 12980) /
			// 841 = 129020 / 841 = 153 dp; a 0 s clip gives 59020 / 841 = 70, raised here to 80.
			if (dp < minVoiceDp)
				dp = minVoiceDp;
			viewHolder.durationView.setText(duration + "''");
			// Only here is the dp width turned into pixels for the voice view.
			final int width = ContextUtils.convertDIP2PX(activity, dp);
			ViewGroup.LayoutParams lp = viewHolder.voiceView.getLayoutParams();
			lp.width = width;
			viewHolder.voiceView.setLayoutParams(lp);
			viewHolder.voiceView.requestLayout();
			viewHolder.voiceView.setVisibility(View.VISIBLE);
			viewHolder.voiceView.setTag(R.id.tv_chatcontent, wapper);

			// tipView is looked up again and null-checked, since the layout may lack it. The
			// unplayed dot shows until the message is played, and storing the dot under iv_tip
			// lets the click handler hide it.
			viewHolder.tipView = (ImageView) contentView.findViewById(R.id.iv_tip);
			if (viewHolder.tipView != null)
				viewHolder.tipView.setVisibility(wapper.isPlayed() ? View.GONE : View.VISIBLE);
			viewHolder.voiceView.setTag(R.id.iv_tip, viewHolder.tipView);

			// The outgoing or incoming frame animation replaces the placeholder; it is stopped and
			// stored under this position so VoicePlayTask can start and stop it.
			AnimationDrawable animation = new AnimationDrawable();

			if (align.equals(outTag)) {
				animation = (AnimationDrawable) activity.getResources().getDrawable(R.anim.chat_voice_play_out);
			} else if (align.equals(inTag)) {
				animation = (AnimationDrawable) activity.getResources().getDrawable(R.anim.chat_voice_play_in);
			}
			viewHolder.voiceView.setImageDrawable(animation);
			if (animation.isRunning())
				animation.stop();
			voiceAnimations.put(position, animation);
			// A tap hides the unplayed dot, cancels any running playback and starts a new
			// VoicePlayTask for this position with the message read from the view tag.
			viewHolder.voiceView.setOnClickListener(new View.OnClickListener() {

				@Override
				public final void onClick(final View v) {
					ImageView voiceComponent = (ImageView) v;
					ImageView tipComponent = (ImageView) v.getTag(R.id.iv_tip);
					if (tipComponent != null) {
						tipComponent.setVisibility(View.GONE);
					}

					XMPPMessageWapper wapper = (XMPPMessageWapper) v.getTag(R.id.tv_chatcontent);
					if (voicePlayTask != null) {
						voicePlayTask.cancel(true);
						voicePlayTask = null;
					}

					voicePlayTask = new VoicePlayTask(position, voiceComponent, wapper);
					voicePlayTask.execute();
				}
			});
			viewHolder.voiceView.setOnLongClickListener(longClickListener);
		} else if (type == MessageType.PHOTO) { // 图片
			viewHolder.contentView.setVisibility(View.GONE);
			viewHolder.voiceView.setVisibility(View.GONE);
			viewHolder.expressionLayout.setVisibility(View.GONE);
			viewHolder.chatImageLayout.setVisibility(View.VISIBLE);
			viewHolder.chatImageView.setTag(R.id.tv_chatcontent, wapper);
			viewHolder.chatImageView.setOnClickListener(clickListener);
			viewHolder.chatImageView.setOnLongClickListener(longClickListener);
			viewHolder.chatImageView.setImageResource(R.drawable.chat_thumbnail_default);
			// The message gets this row's progress bar; outgoing photos still SENDING show it at
			// the current progress.
			wapper.setProgressBar(viewHolder.progressBar);
			if (wapper.getDirection() == MessageDirection.OUT) {
				if (wapper.getSendState() == SendState.SENDING) {
					viewHolder.progressBar.setVisibility(View.VISIBLE);
					viewHolder.progressBar.setProgress((int) wapper.getProgress());
				} else {
					viewHolder.progressBar.setVisibility(View.GONE);
				}
			}

			String imgPath = null;
			imgPath = wapper.getXMPPMessage().getThumbnailUrl();
			if (!TextUtils.isEmpty(imgPath)) {
				if (imgPath.startsWith("http")) {
					ImageLoaderUtils.displayImg(activity, viewHolder.chatImageView, imgPath, imageLoadingListener, R.drawable.chat_thumbnail_default);
				} else {
					String path = "file://" + imgPath;
					ImageLoaderUtils.displayImg(activity, viewHolder.chatImageView, path, imageLoadingListener, R.drawable.chat_thumbnail_default);
				}
			}

			// The preview tag gets the big image URL when present, otherwise the thumbnail path as
			// stored, without the file prefix.
			if (!TextUtils.isEmpty(wapper.getXMPPMessage().getBigImageUrl())) { // 优先使用big url
				viewHolder.chatImageView.setTag(R.id.iv_chatimg, wapper.getXMPPMessage().getBigImageUrl());
			} else {
				viewHolder.chatImageView.setTag(R.id.iv_chatimg, imgPath);
			}
		} else if (type == MessageType.VIDEO) {
			// Video rows hide every content block.
			viewHolder.contentView.setVisibility(View.GONE);
			viewHolder.voiceView.setVisibility(View.GONE);
			viewHolder.expressionLayout.setVisibility(View.GONE);
			viewHolder.chatImageLayout.setVisibility(View.GONE);
		} else {
			String typeString = wapper.getXMPPMessage().getMessageType();
			// The location body is pipe-separated. Two or more parts make the pin clickable, three
			// parts show the third as the place text, and exactly two show "first,second";
			// "A|B|Park" gives a pin plus "Park".
			if ("location".equals(typeString)) {
				viewHolder.expressionView.setImageBitmap(null);
				viewHolder.voiceView.setVisibility(View.GONE);
				viewHolder.expressionLayout.setVisibility(View.GONE);
				viewHolder.chatImageLayout.setVisibility(View.GONE);
				final String[] sa = wapper.getXMPPMessage().getBody().split("\\|");
				viewHolder.contentView.setVisibility(View.GONE);
				if (sa.length >= 2) {
					viewHolder.locationView.setVisibility(View.VISIBLE);
					viewHolder.locationView.setTag(R.id.iv_cloudcall, sa[0]);
					viewHolder.locationView.setTag(R.id.iv_chatimg, sa[1]);
					viewHolder.locationView.setTag(R.id.tv_chatcontent, wapper);
					viewHolder.locationView.setOnClickListener(clickListener);
				} else {
					viewHolder.locationView.setOnClickListener(null);
				}
				if (sa == null || sa.length == 0) {

				} else if (sa.length == 3) {
					viewHolder.positionView.setVisibility(View.VISIBLE);
					viewHolder.positionView.setText(sa[2]);
				} else if (sa.length == 2) {
					viewHolder.positionView.setVisibility(View.VISIBLE);
					viewHolder.positionView.setText(sa[0] + "," + sa[1]);
				}
			} else if (ExpressionUtil.isNotSupporExpression(wapper.getXMPPMessage().getBody()) && wapper.getDirection() == MessageDirection.IN) {
				viewHolder.contentView.setOnLongClickListener(longClickListener);
				viewHolder.contentView.setTag(wapper);
				viewHolder.contentView.setOnClickListener(textClickListener);
				viewHolder.contentView.setTag(R.id.tv_chatcontent, wapper);
				viewHolder.contentView.setVisibility(View.VISIBLE);
				viewHolder.contentView.setText(wapper.getXMPPMessage().getBody());
				viewHolder.voiceView.setVisibility(View.GONE);
				viewHolder.expressionLayout.setVisibility(View.GONE);
				viewHolder.chatImageLayout.setVisibility(View.GONE);
				viewHolder.contentView.setText(activity.getString(R.string.expression_no_support));
			} else if (("expression".equals(typeString) || ExpressionUtil.isBigExpression(wapper.getXMPPMessage().getBody())) && !ExpressionUtil.isNotSupporExpression(wapper.getXMPPMessage().getBody())) { // 兼容。解析表情
				viewHolder.contentView.setVisibility(View.GONE);
				viewHolder.voiceView.setVisibility(View.GONE);
				viewHolder.chatImageLayout.setVisibility(View.GONE);
				viewHolder.expressionLayout.setVisibility(View.VISIBLE);
				viewHolder.expressionView.setImageBitmap(null);
				viewHolder.expressionView.setOnClickListener(null);
				viewHolder.expressionView.setTag(R.id.tv_chatcontent, wapper);
				viewHolder.expressionView.setOnLongClickListener(longClickListener);
				viewHolder.gifView.setOnLongClickListener(longClickListener);
				viewHolder.gifView.setTag(R.id.tv_chatcontent, wapper);
				if (ExpressionUtil.isGifExpression(wapper.getXMPPMessage().getBody())) {
					viewHolder.expressionView.setVisibility(View.GONE);
					viewHolder.gifView.setVisibility(View.VISIBLE);
					int resId = 0;
					try {
						resId = ExpressionUtil.getBigExpressionResource(wapper.getXMPPMessage().getBody());
						if (resId <= 0) {
							viewHolder.gifView.setBackgroundResource(0);
						} else {
							viewHolder.gifView.setBackgroundResource(resId);
						}
					} catch (Exception e) {
						e.printStackTrace();
						viewHolder.gifView.setBackgroundResource(0);
					}
				} else {
					viewHolder.expressionView.setVisibility(View.VISIBLE);
					viewHolder.gifView.setVisibility(View.GONE);
					ImageLoaderUtils.displayNormalAvatar(activity, viewHolder.expressionView, ExpressionUtil.getBigExpressionResource(wapper.getXMPPMessage().getBody()));
				}
			} else {
				// Plain text gets long press and double tap; expression spans replace the raw text
				// when the message has expressions.
				viewHolder.contentView.setOnLongClickListener(longClickListener);
				viewHolder.contentView.setTag(wapper);
				viewHolder.contentView.setOnClickListener(textClickListener);
				viewHolder.contentView.setTag(R.id.tv_chatcontent, wapper);
				viewHolder.contentView.setVisibility(View.VISIBLE);
				viewHolder.contentView.setText(wapper.getXMPPMessage().getBody());
				viewHolder.voiceView.setVisibility(View.GONE);
				viewHolder.expressionLayout.setVisibility(View.GONE);
				viewHolder.chatImageLayout.setVisibility(View.GONE);
				String body = wapper.getXMPPMessage().getBody();
				viewHolder.contentView.setText(body);
				if (wapper.hasExpression()) {
					SpannableString spanString = ExpressionUtil.getExpressionString(activity, body);
					viewHolder.contentView.setText(spanString);
				} else {
					viewHolder.contentView.setText(body);
				}
			}
		}
	}

	/**
	 * Shows the relative text for the GMT date string and records the string at this index; append
	 * replaces an earlier entry for the same index.
	 */
	protected void setTimeLabel(final TextView labelView, final int index, final String date) {
		final String text = DateUtil.formatRelativeDate(date);
		labelView.setText(text);
		labelView.setVisibility(View.VISIBLE);
		timeLabels.append(index, date);
	}

	/**
	 * Scans keys from largest down and stops at the first below position. With labels at 0, 5 and
	 * 12, position 9 returns the string at 5, while position 3 stops at key 0 and returns null, as
	 * does an empty array.
	 */
	protected final String getTimeTextAt(final int position) {
		int i = timeLabels.size() - 1;
		int key = -1;
		for (; i >= 0; i--) {
			key = timeLabels.keyAt(i);
			if (position > key) {
				break;
			}
		}

		String sendTime = null;
		if (key > 0)
			sendTime = timeLabels.get(key);

		return sendTime;
	}

	@SuppressLint("NewApi")
	final void loadGroupMembers(boolean refresh) {
		if (!loadingMembers) {
			if (Build.VERSION.SDK_INT > 11) {
				new MemberLoadTask(refresh).executeOnExecutor(executor);
			} else {
				new MemberLoadTask(refresh).execute();
			}
		}
	}

	/**
	 * Loads data for the current target off the UI thread, a member map for group chats or the
	 * peer portrait URL for single chats, then redraws the list through onProgressUpdate.
	 */
	private final class MemberLoadTask extends AsyncTask<Object, Map<String, GroupMember>, Void> {
		private boolean forceRefresh = false;

		public MemberLoadTask() {
			this(false);
		}

		public MemberLoadTask(boolean refresh) {
			forceRefresh = refresh;
		}

		/**
		 * Asks the server with peerId as the token. When the server returns null, it triggers a
		 * circle detail update with the stored coordinates and reads members from the local
		 * database instead. Any exception yields null. The lock is this task object.
		 */
		private synchronized List<GroupMember> fetchGroupMembers(Context context, String token, String groupId) {
			ServerGroupData serverGroupData = null;
			List<GroupMember> serverGrouMembers = null;
			try {
				serverGroupData = GroupOperator.loadGroupInfo(context, token, groupId);
				if (serverGroupData == null) {
					AppPreferences preferences = new AppPreferences(activity);
					CircleOperationUtils.unAsynUpdateCircleDetail(context, groupId, preferences.getLatitude(), preferences.getLongitude(), token);
					serverGrouMembers = ContactGroupDao.getGroupMembers(activity, targetId);
				} else {
					serverGrouMembers = serverGroupData.getMemberList();
				}
			} catch (Exception e) {
				serverGrouMembers = null;
				e.printStackTrace();
			}

			return serverGrouMembers;
		}

		@Override
		final protected Void doInBackground(Object... params) {
			try {
				if (!loadingMembers) {
					if (groupChat) {
						// Local members are used unless absent or forced; a null or empty result
						// publishes nothing, so groupMembers keeps its old value.
						List<GroupMember> members = ContactGroupDao.getGroupMembers(activity, targetId);
						if (members == null || forceRefresh) {
							members = fetchGroupMembers(activity, peerId, targetId);
						}

						if (members != null && members.size() > 0) {
							Map<String, GroupMember> groupMap = new HashMap<String, GroupMember>();
							for (GroupMember tmp : members) {
								// A member id that appears twice keeps the last entry.
								groupMap.put(tmp.getMemberId(), tmp);
							}

							publishProgress(new Map[] { groupMap });
						}
					} else {
						// Single chats load only the peer portrait URL, then publish with no map,
						// so onProgressUpdate only redraws.
						peerAvatarUrl = ContactDao.getPortraitUrl(activity, targetId, peerId);
						publishProgress();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Cleared even when loading throws.
				loadingMembers = false;
			}

			return null;
		}

		@Override
		protected void onProgressUpdate(Map<String, GroupMember>... arg) {
			// Runs on the UI thread; a map replaces groupMembers, and either way the list is
			// redrawn.
			if (arg.length > 0)
				groupMembers = arg[0];

			notifyDataSetChanged();
		}
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	/**
	 * Drives the voice animation for the clip's length in 200 ms ticks on a worker thread and
	 * stops it on completion or cancel; the proximity dimmer stays registered from construction
	 * until stopPlay.
	 */
	private final class VoicePlayTask extends AsyncTask<Object, Integer, Void> {

		private final ImageView iconView;
		private XMPPMessageWapper message;
		private boolean animating = true;
		private final int position;

		public VoicePlayTask(int position, ImageView imageView, XMPPMessageWapper wapper) {
			super();
			this.iconView = imageView;
			this.message = wapper;
			voicePlayTask = this;
			this.position = position;

			ProximityDimmer.register(activity);
		}

		@Override
		protected final Void doInBackground(Object... params) {
			return playFrames();
		}

		private Void playFrames() {
			// voicePlaying is set false when playback starts and true again in stopPlay.
			setVoicePlaying(false);

			// Five 200 ms ticks per second of duration: a 4 s clip gives 20 ticks, about 4000 ms.
			// The counter i cycles 0, 1, 2 and is passed to publishProgress.
			int count = message.getXMPPMessage().getDuration() * 5;
			int i = 0;

			if (message.getXMPPMessage().getOrientation() == MessageDirection.IN)
				animating = false;

			for (int index = 0; index < count && !isCancelled(); index++) {
				publishProgress(i);
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
				}
				if (isCancelled())
					break;
				i++;
				if (i == 3) {
					i = 0;
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// Each tick starts the drawable stored for this position and calls
			// ProximityDimmer.isNear.
			boolean isOut = animating;
			AnimationDrawable animation = voiceAnimations.get(position);
			animation.start();
			ProximityDimmer.isNear();
		}

		@Override
		protected void onCancelled(Void result) {
			stopPlay();
		}

		@Override
		protected void onPostExecute(Void result) {
			stopPlay();
		}

		private void stopPlay() {
			boolean isOut = animating;
			// Stops the animation and returns it to its first frame. The identity check keeps this
			// task's late cancel callback from clearing a newer task that another tap started.
			AnimationDrawable animation = voiceAnimations.get(position);
			animation.stop();
			animation.selectDrawable(0);
			if (voicePlayTask == this)
				voicePlayTask = null;
			ProximityDimmer.unregister(activity);

			setVoicePlaying(true);
		}
	}

	/**
	 * Child views of one in or out row, found once and stored on the row's root tag by
	 * bindMessage; tipView may be null and is looked up again for voice rows.
	 */
	private static final class ViewHolder {
		TextView sendTimeView;
		ImageView chatImageView;
		View chatImageLayout;
		ImageView expressionView;
		View expressionLayout;
		ImageView voiceView;
		TextView contentView;
		TextView durationView;
		ImageView portraitView;
		ImageView tipView;
		TextView senderNameView;
		TextView positionView;
		ImageView locationView;
		ImageView warningView;
		ProgressBar progressBar;
		TextView iconView;
		CheckBox forwardCheckBox;
		GifImageView gifView;
	}

	/**
	 * onCheckedChanged gets the whole position-to-state array after each toggle, onResend gets a
	 * failed message the user confirmed, and onMessageLongClick fires for long presses outside
	 * select mode.
	 */
	interface MessageCallback {

		void onCheckedChanged(SparseArray<Boolean> states);

		void onResend(XMPPMessageWapper message);

		void onMessageLongClick(XMPPMessageWapper wapper);
	}
}
