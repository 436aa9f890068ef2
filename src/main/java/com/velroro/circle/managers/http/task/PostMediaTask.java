/*
 * Uploads local files in the background, then stamps the returned media entries with the current
 * user, business type and status 0, and stores one locally when the business type is 0. The
 * credentials and context used here are fields inherited from BaseAsyncTask. The listener receives
 * the response, or null on failure.
 */
package com.velroro.circle.managers.http.task;

import com.velroro.circle.beans.dbmodle.MediaInfo;
import com.velroro.circle.beans.httpentity.PostMediaReqe;
import com.velroro.circle.beans.httpentity.PostMediaResp;
import com.velroro.circle.managers.db.MediaInfoDBManager;
import com.velroro.circle.managers.http.CCCircleConnector;
import com.velroro.circle.managers.http.callback.PostMediaCompletedListener;

import java.util.List;

public class PostMediaTask extends BaseAsyncTask<Void, Void, PostMediaResp> {
	private PostMediaCompletedListener listener;

	private String msgtype;
	private String buztype;
	private String count;
	private List<String> filePathList;

	public PostMediaTask(PostMediaCompletedListener listener, String msgType, String buzType, String count, List<String> filePathList) {
		this.listener = listener;

		this.msgtype = msgType;
		this.buztype = buzType;
		this.count = count;
		this.filePathList = filePathList;
	}

	@Override
	protected PostMediaResp doInBackground(Void... params) {
		PostMediaResp resp;

		try {

			PostMediaReqe request = new PostMediaReqe(userid, pwd, timeStamp, signature, msgtype, buztype, count);
			resp = CCCircleConnector.postMedia(request, filePathList);

		} catch (Exception e) {
			e.printStackTrace();
			// Any failure while building or sending the request yields null, which skips the
			// database step but still reaches the listener.
			resp = null;
		}

		return resp;
	}

	@Override
	protected void onPostExecute(PostMediaResp result) {
		super.onPostExecute(result);
		if (null != result) {
			List<MediaInfo> mediaList = result.getMediaList();
			//插入本地数据库
			if(null!=mediaList && !mediaList.isEmpty() && Integer.valueOf(buztype)==0) {
				// Reached only for a non-empty media list with buztype "0"; the short-circuit
				// keeps Integer.valueOf from parsing buztype when the list is empty. The selector,
				// keyed on user and business type, picks the row to overwrite.
				MediaInfo selectMediaInfo = new MediaInfo();
				selectMediaInfo.setUserID(userid);
				selectMediaInfo.setBuzType(Integer.valueOf(buztype));

				for (MediaInfo mediaIdInfo : mediaList) {
					mediaIdInfo.setUserID(userid);
					mediaIdInfo.setBuzType(Integer.valueOf(buztype));
					//默认0
					mediaIdInfo.setStatus(0);
				}

				// Only the first list entry is saved.
				MediaInfoDBManager.saveOrUpdate(context, selectMediaInfo, mediaList.get(0));
			}

		}
		listener.completedTask(result);
	}
}
