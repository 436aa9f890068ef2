/*
 * Android screen that lets the logged-in user pick cloud-contact members and then, depending on
 * the "type" extra, return them to the caller, open a chat or group creation, or add them to a
 * circle. A CursorLoader reads the cloud contacts provider, sorted by spellchar, into a
 * MemberAdapter that shares the selectedMembers map with this activity; the search header restarts
 * that loader with a keyword. Picking or unpicking a row updates a strip of name chips and the OK
 * label. Tapping a chip removes that member from the map. OK runs SelectionConfirmTask, whose
 * result code decides whether the screen finishes, stays open, or starts the circle add.
 */
package cc.velroro.circle.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.velroro.circle.R;
import cc.velroro.circle.adapter.MemberAdapter;
import cc.velroro.circle.adapter.SelectionListener;
import cc.velroro.circle.bean.CloudContact;
import cc.velroro.circle.bo.GroupMember;
import cc.velroro.circle.bo.User;
import cc.velroro.circle.circle.CircleOperationUtils;
import cc.velroro.circle.config.AndroidConfiguration;
import cc.velroro.circle.contacts.ContactDao;
import cc.velroro.circle.contacts.ContactListHelper;
import cc.velroro.circle.contacts.ContactProvider;
import cc.velroro.circle.contacts.ContactsUris;
import cc.velroro.circle.data.UserInfoDataManager;
import cc.velroro.circle.group.GroupCallbacks;
import cc.velroro.circle.group.GroupCreateDetailActivity;
import cc.velroro.circle.group.GroupDetailActivity;
import cc.velroro.circle.group.GroupListActivity;
import cc.velroro.circle.group.GroupOperator;
import cc.velroro.circle.manager.LoginUserManager;
import cc.velroro.circle.ui.base.BaseFragmentActivity;
import cc.velroro.circle.util.ContactUtils;
import cc.velroro.circle.view.ContactSearchView;
import cc.velroro.circle.view.LetterListView;
import cc.velroro.circle.xmpp.ChatActivity;

