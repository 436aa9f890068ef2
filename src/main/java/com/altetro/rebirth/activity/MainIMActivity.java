/*
 * Runs the main tabbed screen after sign-in. It builds four tab fragments, shows a one-time
 * instruction pager, signs in to the Hyphenate chat client, and keeps the tab badges in step with
 * unread counts. Every incoming intent, whether at creation or through onNewIntent, is routed to
 * one of these: a switch to the chat tab, a forced-logout dialog, a class-code registration
 * lookup, a push-specific detail screen, or a server sync that stores roles, contacts, class chat
 * groups and custom groups through the DAOs. initConfig must run before any intent handling or
 * network callback, because it creates spu and every DAO those paths use.
 */
package com.altetro.rebirth.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import cc.velroro.circle.MainActivity;
import cc.velroro.circle.ui.tab.TabInfo;

import com.android.volley.Request.Method;
import com.velroro.circle.managers.SystemBarTintManager;
import com.velroro.utils.Log.Log;
import com.velroro.utils.MD5Util;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.util.EMLog;
import com.altetro.rebirth.IMHelper;
import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.attendance.AttendanceDetailActivity;
import com.altetro.rebirth.activity.attendance.AttendanceTeacherActivity;
import com.altetro.rebirth.activity.attendance.LeaveParentActivity;
import com.altetro.rebirth.activity.attendance.LeaveTeacherActivity;
import com.altetro.rebirth.activity.contact.NewcomerActivity;
import com.altetro.rebirth.activity.daytoday.DailyDetailActivity;
import com.altetro.rebirth.activity.dormattendance.DormActivity;
import com.altetro.rebirth.activity.dormattendance.DormStudentActivity;
import com.altetro.rebirth.activity.evaluate.EvaluateActivity;
import com.altetro.rebirth.activity.homework.HomeWorkDetailActivity;
import com.altetro.rebirth.activity.homework.OnlineHomeworkDetailActivity;
import com.altetro.rebirth.activity.individual.IndividualNoticeActivity;
import com.altetro.rebirth.activity.notice.NoticeDetailActivity;
import com.altetro.rebirth.activity.payment.PaymentDetailActivity;
import com.altetro.rebirth.activity.photoattendance.PhotoAttendancePushDetailActivity;
import com.altetro.rebirth.activity.pub.WebViewActivity;
import com.altetro.rebirth.activity.register.RegisterRoleActivity;
import com.altetro.rebirth.activity.score.ExamActivity;
import com.altetro.rebirth.activity.vote.VoteDetailActivity;
import com.altetro.rebirth.adapter.ViewPagerAdapter;
import com.altetro.rebirth.base.BaseApplication;
import com.altetro.rebirth.bean.AppBean;
import com.altetro.rebirth.bean.ChildInfo;
import com.altetro.rebirth.bean.ClassBean;
import com.altetro.rebirth.bean.ClassInfo;
import com.altetro.rebirth.bean.ContactInfo;
import com.altetro.rebirth.bean.EMGroup;
import com.altetro.rebirth.bean.EmUser;
import com.altetro.rebirth.bean.ExtMsg;
import com.altetro.rebirth.bean.Member;
import com.altetro.rebirth.bean.RoleInfo;
import com.altetro.rebirth.bean.TeachSubject;
import com.altetro.rebirth.dao.ChildDao;
import com.altetro.rebirth.dao.ClassDao;
import com.altetro.rebirth.dao.EmUserDao;
import com.altetro.rebirth.dao.MemberDao;
import com.altetro.rebirth.dao.RoleDao;
import com.altetro.rebirth.dao.TeachSubjectDao;
import com.altetro.rebirth.fragment.ContactFragment;
import com.altetro.rebirth.fragment.HomeFragment;
import com.altetro.rebirth.fragment.MessageFragment;
import com.altetro.rebirth.fragment.MyFragment;
import com.altetro.rebirth.fragment.StudyFragment;
import com.altetro.rebirth.http.volley.VolleyUtil;
import com.altetro.rebirth.http.volley.VolleyUtil.IData;
import com.altetro.rebirth.loaddata.HttpUrl;
import com.altetro.rebirth.ui.fragment.ChatFragment;
import com.altetro.rebirth.ui.fragment.ConversationListFragment;
import com.altetro.rebirth.utils.AppUpdateUtils;
import com.altetro.rebirth.utils.GsonUtil;
import com.altetro.rebirth.utils.L;
import com.altetro.rebirth.utils.SharedPreferencesUtil;
import com.altetro.rebirth.utils.ToastUtil;
import com.altetro.rebirth.utils.Utils;
import com.altetro.rebirth.utils.ui.DialogUtil;
import com.altetro.rebirth.utils.ui.DialogUtil.OnDialogSureClickListener;
import com.altetro.rebirth.utils.ui.LibDailogUtil;
import com.altetro.rebirth.utils.ui.LoadingDialogUtil;
import com.altetro.rebirth.utils.ui.PopDialog;
import com.umeng.analytics.MobclickAgent;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Gets its tab switching from MainActivity through getTabInfos, getDefaultTabId and setSelectTab.
 * It implements OnPageChangeListener only so the instruction pager can track its current page.
 */
@SuppressLint("NewApi")
public class MainIMActivity extends MainActivity implements ViewPager.OnPageChangeListener{

    /**
     * Tag passed to EMLog and L so this screen's log lines can be filtered.
     */
    private static final String TAG = "MainIMActivity";
	/**
	 * Stays null until initConfig runs. Every user-scoped query below reads the signed-in user
	 * through its "userId" key.
	 */
	private SharedPreferencesUtil spu;
	private boolean first;// 存储是否是第一次登陆的标识
	private ViewPager viewpager_operation;// 图片
	private int[] images;// 存储图片资源的线性表
	private ArrayList<View> views;// 存有图片View的线性表
	private PagerAdapter pagerAdapter;// 处理滑动事件
	/**
	 * Index of the visible instruction page. onPageSelected keeps it current, and the click
	 * listeners read it to advance one page.
	 */
	private int currentIndex;// 存储当前滑动到第几页
	/**
	 * Built at field initialisation with this activity as its context. One instance is shared by
	 * queryUserClassInfo, queryContactList, loginEM and registerEM, and each of those hides it in
	 * its own callbacks.
	 */
	private LoadingDialogUtil loadingDialogUtil = new LoadingDialogUtil(this);
	private RoleDao roleDao;
	private ClassDao classDao;
	private ChildDao childDao;
	private TeachSubjectDao teachSubjectDao;
	private MemberDao memberDao;
	private EmUserDao emUserDao;
	/**
	 * Created on the first newer-version response in queryLatestVersion and reused by later calls.
	 */
	public PopDialog popDialog = null;
	/**
	 * Static handle to the running instance, assigned in initConfig each time the activity is
	 * created.
	 */
	public static MainIMActivity sMainActivity = null;
	
