package cc.velroro.circle.ui;

import static cc.velroro.circle.ui.CcScreens.store;
import static cc.velroro.circle.ui.CcScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.MainIMActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import cc.velroro.circle.bo.GroupMember;
import cc.velroro.circle.view.PullDownLoadListView;

/** Rules and error paths the circle module's screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class CcScreensRulesTest {

	private static void pull(PullDownLoadListView list) {
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 200, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 10, 200, 0));
	}

	/** The chat's history list asks for one older page at a time, and not at all while switched off. */
	@Test
	public void pullingTheChatHistoryLoadsOnePageAtATime() {
		PullDownLoadListView list = new PullDownLoadListView(RuntimeEnvironment.getApplication());
		AtomicInteger loads = new AtomicInteger();
		list.setOnLoadMoreListener(loads::incrementAndGet);
		list.setModes(false, true);
		pull(list);
		assertEquals(0, loads.get());
		list.setLoadMoreEnabled(true);
		pull(list);
		pull(list);
		assertEquals(1, loads.get());
		list.stopRefresh();
		pull(list);
		assertEquals(2, loads.get());
	}

	/** A member is one member by id, whatever number each copy of it carries. */
	@Test
	public void aMemberIsKeptOnceInASetByItsId() {
		GroupMember listed = new GroupMember();
		listed.setMemberId("3001");
		listed.setMemberNumber("13800000002");
		GroupMember picked = new GroupMember();
		picked.setMemberId("3001");
		picked.setMemberNumber("8613800000002");
		Set<GroupMember> members = new HashSet<>();
		members.add(listed);
		members.add(picked);
		assertEquals(1, members.size());
	}

	/** A first load of the recommended people that the server refuses ends in the empty prompt. */
	@Test
	public void aRefusedFirstLoadOfRecommendedPeopleShowsTheEmptyPrompt() {
		CcScreens.loginAsTeacher();
		store().delete("users", u -> CcScreens.TEACHER.equals(u.get("userId").getAsString())); // no such user now
		RecmdPeopleActivity people = Robolectric.buildActivity(RecmdPeopleActivity.class).setup().get();
		waitFor(() -> people.findViewById(R.id.tv_tips).getVisibility() == View.VISIBLE);
	}

	/** A remark the server refuses (no such user) leaves the screen open and the contact unchanged. */
	@Test
	public void aRefusedRemarkKeepsTheScreenOpen() {
		MainIMActivity main = CcScreens.loginAsTeacher();
		RemarkActivity remark = Robolectric.buildActivity(RemarkActivity.class,
				new Intent(main, RemarkActivity.class).putExtra("cloudconstant_userid", "9999")
						.putExtra("cloudconstant_name", "某人")).setup().get();
		((EditText) remark.findViewById(R.id.et_groupName)).setText("新备注");
		remark.findViewById(R.id.tv_send).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(remark.getString(R.string.remark_fail), ShadowToast.getTextOfLatestToast());
		assertFalse(remark.isFinishing());
		assertNull(store().find("cc_remarks", "buddyid", "9999"));
	}
}
