/*
 * Shows two tips above the circle main list. One counts the login user's messages stored with
 * STATUS 1, newest first. The other is a banner with the number of new comments and a small
 * avatar, polled from the server. initView must be called first; it inflates the layout, fills the
 * stored-message tip and starts polling at once. The Handler posts to the thread that created the
 * view, and clearing run stops the task from querying and rescheduling.
 */
package com.velroro.circle.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velroro.circle.beans.dbmodle.MsgDetailInfo;
import com.velroro.circle.beans.httpentity.InquiryNewCommentsResp;
import com.velroro.circle.managers.cache.CircleApplicationCache;
import com.velroro.circle.managers.db.MsgDetailDBManager;
import com.velroro.circle.managers.http.CircleTaskManager;
import com.velroro.circle.managers.http.callback.InquiryNewCommentsCompletedListener;
import com.velroro.circle.ui.R;
import com.velroro.circle.ui.base.BaseFragment;
import com.velroro.utils.ImageLoaderUtils;
import com.velroro.utils.ui.view.CircleImageView;

import java.util.List;

@SuppressLint("NewApi")
public class CircleMainTipsView extends LinearLayout {
	private RelativeLayout rl_fail_msg;
	private RelativeLayout rl_new_msg;
	private TextView tv_fail_msg;
	private TextView tv_new_msg;
	private CircleImageView iv_icon_small;
	private List<MsgDetailInfo> sendFailList;
	private final Handler handler = new Handler();
	/**
	 * Checked at each poll; false skips both the request and the repost, so the loop ends at the
	 * next tick.
	 */
	private boolean run = true;
	// Polls for new comments every 30 seconds while run is set
	private final Runnable inquiryNewCommentsTask = new Runnable() {
		@Override
		public void run() {
			if (run) {
				CircleTaskManager.inquiryNewComments(
						new InquiryNewCommentsCompletedListener() {

							@Override
							public void completedTask(
									InquiryNewCommentsResp result) {
								if (result != null && result.getResult()) {
									// A count of 0 or less hides the banner; otherwise the banner
									// shows the parsed count.
									if (Integer.parseInt(result.getCount()) > 0) {
										rl_new_msg.setVisibility(View.VISIBLE);
										tv_new_msg
												.setText(getContext()
														.getString(
																R.string.tv_new_msg,
																Integer.parseInt(result
																		.getCount())));
										if (!TextUtils.isEmpty(result
												.getSmallurl())) {
											ImageLoaderUtils
													.displaySmalllImage(
															getContext(),
															iv_icon_small,
															result.getSmallurl(),
															R.drawable.default_icon);
										} else {
											iv_icon_small
													.setImageResource(R.drawable.default_icon);
										}
									} else {
										rl_new_msg.setVisibility(View.GONE);
									}
								}
							}
						}, -1l, null);
				handler.postDelayed(this, 30 * 1000l);
			}
		}
	};
	private String mUserid = CircleApplicationCache.getInstance()
			.getLoginUserID();

	public CircleMainTipsView(Context context, AttributeSet attrs,
			BaseFragment baseFragment) {
		super(context, attrs);
	}

	public CircleMainTipsView(Context context, BaseFragment baseFragment) {
		super(context);
	}

	public boolean isRun() {
		return run;
	}

	public void setRun(boolean run) {
		this.run = run;
	}

	/**
	 * Schedules a poll one minute from now; it only queries if run is still true then.
	 */
	public void startInquiryNewCommentsTask() {
		handler.postDelayed(inquiryNewCommentsTask, 1 * 60 * 1000l);
	}

	/**
	 * Needs initView to have assigned rl_new_msg.
	 */
	public void hideNewMsg() {
		rl_new_msg.setVisibility(View.GONE);

	}

	/**
	 * Holds the list from the last showSendFail call, or null before the first one.
	 */
	public List<MsgDetailInfo> getSendFailList() {
		return sendFailList;
	}

	public void initView(OnClickListener onClickListener) {
		View.inflate(getContext(), R.layout.layout_circlemain_tips, this);

		tv_new_msg = (TextView) findViewById(R.id.tv_new_msg);
		tv_fail_msg = (TextView) findViewById(R.id.tv_fail_msg);
		iv_icon_small = (CircleImageView) findViewById(R.id.iv_icon_small);
		rl_fail_msg = (RelativeLayout) findViewById(R.id.rl_fail_msg);
		rl_fail_msg.setOnClickListener(onClickListener);
		// Runs before rl_new_msg is found because it only touches the stored-message views.
		showSendFail();

		rl_new_msg = (RelativeLayout) findViewById(R.id.rl_new_msg);
		rl_new_msg.setOnClickListener(onClickListener);
		rl_new_msg.setVisibility(View.GONE);
		run = true;
		// A zero delay queues the first poll on the handler instead of running it inline.
		handler.postDelayed(inquiryNewCommentsTask, 0l);
	}

	/**
	 * Reloads the login user's STATUS 1 messages sorted by MSGTS descending. A null or empty
	 * result hides the tip. Otherwise the tip shows the count, so 3 messages fill tv_fail_msg with
	 * 3.
	 */
	public void showSendFail() {
		sendFailList = MsgDetailDBManager.findAll(getContext(),
				"STATUS = ? and USERID = ? ", new String[] { "1", mUserid },
				"MSGTS desc ");

		if (sendFailList != null && sendFailList.size() > 0) {
			rl_fail_msg.setVisibility(View.VISIBLE);
			tv_fail_msg.setText(getContext().getString(R.string.tv_fail_msg,
					sendFailList.size()));
		} else {
			rl_fail_msg.setVisibility(View.GONE);
		}
	}
}