	// user logged into another device
	public boolean isConflict = false;
	// user account was removed
	private boolean isCurrentAccountRemoved = false;
	/**
	 * Stays null when onCreate returns early, so unregisterBroadcastReceiver checks it before
	 * unregistering.
	 */
	private LocalBroadcastManager broadcastManager;
	private BroadcastReceiver broadcastReceiver;
	
	/**
	 * Exposes the account-removed flag. In the shown code it is only written back from saved
	 * state.
	 */
	public boolean getCurrentAccountRemoved() {
        return isCurrentAccountRemoved;
    }

    /**
     * Tab order is home, messages, study, me. Each TabInfo pairs the tab's container, icon, label
     * and red-point view ids with a fresh fragment. updateUnreadLabel, refreshUnread and
     * refreshClassCircleUnread fill those red points.
     */
    @Override
    protected TabInfo[] getTabInfos() {
        return new TabInfo[] {
                new TabInfo(R.id.tab_item_home,R.id.iv_tab_home,R.id.tv_tab_home,R.id.tv_tab_home_redpoint,new HomeFragment()),
                new TabInfo(R.id.tab_item_im,R.id.iv_tab_im,R.id.tv_tab_im,R.id.tv_tab_im_redpoint,new MessageFragment()),
                new TabInfo(R.id.tab_item_resource,R.id.iv_tab_resource,R.id.tv_tab_resource,R.id.tv_tab_resource_redpoint,new StudyFragment()),
                new TabInfo(R.id.tab_item_me,R.id.iv_tab_me,R.id.tv_tab_me,R.id.tv_tab_me_redpoint,new MyFragment())
        };
    }

