/*
 * Robolectric tests that log in through ChatStart and drive the chat, group and contact screens by
 * clicks, then check both the views and the records in the Store and in ChatCloud. Before each
 * test, setUp takes a new Store from ChatStart.reset(), and tests that need extra users, roles or
 * applies insert them before they log in. Screens are reached one after another: open follows a
 * click from a given activity, and next takes the activity that the previous one started.
 * Asynchronous outcomes are checked by asserting that Wait.until returns true.
 */
package com.altetro.rebirth.ui;

import static com.altetro.rebirth.ui.ChatStart.click;
import static com.altetro.rebirth.ui.ChatStart.close;
import static com.altetro.rebirth.ui.ChatStart.contacts;
import static com.altetro.rebirth.ui.ChatStart.header;
import static com.altetro.rebirth.ui.ChatStart.login;
import static com.altetro.rebirth.ui.ChatStart.messages;
import static com.altetro.rebirth.ui.ChatStart.next;
import static com.altetro.rebirth.ui.ChatStart.open;
import static com.altetro.rebirth.ui.ChatStart.send;
import static com.altetro.rebirth.ui.ChatStart.tapContact;
import static com.altetro.rebirth.ui.ChatStart.tapMember;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.altetro.rebirth.IMHelper;
import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.MainIMActivity;
import com.altetro.rebirth.activity.contact.BelongClassActivity;
import com.altetro.rebirth.activity.contact.ChildActivity;
import com.altetro.rebirth.activity.contact.ContactDetailActivity;
import com.altetro.rebirth.activity.contact.NewcomerActivity;
import com.altetro.rebirth.base.BaseApplication;
import com.altetro.rebirth.bean.Member;
import com.altetro.rebirth.ui.activity.ChatActivity;
import com.altetro.rebirth.ui.activity.ContextMenuActivity;
import com.altetro.rebirth.ui.activity.EMClassActivity;
import com.altetro.rebirth.ui.activity.EMGroupActivity;
import com.altetro.rebirth.ui.activity.EditActivity;
import com.altetro.rebirth.ui.activity.EmMemberDeleteActivity;
import com.altetro.rebirth.ui.activity.GroupDetailsActivity;
import com.altetro.rebirth.ui.activity.MemberChooseActivity;
import com.altetro.rebirth.ui.activity.PickAtUserActivity;
import com.altetro.rebirth.ui.fragment.ConversationListFragment;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hyphenate.chat.ChatCloud;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import stub.server.Store;
import stub.server.Wait;

