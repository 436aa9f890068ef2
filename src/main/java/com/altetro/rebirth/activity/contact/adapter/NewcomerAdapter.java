/*
 * Lists join requests and lets the user approve or reject pending ones in place. setList swaps the
 * backing list and redraws it. getView inflates or reuses a row through ViewHolder and chooses
 * between buttons and a status text from the item's state. A button tap calls audit, which stores
 * the target id and action in fields and sends the request. When it succeeds, the handler applies
 * that stored action to the matching item, so the row redraws with its new status without a
 * reload.
 */
package com.altetro.rebirth.activity.contact.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.velroro.utils.ui.ProgressDialogUtil;
import com.altetro.rebirth.R;
import com.altetro.rebirth.bean.Newcomer;
import com.altetro.rebirth.http.volley.VolleyUtil;
import com.altetro.rebirth.loaddata.HttpUrl;
import com.altetro.rebirth.utils.ToastUtil;
import com.altetro.rebirth.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 新成员申请列表adapter
 */
public class NewcomerAdapter extends BaseAdapter {

	/**
	 * Message codes handed to VolleyUtil together with handler. They share values with the
	 * activity's clear codes but go to a different Handler, so the two sets never meet.
	 */
	private static final int SUCCESS_AUDIT_APPLY = 101;
	private static final int FAIL_AUDIT_APPLY = -101;
	private ProgressDialogUtil progressDialogUtil;
	private Context context;
	private List<Newcomer> list;
	/**
	 * Set by audit and read by the handler on success. They hold only the most recent call, so the
	 * handler applies the last requested action.
	 */
	private String recordId;
	private int status;

	public NewcomerAdapter(Context context) {
		super();
		this.context = context;
		this.progressDialogUtil = new ProgressDialogUtil(context);
	}

	public void setList(List<Newcomer> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null or empty list counts as zero rows, which lets the ListView show its empty view.
		return !Utils.listIsNullOrEmpty(list) ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {

		return !Utils.listIsNullOrEmpty(list) ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are inflated once and their views are cached in a ViewHolder stored as the tag, and
		// recycled rows reuse it. Any field set for one state must therefore be set for every
		// state, or a recycled row keeps stale content.
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_contact_newcomer, null);

			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_role_name = (TextView) convertView
					.findViewById(R.id.tv_role_name);
			holder.tv_mobile = (TextView) convertView
					.findViewById(R.id.tv_mobile);
			holder.tv_class_name = (TextView) convertView
					.findViewById(R.id.tv_class_name);

			holder.rl_action = (RelativeLayout) convertView
					.findViewById(R.id.rl_action);
			holder.btn_reject = (Button) convertView
					.findViewById(R.id.btn_reject);
			holder.btn_accept = (Button) convertView
					.findViewById(R.id.btn_accept);
			holder.tv_status = (TextView) convertView
					.findViewById(R.id.tv_status);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (!Utils.listIsNullOrEmpty(list)) {
			final Newcomer item = list.get(position);
			holder.tv_mobile.setText(item.getName() + "  "
					+ item.getRoleName() + "  "
					+ (Utils.isEmpty(item.getMobile()) ? "" : item.getMobile()));
			holder.tv_class_name.setText(item.getClassName());
			
			final String applyId = item.getId();
			// State 0 shows the accept and reject buttons, 1 shows 已拒绝 and 2 shows 已通过. audit's
			// actType uses the same numbers, so after an accept the handler sets state 2 and the
			// row switches to 已通过.
			if (item.getState() == 0) {
				holder.rl_action.setVisibility(View.VISIBLE);
				holder.tv_status.setVisibility(View.GONE);
				// Listeners are rebound on each bind, so a recycled row acts on the applyId of its
				// current position.
				holder.btn_accept.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						audit(applyId, 2);
					}
				});

				holder.btn_reject.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						audit(applyId, 1);
					}
				});
			} else if (item.getState() == 1) {
				// 已拒绝
				holder.rl_action.setVisibility(View.GONE);
				holder.tv_status.setVisibility(View.VISIBLE);
				holder.tv_status.setText("已拒绝");
			} else if (item.getState() == 2) {
				holder.rl_action.setVisibility(View.GONE);
				holder.tv_status.setVisibility(View.VISIBLE);
				holder.tv_status.setText("已通过");
			}
		}
		return convertView;
	}

	/**
	 * 审核申请
	 */
	protected void audit(String applyId, int actType) {
		progressDialogUtil.show("");

		// Kept for the handler, which has no other way back to the tapped item.
		recordId = applyId;
		status = actType;
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("applyId", applyId);
		params.put("actType", actType);

		VolleyUtil.requestJSONObject(context, Method.GET,
				HttpUrl.URL_AUDIT_APPLY, params, handler,
				SUCCESS_AUDIT_APPLY, FAIL_AUDIT_APPLY);
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progressDialogUtil.hide();

			super.handleMessage(msg);

			switch (msg.what) {
			case 1003:
				// 网络不良
				ToastUtil.showToast(context, R.string.request_no_net);
				break;
			case SUCCESS_AUDIT_APPLY: {
				// 审批成功
				for (Newcomer newcomer : list) {
					if (recordId.equals(newcomer.getId())) {
						newcomer.setState(status);
					}
					notifyDataSetChanged();
				}
			}
				break;
			case FAIL_AUDIT_APPLY:// 审批失败
				// On failure msg.obj is shown as a String, the same way the activity treats a
				// failed clear.
				ToastUtil.showToast(context, (String) msg.obj);
				break;
			}
		}
	};

	public class ViewHolder {
		public TextView tv_name;
		public TextView tv_role_name;
		public TextView tv_status;
		public TextView tv_class_name;
		public TextView tv_mobile;
		public Button btn_accept;
		public Button btn_reject;
		public RelativeLayout rl_action;
	}

}
