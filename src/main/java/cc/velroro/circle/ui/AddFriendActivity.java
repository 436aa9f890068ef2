/*
 * Search hands the trimmed keyword to SearchFriendTask, and the recommended-people row opens
 * RecmdPeopleActivity. Any other wired view, which is only the back button, closes the screen.
 */
package cc.velroro.circle.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cc.velroro.circle.R;
import cc.velroro.circle.task.SearchFriendTask;
import cc.velroro.circle.ui.base.BaseActivity;

import com.velroro.utils.ui.ToastUtil;

/** Finds a user by number or id (SearchFriendTask opens the result), or lists recommended people. */
public class AddFriendActivity extends BaseActivity implements View.OnClickListener {
	private EditText keywordInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_friend);
		keywordInput = (EditText) findViewById(R.id.et_keyword);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_search).setOnClickListener(this);
		findViewById(R.id.rl_recmd_people).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_search) {
			String keyword = keywordInput.getText().toString().trim();
			// A blank or spaces-only keyword only shows a toast, and no task starts.
			if (TextUtils.isEmpty(keyword)) {
				ToastUtil.showShortToast(this, getString(R.string.search_friend_empty), 0);
			} else {
				// A new task is built on each tap, because an AsyncTask instance can be executed
				// only once.
				new SearchFriendTask(this, keyword).execute();
			}
		} else if (id == R.id.rl_recmd_people) {
			startActivity(new Intent(this, RecmdPeopleActivity.class));
		} else {
			finish();
		}
	}
}
