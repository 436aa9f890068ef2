/*
 * Drives the account, registration, settings, class QR code, avatar and notice screens under
 * Robolectric against a stub server, whose Store the tests read back to check what each screen
 * sent. Each test logs in or opens the login screen through Start. It then walks from screen to
 * screen by clicking views and taking the activity each click starts. Wherever a view depends on a
 * server reply, it polls with Wait.until. The private helpers at the end build the shared starting
 * points: the main screen on its Me tab, settings, the role application, the avatar preview and a
 * row of the latest notices.
 */
package com.altetro.rebirth.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.contact.ContactDetailActivity;
import com.altetro.rebirth.activity.homework.HomeWorkDetailActivity;
import com.altetro.rebirth.activity.individual.AboutActivity;
import com.altetro.rebirth.activity.individual.HeadPortraitPreviewActivity;
import com.altetro.rebirth.activity.individual.IndividualNoticeActivity;
import com.altetro.rebirth.activity.individual.ModifyPassActivity;
import com.altetro.rebirth.activity.individual.ModifyTelnumActivity;
import com.altetro.rebirth.activity.individual.QRCodeActivity;
import com.altetro.rebirth.activity.individual.SettingActivity;
import com.altetro.rebirth.activity.notice.NoticeDetailActivity;
import com.altetro.rebirth.activity.push.PushMessageActivity;
import com.altetro.rebirth.activity.register.JoinChannelActivity;
import com.altetro.rebirth.activity.register.RegisterActivity;
import com.altetro.rebirth.activity.register.RegisterApplySuccessActivity;
import com.altetro.rebirth.activity.register.RegisterRoleActivity;
import com.altetro.rebirth.activity.setting.ChoosePicActivity;
import com.altetro.rebirth.activity.user.ResetPasswordActivity;
import com.altetro.rebirth.base.BaseApplication;
import com.altetro.rebirth.utils.SharedPreferencesUtil;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import stub.server.Store;
import stub.server.Wait;