import com.velroro.utils.ui.ToastUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CloudcallNumberChooseActivity extends BaseFragmentActivity  implements View.OnClickListener, AdapterView.OnItemClickListener, GroupCallbacks.GroupCallbackMarker, GroupCallbacks.GroupOperationListener, ContactSearchView.OnSearchActionListener, LetterListView.OnLetterChangedListener {
    
    
    /**
     * 确认选择联系人任务：目前用于区别是通知至详情或是启动聊天。
     */
    private final class SelectionConfirmTask extends AsyncTask<Void, Integer, Integer> {

        /**
         * 任务类型：正常结束
         */
        private final int RESULT_FINISH = 0;
        
        /**
         * 任务类型：不处理
         */
        private final int RESULT_NONE = 1;
        
        /**
         * 任务类型：创建圈友。
         */
        private final int RESULT_CREATE_CIRCLE = 2;

        /**
         * 上下行请求用户名。
         */
        private String userName;

        /**
         * 成员列表
         */
        private List<GroupMember> members;
        
        /**
         * Chooses one outcome from the type extra and the selection size; the value it returns is
         * read by onPostExecute, while any toast goes through publishProgress so it is shown on
         * the UI thread.
         */
        @Override
        protected Integer doInBackground(Void... params) {
            int result = RESULT_FINISH;
            
            // The count includes the user, who is put into the map first in onCreate, so a size of
            // 1 means nobody else has been picked.
            int memSize = selectedMembers.size();

            //点击“创建”按钮
            if (memSize > 0 && ("addtempmember".equals(type))) {
                // Temporary-group case: every selected member except the user is copied in map
                // order.
                List<GroupMember> selectArry = new ArrayList<GroupMember>();
                for (GroupMember entry : selectedMembers.values()) {
                    //过滤自己
                    if (!userId.equals(entry.getMemberId())) {
                        selectArry.add(entry);
                    }
                }
                // The launching intent is sent back with result code 1, and result stays
                // RESULT_FINISH, so the screen closes even if only the user was selected and the
                // list is empty.
                getIntent().putParcelableArrayListExtra("groupmenberlist", (ArrayList<GroupMember>) selectArry);
                setResult(1, getIntent());
            //点击群组加人按钮
            } else if (memSize > 0 && ("addgroupmember".equals(type))) {
                //已经移除群组
                if (GroupOperator.handleGroupRemoved((Context) CloudcallNumberChooseActivity.this, userId, groupId)) {
                    // The group is already gone, so nothing is returned and the screen stays open.
                    result = RESULT_NONE;
                } else {
                    List<GroupMember> selectArry = new ArrayList<GroupMember>();
                    for (GroupMember entry : selectedMembers.values()) {
                        //过滤自己
                        if (!userId.equals(entry.getMemberId())) {
                            selectArry.add(entry);
                        }
                    }

                    // With the user filtered out, an empty list means only the user was selected;
                    // that case shows the no-member tip and keeps the screen open.
                    if (selectArry.size() > 0) {
                        Intent createintent = new Intent(CloudcallNumberChooseActivity.this, GroupDetailActivity.class);
                        createintent.putExtra("intent_purpose", "addgroupmember");
                        createintent.putParcelableArrayListExtra("groupmenberlist", (ArrayList<GroupMember>) selectArry);
                        // Returned with RESULT_OK and intent_purpose "addgroupmember", so the
                        // caller can tell this reply from the temporary-group reply, which uses
                        // result code 1.
                        setResult(Activity.RESULT_OK, createintent);
                    } else {
                        result = RESULT_NONE;
                        publishProgress(R.string.im_group_nonum_tip);
                    }
                }
            //点击圈子加人按钮
            } else if (memSize > 0 && ("addcirclemember".equals(type))) {
                
                // Defaults to staying open, so a circle in the deleted state leaves the screen as
                // it is and shows no toast.
                result = RESULT_NONE;
                
                if (!new CircleOperationUtils(CloudcallNumberChooseActivity.this).isCircleBeDelState(userId, groupId)) {
                    List<GroupMember> selectArry = new ArrayList<GroupMember>();
                    for (GroupMember entry : selectedMembers.values()) {
                        //过滤自己
                        if (!userId.equals(entry.getMemberId())) {
                            // Each chosen entry gets its thumbnail URL set from its full portrait
                            // URL; these are the objects held in selectedMembers, so the map
                            // entries change too.
                            entry.setPortraitThumbnailUrl(entry.getPortraitUrl());
                            selectArry.add(entry);
                        }
                    }
                    
                    // Hands the circle add to onPostExecute on the UI thread instead of finishing
                    // the screen.
                    result = RESULT_CREATE_CIRCLE;

                    // Stays an empty string when no user is logged in.
                    String user = "";
                    if (LoginUserManager.isLogined(config)) {
                        user = LoginUserManager.getLoginedUser(config).getUserName();
                    }
                    // Stored on the task because onPostExecute takes no arguments except the
                    // result code.
                    this.userName = user;
                    this.members = selectArry;
                }
            //点击聊天按钮
            } else if ( memSize >= 2) {
                Intent intent = new Intent(CloudcallNumberChooseActivity.this,
                        ChatActivity.class);

                // selectedMembers is a LinkedHashMap, so this list keeps insertion order with the
                // user at index 0.
                List<GroupMember> selectArry = new ArrayList<GroupMember>(memSize);
                selectArry.addAll(selectedMembers.values());

                // 是单人聊天
                if (memSize == 2) {
                    // With exactly two entries, index 1 is the one other member; for example, user
                    // U followed by friend F opens a one-to-one chat with F's id and, when
                    // present, F's name.
                    GroupMember chatMem = selectArry.get(1);
                    String chatUserId = chatMem.getMemberId();
                    String chatName = chatMem.getMemberName();
                    Intent chatIntent = new Intent(CloudcallNumberChooseActivity.this, ChatActivity.class);
                    chatIntent.putExtra("cloudconstant_userid", chatUserId);
                    if (chatName != null) {
                        chatIntent.putExtra("cloudconstant_name", chatName);
                    }
                    CloudcallNumberChooseActivity.this.startActivity(chatIntent);
                } else {
                    // Three or more entries, the user included, go to group creation; result stays
                    // RESULT_FINISH, so this screen closes behind it.
                    Intent createintent = new Intent(CloudcallNumberChooseActivity.this, GroupCreateDetailActivity.class);
                    createintent.putParcelableArrayListExtra("groupmenberlist", (ArrayList<GroupMember>) selectArry);
                    CloudcallNumberChooseActivity.this.startActivity(createintent);
                }
            } else {
                // Reached when the selection holds only the user, or is empty if the user was
                // removed; shows the no-member tip and stays open.
                result = RESULT_NONE;
                publishProgress(R.string.im_group_nonum_tip);
            }
            
            return result;
        }
        
        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            
            // RESULT_FINISH closes the screen, RESULT_NONE leaves it open, and
            // RESULT_CREATE_CIRCLE starts the circle add with the user name and members stored in
            // doInBackground.
            if (result == RESULT_FINISH) {
                finish();
            } else if (result == RESULT_CREATE_CIRCLE) {
                // This activity is passed as both context and listener, and the screen is not
                // finished here.
                new GroupOperator(CloudcallNumberChooseActivity.this, CloudcallNumberChooseActivity.this, config)
                        .addMembersToCircle(CloudcallNumberChooseActivity.this, userName,
                                groupId, members, 1,
                                1, false);
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // A zero id is skipped, so publishProgress(0) would show nothing.
            if (values[0] != 0) {
                ToastUtil.showShortToast(CloudcallNumberChooseActivity.this, getString(values[0]), Toast.LENGTH_SHORT);
            }
        }
    }
    
    
    
    private final String className = CloudcallNumberChooseActivity.class.getName();

    protected ListView listView;

    protected MemberAdapter adapter = null;

    private ContactListHelper contactManager = null;

    /**
     * Projection for the device-contact loader query, which also carries spellchar for sorting.
     */
    private static final String[] CONTACT_COLUMNS = new String[] {
        "_id", "username", "phone", "lookupkey",
        "CONTACTID", "sort_key", "spellchar"
    };

    /**
     * Projection for cloud contact queries; spellchar is the sort column and is also read by
     * onLetterChanged to find where each letter starts.
     */
    private static final String[] USER_COLUMNS = new String[] {
        "_id", "user_id", "username", 
        "lookupkey", "CONTACTID", "phone",
        "remark", "cloudusernumber", "spellchar",
        "potraitthumbnailurl", "portraiturl"
    };


    /**
     * While true, selection changes do not refresh the adapter.
     */
    private boolean searching = false;

    /**
     * Letter jumps beyond '#' are handled only when this is 1.
     */
    protected int sortMode = 1;

    private LetterListView letterListView;

    private AndroidConfiguration config;

    /**
     * Selected members keyed by member id, in the order they were added; onCreate puts the user in
     * first, and the same map is handed to the adapter.
     */
    private final Map<String, GroupMember> selectedMembers = new LinkedHashMap<String, GroupMember> ();

    private LinearLayout selectedContainer;

    private TextView okButton;

    private RelativeLayout bottomLayout;


    /**
     * The logged-in user's id, used to leave the user out of returned lists and to key the user's
     * own entry.
     */
    private String userId;


    /**
     * 请求发起类型，“addgroupmember”为群组加人，“addtempmember”为临时群组创建。
     */
    private String type;

    
    /**
     * 已经拥有的成员ID列表
     */
    private List<String> existingIds;
    
    /**
     * Set from the "groupId" extra only for the add-member and temporary-group types, and left
     * null otherwise; the removed-group and deleted-circle checks receive it.
     */
    private String groupId;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: the search header is added before setAdapter at the end, which older
        // ListView versions require, and selectedMembers is seeded before the adapter is built so
        // the user counts as selected from the start.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_friend_or_contact);

        contactManager = ContactListHelper.create();
        okButton = (TextView) findViewById(R.id.tv_ok);
        okButton.setOnClickListener(this);

        bottomLayout = (RelativeLayout) findViewById(R.id.rl_bottom );

        findViewById(R.id.btn_back).setOnClickListener(this);
        
        listView = (ListView) findViewById(R.id.listview);

        //初始化搜索框。
        searchView = new ContactSearchView(this, getString(R.string.search_space));
        searchView.setListeners(searchListener, this);
        listView.addHeaderView(searchView);
        
        listView.setOnScrollListener(new AbsListView.OnScrollListener(){

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any scroll pulls focus onto the list, which moves it away from the search field
                // in the header.
                listView.setFocusable(true);
                listView.setFocusableInTouchMode(true);
                listView.requestFocus();
                listView.requestFocusFromTouch();
                
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                
            }});

        letterListView = (LetterListView)findViewById(R.id.letterlistview);
        letterListView.setBackgroundResource(R.drawable.no);
        letterListView.setOnLetterChangedListener(this);

        listView.setFastScrollEnabled(false);

        selectedContainer = (LinearLayout) bottomLayout.findViewById(R.id.im_member);

        titleView = (TextView) findViewById(R.id.tv_title);
        
        // The configuration is kept in the field for later user id lookups.
        config = new AndroidConfiguration(this);
        // This user supplies the ids and names for the rest of setup, and getLoginedUser's result
        // is used without a check.
        User user = LoginUserManager.getLoginedUser(config);

        // Missing extra defaults to true, so the group and circle entries appear in the search
        // header unless the caller opts out.
        boolean isShowCreate = getIntent().getBooleanExtra("extra_show_select", true);
        if (isShowCreate) {
            searchView.setupGroupAndCircleItems();
        }
        
        type = getIntent().getStringExtra("type");
        
        if ("addcirclemember".equals(type) || "addgroupmember".equals(type)) {
            titleView.setText(getString(R.string.choose_cloudcallfriend));
        }
        
        existingIds = ContactDao.listUsernames(this, user.getUserId());
        
        //默认加入自己到已选的联系人。
        GroupMember friendInfo = new GroupMember();
        friendInfo.setMemberId(user.getUserId());
        friendInfo.setPortraitUrl(UserInfoDataManager.getPortraitUrl(this, user.getUserNumber()));
        
        userId = user.getUserId();
        String userNumber = user.getUserName();
        // Looks up the user's own local contact row so its contact id and lookup key can be copied
        // onto the user's entry.
        CloudContact item = ContactDao.getContactByUserId(this, userId, user.getUserId());
        
        if (item != null) {
            friendInfo.setContactId(item.getContactId());
            friendInfo.setLookUpKey(item.getContactLookupKey());
            // When a row is found and the user name is empty, the user id is used as the display
            // name instead.
            userNumber = TextUtils.isEmpty(userNumber) ? userId : userNumber;
        }
        
        friendInfo.setMemberName(userNumber);
        friendInfo.setCloudcallUser(1);
        // Inserted before anything else, so the user is always first in the map's iteration order.
        selectedMembers.put(userId, friendInfo);
        
        List<GroupMember> originalMembers = getIntent().getParcelableArrayListExtra("originalmemberlist");
        List<String> originalList;
        
        // Collects only the ids of the members passed in "originalmemberlist"; a missing or empty
        // extra gives an empty list.
        if ((originalMembers == null) || (originalMembers.size() <= 0)) {
        	originalList = new ArrayList<String>();
        }else {
        	originalList = new ArrayList<String>();
        	for (GroupMember groupMember : originalMembers) {
        		originalList.add(groupMember.getMemberId());
			}
        }

        
        originalMemberIds = originalList;
        
        // The add-member, temporary-group and circle types all take groupId from the intent and
        // show the group and circle entries.
        if ("addgroupmember".equals(type) || "addtempmember".equals(type)) {
            groupId = getIntent().getStringExtra("groupId");
            
            searchView.setGroupAndCircleVisible(true);
        } else if ("addcirclemember".equals(type)) {
           groupId = getIntent().getStringExtra("groupId");
           
           searchView.setGroupAndCircleVisible(true);
        } else if ("chat".equals(type)) {
        	// For a chat, the members passed in are preselected; an entry with the user's own id
        	// replaces the user's seeded entry, and its place in the order stays first.
        	if (originalMembers != null && originalList.size()>0) {
        		for (GroupMember groupMember : originalMembers) {
        			selectedMembers.put(groupMember.getMemberId(), groupMember);
				}
        	}

        }
        
        // The adapter also receives the original member ids only when at least one was passed.
        if (null != originalMemberIds && originalMemberIds.size() > 0) {
            adapter = new MemberAdapter(this, null, false, userId, selectedMembers, originalMemberIds);
        } else {
            adapter = new MemberAdapter(this, null, false, userId, selectedMembers);
        }
        // The adapter reports each pick or unpick through selectionListener, which keeps the chip
        // strip and the OK label in step.
        adapter.setSelectListener(selectionListener);
        
        //初始化加载器
        getSupportLoaderManager().initLoader(LOADER_CIRCLE_MEMBER_ID, null, loaderCallbacks);
        
        //绑定适配器，并且设置回调
        contactManager.bindAt(this, listView, letterListView, adapter, 1);
        listView.setAdapter(adapter);

    }
    
    /**
     * 搜索变化的时候调用，按关键字重新加载列表。
     */
    private ContactSearchView.OnSearchTextListener searchListener = new ContactSearchView.OnSearchTextListener() {

        @Override
        public final void onQueryChanged(String query) {
            // An empty query leaves args null, so onCreateLoader builds the unfiltered list again.
            Bundle args = null;
            if (!TextUtils.isEmpty(query)) {
                args = new Bundle();
                args.putString("cloudconstant_key", query);
            }
            
            //数据发生变化
            getSupportLoaderManager().restartLoader(LOADER_CIRCLE_MEMBER_ID, args, loaderCallbacks);
        }
    };
    
    /**
     * 点击已选成员时将其移除。
     */
    private View.OnClickListener removeClickListener = new View.OnClickListener () {

        @Override
        public void onClick(View view) {
            // The chip view itself is the click target; its tag holds the member id that was set
            // when the chip was made.
            selectedContainer.removeView(view);

            String name = (String) view.getTag();
            selectedMembers.remove(name);
            
            if (selectedMembers.size() > 0) {
                // The label leaves out the user, so the user plus two friends shows 2.
                okButton.setText(String.format(getString(R.string.im_select_ok), selectedMembers.size()-1));
            } else {
                okButton.setText(getString(R.string.ok));
            }

            // The adapter is given a fresh list of the remaining ids so the row check states match
            // the chips.
            List<String> list = new ArrayList<String>();
            for (String string : selectedMembers.keySet()) {
                list.add(string);
            }
            adapter.setSelectedIds(list);
            adapter.notifyDataSetChanged();
         }
    };
    
    private TextView titleView;

    
    private SelectionListener selectionListener = new SelectionListener() {

        @Override
        public void onSelectChanged(boolean isAdd, String userId, String friendID) {
            // A new chip shows the local contact name found by friendID, or friendID itself when
            // there is no name, padded with two spaces on each side.
            if (isAdd) {
                final TextView member = new TextView(CloudcallNumberChooseActivity.this);
                member.setId(R.id.tv_name);
                member.setBackgroundResource(R.drawable.im_name_bj);
                member.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
                member.setTextColor(getResources().getColor(R.color.im_red));

                CloudContact localContact = ContactUtils.getContactByPhone(CloudcallNumberChooseActivity.this, friendID);
                if (null != localContact) {
                    String remark = localContact.getUsername();
                    if (TextUtils.isEmpty(remark)) {
                        member.setText("  " + friendID + "  ");
                    } else {
                        member.setText("  " + remark + "  ");
                    }
                } else {
                    member.setText("  " + friendID + "  ");
                }

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                int space = 8;
                // Margins of 8 px at the sides and 8/4 = 2 px at the top and bottom.
                params.setMargins(space, space/4, space , space/4);
                member.setLayoutParams(params);
                member.setPadding(12,0,12,0);
                member.setGravity(Gravity.CENTER);
                member.setTag(userId);
                member.setOnClickListener(removeClickListener);
                // Added at index 0, so the newest chip appears first in the strip.
                selectedContainer.addView(member, 0);
                // This listener does not change selectedMembers itself; the label reads the size
                // of the map shared with the adapter, less one for the user.
                if (selectedMembers.size() > 0) {
                okButton.setText(getString(R.string.im_select_ok, selectedMembers.size()-1));
                } else {
                    okButton.setText(getString(R.string.ok));
                }
            }else {
                // Chips are found by the member id tag, so a member with no chip changes nothing
                // here.
                final View item = selectedContainer.findViewWithTag(userId);
                if (item != null) {
                    selectedContainer.removeView(item);
                    if (selectedMembers.size() > 0) {
                        okButton.setText(getString(R.string.im_select_ok, selectedMembers.size()-1));
                    } else {
                        okButton.setText(getString(R.string.ok));
                    }
                }
            }
            // Refreshes the rows only when not searching.
            if (!searching) {
                adapter.notifyDataSetChanged();
            }
        }
    };
    
    private List<String> originalMemberIds = null;
    
    private ContactSearchView searchView;
    
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    protected void onDestroy() {
        // Releases the list helper before the activity is torn down.
        contactManager.release();
        super.onDestroy();
    }
    
    @Override
    public void onLetterChanged(char var) {
        // Nothing happens on an empty list.
        if (listView.getCount() > 0) {
            //主动滚动到顶部。
            if (var == '#') {
                // '#' always jumps to the top of the list.
                listView.setSelection(0);
            //其他滚动到选择指定区域
            } else if (sortMode == 1) {
                if (adapter != null && adapter.getCursor() != null) {
                    Cursor cursor = adapter.getCursor();
                    // The current cursor position is saved because the scan below moves the cursor
                    // from its first row.
                    int position = cursor.getPosition();

                    int flagIndex = cursor.getColumnIndex("spellchar");
                    if (position >= 0) {
                        if (cursor.moveToFirst()) {
                            do {
                                String element = cursor.getString(flagIndex);
                                // Compares only the first character of spellchar and stops at the
                                // first match; for example, rows "A", "A", "B" send 'B' to
                                // position 2.
                                if (element.charAt(0) == var) {
                                    int matchPosition = cursor.getPosition();
                                    listView.setSelection(matchPosition);
                                    break;
                                }
                            } while (cursor.moveToNext());
                        }
                        cursor.move(position);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Back closes the screen; OK first checks whether the group has been removed, and the task
        // runs only if it has not.
        int id = view.getId();
        if (R.id.btn_back == id) {
            finish();
        } else if (R.id.tv_ok == id) {
            //点击加人页面，群组被移除，并且点击的是群组类型的
            if (GroupOperator.handleGroupRemoved((Context) this, LoginUserManager.getLoginedUserId(config), groupId)) {
                return;
            } else {
                // A new task is created on each tap, because an AsyncTask can run only once.
                new SelectionConfirmTask().execute();
            }
        } 
    }

    @Override
    public void onPrivacySet(final boolean result) {
        //运行在handle里。
        okButton.post(new Runnable() {

            @Override
            public void run() {
                // Runs on the UI thread through okButton.post; on success it shows the invite
                // toast and sets result code 12, and it finishes the screen whether or not the
                // result is true.
                if (result) {
                    ToastUtil.showShortToast(CloudcallNumberChooseActivity.this, getResources().getString(R.string.circle_invite_success), Toast.LENGTH_SHORT);
                    CloudcallNumberChooseActivity.this.setResult(12);
                }
                finish();
            } 
        });
        
    }
    
    @Override
    public void onGroupDismissed(String msg) {
    }

    @Override
    public void onNotifySet(boolean result) {
    }

    @Override
    public void onAllowAddSet(boolean result) {
    }

    @Override
    public void onOperationFailed() {
    }

    @Override
    public void onGroupClick() {
        // Opens the group list with its create entry hidden.
        Intent intent = new Intent(this, GroupListActivity.class);
        intent.putExtra("extra_group_create_visible", false);
        startActivity(intent);
    }

    @Override
    public void onHelperClick() {
    }

    @Override
    public void onCircleClick() {
        // Opens the user's circles with their create entry hidden.
        Intent intent = new Intent(this, UserCircleActivity.class);
        intent.putExtra("extra_show_create", false);
        startActivity(intent);
    }
    
    /**
     * Loader ID, must be unique.
     */
    private static final int LOADER_CIRCLE_MEMBER_ID = 1;
    
    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            
            // The search keyword arrives in args under "cloudconstant_key"; null args, as sent by
            // initLoader and by an empty query, mean no filter.
            String name = null;
            if (args != null) {
                name = args.getString("cloudconstant_key");
            }
            
            if (LOADER_CIRCLE_MEMBER_ID == id) {
                if (TextUtils.isEmpty(name)) {
                    // Unfiltered list: rows with IDENTITY "0" that belong to the logged-in user
                    // id, sorted by spellchar.
                    return new CursorLoader(CloudcallNumberChooseActivity.this, 
                            ContactsUris.getCloudContactsUri(CloudcallNumberChooseActivity.this), 
                            USER_COLUMNS, 
                            "IDENTITY = ?  AND cloudusernumber  =?", 
                            new String[] { 
                                "0", 
                                LoginUserManager.getLoginedUserId(config) 
                            }, "spellchar");
                } else {
                    // Wraps the keyword for a substring LIKE match, so "li" becomes "%li%"; the
                    // pattern is bound twice, followed by the user id, in that order.
                    name = '%' + name + '%';
                    return new CursorLoader(CloudcallNumberChooseActivity.this, 
                            ContactsUris.getCloudContactsUri(CloudcallNumberChooseActivity.this), 
                            USER_COLUMNS, 
                            contactManager.getSelection(), 
                            new String[] { 
                                name, name, LoginUserManager.getLoginedUserId(config)
                            }, "spellchar");
                }
            } else {
                ContactProvider provider = new ContactProvider();
                if (TextUtils.isEmpty(name)) {
                    return new CursorLoader(CloudcallNumberChooseActivity.this, provider.getContentUri(CloudcallNumberChooseActivity.this), CONTACT_COLUMNS, null , null, "spellchar");
                } else {
                    name = '%' + name + '%';
                    return new CursorLoader(CloudcallNumberChooseActivity.this, ContactsUris.getCloudContactsUri(CloudcallNumberChooseActivity.this), USER_COLUMNS, contactManager.getSelection() , new String[] { name }, "spellchar");
                }
            }

        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            
            // Hands the new cursor to the adapter, which displays it.
            if (LOADER_CIRCLE_MEMBER_ID == loader.getId()) {
                if (adapter != null) {
                    adapter.swapCursor(data);
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // Clears the adapter's cursor so it stops using rows from a cursor the loader is about
            // to close.
            if (LOADER_CIRCLE_MEMBER_ID == loader.getId()) {
                if (adapter != null) {
                    adapter.swapCursor(null);
                }
            }
        }
    };

}
