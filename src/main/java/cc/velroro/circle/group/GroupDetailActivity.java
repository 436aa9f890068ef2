/*
 * Shows one chat group's details: a header with its name, icon and settings entry, followed by a
 * list of its members. onCreate wires the views, shows a single "me" placeholder, then
 * loadGroupData reads members and group info from ContactGroupDao on a background thread and posts
 * message 6. The handler then runs refreshGroupInfo on the UI thread, which rebuilds the list,
 * moves the founder to the top and limits the UI for non-founders. Adding, removing and exiting go
 * through GroupOperator, and its callbacks post handler codes that patch the local list or resync.
 * The back button, which the system back key also triggers, commits a pending rename before
 * finishing.
 */
package cc.velroro.circle.group;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.velroro.circle.CCMainApplication;
import cc.velroro.circle.R;
import cc.velroro.circle.adapter.GroupMemberAdapter3;
import cc.velroro.circle.adapter.MemberDeleteListener;
import cc.velroro.circle.bo.GroupInfo;
import cc.velroro.circle.bo.GroupMember;
import cc.velroro.circle.config.AndroidConfiguration;
import cc.velroro.circle.contacts.ContactGroupDao;
import cc.velroro.circle.manager.ActivityStateTracker;
import cc.velroro.circle.manager.LoginUserManager;
import cc.velroro.circle.ui.CloudcallNumberChooseActivity;
import cc.velroro.circle.ui.ViewLargerImageActivity;
import cc.velroro.circle.ui.base.BaseActivity;
import cc.velroro.circle.util.InputMethodUtil;
import cc.velroro.circle.util.Lib_DialogUtil;
import cc.velroro.circle.xmpp.ChatActivity;

import com.velroro.common.thread.TaskExecutor;
import com.velroro.utils.ImageLoaderUtils;
import com.velroro.utils.ui.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the click, item-click and adapter delete listener and as the GroupOperator result
 * listener, so all UI events and operation results meet in this one instance and share its fields.
 */