/** The chat, group and contact jobs, each from the login screen. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {
	/**
	 * The Store returned by ChatStart.reset(); tests seed it and then read it back to see what the
	 * screens sent to the server.
	 */
	private Store store;

	/**
	 * Reassigned before every test from ChatStart.reset(), so each test reads and writes the Store
	 * that this call returns.
	 */
	@Before
	public void setUp() {
		store = ChatStart.reset();
	}

	/** A second parent in the seeded class, so that groups have someone to add. */
	private void secondParent() {
		// User 3002 gets its own mobile and an empty avatarUrl; these four properties are the only
		// ones set on the new user.
		JsonObject user = new JsonObject();
		user.addProperty("userId", "3002");
		user.addProperty("userName", "赵家长");
		user.addProperty("mobile", "13800000003");
		user.addProperty("avatarUrl", "");
		store.insert("users", user);
		// deepCopy leaves the object that find returned untouched. The copy keeps every other
		// field of user 3001's role, while id, userId and userName are overwritten below.
		JsonObject role = store.find("roles", "userId", "3001").deepCopy();
		role.addProperty("id", 3);
		role.addProperty("userId", "3002");
		role.addProperty("userName", "赵家长");
		store.insert("roles", role);
	}

	/**
	 * Reads a view's current text; the cast throws if the id belongs to a view that is not a
	 * TextView.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Assumes the last message has a text body; any other body type makes the cast throw.
	 */
	private static String lastText(EMConversation c) {
		return ((EMTextMessageBody) c.getLastMessage().getBody()).getMessage();
	}

	/**
	 * Opens two details from the contact list: the parent at group 2, child 0, and the teacher's
	 * own entry at group 1, child 0. Only the teacher's own detail is edited, first its gender,
	 * then its avatar.
	 */
	@Test
	public void contactsByClassOpenADetailAndTheOwnGenderAndAvatarChange() throws Exception {
		MainIMActivity main = login(ChatStart.TEACHER, "teacher123");
		ExpandableListView contacts = contacts(main);
		// Three groups are expected, so the group indexes 1 and 2 used below exist.
		assertEquals(3, contacts.getExpandableListAdapter().getGroupCount());
		tapContact(contacts, 2, 0);
		ContactDetailActivity parent = next(main, ContactDetailActivity.class);
		// Detail data arrives asynchronously, so the name is polled before any other field is
		// read.
		assertTrue(Wait.until(() -> "李家长".equals(text(parent, R.id.tv_name))));
		assertEquals("三年级(1)班", text(parent, R.id.tv_class_content));
		// On the parent's detail the gender row is GONE, not merely invisible.
		assertEquals(View.GONE, parent.findViewById(R.id.rl_item_gender).getVisibility());

		tapContact(contacts, 1, 0);
		ContactDetailActivity me = next(main, ContactDetailActivity.class);
		assertTrue(Wait.until(() -> "女".equals(text(me, R.id.tv_gender_content))));
		me.findViewById(R.id.rl_item_gender).performClick();
		// The gender picker is a PopupWindow, taken from the application's shadow as the latest
		// one shown.
		PopupWindow genders = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		genders.getContentView().findViewById(R.id.tv_boy).performClick();
		assertTrue(Wait.until(() -> "男".equals(text(me, R.id.tv_gender_content))));
		// Picking tv_boy shows 男 on screen and stores gender "1" on user 2001, the logged-in
		// teacher.
		assertEquals("1", store.find("users", "userId", "2001").get("gender").getAsString());

		me.findViewById(R.id.iv_head_photo).performClick();
		// The head-photo tap starts an activity for a result; its intent is kept so the result can
		// be delivered back to that same request.
		Intent preview = shadowOf(me).getNextStartedActivityForResult().intent;
		// A small temporary file serves as the picked picture and is deleted when the JVM exits.
		File picture = File.createTempFile("avatar", ".png");
		picture.deleteOnExit();
		try (FileOutputStream out = new FileOutputStream(picture)) {
			out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G'});
		}
		// Delivering RESULT_OK with pic_path hands the file path to the detail screen. The test
		// then waits for a non-empty avatarUrl on user 2001 and for the toast 修改成功.
		shadowOf(me).receiveResult(preview, Activity.RESULT_OK, new Intent().putExtra("pic_path", picture.getPath()));
		assertTrue(Wait.until(() -> !store.find("users", "userId", "2001").get("avatarUrl").getAsString().isEmpty()));
		assertTrue(Wait.until(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast())));
	}

	/**
	 * Sends one text to parent 3001 and one to the class group, and checks the conversation list.
	 * It then pushes a reply from 3001 through ChatCloud to check the unread badge and the top
	 * row.
	 */
	@Test
	public void aTextToAContactAndToTheClassShowsInChatsAndAReceivedOneIsCountedUnread() {
		MainIMActivity main = login(ChatStart.TEACHER, "teacher123");
		ExpandableListView contacts = contacts(main);
		tapContact(contacts, 2, 0);
		ContactDetailActivity detail = next(main, ContactDetailActivity.class);
		assertTrue(Wait.until(() -> "李家长".equals(text(detail, R.id.tv_name))));
		ChatActivity chat = open(detail, detail.findViewById(R.id.btn_send_message), ChatActivity.class);
		send(chat, "明天开家长会");
		// One bubble in the list and the same text as the last message of conversation 3001 show
		// that the send reached both the view and the chat manager.
		assertEquals(1, messages(chat).getAdapter().getCount());
		assertEquals("明天开家长会", lastText(EMClient.getInstance().chatManager().getConversation("3001")));
		// every message goes to the offline push; only messages to one's own children are recorded
		assertTrue(Wait.until(() -> store.find("offlineMessages", "content", "明天开家长会") != null));
		assertNull(store.find("chatMessages", "receiveUserId", "3001"));
		close(chat);

		// The teacher has one class, so the list settles at exactly one row before its first item
		// is clicked.
		EMClassActivity classes = open(main, header(contacts, R.id.rl_circle), EMClassActivity.class);
		ListView classList = (ListView) classes.findViewById(R.id.lv_class);
		assertTrue(Wait.until(() -> classList.getAdapter().getCount() == 1));
		classList.performItemClick(null, 0, 0);
		ChatActivity group = next(classes, ChatActivity.class);
		send(group, "同学们好");
		// For this group chat, the userId extra holds the group id, which is used to look the
		// group up in ChatCloud.
		String groupId = group.getIntent().getStringExtra("userId");
		assertTrue(ChatCloud.getGroup(groupId).getMembers().contains("3001"));
		close(group);

		main.findViewById(R.id.tv_conversation).performClick();
		ListView chats = (ListView) ConversationListFragment.self.getView().findViewById(R.id.list);
		// Two conversations are expected: the one with 3001 and the class group.
		assertTrue(Wait.until(() -> chats.getAdapter().getCount() == 2));

		// The reply is addressed to 2001 and its sender is reset to 3001, so for the logged-in
		// teacher it counts as a received message.
		EMMessage reply = EMMessage.createTxtSendMessage("收到，谢谢老师", "2001");
		reply.setFrom("3001");
		ChatCloud.send(reply);
		TextView badge = (TextView) main.findViewById(R.id.tv_tab_im_redpoint);
		// The badge must be visible and read 1, because only the reply was received; the two
		// earlier messages were sent by this user.
		assertTrue(Wait.until(() -> badge.getVisibility() == View.VISIBLE && "1".equals(badge.getText().toString())));
		// Row 0 is the newest conversation, which is the chat with 3001 again because the reply
		// came after the group message.
		View latest = chats.getAdapter().getView(0, null, chats);
		assertEquals("李家长", ((TextView) latest.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("收到，谢谢老师", ((TextView) latest.findViewById(R.id.tv_message)).getText().toString());
		assertEquals("1", ((TextView) latest.findViewById(R.id.tv_unread)).getText().toString());
	}

	/**
	 * Creates a group with 3001 and checks it in the group list. It then adds and removes 3002
	 * through the detail grid, renames the group, and leaves a second group made by 3001.
	 */
	@Test
	public void aGroupIsMadeListedGrownShrunkRenamedAndLeft() {
		// 3002 must exist so there is someone to pick when a member is added below.
		secondParent();
		MainIMActivity main = login(ChatStart.TEACHER, "teacher123");
		ExpandableListView contacts = contacts(main);
		EMGroupActivity groups = open(main, header(contacts, R.id.rl_group), EMGroupActivity.class);
		MemberChooseActivity choose = open(groups, groups.findViewById(R.id.iv_right), MemberChooseActivity.class);
		tapMember((ListView) choose.findViewById(R.id.lv_member), "3001");
		ChatActivity chat = open(choose, choose.findViewById(R.id.tv_right), ChatActivity.class);
		String groupId = chat.getIntent().getStringExtra("userId");
		// The creator comes first and the chosen member second; the order of the list is checked,
		// not only who is in it.
		assertEquals(List.of("2001", "3001"), ChatCloud.getGroup(groupId).getMembers());

		EMGroupActivity listed = open(main, header(contacts, R.id.rl_group), EMGroupActivity.class);
		ListView groupList = (ListView) listed.findViewById(R.id.lv_group);
		// Three rows are expected, with the new group at position 1; its name is the two members'
		// names joined by a hyphen.
		assertTrue(Wait.until(() -> groupList.getAdapter().getCount() == 3));
		View owned = groupList.getAdapter().getView(1, null, groupList);
		assertEquals("王老师-李家长", ((TextView) owned.findViewById(R.id.tv_group_name)).getText().toString());

		click(chat.getWindow().getDecorView(), "详情");
		GroupDetailsActivity details = next(chat, GroupDetailsActivity.class);
		GridView grid = (GridView) details.findViewById(R.id.gridview);
		// The grid holds the members plus two extra cells. With 2 members there are 4 cells and
		// cell 2 opens the add chooser; with 3 members there are 5 cells and cell 4 opens the
		// remove chooser.
		assertTrue(Wait.until(() -> grid.getAdapter().getCount() == 4));
		grid.performItemClick(null, 2, 0);
		MemberChooseActivity add = next(details, MemberChooseActivity.class);
		tapMember((ListView) add.findViewById(R.id.lv_member), "3002");
		add.findViewById(R.id.tv_right).performClick();
		assertTrue(Wait.until(() -> ChatCloud.getGroup(groupId).getMembers().contains("3002")));

		// A new detail screen is built from the same intent, so its grid shows the three members.
		GroupDetailsActivity again = Robolectric.buildActivity(GroupDetailsActivity.class, details.getIntent()).setup().get();
		GridView grid2 = (GridView) again.findViewById(R.id.gridview);
		assertTrue(Wait.until(() -> grid2.getAdapter().getCount() == 5));
		grid2.performItemClick(null, 4, 0);
		MemberChooseActivity remove = next(again, MemberChooseActivity.class);
		tapMember((ListView) remove.findViewById(R.id.lv_member), "3002");
		remove.findViewById(R.id.tv_right).performClick();
		assertTrue(Wait.until(() -> !ChatCloud.getGroup(groupId).getMembers().contains("3002")));

		EditActivity edit = open(again, again.findViewById(R.id.rl_group_nick), EditActivity.class);
		((EditText) edit.findViewById(R.id.edittext)).setText("家委会");
		click(edit.getWindow().getDecorView(), "保存");
		// Robolectric does not carry one activity's setResult to another, so EditActivity's result
		// code and result intent are passed in by hand.
		shadowOf(again).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		assertTrue(Wait.until(() -> "家委会".equals(text(again, R.id.tv_group_nick_value))));
		// The new name is both shown on the detail screen and stored on the ChatCloud group.
		assertEquals("家委会", ChatCloud.getGroup(groupId).getGroupName());

		// A second group is created with 3001 as its first argument and 2001 as its only listed
		// member; for this group the teacher's detail shows the exit button.
		String parentsGroup = ChatCloud.createGroup("3001", "家长群", "", List.of("2001"));
		GroupDetailsActivity joined = Robolectric.buildActivity(GroupDetailsActivity.class,
				new Intent(main, GroupDetailsActivity.class).putExtra("groupId", parentsGroup)).setup().get();
		assertTrue(Wait.until(() -> joined.findViewById(R.id.btn_exit_group).getVisibility() == View.VISIBLE));
		joined.findViewById(R.id.btn_exit_group).performClick();
		// Leaving removes 2001 from that group's members.
		assertTrue(Wait.until(() -> !ChatCloud.getGroup(parentsGroup).getMembers().contains("2001")));
	}

	/**
	 * A group made directly in ChatCloud by 2001 with 3001 is opened on the member delete screen.
	 * Marking 3001 sets the right button to 完成（1）, and pressing it finishes the screen with only
	 * 2001 left.
	 */
	@Test
	public void theOwnerMarksAGroupMemberOnTheMemberScreenAndRemovesIt() {
		MainIMActivity main = login(ChatStart.TEACHER, "teacher123");
		String groupId = ChatCloud.createGroup("2001", "家长群", "", List.of("3001"));
		EmMemberDeleteActivity delete = Robolectric.buildActivity(EmMemberDeleteActivity.class,
				new Intent(main, EmMemberDeleteActivity.class).putExtra("groupId", groupId)).setup().get();
		ListView members = (ListView) delete.findViewById(R.id.lv_member);
		// Two rows, one for each member of the new group.
		assertTrue(Wait.until(() -> members.getCount() == 2));
		tapMember(members, "3001");
		assertEquals("完成（1）", text(delete, R.id.tv_right));
		delete.findViewById(R.id.tv_right).performClick();
		// The member list is checked only after the screen is finishing.
		assertTrue(Wait.until(delete::isFinishing));
		assertEquals(List.of("2001"), ChatCloud.getGroup(groupId).getMembers());
	}

	/**
	 * Copy, delete and forward are each reached through menu() on message 0. Then an @ typed in
	 * the class group opens the picker, and the chosen member ends up in em_at_list.
	 */
	@Test
	public void aMessageIsCopiedDeletedAndForwardedAndAMemberIsMentioned() {
		secondParent();
		MainIMActivity main = login(ChatStart.TEACHER, "teacher123");
		contacts(main);
		// The class group must exist before groupsOf("2001").get(0) is read further down.
		assertTrue(Wait.until(() -> !ChatCloud.groupsOf("2001").isEmpty()));
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
				new Intent(main, ChatActivity.class).putExtra("userId", "3001")).setup().get();
		send(chat, "周五春游");
		menu(chat, 0, R.id.tv_copy);
		ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("周五春游", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		menu(chat, 0, R.id.tv_delete);
		// Message 0 was the only message, so deleting it leaves conversation 3001 empty.
		assertEquals(0, EMClient.getInstance().chatManager().getConversation("3001").getAllMsgCount());

		send(chat, "请转告");
		// After the deletion the new text is again at position 0.
		menu(chat, 0, R.id.tv_forward);
		MemberChooseActivity forward = next(chat, MemberChooseActivity.class);
		tapMember((ListView) forward.findViewById(R.id.lv_member), "3002");
		// Choosing 3002 in the forward chooser opens a chat, and the forwarded text becomes the
		// last message of conversation 3002.
		next(forward, ChatActivity.class);
		assertEquals("请转告", lastText(EMClient.getInstance().chatManager().getConversation("3002")));

		String classGroup = ChatCloud.groupsOf("2001").get(0).getGroupId();
		ChatActivity group = Robolectric.buildActivity(ChatActivity.class, new Intent(main, ChatActivity.class)
				.putExtra("userId", classGroup).putExtra("chatType", 2)).setup().get();
		EditText input = (EditText) ((com.hyphenate.easeui.widget.EaseChatInputMenu) group.findViewById(R.id.input_menu))
				.getPrimaryMenu().getEditText();
		// Inserting "@" at the cursor, as typing would, is what brings up PickAtUserActivity.
		input.getText().insert(input.getSelectionStart(), "@");
		PickAtUserActivity pick = next(group, PickAtUserActivity.class);
		ListView users = (ListView) pick.findViewById(R.id.list);
		// Row 0 is the all-members entry; picking row 1 puts @李家长 at the start of the input.
		assertTrue(Wait.until(() -> users.getAdapter().getCount() == 3));
		assertEquals(pick.getString(R.string.all_members), ((TextView) users.getAdapter().getView(0, null, users)
				.findViewById(R.id.name)).getText().toString());
		users.performItemClick(null, 1, 0);
		shadowOf(group).receiveResult(pick.getIntent(), shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
		assertTrue(input.getText().toString().startsWith("@李家长"));
		click(group.findViewById(R.id.input_menu), "发送");
		EMMessage sent = EMClient.getInstance().chatManager().getConversation(classGroup).getLastMessage();
		// The sent message records the mentioned member's id in the em_at_list attribute, here
		// only 3001.
		assertEquals("3001", sent.getStringAttribute("em_at_list", ""));
	}

	/** Long-presses a message of the chat and picks a line of its menu. */
	private static void menu(ChatActivity chat, int position, int line) {
		// The position counts adapter rows. The long press goes to the bubble of a newly built row
		// view, not to a row on screen.
		ListView list = messages(chat);
		list.getAdapter().getView(position, null, list).findViewById(R.id.bubble).performLongClick();
		ContextMenuActivity menu = next(chat, ContextMenuActivity.class);
		menu.findViewById(line).performClick();
		// The menu's result code goes back to the chat with a null intent.
		shadowOf(chat).receiveResult(menu.getIntent(), shadowOf(menu).getResultCode(), null);
	}

	/**
	 * Seeds two pending applies to class 3101; the first is accepted and the second rejected. The
	 * parent then logs in, sends a message to a child and leaves the class.
	 */
	@Test
	public void joinRequestsAreDecidedAChildGetsAMessageAndAParentLeavesTheClass() {
		// Each row holds the apply id, the applicant's userId, the name and the userType, in that
		// order.
		for (String[] a : new String[][] {{"9001", "3003", "孙家长", "2"}, {"9002", "2002", "周老师", "3"}}) {
			JsonObject apply = new JsonObject();
			apply.addProperty("id", a[0]);
			apply.addProperty("status", "0");
			apply.addProperty("classId", "3101");
			apply.addProperty("userId", a[1]);
			apply.addProperty("name", a[2]);
			apply.addProperty("userType", a[3]);
			store.insert("applies", apply);
		}
		MainIMActivity teacher = login(ChatStart.TEACHER, "teacher123");
		ExpandableListView contacts = contacts(teacher);
		NewcomerActivity newcomers = open(teacher, header(contacts, R.id.rl_newcomer), NewcomerActivity.class);
		ListView applies = (ListView) newcomers.findViewById(R.id.lv_newcomer);
		assertTrue(Wait.until(() -> applies.getAdapter().getCount() == 2));
		applies.getAdapter().getView(0, null, applies).findViewById(R.id.btn_accept).performClick();
		// Acceptance shows up as a new role for applicant 3003.
		assertTrue(Wait.until(() -> store.find("roles", "userId", "3003") != null));
		applies.getAdapter().getView(1, null, applies).findViewById(R.id.btn_reject).performClick();
		// the screen shows the answer once it arrives; the server has stored it before that
		assertTrue(Wait.until(() -> "已拒绝".contentEquals(((TextView) applies.getAdapter().getView(1, null, applies).findViewById(R.id.tv_status)).getText())));
		// The rejected apply 9002 ends with status "1", and 2002 gets no role.
		assertEquals("1", store.find("applies", "id", "9002").get("status").getAsString());
		assertNull(store.find("roles", "userId", "2002"));

		// Both the IM session and the application session are ended before the parent logs in.
		IMHelper.getInstance().logout(true, null);
		BaseApplication.getInstance().logout();
		MainIMActivity parent = login(ChatStart.PARENT, "parent123");
		ExpandableListView parentContacts = contacts(parent);
		ChildActivity children = open(parent, header(parentContacts, R.id.rl_leave_message), ChildActivity.class);
		((ListView) children.findViewById(R.id.lv_child)).performItemClick(null, 0, 0);
		// The first child in the list opens a chat, and the next message goes to that child.
		ChatActivity chat = next(children, ChatActivity.class);
		send(chat, "放学等我");
		// Unlike the teacher's message to a parent in the earlier test, a message to a child
		// creates a push row for 4001 and is recorded in chatMessages from 3001 to 4001.
		assertTrue(Wait.until(() -> store.find("leaveMessagePushes", "userId", "4001") != null));
		assertEquals("4001", store.find("chatMessages", "sendUserId", "3001").get("receiveUserId").getAsString());

		// For the logged-in parent, group 2, child 0 is the parent's own entry.
		tapContact(parentContacts, 2, 0);
		ContactDetailActivity me = next(parent, ContactDetailActivity.class);
		assertTrue(Wait.until(() -> "李家长".equals(text(me, R.id.tv_name))));
		BelongClassActivity classes = open(me, me.findViewById(R.id.rl_item_class), BelongClassActivity.class);
		ListView rows = (ListView) classes.findViewById(R.id.lv_belong_class);
		assertTrue(Wait.until(() -> rows.getAdapter().getCount() == 1));
		View exit = rows.getAdapter().getView(0, null, rows).findViewById(R.id.btn_exit_class);
		// The exit button is shown on the user's own class row.
		assertEquals(View.VISIBLE, exit.getVisibility());
		exit.performClick();
		// The right button of the confirm dialog accepts.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
		assertTrue(Wait.until(() -> rows.getAdapter().getCount() == 0));
		// Leaving deletes 3001's role and takes 3001 out of the class group in ChatCloud.
		assertNull(store.find("roles", "userId", "3001"));
		assertFalse(ChatCloud.getGroup(ChatCloud.groupsOf("2001").get(0).getGroupId()).getMembers().contains("3001"));
	}

	/**
	 * The teacher removes the parent through the parent's class list. The row disappears and the
	 * role is deleted, while the list screen neither finishes nor starts another screen.
	 */
	@Test
	public void theClassMasterRemovesAParentFromTheClassAndStaysOnItsList() {
		MainIMActivity main = login(ChatStart.TEACHER, "teacher123");
		tapContact(contacts(main), 2, 0);
		ContactDetailActivity parent = next(main, ContactDetailActivity.class);
		assertTrue(Wait.until(() -> "李家长".equals(text(parent, R.id.tv_name))));
		BelongClassActivity classes = open(parent, parent.findViewById(R.id.rl_item_class), BelongClassActivity.class);
		ListView rows = (ListView) classes.findViewById(R.id.lv_belong_class);
		assertTrue(Wait.until(() -> rows.getAdapter().getCount() == 1));
		// On another user's row the control is btn_remove_class, not btn_exit_class.
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.btn_remove_class).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
		assertTrue(Wait.until(() -> rows.getAdapter().getCount() == 0));
		assertNull(store.find("roles", "userId", "3001"));
		assertFalse(classes.isFinishing());
		assertNull(shadowOf(classes).getNextStartedActivity());
	}

	@Test
	public void anAcceptedNewcomerIsNamedInTheContacts() {
		// a number registered (the register screen asks for no name) that applied to the class as 赵家长
		store.insert("users", JsonParser.parseString("{userId: '3005', mobile: '13900000005', userName: ''}").getAsJsonObject());
		// Apply 9003 carries the name, while the stored user's userName is empty.
		store.insert("applies", JsonParser.parseString("{id: '9003', status: '0', classId: '3101', userId: '3005', name: '赵家长', userType: '2'}").getAsJsonObject());
		MainIMActivity teacher = login(ChatStart.TEACHER, "teacher123");
		NewcomerActivity newcomers = open(teacher, header(contacts(teacher), R.id.rl_newcomer), NewcomerActivity.class);
		ListView applies = (ListView) newcomers.findViewById(R.id.lv_newcomer);
		assertTrue(Wait.until(() -> applies.getAdapter().getCount() == 1));
		applies.getAdapter().getView(0, null, applies).findViewById(R.id.btn_accept).performClick();
		assertTrue(Wait.until(() -> store.find("roles", "userId", "3005") != null));

		// The contacts are checked after a new login.
		IMHelper.getInstance().logout(true, null);
		BaseApplication.getInstance().logout();
		ExpandableListView contacts = contacts(login(ChatStart.TEACHER, "teacher123"));
		List<String> parents = new ArrayList<>();
		// The children of group 2 are read as Member objects, and their nickNames are collected so
		// that a failing assert prints the whole list.
		for (int i = 0; i < contacts.getExpandableListAdapter().getChildrenCount(2); i++) {
			parents.add(((Member) contacts.getExpandableListAdapter().getChild(2, i)).nickName);
		}
		assertTrue(parents.toString(), parents.contains("赵家长"));
	}
}
