/*
 * Fetches a page of one target user's published messages and syncs the personal album cache with
 * it. It follows the same path as the friend-circle load: request in doInBackground or doInThread,
 * then onPostExecute converts messages to rows. It deletes cached messages of that user in the
 * time window that the server no longer returned, clears old comments, lauds and media of the
 * window, and saves the new data into the album table. The window and the stale-message query
 * differ from the friend-circle load, and the listener is notified at the end in every case.
 */
package com.velroro.circle.managers.http.task;

import android.annotation.TargetApi;
import android.database.DatabaseUtils;

import com.velroro.circle.beans.dbmodle.CommentDetailInfo;
import com.velroro.circle.beans.dbmodle.LaudDetailInfo;
import com.velroro.circle.beans.dbmodle.MediaInfo;
import com.velroro.circle.beans.dbmodle.MsgDetailInfo;
import com.velroro.circle.beans.httpentity.MsgDetailResp;
import com.velroro.circle.beans.httpentity.PersonalPulishReqe;
import com.velroro.circle.beans.httpentity.PersonalPulishResp;
import com.velroro.circle.managers.db.CommentDetailDBManager;
import com.velroro.circle.managers.db.IndividualAlbumDBManager;
import com.velroro.circle.managers.db.LaudDetailDBManager;
import com.velroro.circle.managers.db.MediaInfoDBManager;
import com.velroro.circle.managers.db.MsgDetailDBManager;
import com.velroro.circle.managers.http.CCCircleConnector;
import com.velroro.circle.managers.http.callback.PersonalPulishCompletedListener;

import java.util.ArrayList;
import java.util.List;

@TargetApi(9)
public class PersonalPulishTask extends
		BaseAsyncTask<Void, Void, PersonalPulishResp> {

	private PersonalPulishCompletedListener listener;
	private String targetUserid;
	private String targetTelnumber;
	private String msgid;

	private String optype;
	/**
	 * Used as the window's upper bound; it is not replaced by the current timestamp, so the caller
	 * must pass a decimal string or Long.valueOf in onPostExecute throws.
	 */
	private String msgts;

	public PersonalPulishTask(PersonalPulishCompletedListener listener,
			String msgts, String optype, String targetUserid,
			String targetTelnumber, String msgid) {
		super();
		this.listener = listener;
		this.msgts = msgts;
		this.optype = optype;
		this.targetUserid = targetUserid;
		this.targetTelnumber = targetTelnumber;
		this.msgid = msgid;
	}

	/**
	 * No exception handling here, so a connector failure skips storage and the listener;
	 * onPostExecute runs on the calling thread.
	 */
	public void doInThread() {
		PersonalPulishReqe reqe = new PersonalPulishReqe(
				userid, telnumber,
				pwd, timeStamp, optype,
				targetUserid, targetTelnumber, signature,
				msgts, msgid);
		PersonalPulishResp result = CCCircleConnector.personalPulish(reqe);
		onPostExecute(result);
	}

	@Override
	protected PersonalPulishResp doInBackground(Void... params) {
		PersonalPulishResp result = null;
		try {
			PersonalPulishReqe reqe = new PersonalPulishReqe(
					userid, telnumber,
					pwd, timeStamp, optype,
					targetUserid, targetTelnumber, signature,
					msgts, msgid);
			// Any exception becomes null, which leads to no database writes and a null result for
			// the listener.
			result = CCCircleConnector.personalPulish(reqe);
		} catch (Exception e) {
			result = null;
		}
		return result;
	}

	@Override
	protected void onPostExecute(PersonalPulishResp result) {
		super.onPostExecute(result);
		List<MsgDetailInfo> alumInfos = new ArrayList<MsgDetailInfo>();
		List<MediaInfo> mediaInfos = new ArrayList<MediaInfo>();
		List<LaudDetailInfo> laudDetailInfos = new ArrayList<LaudDetailInfo>();
		List<CommentDetailInfo> commentDetailInfos = new ArrayList<CommentDetailInfo>();
		// An empty or missing message list changes nothing in the cache.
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
				// Unlike the friend-circle load, visibility type and circle list are not copied;
				// status 0 and the current user's id are still set.
				info.setIsSupport(msg.getIsSupport());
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

				// Collects the returned IDs as a quoted, comma-separated list, e.g. '7','9'.
				if (tempMsgIds.length() == 0) {
					tempMsgIds = tempMsgIds
							.append(quote(info.getMsgID()));
				} else {
					tempMsgIds = tempMsgIds.append(","
							+ quote(info.getMsgID()));
				}
			}

			long startTimestamp = Long.valueOf(msgts);
			// The lower bound is the last message's timestamp only; with msgts 600 and a last
			// entry at 300 the inclusive window is 300 to 600, so if the list were in ascending
			// order the window would shrink to the newest entry.
			long endTimestamp = msgs.get(msgs.size() - 1).getMsgts();
			// Stale candidates are filtered by the target's USERID rather than by visibility, so
			// no selection arguments are needed.
			String sql = "MSGTS" + " <= '" + startTimestamp
					+ "' and " + "MSGTS" + " >= '"
					+ endTimestamp + "' and " + "MSGID"
					+ " is not null and " + "MSGID"
					+ " not in (" + tempMsgIds.toString() + ") and "
					+ "USERID" + " = " + quote(targetUserid);
			List<MsgDetailInfo> delAlbumInfos = IndividualAlbumDBManager
					.findAll(context, sql, null, null);
			List<MsgDetailInfo> delMsgInfos = MsgDetailDBManager.findAll(
					context, sql, null, null);

			// Stale IDs from the album and message tables share one list, and duplicates are
			// harmless inside IN.
			StringBuilder delTempMsgIds = new StringBuilder();
			if (null != delAlbumInfos && !delAlbumInfos.isEmpty()) {
				for (MsgDetailInfo temp : delAlbumInfos) {
					if (delTempMsgIds.length() == 0) {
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
					if (delTempMsgIds.length() == 0) {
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

			// Only when stale messages exist: their comments, lauds and media go first, then the
			// message rows in both tables.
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

			// Writes happen after all deletes; messages are saved through the album manager, not
			// the message table.
			CommentDetailDBManager.saveOrUpdateAll(context, commentDetailInfos);
			LaudDetailDBManager.saveOrUpdateAll(context, laudDetailInfos);
			MediaInfoDBManager.saveOrUpdateAll(context, mediaInfos);
			IndividualAlbumDBManager.saveOrUpdateAllForPersonalPulish(context,
					alumInfos);
		}
		// Called even when the result is null or carried no messages.
		listener.completedTask(result);
	}

	/**
	 * Quotes values for the inline SQL, including targetUserid; a null value becomes 'null'.
	 */
	private static String quote(Object value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}
}
