/*
 * Shows the members of a circle, passed in by intent, with the founder id given to the adapter.
 * The user can open a member's contact details, add members through the number chooser and, as
 * founder, remove others by long press. Removal takes two steps: the confirmed position is kept in
 * pendingRemovePosition while GroupOperator.removeMember runs, then onAllowAddSet, on success,
 * posts a message whose handler drops that row and refreshes the list. membersChanged records any
 * removal or reload, and leaving through the back button or the system back key sets RESULT_OK
 * when it is true.
 */
package cc.velroro.circle.ui.circle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ListView;

import cc.velroro.circle.CCMainApplication;
import cc.velroro.circle.R;
import cc.velroro.circle.adapter.GroupMemberAdapter2;
import cc.velroro.circle.bo.CircleInfo;
import cc.velroro.circle.bo.GroupMember;
import cc.velroro.circle.circle.CircleDataManager;
import cc.velroro.circle.config.AndroidConfiguration;
import cc.velroro.circle.contacts.ContactDao;
import cc.velroro.circle.contacts.ContactGroupDao;
import cc.velroro.circle.group.GroupCallbacks;
import cc.velroro.circle.group.GroupOperator;
import cc.velroro.circle.manager.LoginUserManager;
import cc.velroro.circle.ui.CloudcallNumberChooseActivity;
import cc.velroro.circle.ui.base.BaseActivity;
import cc.velroro.circle.util.Lib_DialogUtil;
import cc.velroro.circle.util.PopupHelper;

import java.util.ArrayList;
import java.util.List;

