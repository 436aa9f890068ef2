/*
 * Fetches a page of friend-circle messages from the server and brings the local cache in line with
 * it. It runs either as an async task, where doInBackground makes the request and onPostExecute
 * stores it, or through doInThread, which does both steps on the calling thread. onPostExecute
 * turns each returned message into a stored row. It finds cached messages in the same time window
 * that the server did not return and deletes them with their comments, lauds and media. It also
 * clears old comments, lauds and media of the returned messages in that window, then saves the new
 * data. The listener hears the result last, whether or not anything was stored.
 */
package com.velroro.circle.managers.http.task;

import android.database.DatabaseUtils;

import com.velroro.circle.beans.dbmodle.CommentDetailInfo;
import com.velroro.circle.beans.dbmodle.LaudDetailInfo;
import com.velroro.circle.beans.dbmodle.MediaInfo;
import com.velroro.circle.beans.dbmodle.MsgDetailInfo;
import com.velroro.circle.beans.httpentity.LoadFCReqe;
import com.velroro.circle.beans.httpentity.LoadFCResp;
import com.velroro.circle.beans.httpentity.MsgDetailResp;
import com.velroro.circle.managers.db.CommentDetailDBManager;
import com.velroro.circle.managers.db.IndividualAlbumDBManager;
import com.velroro.circle.managers.db.LaudDetailDBManager;
import com.velroro.circle.managers.db.MediaInfoDBManager;
import com.velroro.circle.managers.db.MsgDetailDBManager;
import com.velroro.circle.managers.http.CCCircleConnector;
import com.velroro.circle.managers.http.callback.LoadFCCompletedListener;

import java.util.ArrayList;
import java.util.List;

public class LoadFCTask extends BaseAsyncTask<Void, Void, LoadFCResp> {

	private LoadFCCompletedListener listener;
	/**
	 * Sent unchanged with the request; the value "1" also makes the constructor replace msgts.
	 */
	private String opType;
	/**
	 * Upper bound of the sync window; onPostExecute parses it with Long.valueOf, so it must hold a
	 * decimal number or a NumberFormatException is thrown.
	 */
	private String msgts;

	private String msgID;

	/**
	 * opType must not be null, because equals is called on it before any field is checked.
	 */
	public LoadFCTask(LoadFCCompletedListener listener, String opType,
			String msgts, String msgID) {
		super();
		this.opType = opType;
		this.msgts = msgts;
		// opType "1" 时以当前时间戳为起点
		if (opType.equals("1")) {
			this.msgts = timeStamp;
		}
		this.msgID = msgID;
		this.listener = listener;
	}

	/**
	 * Builds the same request as doInBackground but without a try/catch, so a connector exception
	 * reaches the caller and neither the database work nor the listener runs; otherwise
	 * onPostExecute runs on this same thread.
	 */
	public void doInThread() {
		LoadFCReqe reqe = new LoadFCReqe(userid, telnumber,
				pwd, timeStamp, signature,
				opType, msgts, msgID);
		LoadFCResp result = CCCircleConnector.loadFC(reqe);
		onPostExecute(result);
	}

	@Override
	protected LoadFCResp doInBackground(Void... params) {
		LoadFCResp result = null;
		try {
			LoadFCReqe reqe = new LoadFCReqe(userid, telnumber,
					pwd, timeStamp, signature,
					opType, msgts, msgID);

			// Any failure becomes a null result, which onPostExecute treats as nothing to store
			// while still passing null to the listener.
			result = CCCircleConnector.loadFC(reqe);
		} catch (Exception e) {
			result = null;
		}
		return result;
	}