    /**
     * The home tab is shown when no other tab has been picked.
     */
    @Override
    protected int getDefaultTabId() {
        return R.id.tab_item_home;
    }

    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // user already logged into another device
		if (savedInstanceState != null && savedInstanceState.getBoolean("account_removed", false)) {
		    IMHelper.getInstance().logout(true,null);
            finish();
            startActivity(new Intent(this, LoginActivity.class));
            return;
        } else if (savedInstanceState != null && savedInstanceState.getBoolean("isConflict", false)) {
            finish();
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
		
        // API 19 is the first level with FLAG_TRANSLUCENT_STATUS. The tint manager paints
        // application_blue behind the now-translucent status bar, and also tints the navigation
        // bar.
        if (Build.VERSION.SDK_INT >= 19) {
            Window window = getWindow();
            // Translucent status bar
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setNavigationBarTintEnabled(true);
            tintManager.setStatusBarTintDrawable(getResources().getDrawable(
                    R.color.application_blue));
        }

        // With no connection the user is offered a shortcut to network settings. Startup continues
        // either way, so the requests below may fail and show their own toasts.
        if (!Utils.isConnected(this)) {
            DialogUtil dialogUtil = new DialogUtil(this, false);
            dialogUtil.showDialog("当前无网络，是否跳转到网络设置", "", new OnDialogSureClickListener() {

                @Override
                public void onDialogSureBtnClick() {
                    Utils.openSetting(MainIMActivity.this);
                }
            });
        }

        // Must come before the spu read on the next line and before onNewIntent, which uses spu
        // and the DAOs that initConfig creates.
        initConfig();
        // The default of true means a fresh install, with no stored flag, shows the instruction
        // pager.
        first = spu.getBoolean("flag_first", true);
        viewpager_operation = (ViewPager) findViewById(R.id.viewpager_operation);
        images = new int[] { R.drawable.instruction_1,
                R.drawable.instruction_2, R.drawable.instruction_3,
                R.drawable.instruction_4 };
           
        views = new ArrayList<View>();
        // Builds one full-screen ImageView per drawable. Tapping the last page hides the whole
        // pager. Tapping any other page moves to the next one.
        for (int i = 0; i < images.length; i++) {
            ImageView imageView = new ImageView(this);
            imageView.setBackgroundResource(images[i]);
            imageView.setScaleType(ScaleType.FIT_XY);
            if (i == images.length - 1) {
                imageView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        viewpager_operation.setVisibility(View.GONE);
                    }
                });
            } else {
                imageView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Reads currentIndex at tap time instead of capturing i. This relies on
                        // onPageSelected having updated it, including after swipes.
                        viewpager_operation.setCurrentItem(currentIndex + 1);
                    }
                });
            }
            views.add(imageView);
        }
        pagerAdapter = new ViewPagerAdapter(views);
        viewpager_operation.setAdapter(pagerAdapter);
        viewpager_operation.setOnPageChangeListener(this);
        // The flag is cleared as soon as the guide is shown, so it appears only once even if the
        // user never taps through it.
        if (first) {
            viewpager_operation.setVisibility(View.VISIBLE);
            spu.setBoolean("flag_first", false);
        } else {
            viewpager_operation.setVisibility(View.GONE);
        }
        currentIndex = 0;
        // The launch intent takes the same route as later intents. Because onNewIntent ends in a
        // sync when no push or exception applies, the first launch always refreshes the cached
        // roles and contacts.
        onNewIntent(getIntent());
        // Catches exception flags that onNewIntent ignored because no "exception" string extra
        // came with them. The isExceptionDialogShow guard stops a second dialog when onNewIntent
        // has already shown one.
        showExceptionDialogFromIntent(getIntent());
        //检测新版本
        queryLatestVersion();
        
        
        // An existing chat session only needs its local conversations and groups loaded into
        // memory. loginEM does the same loads after a successful login.
        if (IMHelper.getInstance().isLoggedIn()) {
            //进入主页面
            // 加载所有会话到内存
            EMClient.getInstance().chatManager().loadAllConversations();
            // 加载所有群组到内存
            EMClient.getInstance().groupManager().loadAllGroups();
        } else {
            //环信账号未登录
            loginEM();
        }
        
        // Registered only on the normal path, after the early returns for restored sessions.
        registerBroadcastReceiver();
        updateUnreadLabel();
        setSelectTab(2);
    }
	
	/**
	 * Local broadcasts stay inside this app. Contact changes and group changes both trigger the
	 * same badge and conversation-list refresh.
	 */
	private void registerBroadcastReceiver() {
        broadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_contact_changed");
        intentFilter.addAction("action_group_changed");
        broadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                intent.getStringExtra("content");
                
                updateUnreadLabel();
                // Each fragment's static self is null until that fragment exists, so every refresh
                // in this class is guarded.
                if(ConversationListFragment.self != null) {
                    ConversationListFragment.self.refresh();
                }
            }
        };
        broadcastManager.registerReceiver(broadcastReceiver, intentFilter);
    }
	
	private void unregisterBroadcastReceiver() {
        if(broadcastManager != null) {
            broadcastManager.unregisterReceiver(broadcastReceiver);
        }
    }

    @Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		currentIndex = position;
	}
	
	/**
	 * Added in onResume and removed in onStop, so chat callbacks reach this screen only between
	 * those calls. Ordinary messages notify and refresh. Command messages update the cached names
	 * and avatars.
	 */
	EMMessageListener messageListener = new EMMessageListener() {
		
		@Override
		public void onMessageReceived(List<EMMessage> messages) {
			// 接收消息
			IMHelper.getInstance().getNotifier().onNewMsg(messages.get(messages.size() - 1));
			refreshUIWithMessage();
		}
		
		// For each command message, the attributes are read with "" as the default. The first
		// non-empty one chooses the update, in this order: groupAvatarUrl, subjectName,
		// userAvatarUrl, nickName. Group updates are keyed by the message's To with subType 1.
		// Person updates are keyed by From with subType 0. For example, subjectName "Class 3" with
		// no group avatar produces an EmUser for the To group id with nickName "Class 3".
		@Override
		public void onCmdMessageReceived(List<EMMessage> messages) {
			//接收透传消息
			for (EMMessage message : messages) {
                EMLog.d(TAG, "receive command message");
                //get message body
                EMCmdMessageBody cmdMsgBody = (EMCmdMessageBody) message.getBody();
                EmUser emUser = new EmUser();
                Member contactInfo = new Member();
                String subjectName = message.getStringAttribute("subjectName","");
                String groupAvatarUrl = message.getStringAttribute("groupAvatarUrl","");
                String userAvatarUrl = message.getStringAttribute("userAvatarUrl","");
                String nickName = message.getStringAttribute("nickName","");
                final String action = cmdMsgBody.action();//CMD透传内容
                //更新联系人信息
                if("syncUserName".equals(action)) {
                    if(ContactFragment.self != null) {
                        ContactFragment.self.refresh();
                    }
                } else if(!Utils.isEmpty(groupAvatarUrl)){
                    //群头像
                    emUser.userId = message.getTo();
                    emUser.subType = 1;
                    emUser.avatar = groupAvatarUrl;
                } else if(!Utils.isEmpty(subjectName)) {
                    //班级组群更新信息
                    emUser.userId = message.getTo();
                    emUser.subType = 1;
                    emUser.nickName = subjectName;
                } else if(!Utils.isEmpty(userAvatarUrl)) {
                    emUser.userId = message.getFrom();
                    emUser.subType = 0;
                    emUser.avatar = userAvatarUrl;
                } else if(!Utils.isEmpty(nickName)) {
                    L.i(TAG, "修改班级群个人昵称-" + nickName);
                    emUser.userId = message.getFrom();
                    emUser.subType = 0;
                    // The nickname applies within one class group, so the class id (the message's
                    // To) is stored with it, both on the EmUser and on the Member row.
                    emUser.classId = message.getTo();
                    emUser.nickName = nickName;
                    
                    contactInfo.nickName = nickName;
                    contactInfo.userId = message.getFrom();
                    contactInfo.classId = message.getTo();
                    
                    if(ContactFragment.self != null) {
                        ContactFragment.self.refresh();
                    }
                }
                // These writes run after whichever branch was taken, using whatever fields that
                // branch filled in. contactInfo gets fields only in the nickName branch.
                emUserDao.update(emUser);
                memberDao.add(contactInfo);
                //更新群组信息
                if(!Utils.isEmpty(subjectName)) {
                    final String groupId = message.getTo();
                    // getGroupFromServer is a network call. A new thread keeps it off the
                    // listener's thread. Any failure is printed and the refresh is skipped.
                    Thread thread = new Thread(new Runnable() {
                        public void run() {
                            try {
                                EMClient.getInstance().groupManager().getGroupFromServer(groupId);
                                if(ConversationListFragment.self != null) {
                                    ConversationListFragment.self.refresh();
                                }
                                if(ChatFragment.self != null) {
                                    ChatFragment.self.refresh();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    thread.start();
                } else {
                    if(ConversationListFragment.self != null) {
                        ConversationListFragment.self.refresh();
                    }
                    if(ContactFragment.self != null) {
                        ContactFragment.self.refresh();
                    }
                }
            }
		}
		
		@Override
		public void onMessageReadAckReceived(List<EMMessage> messages) {
			
		}
		
		@Override
		public void onMessageDeliveryAckReceived(List<EMMessage> message) {
			
		}
		
		@Override
		public void onMessageChanged(EMMessage message, Object change) {
			
		}
	};
	
	
	/**
	 * Moves to the UI thread before touching the badge view and the conversation list.
	 */
	private void refreshUIWithMessage() {
		runOnUiThread(new Runnable() {
			public void run() {
				// 刷新bottom bar消息未读数

				updateUnreadLabel();
				if(ConversationListFragment.self != null) {
                    ConversationListFragment.self.refresh();
                }
			}
		});
	}
	
	/**
	 * 获取未读消息数
	 * 
	 * @return
	 */
	public int getUnreadMsgCountTotal() {
		// Counts unread messages across every conversation the chat manager holds in memory. The
		// count is low until loadAllConversations has run.
		int unreadMsgCountTotal = 0;
		unreadMsgCountTotal = EMClient.getInstance().chatManager()
				.getUnreadMsgsCount();
		Log.w("MainImActivity", unreadMsgCountTotal+"-------");
		return unreadMsgCountTotal;
	}
	/**
	 * update unread message count
	 */
	public void updateUnreadLabel() {
	    TextView tv_tab_im_redpoint = (TextView) findViewById(R.id.tv_tab_im_redpoint);
		int count = getUnreadMsgCountTotal();
		if (count > 0) {
		    if(count > 99) {
                tv_tab_im_redpoint.setText("99+");
            } else {
                tv_tab_im_redpoint.setText(String.valueOf(count));
            }
			tv_tab_im_redpoint.setVisibility(View.VISIBLE);
		} else {
			tv_tab_im_redpoint.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		//绑定信鸽别名
        BaseApplication.getInstance().bindXgAlias();
		// Umeng page and session tracking. onPause closes each call with onPageEnd and onPause.
		MobclickAgent.onPageStart("MainScreen");
        MobclickAgent.onResume(this);
        // Redraws the home badge from the count stored under "unread_home".
        refreshUnread();//刷新主页面小红点
        IMHelper sdkHelper = IMHelper.getInstance();
        // Matched by popActivity in onStop.
        sdkHelper.pushActivity(this);
        //register message listener
        EMClient.getInstance().chatManager().addMessageListener(messageListener);
        // Leaves the badge alone once the session has been ended by an exception dialog.
        if (!isConflict && !isCurrentAccountRemoved) {
            updateUnreadLabel();
        }
	}
	
	@Override
	protected void onPause() {
	    super.onPause();
	    MobclickAgent.onPageEnd("MainScreen");
	    MobclickAgent.onPause(this);
	}
	
	/**
	 * Unregisters the chat listener and pops this activity from IMHelper. These undo the
	 * registrations made in onResume.
	 */
	@Override
	protected void onStop() {
	    //remove message listener
	    EMClient.getInstance().chatManager().removeMessageListener(messageListener);
	    //取消注册
        IMHelper sdkHelper = IMHelper.getInstance();
        sdkHelper.popActivity(this);
        super.onStop();
    }
	
	@Override
	protected void onDestroy() {
	    super.onDestroy();
        isExceptionDialogShow = false;
        // Matches registerBroadcastReceiver. The null check inside covers the early-return path in
        // onCreate.
        unregisterBroadcastReceiver();
	}
	

	/**
	 * Writes the two flags that onCreate checks on recreation. They are written before super so
	 * they are in the bundle that gets saved.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	    outState.putBoolean("isConflict", isConflict);
        outState.putBoolean("account_removed", isCurrentAccountRemoved);
	    super.onSaveInstanceState(outState);
	}
	
	/**
	 * 初始化数据
	 */
	private void initConfig() {
	    sMainActivity = this;
		spu = SharedPreferencesUtil.getInstance(this);
		// 获取当前正的屏幕宽高的参数
	    DisplayMetrics metric = new DisplayMetrics();  // 创建DisplayMetrics对象
	    getWindowManager().getDefaultDisplay().getMetrics(metric);  //  获得屏幕的宽带和高度    
	    BaseApplication.screenWidth = metric.widthPixels;  // 宽度（PX）
	    BaseApplication.screenHeight = metric.heightPixels;  // 高度（PX）
	    roleDao = new RoleDao(this);
	    classDao = new ClassDao(this);
	    childDao = new ChildDao(this);
	    teachSubjectDao = new TeachSubjectDao(this);
	    memberDao = new MemberDao(this);
	    emUserDao = new EmUserDao(this);
	}

	
	/** 根据异常类型获取提示文字 **/
	private int getExceptionMessageId(String exceptionType) {
		if(exceptionType.equals("conflict")){
			return R.string.connect_conflict;
		}else if(exceptionType.equals("account_removed")){
			return R.string.em_user_remove;
		}else if(exceptionType.equals("user_forbidden")){
			return R.string.user_forbidden;
		}
		return R.string.Network_error;
	}

	/**
	 * Allows at most one exception dialog per instance. It is set before logging out, so repeated
	 * intents cannot stack dialogs.
	 */
	private boolean isExceptionDialogShow = false;
	/**
	 * Ends the session before showing anything: it logs out of chat and out of the app. It does
	 * this even when the activity is finishing and no dialog appears. Confirming the dialog opens
	 * login and finishes this screen. isConflict is set only when the dialog is actually shown.
	 */
	private void showExceptionDialog(String exceptionType) {
		isExceptionDialogShow = true;
		final String msg = exceptionType;
		IMHelper.getInstance().logout(false,null);
		BaseApplication.getInstance().logout();
		String title = getResources().getString(R.string.Logoff_notification);
		String st = getResources().getString(getExceptionMessageId(msg));
		if (!isFinishing()) {
			new LibDailogUtil(this).showOkDialog(this, title, st, new LibDailogUtil.OnDialogSureClickListener() {
				@Override
				public void onDialogSureClick() {
                    Intent intent = new Intent(MainIMActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
				}
			});
			isConflict = true;
		}
	}

	/**
	 * Checks the flags in priority order: conflict, then account_removed, then user_forbidden.
	 * Only the first true flag is handled, and nothing happens once a dialog is already showing.
	 */
	private void showExceptionDialogFromIntent(Intent intent) {
		EMLog.e(TAG, "showExceptionDialogFromIntent");
		if (!isExceptionDialogShow && intent.getBooleanExtra("conflict", false)) {
			showExceptionDialog("conflict");
		} else if (!isExceptionDialogShow && intent.getBooleanExtra("account_removed", false)) {
			showExceptionDialog("account_removed");
		} else if (!isExceptionDialogShow && intent.getBooleanExtra("user_forbidden", false)) {
			showExceptionDialog("user_forbidden");
		}
	}
	
	/**
	 * The routes are tried in order. A conversation-list request returns. An exception string
	 * returns. A class code starts a registration lookup and then continues. Next comes the push
	 * path, or else the data sync.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		//判断是否已转到ConversationListFragment
		boolean toConversationListFragment = intent.getBooleanExtra("toConversationListFragment",false);
		if(toConversationListFragment) {
		    // Both branches select the chat tab. Switching to the conversation page inside it is
		    // possible only once MessageFragment exists.
		    if(MessageFragment.self != null) {
		        setSelectTab(R.id.tab_item_im);
                MessageFragment.self.toConversationFragment();
            } else {
                setSelectTab(R.id.tab_item_im);
            }
            return;
		}
	    
		//判断是否是登陆到另一个设备
		String execption = intent.getStringExtra("exception");
		L.i(TAG, "exception-" + execption);
		if(!Utils.isEmpty(execption)) {
			showExceptionDialogFromIntent(intent);
			return;
		}
		
		//跳转到班级注册页面
		String classCode = intent.getStringExtra("classCode");
		// loadClassInfo runs asynchronously, so its registration screen can open on top of any
		// push screen or sync started below.
		if(!Utils.isEmpty(classCode)) {
		    loadClassInfo(classCode);
		}
		
        Set<String> cas = intent.getCategories();
        // Notification taps carry a "push" category together with id, type and an optional JSON
        // extMsg. Intents without the category fall through to the sync branch.
        if(cas != null && cas.contains("push")){
            String id = intent.getStringExtra("id");
            // A missing type gives -1, which reaches the default case: nothing opens, but the read
            // report and the badge refresh still happen.
            int type = intent.getIntExtra("type",-1);
            // Types 20, 22, 26, 27, 29, 31 and 33 return early when extMsg is null. That also
            // skips refreshUnread at the end.
            ExtMsg extMsg = GsonUtil.fromJson(intent.getStringExtra("extMsg"), ExtMsg.class);
            // Reports the item as read for every push type before its screen opens.
            updateUnreadNumById(type,id);
            switch (type) {
            case 1:
                //通知
                Intent noticeDetailIntent = new Intent(this,NoticeDetailActivity.class);
                noticeDetailIntent.putExtra("id",id);
                startActivity(noticeDetailIntent);
                break;
            case 2:
                //作业
                Intent homeworkDetailIntent = new Intent(this,HomeWorkDetailActivity.class);
                homeworkDetailIntent.putExtra("id",id);
                homeworkDetailIntent.putExtra("fromPush", true);
                startActivity(homeworkDetailIntent);
                break;
            case 3:
                //日常
                Intent dailyIntent = new Intent(this,DailyDetailActivity.class);
                dailyIntent.putExtra("id",id);
                startActivity(dailyIntent);
                break;
            case 7:
                //入学审核
                Intent newcomerIntent = new Intent(this,NewcomerActivity.class);
                startActivity(newcomerIntent);
                break;
            case 8:
                //个人通知
                Intent individualNoticeIntent = new Intent(this,IndividualNoticeActivity.class);
                startActivity(individualNoticeIntent);
                break;
            case 10:
                //家长端考勤
                Intent parentAttIntent = new Intent(this,AttendanceDetailActivity.class);
                parentAttIntent.putExtra("id",id);
                startActivity(parentAttIntent);
                break;
            case 13:
                //拍照考勤
                Intent photoAttendanceIntent = new Intent(this,PhotoAttendancePushDetailActivity.class);
                photoAttendanceIntent.putExtra("id",id);
                startActivity(photoAttendanceIntent);
                break;
            case 14:
                //支付
                Intent paymentIntent = new Intent(this,PaymentDetailActivity.class);
                // The payment and online-homework screens take a numeric id. id must be a decimal
                // integer string here, or Integer.valueOf throws NumberFormatException.
                paymentIntent.putExtra("orderId",Integer.valueOf(id));
                startActivity(paymentIntent);
                break;
            case 20:
                //老师端个人考勤，推送参数type=20，跳转对应考勤班级的老师考勤页面
                if(extMsg != null) {
                    Intent teacherAttIntent = new Intent(this,AttendanceTeacherActivity.class);
                    teacherAttIntent.putExtra("classId",extMsg.classid);
                    teacherAttIntent.putExtra("curTime",extMsg.intdate);
                    teacherAttIntent.putExtra("isPush", true);
                    startActivity(teacherAttIntent);
                } else {
                    return;
                }
                break;
            case 21:
                //投票
                Intent voteIntent = new Intent(this,VoteDetailActivity.class);
                voteIntent.putExtra("id",id);
                voteIntent.putExtra("fromPush", true);
                startActivity(voteIntent);
                break;
            case 22:
                //成绩推送
                Intent gradeIntent = new Intent(this,ExamActivity.class);
                if(extMsg != null) {
                    gradeIntent.putExtra("classId",extMsg.classid);
                    gradeIntent.putExtra("userId",extMsg.stuid);
                    startActivity(gradeIntent);
                } else {
                    return;
                }
                break;
            case 23:
                //线上作业
                Intent onlineWorkIntent = new Intent(this,OnlineHomeworkDetailActivity.class);
                onlineWorkIntent.putExtra("workId",Integer.valueOf(id));
                startActivity(onlineWorkIntent);
                break;
            case 25:
                //评价
                Intent evaluateIntent = new Intent(this,EvaluateActivity.class);
                startActivity(evaluateIntent);
                break;
            case 26:
                //老师端请假管理推送消息（type=26）
                if(extMsg != null){
                    Intent teacherLeaveIntent = new Intent(this,LeaveTeacherActivity.class);
                    teacherLeaveIntent.putExtra("classId",extMsg.classid);
                    startActivity(teacherLeaveIntent);
                } else {
                    return;
                }
                break;
            case 27:
                //家长端请假管理推送消息（type=27）
                if(extMsg != null){
                    Intent parentLeaveIntent = new Intent(this,LeaveParentActivity.class);
                    parentLeaveIntent.putExtra("studentId",extMsg.stuid);
                    startActivity(parentLeaveIntent);
                } else {
                    return;
                }
                break;
            case 29:
                //家长端寝室考勤推送消息（type=29）
                if(extMsg != null){
                    Intent dormParentIntent = new Intent(this,DormStudentActivity.class);
                    //家长端跳转到寝室考勤学生考勤记录页面
                    dormParentIntent.putExtra("studentId",extMsg.stuid);
                    dormParentIntent.putExtra("studentName",extMsg.stuname);
                    startActivity(dormParentIntent);
                } else {
                    return;
                }
                break;
            case 30:
                //老师端寝室考勤推送消息（type=30）
                Intent dormTeacherIntent = new Intent(this,DormActivity.class);
                //老师端跳转到寝室考勤集合考勤页面
                dormTeacherIntent.putExtra("roleId", "3");
                startActivity(dormTeacherIntent);
                break;
            case 31:
                //OA系统推送（type=31）
                if(extMsg != null) {
                    Intent oaIntent = new Intent(this,WebViewActivity.class);
                    // Appends the user and school to the configured OA address. For example, user
                    // "u1" and school "9" add "&userId=u1&schoolId=9", which assumes oaUrl already
                    // has a query string.
                    oaIntent.putExtra("url",BaseApplication.oaUrl + "&userId=" + spu.getString("userId") + "&schoolId=" + extMsg.schid);
                    startActivity(oaIntent);
                } else {
                    return;
                }
                break;
            case 33:
                //学生到离校推送（type=33）
                if(extMsg != null) {
                    Intent outInIntent = new Intent(this,WebViewActivity.class);
                    // Only checks that extMsg exists. The page itself is keyed by the push id
                    // appended as "?id=".
                    outInIntent.putExtra("url", BaseApplication.outInUrl + "?id=" + id);
                    startActivity(outInIntent);
                } else {
                    return;
                }
                break;
            default:
                break;
            }
            // Re-reads "unread_home" so the home badge reflects any change after the push was
            // handled.
            refreshUnread();
        } else {
            // With roles already cached and a stored apply status other than "0", the role query
            // is skipped and the three lists are fetched directly. Otherwise queryUserClassInfo
            // runs first and fetches them on success. The "0" default sends a fresh install down
            // the role query.
            List<RoleInfo> roleList = roleDao.queryListByUserId(spu.getString("userId"));
            if(!"0".equals(spu.getString("FLAG_APPLY_STATUS","0")) && !Utils.listIsNullOrEmpty(roleList)) {
                queryContactList();
                queryEMClassList();
                queryEMGroupList();
            } else {
                queryUserClassInfo();
            }
        }
	}

	@Override
	public void updateImMessageCount(int unread_im_new) {
	}

	
	/**
	 * 刷新首页小红点（接口调用在MainImActivity的onResume()方法下）
	 */
	public void refreshUnread() {
	    TextView tv_tab_home_redpoint = (TextView) findViewById(R.id.tv_tab_home_redpoint);
		int unread_home = spu.getInt("unread_home", 0);
		if (unread_home > 0) {
		    if(unread_home > 99) {
                tv_tab_home_redpoint.setText("99+");
            } else {
                tv_tab_home_redpoint.setText(""+unread_home);
            }
			tv_tab_home_redpoint.setVisibility(View.VISIBLE);
		} else {
			tv_tab_home_redpoint.setVisibility(View.GONE);
		}
	}
	
	/**
     * 刷新圈子小红点
     */
    public void refreshClassCircleUnread(int count) {
        TextView tv_tab_me_redpoint = (TextView) findViewById(R.id.tv_tab_me_redpoint);
        if (count > 0) {
            tv_tab_me_redpoint.setVisibility(View.VISIBLE);
        } else {
            tv_tab_me_redpoint.setVisibility(View.GONE);
        }
    }
	
	//点击返回键回到桌面
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sends the user to the launcher instead of finishing, so this activity and its tabs
		// remain in memory. Every other key goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {//点击的是返回键
            Intent intent = new Intent();
            intent.setAction("android.intent.action.MAIN");
            intent.addCategory("android.intent.category.HOME");
            startActivity(intent);
            
            return false;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * Counts consecutive failed chat logins other than code 204. A successful login resets it to
	 * 0.
	 */
	int loginRetryCount = 0;
	
	/**根据班级号从服务器获取班级信息**/
	private void loadClassInfo(String classCode) {
	    if(Utils.isEmpty(classCode)) {
            ToastUtil.showToast(this, "请输入班级码");
            return;
        }
	    Map<String, Object> params = new HashMap<String, Object>();
        params.put("classCode", classCode);
		VolleyUtil.requestJSONObject(this,Method.POST, HttpUrl.URL_FIND_SCHOOL_INFO, params, new IData() {
			@Override
			public void success(JSONObject response) {
			    String data = VolleyUtil.getData(response);
				ClassBean classBean = GsonUtil.fromJson(data, ClassBean.class);
				if(classBean != null) {
                    Intent intent2 = new Intent(MainIMActivity.this, RegisterRoleActivity.class);
                    String userId = spu.getString("userId");
                    String userName = spu.getString("userName");
                    intent2.putExtra("userId", userId);
                    intent2.putExtra("userName", userName);
                    
                    intent2.putExtra("schoolId", classBean.schoolId);
                    intent2.putExtra("schoolName", classBean.schoolName);
                    intent2.putExtra("gradeId", classBean.gradeId);
                    intent2.putExtra("gradeName", classBean.gradeName);
                    intent2.putExtra("classId", classBean.classId);
                    intent2.putExtra("className", classBean.className);
                    intent2.putExtra("learnPeriod", classBean.learnPeriod);
                    startActivity(intent2);
				}
			}
			@Override
			public void fail(String msg) {
				ToastUtil.showToast(MainIMActivity.this, msg);
			}
		});
	}
	
	/**检查用户所属班级和角色信息**/
	public void queryUserClassInfo() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", spu.getString("userId"));
		loadingDialogUtil.showUnCancelDialog("初始化数据中...");
		VolleyUtil.requestJSONObject(this,Method.GET, HttpUrl.URL_QUERY_USER_CLASS_INFO, params, new IData() {
			@Override
			public void success(JSONObject response) {
			    //获取用户申请状态
			    String applyStatus = response.optJSONObject("data").optString("applyStatus");
			    spu.setString("FLAG_APPLY_STATUS", applyStatus);
			    
				String listJson = VolleyUtil.getList(response);
				List<RoleInfo> tempList = GsonUtil.toArrayListfromJson(listJson,new TypeToken<ArrayList<RoleInfo>>(){}.getType());
				List<RoleInfo> roleList = new ArrayList<RoleInfo>();
				roleList.addAll(tempList);
				if(!Utils.listIsNullOrEmpty(roleList)) {
				    //将角色列表生成班级列表
				    List<ClassInfo> classList = generateClassList(roleList);
				    //将角色列表信息中的教学科目列表生成教学科目列表
				    List<TeachSubject> teachSubjectList = generateTeachSubjectList(roleList);
				    //生成负责班级列表
				    String chargeClass = generateChargeClass(roleList);
				    //数据保存到数据库
				    try {
				        // Rows are deleted by user id before being re-added, so roles the server
				        // no longer returns do not linger. A SQLException is only printed, and the
				        // spu values are still written.
				        roleDao.deleteByUserId(spu.getString("userId"));
                        roleDao.addList(roleList);
                        classDao.DeleteByUserId(spu.getString("userId"));
                        classDao.addList(classList);
                        teachSubjectDao.deleteByUserId(spu.getString("userId"));
                        teachSubjectDao.addList(teachSubjectList);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
				    // The first role in server order becomes the active role for every screen that
				    // reads these keys.
				    spu.setString("userName", roleList.get(0).userName);
				    spu.setString("userType", roleList.get(0).userType);
					spu.setString("class_id", roleList.get(0).classId);
					spu.setString("class_name", roleList.get(0).className);//保存班级名称
					spu.setString("grade_id", roleList.get(0).gradeId);
					spu.setString("school_id", roleList.get(0).schoolId);
					spu.setString("school_name", roleList.get(0).schoolName);//保存学校名称
					spu.setString("areaCode", roleList.get(0).areaCode);
					spu.setString("child_id", roleList.get(0).childUserId);
					spu.setString("child_name", roleList.get(0).childUserName);//保存孩子名称
					spu.setString("role_id", roleList.get(0).roleId);
					spu.setString("charge_class", chargeClass);
				} else {
				    roleDao.deleteByUserId(spu.getString("userId"));
                    classDao.DeleteByUserId(spu.getString("userId"));
                    teachSubjectDao.deleteByUserId(spu.getString("userId"));
					spu.setString("userType", "-1");
					spu.setString("class_id", "");
					spu.setString("class_name", "");//保存班级名称
					spu.setString("grade_id", "");
					spu.setString("school_id", "");
					spu.setString("school_name", "");//保存学校名称
					spu.setString("areaCode", "");
					spu.setString("child_id", "");
					spu.setString("child_name", "");//保存孩子名称
					spu.setString("role_id", "");
					spu.setString("charge_class", "");
				}
				// 刷新界面上的用户信息
                refreshUserInfo();
				//关闭进度弹框
				loadingDialogUtil.hide();
				//获取联系人列表
				queryContactList();
				//获取班级列表信息
				queryEMClassList();
				//获取群列表信息
				queryEMGroupList();
			}
			
			@Override
			public void fail(String msg) {
				//关闭进度弹框
				loadingDialogUtil.hide();
				ToastUtil.showToast(MainIMActivity.this, msg);
			}
		});
	}

    /**将角色列表生成班级列表**/
    private List<ClassInfo> generateClassList(List<RoleInfo> roleList) {
        List<ClassInfo> classList = new ArrayList<ClassInfo>();
        List<String> classIdList = new ArrayList<String>();
        for(RoleInfo roleInfo : roleList) {
            if(!classIdList.contains(roleInfo.classId) && !"64".equals(roleInfo.roleId)) {
                ClassInfo classInfo = new ClassInfo();
                classInfo.setClassId(roleInfo.classId);
                classInfo.setClassName(roleInfo.className);
                classInfo.setSchoolId(roleInfo.schoolId);
                classInfo.setSchoolName(roleInfo.schoolName);
                classInfo.setGradeId(roleInfo.gradeId);
                classInfo.setGradeName(roleInfo.gradeName);
                classInfo.setAreaCode(roleInfo.areaCode);
                classInfo.setLoginUserId(roleInfo.userId);
                classList.add(classInfo);
            }
        }
        return classList;
    }
    
    /**将角色列表信息中的教学科目列表生成教学科目列表**/
    private List<TeachSubject> generateTeachSubjectList(List<RoleInfo> roleList) {
        List<TeachSubject> teachSubjectList = new ArrayList<TeachSubject>();
        for(RoleInfo roleInfo : roleList) {
            if(!Utils.listIsNullOrEmpty(roleInfo.getTeachingList())) {
                for(TeachSubject teachSubject : roleInfo.getTeachingList()) {
                    teachSubject.userId = roleInfo.userId;
                    teachSubject.classId = roleInfo.classId;
                    teachSubjectList.add(teachSubject);
                }
            }
        }
        return teachSubjectList;
    }
    
    /**生成负责班级列表**/
    private String generateChargeClass(List<RoleInfo> roleList) {
        String chargeClass = "";
        for(RoleInfo roleInfo : roleList) {
            if(roleInfo.isClassLeader == 1) {
                chargeClass += roleInfo.classId + ",";
            }
        }
        return chargeClass;
    }
    
    /**刷新未读数**/
    private void updateUnreadNumById(int bizType, String bizId) {
        Map<String,Object> params = new HashMap<String, Object>();
        params.put("userId", spu.getString("userId"));
        params.put("bizId", bizId);
        params.put("bizType", bizType);
        VolleyUtil.requestJSONObject(this, Method.GET, HttpUrl.URL_UPDATE_READ_NUM, params, new IData() {
            @Override
            public void success(JSONObject response) {
                if(HomeFragment.self != null) {
                    HomeFragment.self.refreshUnread();
                }
            }
            @Override
            public void fail(String msg) {
            }
        });
    }
    
    /**刷新用户信息**/
    public void refreshUserInfo() {
    	
    	if(HomeFragment.self != null) {
            HomeFragment.self.initData();
        }
    	
		if(StudyFragment.self != null) {
            StudyFragment.self.refresh();
        }
		
    	if(ContactFragment.self != null) {
    		ContactFragment.self.refresh();
    	}
    	if(MyFragment.self != null) {
            MyFragment.self.refresh();
        }
    }
    
    //查看最新版本（自动更新版本）
    private void queryLatestVersion() {
        Map<String,Object> params = new HashMap<String, Object>();
        params.put("appType", "1");//App类型
        params.put("version", Utils.getPackageInfo(this).versionCode + "");
        VolleyUtil.requestJSONObject(this, Method.POST, HttpUrl.URL_QUERY_LATEST_VERSION, params, new IData() {
            @Override
            public void success(JSONObject response) {
                final AppBean appBean = GsonUtil.fromJson(VolleyUtil.getData(response), AppBean.class);
                if(appBean != null && appBean.version > Utils.getPackageInfo(MainIMActivity.this).versionCode) {
                    String cancelBtn = "";
                    if(appBean.forceFlag != 1) {
                        cancelBtn = "取消";
                    }
                    if(popDialog == null) {
                        //forceFlag为1时强制更新，不显示取消按钮
                        popDialog = new PopDialog(MainIMActivity.this, "更新说明",
                        		appBean.info,"确定", cancelBtn);
                        // Back and outside taps cannot close it. Only the dialog's buttons act on
                        // it.
                        popDialog.setCancelable(false);
                    	popDialog.setClicklistener(
                                    new PopDialog.ClickListenerInterface() {
                                        @Override
                                        public void doConfirm() {
                                            //开始下载更新
                                            AppUpdateUtils.downloadApk(MainIMActivity.this,appBean.url,"宜教通");
                                        }

                                        // 取消对话框显示
                                        @Override
                                        public void doCancel() {
                                            popDialog.dismiss();
                                        }
                                    });
                    }
                    popDialog.show();
                }
            }
            
            @Override
            public void fail(String msg) {
            }
        });
    }
	
    /**获取联系人数据**/
    private void queryContactList() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", spu.getString("userId"));
		loadingDialogUtil.showUnCancelDialog("");
		VolleyUtil.requestJSONObject(this,Method.GET, HttpUrl.URL_CONTACT_LIST, params, new IData() {
			@Override
			public void success(JSONObject response) {
				//关闭进度弹框
				loadingDialogUtil.hide();
				//获取数据json
				String list = VolleyUtil.getList(response);
				L.i(TAG, "获取联系人信息json--"+list);
				if(!Utils.isEmpty(list)) {
				    //处理孩子数据
				    String childListJson = VolleyUtil.getList(response, "childList");
				    List<ChildInfo> childList = GsonUtil.toArrayListfromJson(childListJson,new TypeToken<ArrayList<ChildInfo>>(){}.getType());
				    if(!Utils.listIsNullOrEmpty(childList)) {
				        saveChildList(childList);
                    }
				    //获取联系人列表
					List<ContactInfo> tempList = GsonUtil.toArrayListfromJson(list,new TypeToken<ArrayList<ContactInfo>>(){}.getType());
					saveContactList(tempList);
					
				}
			}
			@Override
			public void fail(String msg) {
				//关闭进度弹框
				loadingDialogUtil.hide();
				ToastUtil.showToast(MainIMActivity.this, msg);
			}
		});
	}
    
    /**
     * Replaces the user's child rows, then caches each child as a person entry (type 0) so chat
     * views can resolve their names and avatars.
     */
    private void saveChildList(List<ChildInfo> childList) {
        childDao.deleteByLoginUserId(spu.getString("userId"));
        childDao.addList(childList, spu.getString("userId"));
        List<EmUser> emUserList = new ArrayList<EmUser>();
        for(ChildInfo childInfo : childList) {
            EmUser emUser = new EmUser(childInfo.userId,childInfo.userName,childInfo.avatarUrl,0,false);
            emUserList.add(emUser);
        }
        emUserDao.addList(emUserList);
    }
    
    //保存联系人
    private void saveContactList(List<ContactInfo> contactList) {
        List<Member> tempList = convertToMemberList(contactList);
        L.i(TAG, "member信息--"+tempList.toString());
        memberDao.deleteByLoginUserId(spu.getString("userId"));
        memberDao.addList(tempList);
        List<EmUser> emUserList = new ArrayList<EmUser>();
        for(Member member : tempList) {
            EmUser emUser = new EmUser(member.userId,member.userName,member.avatarUrl,0,false);
            emUserList.add(emUser);
        }
        emUserDao.addList(emUserList);
    }
    
    /**将班级列表中的家长老师数据存入列表**/
    private List<Member> convertToMemberList(List<ContactInfo> contactList) {
        List<Member> distMemberList = new ArrayList<Member>();
        for(ContactInfo contactInfo : contactList) {
            if(contactInfo != null && !Utils.listIsNullOrEmpty(contactInfo.parentList)) {
                for(Member member : contactInfo.parentList) {
                    member.classId = contactInfo.classId;
                    member.className = contactInfo.className;
                    member.classLeaderUserId = contactInfo.classLeaderUserId;
                    member.loginUserId = (spu.getString("userId"));
                    distMemberList.add(member);
                }
            }
            if(contactInfo != null && !Utils.listIsNullOrEmpty(contactInfo.teacherList)) {
                for(Member member : contactInfo.teacherList) {
                    member.classId = contactInfo.classId;
                    member.className = contactInfo.className;
                    member.classLeaderUserId = contactInfo.classLeaderUserId;
                    member.loginUserId = (spu.getString("userId"));
                    String teachSubjectName = "";
                    if(!Utils.listIsNullOrEmpty(member.teachingList)) {
                        for(TeachSubject teachSubject : member.teachingList) {
                            teachSubjectName += teachSubject.subjectName + "/";
                        }
                    }
                    if(member.isClassLeader == 1) {
                        teachSubjectName += "班主任/";
                    }
                    if(!Utils.isEmpty(teachSubjectName)) {
                        // Removes the trailing "/" left by the loop. An empty label is left
                        // unchanged.
                        teachSubjectName = teachSubjectName.substring(0, teachSubjectName.length()-1);
                    }
                    member.teachSubject = teachSubjectName;
                    distMemberList.add(member);
                }
            }
        }
        return distMemberList;
    }
    
    /**查询我加入的和我创建的群组列表**/
    private void queryEMGroupList() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("emUserName", spu.getString("userId"));
        VolleyUtil.requestJSONObject(this,Method.GET, HttpUrl.URL_EMCHAT_GROUP_LIST, params, new IData() {
            @Override
            public void success(JSONObject response) {
                //获取数据json
                JSONObject dataObject = response.optJSONObject("data");
                if(dataObject != null) {
                    String ownerGroup = dataObject.optString("ownerGroupList");
                    String joinGroup = dataObject.optString("joinGroupList");
                    List<EMGroup> ownerGroupList = GsonUtil.toArrayListfromJson(ownerGroup,new TypeToken<ArrayList<EMGroup>>(){}.getType());
                    List<EMGroup> joinGroupList = GsonUtil.toArrayListfromJson(joinGroup,new TypeToken<ArrayList<EMGroup>>(){}.getType());
                    convertToList(ownerGroupList, joinGroupList);
                }
            }
            @Override
            public void fail(String msg) {
                ToastUtil.showToast(MainIMActivity.this, msg);
            }
        });
    }
    
    /**将群组和班级信息封装在列表中（加载自定义群组数据）**/
    private List<EMGroup> convertToList(List<EMGroup> ownerGroupList, List<EMGroup> joinGroupList) {
        List<EMGroup> distList = new ArrayList<EMGroup>();
        List<EmUser> emUserList = new ArrayList<EmUser>();
        //所创建的群
        EMGroup ownerTemp = new EMGroup();
        ownerTemp.type = 0;
        ownerTemp.isShowType = true;
        distList.add(ownerTemp);
        if(!Utils.listIsNullOrEmpty(ownerGroupList)) {
            for(EMGroup emGroup : ownerGroupList) {
                EmUser emUser = new EmUser(emGroup.groupId,emGroup.groupname,emGroup.groupAvatar,1,true);
                emUserList.add(emUser);
                emGroup.type = 0;
                distList.add(emGroup);
            }
        }
        //加入的群
        EMGroup joinTemp = new EMGroup();
        joinTemp.type = 1;
        joinTemp.isShowType = true;
        distList.add(joinTemp);
        if(!Utils.listIsNullOrEmpty(joinGroupList)) {
            for(EMGroup emGroup : joinGroupList) {
                EmUser emUser = new EmUser(emGroup.groupId,emGroup.groupname,emGroup.groupAvatar,1,false);
                emUserList.add(emUser);
                emGroup.type = 1;
                distList.add(emGroup);
            }
        }
        // Deleting by type before adding keeps groups the user has left from staying in the
        // display cache.
        emUserDao.deleteByType(1);
        emUserDao.addList(emUserList);
        return distList;
    }
    
    /**查询我加入的和我创建的班级组**/
    private void queryEMClassList() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("emUserName", spu.getString("userId"));
        params.put("groupType", 0);
        VolleyUtil.requestJSONObject(this,Method.GET, HttpUrl.URL_EMCHAT_CLASS_LIST, params, new IData() {
            @Override
            public void success(JSONObject response) {
                //获取数据json
                String data = VolleyUtil.getData(response);
                if(!Utils.isEmpty(data)) {
                    List<EMGroup> groupList = GsonUtil.toArrayListfromJson(data,new TypeToken<ArrayList<EMGroup>>(){}.getType());
                    if(!Utils.listIsNullOrEmpty(groupList)) {
                        emUserDao.deleteByType(2);
                        emUserDao.addList(generateEmUserList(groupList));
                    }
                }
            }
            @Override
            public void fail(String msg) {
                ToastUtil.showToast(MainIMActivity.this, msg);
            }
        });
    }
    
    /**
     * Like the entries for custom groups, but tagged 2 and carrying the group's class id.
     */
    private List<EmUser> generateEmUserList(List<EMGroup> groupList) {
        List<EmUser> emUserList = new ArrayList<EmUser>();
        if(!Utils.listIsNullOrEmpty(groupList)) {
            for(EMGroup emGroup : groupList) {
                EmUser emUser = new EmUser(emGroup.groupId,emGroup.groupname,emGroup.groupAvatar,2,false,emGroup.classId);
                emUserList.add(emUser);
            }
        }
        return emUserList;
    }
    
    /**
     * Signs in to chat with the user id as the user name. The password is an MD5 of a fixed prefix
     * plus the user id, so nothing needs storing on the device. The cached conversations and
     * groups are loaded only after a successful login.
     */
    private void loginEM() {
        final String userId = spu.getString("userId");
        spu.getString("userName");
        final String emPassword = MD5Util.MD5("yjt" + userId);
        loadingDialogUtil.showUnCancelDialog("");
        EMClient.getInstance().login(userId,emPassword,new EMCallBack() {//回调
            @Override
            public void onSuccess() {
                loadingDialogUtil.hide();
                EMClient.getInstance().groupManager().loadAllGroups();
                EMClient.getInstance().chatManager().loadAllConversations();
                android.util.Log.d("main", "登录聊天服务器成功！");
                loginRetryCount = 0;
            }

            @Override
            public void onProgress(int progress, String status) {
            }

            @Override
            public void onError(int code, String message) {
                loadingDialogUtil.hide();
                android.util.Log.d("main", "登录聊天服务器失败！");
                // Code 204 is treated as an unregistered account (see the note below).
                // registration runs on the UI thread because registerEM shows a dialog.
                if(code == 204) {
                    //该用户未注册
                    runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							registerEM(userId);
						}
					});
                } else {
                    //最多重试5次
                    if(loginRetryCount < 5) {
                        loginEM();
                    }
                    loginRetryCount++;
                }
            }
        });
    }
    
    /**
     * Asks the app server to create the chat account for this user, then logs in again. If
     * registration fails, a toast shows the message and no retry follows.
     */
    private void registerEM(String userId) {
        Map<String,Object> params = new HashMap<String, Object>();
        params.put("userId", userId);
        loadingDialogUtil.showUnCancelDialog("");
        VolleyUtil.requestJSONObject(MainIMActivity.this, Method.GET, HttpUrl.URL_EMCHAT_REGISTER, params,new IData() {

            @Override
            public void success(JSONObject response) {
                loadingDialogUtil.hide();
                loginEM();
            }

            @Override
            public void fail(String message) {
                loadingDialogUtil.hide();
                ToastUtil.showToast(MainIMActivity.this, message);
            }

        });
    }
}