public class CircleMemberListActivity extends BaseActivity implements
		OnClickListener, OnItemClickListener, OnItemLongClickListener, GroupCallbacks.GroupOperationListener {
	private List<GroupMember> members;
	private ListView memberListView;
	private Button backButton;
	private Button addContactButton;
	private String founderId;
	private String circleId;
	private GroupMemberAdapter2 memberAdapter;
	private AndroidConfiguration configuration;
	private GroupOperator memberManager;
	/**
	 * Row waiting for confirmation that it was removed; -1 means none is pending.
	 */
	private int pendingRemovePosition=-1;
	private final int removeMessageWhat=3;
	private boolean membersChanged=false;
	/**
	 * The handler is created on the thread that builds the activity, so the list and adapter
	 * change there rather than inside the operation callback.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case removeMessageWhat:
				// Set even when no row is pending, so any removal message makes the back button
				// report a change.
				membersChanged=true;
				if(pendingRemovePosition>=0){
					members.remove(pendingRemovePosition);
					memberAdapter.notifyDataSetChanged();
					pendingRemovePosition=-1;
				}
				break;

			default:
				break;
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle_member);
		members = getIntent().getParcelableArrayListExtra(
				"extra_memeber_list");
		founderId = getIntent().getStringExtra("extra_circle_founder");
		// Defaults to empty so no member id matches a missing founder.
		if(founderId==null)
			founderId="";
		circleId = getIntent().getStringExtra("extra_circle_id");
		configuration = new AndroidConfiguration(this);
		memberManager = new GroupOperator(this, this, configuration);
		addContactButton = (Button) findViewById(R.id.btn_add_contact);
		addContactButton.setOnClickListener(this);
		backButton = (Button) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		memberListView = (ListView) findViewById(R.id.lv);
		memberListView.setOnItemClickListener(this);
		memberListView.setOnItemLongClickListener(this);
		if(LoginUserManager.isLogined(configuration)){
			String userId=LoginUserManager.getLoginedUserId(configuration);
			CircleInfo info=CircleDataManager.getCirclesByCircleId(this, userId, circleId);
			// The add button is hidden only when the cached circle disallows adding members and
			// the logged-in user is not its founder; if the user is not logged in or the circle is
			// not cached, it stays visible.
			if(info!=null && info.getIsAllowAddMember()!=1){
				// 非创建者隐藏添加按钮
				if(!info.getFounderId().equals(userId))
					addContactButton.setVisibility(View.GONE);
			}
		}
		memberAdapter = new GroupMemberAdapter2(this,members,founderId);
		memberListView.setAdapter(memberAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			if(membersChanged)
				setResult(RESULT_OK);
			finish();
			break;
		case R.id.btn_add_contact:
			Intent intent = new Intent(this, CloudcallNumberChooseActivity.class);
			intent.putExtra("type", "addcirclemember");
			intent.putExtra("groupId", circleId);
			// The current list goes to the chooser, and request code 1 is what onActivityResult
			// checks for.
			intent.putParcelableArrayListExtra("originalmemberlist",(ArrayList<? extends Parcelable>) members);
			
			startActivityForResult(intent, 1);
			break;
		default:
			break;
		}

	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 12 triggers a reload of the members from ContactGroupDao rather than from
		// the returned intent.
		if (requestCode == 1&&resultCode==12) {// 刷新成员列表
			List<GroupMember> tempMembers = ContactGroupDao
					.getGroupMembers(this, circleId);
			if (tempMembers != null && tempMembers.size() > 0) {
				int index = -1;
				for (int i = 0, size = tempMembers.size(); i < size; i++) {
					if (tempMembers.get(i).getMemberId() != null
							&& tempMembers.get(i).getMemberId()
									.equals(founderId)) {
						index = i;
						break;
					}
				}
				// Moves the founder to index 0, e.g. founder at index 3 of [a,b,c,f] gives
				// [f,a,b,c]; index 0, or -1 when not found, leaves the order as it is.
				if (index > 0) {// 将founder移到首位
					tempMembers.add(0, tempMembers.remove(index));
				}
				// Refilled in place; a null or empty reload keeps the old list and leaves
				// membersChanged unset.
				members.clear();
				members.addAll(tempMembers);
				memberAdapter.notifyDataSetChanged();
				membersChanged=true;
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		
		String userNumber = members.get(position).getMemberId();
		String loginedUserId = LoginUserManager.getLoginedUserId(configuration);

		// Every branch opens the detail screen the application picks for that user id and passes
		// the id under the same key.
		if(userNumber.equals(loginedUserId)){// 若为登录用户，则显示联系人详情
            Class<?> contactDetailActivityClass = ((CCMainApplication)getApplication()).getContactDetailActivity(loginedUserId);
            intent.setClass(this, contactDetailActivityClass);
            intent.putExtra("cloudconstant_userid", loginedUserId );
            startActivity(intent);
		}else{
			if(ContactDao.exists(this, userNumber, loginedUserId)){//手机联系人
                Class<?> contactDetailActivityClass = ((CCMainApplication)getApplication()).getContactDetailActivity(userNumber);
                intent.setClass(this, contactDetailActivityClass);
                intent.putExtra("cloudconstant_userid", userNumber );
                startActivity(intent);
			}
			else {//陌生人
                Class<?> contactDetailActivityClass = ((CCMainApplication)getApplication()).getContactDetailActivity(userNumber);
                intent.setClass(this, contactDetailActivityClass);
                intent.putExtra("cloudconstant_userid", userNumber );
                startActivity(intent);
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// Routed through the back button so RESULT_OK is set when members changed.
		backButton.performClick();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, final int position,
			long id) {
		// Returning true consumes the long press, so no item click follows, even when nothing is
		// shown.
		if(!LoginUserManager.isLogined(configuration)){
			return true;
		}
		String loginUserNumber= LoginUserManager.getLoginedUserId(configuration);
		
		// Only the founder gets the remove menu, and never on their own row.
		if(loginUserNumber.equals(founderId)&&(!loginUserNumber.equals(members.get(position).getMemberId()))){// 长按踢人
			PopupHelper popupHelper = new PopupHelper(CircleMemberListActivity.this);
			popupHelper.showOkDialog(view, getString(R.string.circle_member_del), new PopupHelper.OnSelectListener() {
				@Override
				public void onSelect(int which) {
					if(which==0){//弹出确认窗口
						Lib_DialogUtil dialogUtil = new Lib_DialogUtil(CircleMemberListActivity.this,(CCMainApplication)getApplication());
						dialogUtil.showNormalDialog(getString(R.string.delete_member_circle), new Lib_DialogUtil.ConfirmCallback() {
							@Override
							public void onConfirm(boolean isConfirm) {
								if(isConfirm){
									if(members!=null){
										GroupMember member = members.get(position);
										if(member!=null){
			                    			 // The row stays in the list for now; its position is
			                    			 // kept until onAllowAddSet reports success. The
			                    			 // member count passed is the size before removal.
			                    			 memberManager.removeMember(CircleMemberListActivity.this, circleId, member, members.size());
			                    			pendingRemovePosition=position;
										}else{
											pendingRemovePosition=-1;
										}
				                     }
								}
							}
						});
					}
				}
			});
			
		}
		return true;
	}
	@Override
	public void onAllowAddSet(boolean success) {
		// Success with a pending position posts the removal message; on failure the row stays and
		// pendingRemovePosition keeps its value.
		if(success&&pendingRemovePosition>=0){
			handler.sendEmptyMessage(removeMessageWhat);
		}
	}

	@Override
	public void onNotifySet(boolean success) {
	}

	@Override
	public void onPrivacySet(boolean success) {
	}

	@Override
	public void onGroupDismissed(String groupNumber) {
	}

	@Override
	public void onOperationFailed() {
	}

}