	@Override
	protected void onPostExecute(LoadFCResp result) {
		super.onPostExecute(result);
		List<MsgDetailInfo> alumInfos = new ArrayList<MsgDetailInfo>();
		List<MediaInfo> mediaInfos = new ArrayList<MediaInfo>();
		List<LaudDetailInfo> laudDetailInfos = new ArrayList<LaudDetailInfo>();
		List<CommentDetailInfo> commentDetailInfos = new ArrayList<CommentDetailInfo>();

		// All database work needs at least one message; a null or empty list leaves the cache
		// untouched.
		if (null != result && null != result.getMsgList()
				&& !result.getMsgList().isEmpty()) {

			List<MsgDetailResp> msgs = result.getMsgList();

			StringBuilder tempMsgIds = new StringBuilder();
			for (MsgDetailResp msg : msgs) {
				// 保存朋友圈信息
				MsgDetailInfo info = new MsgDetailInfo();
				info.setMsgID(msg.getMsgID());
				info.setMsgType(msg.getMsgtype());
				info.setMsgTs(msg.getMsgts());
				info.setUserID(msg.getUserid());
				info.setName(msg.getName());
				info.setSmallIconURL(msg.getSmalliconurl());
				info.setTitle(msg.getTitle());
				info.setShareURL(msg.getShareurl());
				info.setFootNote(msg.getFootnote());
				info.setText(msg.getTextContent());
				info.setLatitude(msg.getLatitude());
				info.setLongitude(msg.getLongitude());
				info.setLocationName(msg.getLocation_name());
				info.setPageview(msg.getPageview());
				info.setVisibleType(msg.getVisible_type());
				info.setVisibleCircleID(msg.getVisible_circleidlist());
				info.setIsSupport(msg.getIsSupport());
				// Every row written by this task gets status 0 and the current user id as its
				// visible user, which the visibility filter below matches against.
				info.setStatus(0);
				info.setVisibleUserID(userid);

				alumInfos.add(info);

				List<MediaInfo> infos = msg.getPicList();
				if (infos != null) {
					mediaInfos.addAll(infos);
				}

				List<LaudDetailInfo> laudDetailInfos_temp = msg.getLaudList();
				if (laudDetailInfos_temp != null) {
					laudDetailInfos.addAll(laudDetailInfos_temp);
				}

				List<CommentDetailInfo> commentDetailInfos_temp = msg
						.getCommentList();
				if (commentDetailInfos_temp != null) {
					commentDetailInfos.addAll(commentDetailInfos_temp);
				}

				// Builds a comma-separated list of quoted IDs, e.g. messages 7 and 9 give '7','9',
				// used in the NOT IN and IN clauses below.
				if (tempMsgIds.length() == 0) {
					tempMsgIds = tempMsgIds
							.append(quote(info.getMsgID()));
				} else {
					tempMsgIds = tempMsgIds.append(","
							+ quote(info.getMsgID()));
				}
			}
			// The window runs from msgts down to the smaller timestamp of the first and last
			// returned messages, so list order does not matter: msgts 600 with first 500 and last
			// 300 gives the inclusive range 300 to 600.
			long startTimestamp = Long.valueOf(msgts);
			long endTimestamp = Math.min(msgs.get(msgs.size() - 1).getMsgts(),
					msgs.get(0).getMsgts());
			// Selects cached messages in the window that the server did not return and that the
			// current user can see; wrapping VISIBLEUSERID in commas makes the pattern match whole
			// IDs only, so for user 42 the value "3,42" matches as ",3,42," while "142" does not.
			String sql = "MSGTS" + " <= '" + startTimestamp
					+ "' and " + "MSGTS" + " >= '"
					+ endTimestamp + "' and " + "MSGID"
					+ " is not null and " + "MSGID"
					+ " not in (" + tempMsgIds.toString() + ") and "
					+ "',' || VISIBLEUSERID || ','" + " like ?";
			String[] visibleToMe = { "%," + userid + ",%" };
			List<MsgDetailInfo> delAlbumInfos = IndividualAlbumDBManager
					.findAll(context, sql, visibleToMe, null);
			List<MsgDetailInfo> delMsgInfos = MsgDetailDBManager.findAll(
					context, sql, visibleToMe, null);

			// IDs from both tables go into one list; an ID found in both appears twice, which an
			// IN clause accepts.
			StringBuilder delTempMsgIds = new StringBuilder();
			if (null != delAlbumInfos && !delAlbumInfos.isEmpty()) {
				for (MsgDetailInfo temp : delAlbumInfos) {
					if (delTempMsgIds.length() <= 0) {
						delTempMsgIds
								.append(quote(temp.getMsgID()));
					} else {
						delTempMsgIds.append(","
								+ quote(temp.getMsgID()));
					}
				}
			}
			if (null != delMsgInfos && !delMsgInfos.isEmpty()) {
				for (MsgDetailInfo temp : delMsgInfos) {
					if (delTempMsgIds.length() <= 0) {
						delTempMsgIds
								.append(quote(temp.getMsgID()));
					} else {
						delTempMsgIds.append(","
								+ quote(temp.getMsgID()));
					}
				}
			}

			// 删除时间范围内这些消息的旧评论、赞和图片记录
			sql = "COMMENTCMTTS" + " <= '"
					+ startTimestamp + "' and "
					+ "COMMENTCMTTS" + " >= '"
					+ endTimestamp + "' and "
					+ "COMMENTID" + " is not null and "
					+ "MSGID" + " in ("
					+ tempMsgIds.toString() + ")";
			CommentDetailDBManager.delete(context, sql, null);

			sql = "LAUDCMTTS" + " <= '" + startTimestamp
					+ "' and " + "LAUDCMTTS" + " >= '"
					+ endTimestamp + "' and " + "MSGID"
					+ " in (" + tempMsgIds.toString() + ")";
			LaudDetailDBManager.delete(context, sql, null);

			sql = "TIMESTAMP" + " <= '" + startTimestamp
					+ "' and " + "TIMESTAMP" + " >= '"
					+ endTimestamp + "' and " + "MSGID"
					+ " is not null and " + "MSGID" + " in ("
					+ tempMsgIds.toString() + ")";
			MediaInfoDBManager.delete(context, sql, null);

			// Stale messages lose their comments, lauds and media first, then their message rows
			// in both the album and message tables.
			if (delTempMsgIds.length() > 0) {
				sql = "COMMENTCMTTS" + " <= '"
						+ startTimestamp + "' and "
						+ "COMMENTCMTTS" + " >= '"
						+ endTimestamp + "' and "
						+ "COMMENTID"
						+ " is not null and " + "MSGID"
						+ " in (" + delTempMsgIds.toString() + ")";
				CommentDetailDBManager.delete(context, sql, null);

				sql = "LAUDCMTTS" + " <= '"
						+ startTimestamp + "' and "
						+ "LAUDCMTTS" + " >= '"
						+ endTimestamp + "' and " + "MSGID"
						+ " in (" + delTempMsgIds.toString() + ")";
				LaudDetailDBManager.delete(context, sql, null);

				sql = "TIMESTAMP" + " <= '" + startTimestamp
						+ "' and " + "TIMESTAMP" + " >= '"
						+ endTimestamp + "' and " + "MSGID"
						+ " is not null and " + "MSGID" + " in ("
						+ delTempMsgIds.toString() + ")";
				MediaInfoDBManager.delete(context, sql, null);

				sql = "MSGTS" + " <= '" + startTimestamp
						+ "' and " + "MSGTS" + " >= '"
						+ endTimestamp + "' and " + "MSGID"
						+ " is not null and " + "MSGID"
						+ " in (" + delTempMsgIds.toString() + ")";
				IndividualAlbumDBManager.delete(context, sql, null);
				MsgDetailDBManager.delete(context, sql, null);
			}

			// Saving comes after every delete, so the window deletes above cannot remove rows that
			// were just written.
			CommentDetailDBManager.saveOrUpdateAll(context, commentDetailInfos);
			LaudDetailDBManager.saveOrUpdateAll(context, laudDetailInfos);
			MediaInfoDBManager.saveOrUpdateAll(context, mediaInfos);
			MsgDetailDBManager.saveOrUpdateAllForLoadFC(context, alumInfos);
		}
		// Reached on every path, including a null or empty result.
		listener.completedTask(result);
	}

	/**
	 * sqlEscapeString wraps the text in single quotes and doubles any quote inside it; a null
	 * value becomes the literal 'null' through String.valueOf.
	 */
	private static String quote(Object value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}
}