/** Account, settings and notices. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest {
	/**
	 * Stub server data, taken from Start before every test; the tests use it both to seed extra
	 * rows and to check what the screens wrote.
	 */
	private Store store;

	@Before
	public void setUp() {
		store = Start.store();
	}

	@Test
	public void registerWithTheSmsCodeOnly() {
		LoginActivity login = Start.loginScreen();
		RegisterActivity register = Start.open(login, login.findViewById(R.id.tv_register), RegisterActivity.class);
		Start.type(register, R.id.et_mobile, "13900000009");
		register.findViewById(R.id.btn_send_verify_code).performClick();
		// The code is read from the store because only the server knows which code it issued for
		// this number.
		String code = Start.smsCode(store, "13900000009");
		Start.type(register, R.id.et_password, "abc12345");
		// Picks a code that is sure to differ from the real one: 111111 if the issued code is
		// 000000, otherwise 000000. This makes the first submit fail with the wrong-code toast.
		Start.type(register, R.id.et_verify_code, code.equals("000000") ? "111111" : "000000");
		register.findViewById(R.id.btn_register).performClick();
		assertTrue(Start.toasts("验证码错误"));
		Start.type(register, R.id.et_verify_code, code);
		register.findViewById(R.id.btn_register).performClick();
		Start.next(register, JoinChannelActivity.class);
		// The server receives the password exactly as typed.
		assertEquals("abc12345", store.find("users", "mobile", "13900000009").get("pwd").getAsString());
		// No value in the app's rebirth preferences equals the plaintext password, so registering
		// does not keep it locally.
		assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("rebirth", Context.MODE_PRIVATE).getAll().containsValue("abc12345"));
	}

	@Test
	public void joinAClassByItsCodeAsAParent() {
		// The teacher account, user 2001 in the store, applies to class C3101 through the role
		// form.
		RegisterRoleActivity role = joinScreen(Start.TEACHER, "teacher123");
		Start.type(role, R.id.et_child_name, "李小明");
		RegisterApplySuccessActivity done = Start.open(role, role.findViewById(R.id.btn_submit), RegisterApplySuccessActivity.class);
		// No tab was clicked, so the form filled in with a child's name files the application with
		// userType 2.
		assertEquals("2", store.find("applies", "userId", "2001").get("userType").getAsString());
		assertEquals("亲爱的李小明妈妈/家长身份", ((TextView) done.findViewById(R.id.tv_user_name)).getText().toString());
	}

	@Test
	public void joinAClassAsATeacherNeedsASubject() {
		// The parent account, user 3001 in the store, applies as a teacher this time.
		RegisterRoleActivity role = joinScreen(Start.PARENT, "parent123");
		role.findViewById(R.id.ll_tab_teacher).performClick();
		Start.type(role, R.id.et_your_name, "李");
		role.findViewById(R.id.btn_submit).performClick();
		// Submitting before a subject is chosen must be refused with a toast.
		assertTrue(Start.toasts("请添加任教科目"));
		View subject = role.findViewById(R.id.ll_subject);
		// the picker opens once the subjects have come from the server
		assertTrue(Wait.until(() -> subject.performClick()
				&& shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null));
		// Confirming the picker without moving it submits subjectId 1, as the assertions below
		// show.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_comfirm).performClick();
		Start.open(role, role.findViewById(R.id.btn_submit), RegisterApplySuccessActivity.class);
		JsonObject apply = store.find("applies", "userId", "3001");
		assertEquals("3", apply.get("userType").getAsString());
		assertEquals("1", apply.get("subjectId").getAsString());
	}

	@Test
	public void resetAForgottenPasswordThenLogIn() {
		LoginActivity login = Start.loginScreen();
		ResetPasswordActivity reset = Start.open(login, login.findViewById(R.id.tv_forget_password), ResetPasswordActivity.class);
		Start.type(reset, R.id.et_mobile, Start.PARENT);
		// getCode and resetPassword are click handlers called directly with a null view, so they
		// must not touch their view argument.
		reset.getCode(null);
		Start.type(reset, R.id.et_code, Start.smsCode(store, Start.PARENT));
		Start.type(reset, R.id.et_password, "newpass1");
		reset.resetPassword(null);
		assertTrue(Wait.until(reset::isFinishing));
		// Start.main logging in with the new password is the proof that the reset took effect.
		Start.main(Start.PARENT, "newpass1");
	}

	@Test
	public void changeOwnPasswordAndPhoneNumber() {
		SettingActivity setting = setting(Start.TEACHER, "teacher123");
		ModifyPassActivity pass = Start.open(setting, setting.findViewById(R.id.rl_modify_pass), ModifyPassActivity.class);
		Start.type(pass, R.id.et_old_password, "teacher123");
		Start.type(pass, R.id.et_new_password, "newpass1");
		Start.type(pass, R.id.et_confirm_password, "newpass1");
		pass.findViewById(R.id.btn_modify).performClick();
		// Waiting for the screen to finish before reading the store lets the request complete
		// first.
		assertTrue(Wait.until(pass::isFinishing));
		assertEquals("newpass1", store.find("users", "userId", "2001").get("pwd").getAsString());

		// The phone change opens from the same settings screen, so it is confirmed with the
		// password just set, newpass1.
		ModifyTelnumActivity tel = Start.open(setting, setting.findViewById(R.id.rl_modify_telnum), ModifyTelnumActivity.class);
		Start.type(tel, R.id.et_newnum, "13900000008");
		tel.findViewById(R.id.btn_send_verify_code).performClick();
		Start.type(tel, R.id.et_verify_code, Start.smsCode(store, "13900000008"));
		Start.type(tel, R.id.et_loginpsws, "newpass1");
		tel.findViewById(R.id.btn_modify).performClick();
		assertTrue(Wait.until(tel::isFinishing));
		assertEquals("13900000008", store.find("users", "userId", "2001").get("mobile").getAsString());
	}

	@Test
	public void parentChangesTheChildsPassword() {
		SettingActivity setting = setting(Start.PARENT, "parent123");
		ModifyPassActivity pass = Start.open(setting, setting.findViewById(R.id.rl_modify_pass), ModifyPassActivity.class);
		pass.findViewById(R.id.ll_student).performClick();
		TextView child = (TextView) pass.findViewById(R.id.tv_student);
		// the children come from the server; the picker's confirm takes the first
		assertTrue(Wait.until(() -> {
			child.performClick();
			View submit = pass.findViewById(R.id.btnSubmit);
			return submit != null && submit.performClick();
		}));
		assertEquals("李小明", child.getText().toString());
		Start.type(pass, R.id.et_new_password, "child123");
		Start.type(pass, R.id.et_confirm_password, "child123");
		pass.findViewById(R.id.btn_modify).performClick();
		assertTrue(Wait.until(pass::isFinishing));
		// User 4001 is the child. The parent's form writes the child's record, and no old password
		// was typed.
		assertEquals("child123", store.find("users", "userId", "4001").get("pwd").getAsString());
	}

	@Test
	public void settingsClearCacheCheckUpdateAndAbout() {
		SettingActivity setting = setting(Start.TEACHER, "teacher123");
		setting.findViewById(R.id.rl_clear_cache).performClick();
		assertTrue(Start.toasts("清除成功"));
		setting.findViewById(R.id.rl_check_update).performClick();
		assertTrue(Start.toasts("当前是最新版本！"));
		// About reports version 1.0, and clearing the cache and checking for updates each answer
		// only with a toast.
		AboutActivity about = Start.open(setting, setting.findViewById(R.id.rl_about), AboutActivity.class);
		assertEquals("当前版本1.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
	}

	@Test
	public void classQrCodeShowsSwitchesSharesAndSaves() {
		// a second class for the teacher, for this test only
		JsonObject cls = store.find("classes", "classId", "3101").deepCopy();
		// A new id, name and code make the copy a distinct class. Below, a fresh id from nextId
		// keeps the copied role row from clashing with the original.
		cls.addProperty("classId", "3102");
		cls.addProperty("className", "三年级(2)班");
		cls.addProperty("classCode", "C3102");
		store.insert("classes", cls);
		JsonObject role = store.find("roles", "userId", "2001").deepCopy();
		role.addProperty("id", store.nextId());
		role.addProperty("classId", "3102");
		role.addProperty("className", "三年级(2)班");
		store.insert("roles", role);

		MainIMActivity main = me(Start.TEACHER, "teacher123");
		QRCodeActivity qr = Start.open(main, main.findViewById(R.id.rl_qrcode), QRCodeActivity.class);
		TextView code = (TextView) qr.findViewById(R.id.tv_qrcode);
		// The screen first shows the code of class 3101 once its data has arrived.
		assertTrue(Wait.until(() -> "班级码：C3101".contentEquals(code.getText())));
		qr.findViewById(R.id.tv_title).performClick();
		ListView classes = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.lv_class);
		// Picking row 1 of the class popup changes the code text with no wait, so the switch uses
		// data that is already loaded.
		classes.performItemClick(null, 1, 1);
		assertEquals("班级码：C3102", code.getText().toString());

		qr.findViewById(R.id.btn_share_more).performClick();
		// Sharing starts a chooser whose wrapped EXTRA_INTENT carries the text, and that text ends
		// with the selected class's code.
		Intent chooser = shadowOf(qr).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("classCode=C3102"));

		// Saving needs mounted external storage. The image is written under photo/ and named after
		// the class code.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		qr.findViewById(R.id.tv_right).performClick();
		assertTrue(Start.toasts("图片已保存（手机相册 > photo）"));
		assertTrue(new File(Environment.getExternalStorageDirectory(), "photo/C3102.png").length() > 0);
	}

	@Test
	public void replaceThenViewAndSaveOnesAvatar() throws Exception {
		MainIMActivity main = me(Start.TEACHER, "teacher123");
		ContactDetailActivity detail = Start.open(main, main.findViewById(R.id.rl_info), ContactDetailActivity.class);
		HeadPortraitPreviewActivity head = preview(detail);
		ChoosePicActivity choose = Start.open(head, head.findViewById(R.id.btn_modify_photo), ChoosePicActivity.class);
		File pic = new File(RuntimeEnvironment.getApplication().getCacheDir(), "a.png");
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", pic);
		// ChoosePicActivity forwards straight to SelectPicActivity.
		SelectPicActivity select = Start.next(choose, SelectPicActivity.class);
		select.findViewById(R.id.tv_pick_photo).performClick();
		// Answers the gallery request with a file URI for the 8x8 PNG written above.
		shadowOf(select).receiveResult(shadowOf(select).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(pic)));
		PreviewPhotoActivity preview = Start.next(select, PreviewPhotoActivity.class);
		preview.findViewById(R.id.tv_complete).performClick();
		assertTrue(Wait.until(preview::isFinishing));
		// Robolectric does not route a finished activity's result back to its caller, so each
		// result is handed up by hand: preview to select, select to choose, choose to head, head
		// to detail. The order matters because each hand-off reads the result that the step before
		// it produced.
		shadowOf(select).receiveResult(shadowOf(select).getNextStartedActivityForResult().intent,
				shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
		shadowOf(choose).receiveResult(shadowOf(choose).getNextStartedActivityForResult().intent,
				shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		// The preview's result names the file it wrote, and the server's copy is compared with
		// that file byte for byte.
		File saved = new File(shadowOf(preview).getResultIntent().getStringExtra("file_path"));
		shadowOf(head).receiveResult(shadowOf(head).getNextStartedActivityForResult().intent,
				shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
		shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivityForResult().intent,
				shadowOf(head).getResultCode(), shadowOf(head).getResultIntent());
		assertTrue(Start.toasts("修改成功"));
		String url = store.find("users", "userId", "2001").get("avatarUrl").getAsString();
		// The store's file key is whatever follows /files/, which is 7 characters long; for
		// example, a URL ending in /files/x.png gives x.png.
		assertArrayEquals(Files.readAllBytes(saved.toPath()), store.file(url.substring(url.indexOf("/files/") + 7)));
		// The new URL is also kept in preferences under avatarUrl.
		assertEquals(url, SharedPreferencesUtil.getInstance(detail).getString("avatarUrl"));

		head = preview(detail);
		// Reopening the preview passes the uploaded URL, so the profile has picked up the new
		// avatar.
		assertEquals(url, head.getIntent().getStringExtra("avatar_url"));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		head.findViewById(R.id.btn_save_photo).performClick();
		assertTrue(Start.toasts("图片已保存（手机相册 > photo）"));
		// The saved copy keeps the file name of the image the preview produced.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "photo/" + saved.getName()).length() > 0);
	}

	@Test
	public void latestNoticesListOpenAndClear() {
		MainIMActivity main = Start.main(Start.TEACHER, "teacher123");
		PushMessageActivity push = Start.open(main, main.findViewById(R.id.rl_push_message), PushMessageActivity.class);
		ListView list = (ListView) push.findViewById(R.id.lv_push_message);
		// The list counts as loaded once both of the teacher's seeded notices are in the adapter.
		assertTrue(Wait.until(() -> list.getAdapter().getCount() == 2));
		list.performItemClick(null, 0, 0);
		Start.next(push, IndividualNoticeActivity.class);
		// tv_right clears the list. The empty view then shows, and the store holds no push message
		// for user 2001.
		push.findViewById(R.id.tv_right).performClick();
		assertTrue(Wait.until(() -> push.findViewById(R.id.tv_no_data).getVisibility() == View.VISIBLE));
		assertNull(store.find("pushMessages", "userId", "2001"));
	}

	@Test
	public void seededLatestNoticesOpenTheirItems() {
		// Row 1 of the teacher's latest notices opens a notice, and row 0 of the parent's opens
		// homework.
		NoticeDetailActivity notice = latest(Start.TEACHER, "teacher123", 1, NoticeDetailActivity.class);
		assertTrue(Wait.until(() -> "春季运动会报名".contentEquals(((TextView) notice.findViewById(R.id.tv_notice_title)).getText())));
		HomeWorkDetailActivity homework = latest(Start.PARENT, "parent123", 0, HomeWorkDetailActivity.class);
		assertTrue(Wait.until(() -> "语文作业".contentEquals(((TextView) homework.findViewById(R.id.tv_subject)).getText())));
	}

	/** Taps a row of the user's latest notices (two of them) and builds the screen it opens. */
	private static <T extends Activity> T latest(String account, String pwd, int row, Class<T> cls) {
		// Logs out first, so that one test can call this helper again with another account.
		BaseApplication.getInstance().logout();
		MainIMActivity main = Start.main(account, pwd);
		PushMessageActivity push = Start.open(main, main.findViewById(R.id.rl_push_message), PushMessageActivity.class);
		ListView list = (ListView) push.findViewById(R.id.lv_push_message);
		assertTrue(Wait.until(() -> list.getAdapter().getCount() == 2));
		list.performItemClick(null, row, 0);
		return Start.next(push, cls);
	}

	@Test
	public void systemNoticesListAndClear() {
		MainIMActivity main = me(Start.PARENT, "parent123");
		IndividualNoticeActivity notices = Start.open(main, main.findViewById(R.id.rl_notice), IndividualNoticeActivity.class);
		ListView list = (ListView) notices.findViewById(R.id.lv_individual_notice);
		// The parent has one seeded system notice, and clearing it removes the notice from the
		// store as well.
		assertTrue(Wait.until(() -> list.getAdapter().getCount() == 1));
		notices.findViewById(R.id.tv_right).performClick();
		assertTrue(Wait.until(() -> list.getAdapter().getCount() == 0));
		assertNull(store.find("individualNotices", "userId", "3001"));
	}

	/** The role application that the main screen opens for a class code. */
	private static RegisterRoleActivity joinScreen(String account, String pwd) {
		MainIMActivity main = Start.main(account, pwd);
		// Launching the main screen with a classCode extra is what leads to the role application.
		Intent join = new Intent(main, MainIMActivity.class).putExtra("classCode", "C3101");
		MainIMActivity byCode = Robolectric.buildActivity(MainIMActivity.class, join).setup().get();
		return Start.next(byCode, RegisterRoleActivity.class);
	}

	/** The main screen on the Me tab. */
	private static MainIMActivity me(String account, String pwd) {
		MainIMActivity main = Start.main(account, pwd);
		main.findViewById(R.id.tab_item_me).performClick();
		// The wait's result is ignored, so if the settings row never appears the caller gets a
		// null view.
		Wait.until(() -> main.findViewById(R.id.rl_setting) != null);
		return main;
	}

	/** One's avatar, opened from one's profile once it has come from the server. */
	private static HeadPortraitPreviewActivity preview(ContactDetailActivity detail) {
		View photo = detail.findViewById(R.id.iv_head_photo);
		// Taps until a start is recorded, since the photo opens the preview only after the profile
		// has loaded. Peeking leaves the intent in place for Start.next to take.
		Wait.until(() -> {
			photo.performClick();
			return shadowOf(detail).peekNextStartedActivity() != null;
		});
		return Start.next(detail, HeadPortraitPreviewActivity.class);
	}

	private static SettingActivity setting(String account, String pwd) {
		MainIMActivity main = me(account, pwd);
		return Start.open(main, main.findViewById(R.id.rl_setting), SettingActivity.class);
	}
}
