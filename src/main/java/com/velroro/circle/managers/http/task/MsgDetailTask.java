/*
 * Fetches the details of one message and replaces its locally stored comments and lauds with the
 * server's lists. doInBackground makes the request and turns any exception into null.
 * onPostExecute writes to the database only when the response reports success, then always
 * notifies the listener.
 */
package com.velroro.circle.managers.http.task;

import android.database.DatabaseUtils;

import com.velroro.circle.beans.dbmodle.CommentDetailInfo;
import com.velroro.circle.beans.dbmodle.LaudDetailInfo;
import com.velroro.circle.beans.dbmodle.MediaInfo;
import com.velroro.circle.beans.httpentity.MsgDetailReqe;
import com.velroro.circle.beans.httpentity.MsgDetailResp;
import com.velroro.circle.managers.db.CommentDetailDBManager;
import com.velroro.circle.managers.db.LaudDetailDBManager;
import com.velroro.circle.managers.db.MediaInfoDBManager;
import com.velroro.circle.managers.http.CCCircleConnector;
import com.velroro.circle.managers.http.callback.MsgDetailCompletedListener;

import java.util.ArrayList;
import java.util.List;

public class MsgDetailTask extends
		BaseAsyncTask<Void, Void, MsgDetailResp> {

	private MsgDetailCompletedListener listener;

	private String msgid;

	public MsgDetailTask(MsgDetailCompletedListener listener, String msgid) {
		super();
		this.listener = listener;
		this.msgid = msgid;
	}

	@Override
	protected MsgDetailResp doInBackground(Void... params) {

		MsgDetailResp result = null;
		try {
			MsgDetailReqe msgDetailReqe = new MsgDetailReqe(
					userid, msgid, telnumber,
					pwd, timeStamp,
					signature);

			result = CCCircleConnector.msgDetail(msgDetailReqe);
		} catch (Exception e) {
			result = null;
		}
		return result;
	}

	@Override
	protected void onPostExecute(MsgDetailResp result) {
		super.onPostExecute(result);
		// A null response or a false result skips every write, and the listener still receives it.
		if (null != result && result.getResult()) {
			// Deletes every comment row of this message that has a COMMENTID and every laud row,
			// so entries the server dropped do not remain; media rows are not deleted, only saved
			// or updated below.
			String sql = "MSGID" + " = " + quote(msgid)
					+ " and " + "COMMENTID"
					+ " is not null";
			CommentDetailDBManager.delete(context, sql, null);
			LaudDetailDBManager.delete(context, "MSGID"
					+ " = " + quote(msgid), null);

			List<LaudDetailInfo> laudDetailInfos = new ArrayList<LaudDetailInfo>();
			List<CommentDetailInfo> commentDetailInfos = new ArrayList<CommentDetailInfo>();
			List<MediaInfo> mediaInfos = new ArrayList<MediaInfo>();
			List<LaudDetailInfo> laudDetailInfos_temp = result.getLaudList();
			List<CommentDetailInfo> commentDetailInfos_temp = result
					.getCommentList();
			List<MediaInfo> mediaInfos_tmp = result.getPicList();
			// Each list the server omitted is treated as empty, so saveOrUpdateAll always gets a
			// non-null list.
			if (laudDetailInfos_temp != null) {
				laudDetailInfos.addAll(laudDetailInfos_temp);
			}

			if (commentDetailInfos_temp != null) {
				commentDetailInfos.addAll(commentDetailInfos_temp);
			}

			if (mediaInfos_tmp != null) {
				mediaInfos.addAll(mediaInfos_tmp);
			}


			// Only comments, lauds and media are written; the message row itself is left as it is.
			CommentDetailDBManager.saveOrUpdateAll(context, commentDetailInfos);
			LaudDetailDBManager.saveOrUpdateAll(context, laudDetailInfos);
			MediaInfoDBManager.saveOrUpdateAll(context, mediaInfos);
		}
		listener.completedTask(result);
	}

	/**
	 * Escapes and quotes the ID for the inline SQL above; a null ID becomes 'null'.
	 */
	private static String quote(Object value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}
}
