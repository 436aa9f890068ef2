/*
 * Covers votes from both sides against the stub server. A teacher publishes a two-option vote to
 * parents, then a parent casts one choice within its limit and opens the voters of an ended vote.
 * A second test makes teacher 2001 a role-32 class master with no teaching list. It then answers
 * the list and detail requests with failures that echo the role parameter, showing which role each
 * screen sends. The shared open helper finds a vote's row by id and opens it through that row's
 * status view.
 */
package com.altetro.rebirth.activity.vote;

import static com.altetro.rebirth.activity.attendance.Screens.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.vote.po.VoteRangePo;
import com.altetro.rebirth.bean.VoteInfo;
import com.altetro.rebirth.loaddata.HttpUrl;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.server.Reply;
import stub.server.Store;
import stub.server.StubServer;
import stub.server.handlers.PublishingHandlers;

/** Votes. */
@RunWith(RobolectricTestRunner.class)
public class VoteTest {

	@Test
	public void teacherPublishesParentVotesWithinTheLimitEndedVoteShowsVoters() {
		Store store = reset();
		login(TEACHER);
		VoteActicity votes = home("投票", VoteActicity.class);
		VoteAddActivity add = click(votes, R.id.iv_right, VoteAddActivity.class);
		((EditText) add.findViewById(R.id.et_theme_content)).setText("运动会项目");
		((EditText) add.findViewById(R.id.et_description)).setText("每人选一项");
		add.findViewById(R.id.rl_options).performClick();
		forResult(add, VoteOptionActivity.class, options -> {
			AdapterView<?> list = (AdapterView<?>) options.findViewById(R.id.lv_vote_option);
			// The option list starts with at least two rows, filled by building their views with
			// getView.
			type(list.getAdapter().getView(0, null, list).findViewById(R.id.et_option_content), "跳绳");
			type(list.getAdapter().getView(1, null, list).findViewById(R.id.et_option_content), "拔河");
			options.findViewById(R.id.tv_right).performClick();
		});
		add.findViewById(R.id.rl_range).performClick();
		forResult(add, VoteRangeActivity.class, range -> {
			AdapterView<?> list = (AdapterView<?>) range.findViewById(R.id.lv_vote_target);
			// Chooses the first range entry whose user type is 1.
			tap(list, find(list, o -> ((VoteRangePo) o).getUserType() == 1));
			range.findViewById(R.id.tv_right).performClick();
		});
		VotePreviewActivity preview = click(add, R.id.tv_right, VotePreviewActivity.class);
		assertEquals("发布成功", toast(() -> preview.findViewById(R.id.tv_right).performClick()));
		JsonObject vote = store.find("votes", "voteTitle", "运动会项目");
		assertEquals(2, vote.getAsJsonArray("choices").size());
		// Only the low two bits are checked. A stored userType of 2 or 6 passes, while 1 or 3
		// fails.
		assertEquals(2, vote.get("userType").getAsInt() & 3);

		login(PARENT);
		VoteDetailActivity detail = open(home("投票", VoteActicity.class), vote.get("id").getAsString());
		AdapterView<?> options = (AdapterView<?>) detail.findViewById(R.id.lv_vote_option);
		until(() -> rows(options).contains("跳绳"));
		tap(options, 0);
		// With one choice already made, picking a second option is refused with the limit message.
		assertEquals("最多可选1项", toast(() -> tap(options, 1)));
		assertEquals("投票成功", toast(() -> detail.findViewById(R.id.btn_vote).performClick()));
		// Exactly one cast is stored for the new vote.
		assertEquals(1, store.select("voteCasts", c -> vote.get("id").getAsString().equals(c.get("voteId").getAsString())).size());

		VoteActicity list = home("投票", VoteActicity.class);
		list.findViewById(R.id.ll_tab_finished).performClick();
		// Vote 1402 is a seeded vote found under the finished tab.
		VoteDetailActivity ended = open(list, "1402");
		until(() -> ended.findViewById(R.id.ll_vote_user).getVisibility() == View.VISIBLE);
		AdapterView<?> results = (AdapterView<?>) ended.findViewById(R.id.lv_vote_option);
		tap(results, 0);
		VoteUserActivity voters = next(ended, VoteUserActivity.class);
		// Tapping an option of the ended vote lists who chose it.
		until(() -> rows((AdapterView<?>) voters.findViewById(R.id.lv_vote_user)).contains("李家长"));
	}

	/** A class master who teaches no subject in the class asks for votes as the class master. */
	@Test
	public void aClassMasterWithoutSubjectsAsksForVotesInThatRole() {
		Store store = reset();
		JsonObject role = store.find("roles", "userId", "2001");
		// Role 32 without a teaching list leaves class master as the only role the screens can ask
		// in.
		role.addProperty("roleId", "32");
		role.remove("teachingList");
		login(TEACHER);
		StubServer server = StubServer.start();
		try {
			// each answer names the role the screen asked in
			server.route(HttpUrl.URL_QUERY_VOTE_LIST, req -> Reply.fail("10001", req.param("userType")));
			server.route(HttpUrl.URL_VOTE_DETAIL, req -> Reply.fail("10001", req.param("type")));
			// A one-slot array, because the lambda below cannot assign a local variable directly.
			VoteActicity[] votes = new VoteActicity[1];
			assertEquals("32", toast(() -> votes[0] = home("投票", VoteActicity.class)));
			// Built directly with vote 1402's id, so the detail request is sent without a tap on
			// the list.
			assertEquals("32", toast(() -> Robolectric.buildActivity(VoteDetailActivity.class,
					new Intent(votes[0], VoteDetailActivity.class).putExtra("id", "1402")).setup()));
		} finally {
			// Registers the publishing handlers on the server again whether or not the assertions
			// passed.
			PublishingHandlers.register(server);
		}
	}

	/** Waits for a vote in the list and opens it with its row's button. */
	private static VoteDetailActivity open(VoteActicity votes, String id) {
		AdapterView<?> list = list(votes, R.id.lv_vote);
		// Waits until the vote's row exists, then looks up its position again for the tap.
		until(() -> find(list, o -> o instanceof VoteInfo && id.equals(((VoteInfo) o).getId())) >= 0);
		int row = find(list, o -> o instanceof VoteInfo && id.equals(((VoteInfo) o).getId()));
		// Taps the status view of a freshly built row view for that position to open the detail
		// screen.
		list.getAdapter().getView(row, null, list).findViewById(R.id.tv_vote_status).performClick();
		return next(votes, VoteDetailActivity.class);
	}
}