public class GroupDetailActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
    MemberDeleteListener, GroupCallbacks.GroupCallbackMarker, GroupCallbacks.GroupOperationListener {

  // UI
  private View backButton, setNameLayout;
  private ListView listView;
  private Button addButton;
  private Button cancelButton;
  private TextView okButton;
  private TextView deleteMemberText;
  private TextView groupNameText;
  private TextView nameCountText;
  private EditText groupNameEditText;
  private ImageView arrowIconImage;
  private ImageView arrowNameImage;
  private ImageView iconImage;
  private RelativeLayout settingLayout;
  private RelativeLayout iconLayout;
  private RelativeLayout groupNameLayout;
  private View headerView;

  /**
   * Stays null until refreshGroupInfo receives group info; until then onClick ignores everything
   * except the back button.
   */
  private GroupInfo group;
  // 群组成员管理的列表
  private final List<GroupMember> memberList = new ArrayList<GroupMember>();
  // 自己在群组中的信息
  private GroupMember selfMember;

  // for bundle data.
  private final String groupKey = "group";
  /**
   * These keys must match the literal "member" and "group" keys that loadGroupData puts into the
   * message map.
   */
  private final String memberKey = "member";

  /**
   * Assigned in the constructor, so it already exists when onCreate starts the background load
   * that posts to it.
   */
  private Handler handler;

  /**
   * Only the OK button in the rename panel sets this; the back button compares the header text
   * instead, so this value is never saved directly.
   */
  private String newGroupName;// 这是新修改的群名，如果没有修改，是为空
  private String groupId;
  private DisplayImageOptions displayOptions;

  // For Group Operations.
  private GroupOperator groupManager;
  private Intent intent;
  /**
   * Baseline name from the launching intent; the back button saves a rename only when the header
   * text differs from it.
   */
  private String groupName;
  /**
   * memberList index of the member whose removal was last requested; -1 means none. Handler case 3
   * consumes it after onAllowAddSet(true), and a failed callback resets it.
   */
  private int pendingDeletePosition = -1;
  /**
   * Members picked in the chooser (request 1); onPrivacySet(true) appends them to memberList.
   */
  private List<GroupMember> pendingMembers;
  private AndroidConfiguration configuration;

  private GroupMemberAdapter3 memberAdapter;

  /**
   * Local image path returned by the icon viewer (request 10); it is shown right away and then
   * uploaded.
   */
  private String portraitFilePath;

  private String portraitPath = "";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.group_detail_layout);

    configuration = new AndroidConfiguration(this);
    groupManager = new GroupOperator(this, this, configuration);
    intent = getIntent();
    groupId = intent.getStringExtra("cloudconstant_id"); // 群组id
    groupName = intent.getStringExtra("cloudconstant_name"); // 群组法名字
    // Empty or failing icon URLs fall back to the default group portrait, and images are drawn
    // with the rounded displayer.
    displayOptions =
        ImageLoaderUtils.createDefaultDisplayImageOptionsBuilder()
            .showImageForEmptyUri(R.drawable.group_default_portrait)
            .showImageOnFail(R.drawable.group_default_portrait)
            .displayer(ImageLoaderUtils.DEFAULTROUNDDISPLAYER).build();
    backButton = findViewById(R.id.btn_back);
    backButton.setOnClickListener(this);
    listView = (ListView) findViewById(R.id.lv_content);
    // The header is added to the list at the next step, so every list position is one ahead of its
    // memberList index.
    headerView = View.inflate(this, R.layout.group_detail_header, null);
    groupNameText = (TextView) headerView.findViewById(R.id.tv_groupName);
    groupNameText.setText(groupName);
    settingLayout = (RelativeLayout) headerView.findViewById(R.id.rl_detail_setting);
    settingLayout.setOnClickListener(this);
    groupNameLayout = (RelativeLayout) headerView.findViewById(R.id.rl_groupname);
    groupNameLayout.setOnClickListener(this);
    iconLayout = (RelativeLayout) headerView.findViewById(R.id.rl_icon);
    iconImage = (ImageView) headerView.findViewById(R.id.iv_icon);
    iconLayout.setOnClickListener(this);

    listView.addHeaderView(headerView);
    arrowIconImage = (ImageView) headerView.findViewById(R.id.iv_arrow_icon);
    arrowNameImage = (ImageView) headerView.findViewById(R.id.iv_arrow_name);
    addButton = (Button) findViewById(R.id.btn_add);
    addButton.setOnClickListener(this);
    setNameLayout = findViewById(R.id.layout_set_name);
    setNameLayout.setOnClickListener(this);
    cancelButton = (Button) setNameLayout.findViewById(R.id.back);
    cancelButton.setOnClickListener(this);
    okButton = (TextView) setNameLayout.findViewById(R.id.btn_ok);
    okButton.setOnClickListener(this);
    setNameLayout = findViewById(R.id.layout_set_name);
    setNameLayout.setOnClickListener(this);
    cancelButton = (Button) setNameLayout.findViewById(R.id.back);
    cancelButton.setOnClickListener(this);
    nameCountText = (TextView) setNameLayout.findViewById(R.id.tv_num);
    nameCountText.setOnClickListener(this);
    groupNameEditText = (EditText) setNameLayout.findViewById(R.id.et_groupName);
    groupNameEditText.addTextChangedListener(new TextWatcher() {

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        // Counts down from a 25-character budget and clamps at zero: "abc" shows 22, and a
        // 30-character name shows 0. Tapping the counter (tv_num) clears the field.
        int mun = 25 - s.toString().length();
        if (mun >= 0) {
          nameCountText.setText(mun + "");
        } else {
          nameCountText.setText("0");
        }
      }
    });
    // Setting the text here fires the watcher above, so the counter starts out matching the
    // current name.
    groupNameEditText.setText(groupName);

    listView.setOnItemClickListener(this);
    listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

      @Override
      public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The list view has one header view, so adapter position 0 is the header and member index
        // is position minus one; a long click on the header gives index -1 and is ignored.
        final int index = position - 1;
        if (index < 0) {
          return false;
        }
        // Members cannot remove themselves: a long press on your own row shows a toast and opens
        // no dialog.
        GroupMember member = memberList.get(index);

        if (member != null
            && member.getMemberId().equals(LoginUserManager.getLoginedUserId(configuration))) {
          ToastUtil.showShortToast(GroupDetailActivity.this,
              getResources().getString(R.string.cantnot_del_yourself), 0);
        } else {
          new Lib_DialogUtil(GroupDetailActivity.this,
              (CCMainApplication) getApplication()).showNormalDialog(
              getString(R.string.delete_member), new Lib_DialogUtil.ConfirmCallback() {

                @Override
                public void onConfirm(boolean confirmed) {
                  if (confirmed && memberList != null) {
                    // The member is read again when the dialog is confirmed. The removal sends the
                    // current list size, and the index is remembered so handler case 3 can drop
                    // the row once onAllowAddSet reports success.
                    GroupMember member = memberList.get(index);
                    if (member != null) {
                      groupManager.removeMember(GroupDetailActivity.this, groupId, member,
                          memberList.size());
                      pendingDeletePosition = index;
                    } else {
                      pendingDeletePosition = -1;
                    }
                  }

                }
              });
        }
        // Returning true consumes the long press, so the normal item click does not also open the
        // contact page.
        return true;
      }

    });
    loadMembers();
  }

  @Override
  protected void onStart() {
    super.onStart();
  }

  private void loadGroupIcon(String url) {
    ImageLoaderUtils.getImagerLoader(this).displayImage(url, iconImage, displayOptions);
  }

  private void loadMembers() {
    String loginedUserId = LoginUserManager.getLoginedUserId(configuration);
    // Placeholder row for the logged-in user, shown until the database load arrives;
    // refreshGroupInfo replaces it only when a member list is found.
    memberList.add(new GroupMember(getString(R.string.me), loginedUserId, 1,
        true));

    // The adapter is handed memberList, and later changes reach the screen through
    // notifyDataSetChanged.
    memberAdapter = new GroupMemberAdapter3(this, memberList, loginedUserId, this);
    listView.setAdapter(memberAdapter);
    loadGroupData();
  }

  private void loadGroupData() {
    TaskExecutor.execute(new Runnable() {
      @Override
      public void run() {
        // Runs off the UI thread. Group info is read only when a member list exists, so the map
        // may hold both keys, only "member", or neither.
        List<GroupMember> member = ContactGroupDao.getGroupMembers(GroupDetailActivity.this, groupId);
        GroupInfo group = null;
        if (member != null) {
          group = ContactGroupDao.getGroupById(GroupDetailActivity.this, LoginUserManager.getLoginedUserId(configuration), groupId);
        }
        Message message = handler.obtainMessage();
        message.what = 6;
        HashMap<String, Object> dataHashMap = new HashMap<String, Object>();
        if (member != null) {
            dataHashMap.put("member", member);
        }
        if (group != null) {
            dataHashMap.put("group", group);
        }
        message.obj = dataHashMap;
        handler.sendMessage(message);
      }
    });
  }

  /**
   * UI线程，刷新群组信息与成员列表。
   */
  @SuppressWarnings("unchecked")
  public void refreshGroupInfo(List<GroupMember> member, GroupInfo group) {
    // Labeled block: when no members arrive, the break skips the list rebuild, so memberList and
    // memberCount keep their previous values.
    updateMembers: {
      if (member != null) {
        memberList.clear();
        // 从列表中取出自己在群内的信息。
        for (GroupMember m : member) {
          // The loop does not break, so if the user's id appears twice the last match becomes
          // selfMember. Its name is later passed to settings as NIKENAME.
          if (m.getMemberId().equals(LoginUserManager.getLoginedUserId(configuration))) {
            selfMember = m;
          }
        }
        memberList.addAll(member);
        // Bounds the founder search below. If a refresh brings only group info, the count from an
        // earlier load is used.
        memberCount = memberList.size();
      } else {
        break updateMembers;
      }
    }

    // put fouder to the top of the member list
    if (group != null) {
      this.group = group;
      GroupMember founderMember = null;
      // Moves the founder to index 0. For example, [A, B, F] with founder F becomes [F, A, B].
      // With no founder id or no match, the order is unchanged.
      for (int k = 0; k < memberCount; k++) {
        if (group.getFounderId() != null
            && group.getFounderId().equals(memberList.get(k).getMemberId())) {
          founderMember = memberList.get(k);
          break;
        }
      }
      if (founderMember != null) {
        memberList.remove(founderMember);
        memberList.add(0, founderMember);
      }

      // For non-founders, renaming is disabled, the add button shows only when the allow-add flag
      // is 1, and long-press delete is removed. The founder keeps all of these.
      if (!LoginUserManager.getLoginedUserId(configuration).equals(group.getFounderId())) {
        // 群成员的特殊ui处理
        arrowNameImage.setVisibility(View.INVISIBLE);
        groupNameLayout.setOnClickListener(null);

        if (group.getIsAllowAddMember() == 1) {
          addButton.setVisibility(View.VISIBLE);
        } else {
          addButton.setVisibility(View.GONE);
        }
        listView.setOnItemLongClickListener(null);
      }

      // 刷新群成员列表:
      memberAdapter.setOwnerId(group.getFounderId());
      memberAdapter.notifyDataSetChanged();

      if (group.getPortraitThumbnailUrl() != null) {
        loadGroupIcon(group.getPortraitThumbnailUrl()); // 如果已经有这张图片直接显示。
      }
    }
  }

  private int memberCount = 0;

  @Override
  public void onClick(View v) {
    int id = v.getId();
    // Until the group is loaded, only the back button works.
    if (group == null && id != R.id.btn_back) {
      return;
    }
    // When GroupOperator.handleGroupRemoved returns true, the click is dropped. Only back and the
    // rename cancel button skip this check.
    if (id != R.id.btn_back && id != R.id.back
        && GroupOperator.handleGroupRemoved((Context) this, LoginUserManager.getLoginedUserId(configuration), groupId)) {
      return;
    }

    if (id == R.id.btn_back) {
      // 判断是否需要更新群名字
        InputMethodUtil.showKeyboardIfDefault(this);
      // The header text holds any name accepted through the rename panel's OK button, so a
      // difference from groupName means a rename is pending.
      String groupNmae = groupNameText.getText().toString().trim();
      if (TextUtils.isEmpty(groupNmae)) {
        Toast.makeText(this, R.string.groupname_should_not_empty, Toast.LENGTH_SHORT).show();
      } else {
        if (!groupName.equals(groupNmae)) {
          group.setName(groupNmae);
          groupName = groupNmae;
          // A name already used by another of this user's groups shows a toast and keeps the
          // screen open without saving.
          if (ContactGroupDao.getGroupByName(GroupDetailActivity.this, LoginUserManager.getLoginedUserId(configuration), groupName) != null) {
            ToastUtil.showShortToast(this,
                getResources().getString(R.string.group_name_already_exist), 0);
            return;
          }
          groupManager.updateGroup(group);
          intent.putExtra("NAME", groupName);
          // When opened from a chat, the chat is brought to the front with the new name; otherwise
          // result code 2 and the NAME extra go back to the caller.
          if (getIntent().getBooleanExtra("ChatActivity", false)) {
            Intent i = new Intent(this, ChatActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            i.putExtra("NAME", groupName);
            i.putExtra("groupUpdate", true);
            startActivity(i);
          } else {
            setResult(2, intent);
          }
        }
        finish();
      }
    } else if (id == R.id.rl_detail_setting) {
        Intent intent = new Intent(this, GroupSettingActivity.class);
        intent.putExtra("cloudconstant_id", groupId);
        intent.putExtra("cloudconstant_name", groupName);
        intent.putExtra("NIKENAME", (selfMember != null) ? selfMember.getMemberName() : "");
        // Request 5: a RESULT_OK reply means the user left the group, and onActivityResult then
        // finishes this screen.
        startActivityForResult(intent, 5);
    } else if (id == R.id.btn_add || id == R.id.ll_add_member
        || id == R.id.ll_add_member_by_founder) {
      // 添加成员
      Intent intent = new Intent(this, CloudcallNumberChooseActivity.class);
      // The cast works because memberList is created as an ArrayList; the chooser gets the current
      // members so it can exclude or mark them.
      intent.putParcelableArrayListExtra("originalmemberlist", (ArrayList<? extends Parcelable>) memberList);
      intent.putExtra("type", "addgroupmember");
      intent.putExtra("groupId", groupId);
      startActivityForResult(intent, 1);

    } else if (id == R.id.ll_exit_group) {
      new Lib_DialogUtil(GroupDetailActivity.this, (CCMainApplication) getApplication()).showNormalDialog(getString(R.string.exit_group_confirm),
          new Lib_DialogUtil.ConfirmCallback() {
            @Override
            public void onConfirm(boolean confirmed) {
              if (confirmed) {
                groupManager.exitGroup(GroupDetailActivity.this, LoginUserManager.getLoginedUserId(configuration), groupId);
              }
            }
          });
    } else if (id == R.id.ll_delete_member) {
      // Toggles the adapter's delete mode and swaps the label between "delete member" and
      // "finish".
      if (memberAdapter.getEditable()) {
        deleteMemberText.setText(R.string.delete_member);
        memberAdapter.setEditable(false);
        memberAdapter.notifyDataSetChanged();
      } else {
        deleteMemberText.setText(R.string.finish_delete);
        memberAdapter.setEditable(true);
        memberAdapter.notifyDataSetChanged();
      }
    } else if (id == R.id.iv_icon || id == R.id.rl_icon) {
      Intent intent = new Intent(this, ViewLargerImageActivity.class);
      String founderId = group.getFounderId();
      if (founderId == null) {
        founderId = "";
      }
      // The founder opens the viewer in the editable main-image mode and anyone else in the other
      // mode; a missing founder id counts as not the founder.
      if (founderId.equals(LoginUserManager.getLoginedUserId(configuration))) {
        intent.putExtra("image_type", "group_main_image");
      } else {
        intent.putExtra("image_type", "group_OTHER_image");
      }
      intent.putExtra("iconurl", group.getPortraitUrl());
      intent.putExtra("group_id", groupId);
      intent.putExtra("FOUNDER_ID", founderId);
      startActivityForResult(intent, 10);
    } else if (id == R.id.back) {
      setNameLayout.setVisibility(View.GONE);
        InputMethodUtil.showKeyboardIfDefault(this);
    } else if (id == R.id.btn_ok) {
      setNameLayout.setVisibility(View.GONE);
      // OK only updates the header text; the rename is saved later by the back button.
      newGroupName = groupNameEditText.getText().toString();
      InputMethodUtil.showKeyboardIfDefault(this);
      if (TextUtils.isEmpty(newGroupName)) {
        ToastUtil.showShortToast(GroupDetailActivity.this,
            getResources().getString(R.string.group_Emptyname), 0);
      } else {
        groupNameText.setText(newGroupName);
      }
    } else if (id == R.id.rl_groupname) {
      // 修改群名称
      setNameLayout.setVisibility(View.VISIBLE);
      groupNameEditText.requestFocus();
      CharSequence text = groupNameEditText.getText();
      // Puts the caret after the last character so typing continues the current name.
      if (text instanceof Spannable) {
        Spannable spanText = (Spannable) text;
        Selection.setSelection(spanText, text.length());
      }
      InputMethodUtil.showKeyboard(this);
    } else if (id == R.id.tv_num) {
      groupNameEditText.setText("");
    }
  }

  @Override
  public void onBackPressed() {
    // Runs the back-button logic instead of the default back handling, so the rename check also happens
    // on the system back key.
    backButton.performClick();
  }

  @Override
  public final void onGroupDismissed(String groupId) {
    // Dismissal notices for other groups are ignored.
    if (this.groupId.equals(groupId)) {
      if (getIntent().getBooleanExtra("ChatActivity", false)) {
        Intent i = new Intent(this, ChatActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        i.putExtra("groupDel", true);
        startActivity(i);
      } else {
        setResult(1, getIntent());
        finish();
      }
    }
  }

  @Override
  public final boolean onMemberDelete(int position) {
    if (memberList != null) {
      GroupMember member = memberList.get(position);
      if (member != null) {
        groupManager.removeMember(this, groupId, member, memberList.size());
        pendingDeletePosition = position;
      } else {
        pendingDeletePosition = -1;
      }
      return true;
    }
    return false;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Result code 1 comes back from screens where the user left or was removed from the group.
    // Result code 0 equals Activity.RESULT_CANCELED, so any cancelled child screen also triggers a
    // reload.
    if (resultCode == 1) {
      // 用户退群了被退群了
      if (getIntent().getBooleanExtra("ChatActivity", false)) {
        Intent i = new Intent(this, ChatActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        i.putExtra("groupDel", true);
        startActivity(i);
      } else {
        setResult(1, getIntent());
        finish();
      }
    } else if (resultCode == 0) {
      // 重新加载群组信息
      loadGroupData();
    } else if (data != null && resultCode == Activity.RESULT_OK
        && requestCode == 1) {
      // 邀请好友加入群聊
      pendingMembers = data.getParcelableArrayListExtra("groupmenberlist");
      // The total size is the current members plus those picked: for example, 4 members plus 2
      // picked gives 6, which is passed along with the new members.
      List<GroupMember> total = new ArrayList<GroupMember>();
      total.addAll(memberList);
      if (pendingMembers != null && pendingMembers.size() > 0) {
        for (GroupMember s : pendingMembers) {
          total.add(s);
        }
        groupManager.addMembers(this, groupId, pendingMembers, total.size());
      }
    } else if (resultCode == Activity.RESULT_OK
        && data != null
        && requestCode == 10) {
      if (data != null) {
        portraitFilePath = data.getStringExtra("PORTRAIT_FILE_PATH");
        if (!TextUtils.isEmpty(portraitFilePath)) {
          // The picked image is shown from its local path at once and uploaded in parallel.
          portraitPath = portraitFilePath;
          loadGroupIcon(portraitPath);
          groupManager.uploadGroupIcon(groupId, portraitFilePath, false, false);
        }
      }

    } else if (resultCode == Activity.RESULT_OK
        && requestCode == 5) {
      // 用户退群了被退群了回到主界面
        if (getIntent().getBooleanExtra("ChatActivity", false)
                && ActivityStateTracker.getCurrent() != null) {
            // When opened from a chat and an activity is being tracked, the app returns to its
            // main activity with extra_current_page before this screen closes.
            Class mainClass = ((CCMainApplication) getApplication()).getMainActivityClass();
            Intent mainIntent = new Intent(GroupDetailActivity.this, mainClass);
            mainIntent.putExtra("extra_current_page", true);
            startActivity(mainIntent);
        }
      finish();
    }
    // Runs after every branch, including the ones that call finish.
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // getItemAtPosition counts the header, which carries no item data, so a tap on the header
    // gives null and is ignored.
    GroupMember item = (GroupMember) parent.getItemAtPosition(position);
    if (item != null) {
      Class contactDetailActivity;
        String curUser = LoginUserManager.getLoginedUserId(configuration);
        // Your own row opens the contact page with only the user id; other members also pass
        // GENDER.
        if (curUser.equals(item.getMemberId())) {
            contactDetailActivity = ((CCMainApplication) getApplication()).getContactDetailActivity(curUser);
            Intent itemintent = new Intent(this, contactDetailActivity);
            itemintent.putExtra("cloudconstant_userid", curUser);
            this.startActivity(itemintent);
        } else {
            contactDetailActivity = ((CCMainApplication) getApplication()).getContactDetailActivity(item.getMemberId());

        Intent itemintent = new Intent(this, contactDetailActivity);
        itemintent.putExtra("cloudconstant_userid", item.getMemberId());
        itemintent.putExtra("GENDER", item.getGender());
        this.startActivity(itemintent);
        }
    }
  }

  @Override
  public final void onNotifySet(boolean success) {
    // Any notify-setting result reloads the group from the database.
    loadGroupData();
  }

  @Override
  public final void onOperationFailed() {
  }

  @Override
  public final void onPrivacySet(boolean success) {
    // On success, the picked members are appended locally and message 0 refreshes the list. On
    // failure, message 2 resyncs groups from the server.
    if (success) {
      if (pendingMembers != null && pendingMembers.size() > 0) {
        for (GroupMember s : pendingMembers) {
          memberList.add(s);
        }
        handler.sendEmptyMessage(0);
      }
    } else {
      handler.sendEmptyMessage(2);
    }
  }
  
  @Override
  public final void onAllowAddSet(boolean success)
  {
      if (success)
      {
          // A success removes a row only when a deletion is pending. A failure resyncs and
          // discards the pending index.
          if (pendingDeletePosition >= 0)
          {
              handler.sendEmptyMessage(3);
          }
      }
      else
      {
          handler.sendEmptyMessage(2);
          pendingDeletePosition = -1;
      }
  }

  public GroupDetailActivity() {
      // Created while the activity is constructed, so the handler is bound to that thread's looper
      // and its cases run there. Codes are: 0 redraw, 1 reload members, 2 sync groups, 3 drop the
      // pending row, 6 apply the database load.
      handler = new Handler() {
          @Override
          public final void handleMessage(Message msg) {
              switch (msg.what) {
              case 0:
                  memberAdapter.notifyDataSetChanged();
                  break;
              case 1:
                  loadMembers();
                  break;
              case 2:
                  groupManager.syncGroups((ProgressBar) null);
                  break;
              case 3:
                  if (pendingDeletePosition >= 0) {
                      // remove(int) removes by index, so pendingDeletePosition must still point at
                      // the same member as when the removal was requested.
                      memberList.remove(pendingDeletePosition);
                      memberAdapter.notifyDataSetChanged();
                      pendingDeletePosition = -1;
                  }
                  break;
              case 6: {
                  // The map may lack either key; missing entries become null, and refreshGroupInfo
                  // skips the matching step.
                  HashMap<String, Object> dataHashMap = (HashMap<String, Object>) msg.obj;
                  List<GroupMember> member = null;
                  GroupInfo group = null;
                  if (dataHashMap.containsKey(memberKey)) {
                      member = (List<GroupMember>) dataHashMap.get(memberKey);
                  }
                  if (dataHashMap.containsKey(groupKey)) {
                      group = (GroupInfo) dataHashMap.get(groupKey);
                  }
                  GroupDetailActivity.this.refreshGroupInfo(member, group);
                  break;
              }
              default:
                  break;
              }
          }
      };
  }

    private int pendingAddPosition = 0;

}
