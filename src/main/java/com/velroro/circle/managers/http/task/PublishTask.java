/*
 * Publishes a circle post (text, media, share link, location and visibility scope) in the
 * background, then records it locally in the message, media and album tables even when the server
 * rejects it. Each record is written as an original/result pair: the original holds local values
 * with status 1, and the result gets the server ID, timestamp and status 0 only on success.
 * Credentials, sender name and avatar come from BaseAsyncTask fields.
 */
package com.velroro.circle.managers.http.task;

import com.velroro.circle.beans.VisiableScopeInfo;
import com.velroro.circle.beans.dbmodle.MediaInfo;
import com.velroro.circle.beans.dbmodle.MsgDetailInfo;
import com.velroro.circle.beans.httpentity.PublishReqe;
import com.velroro.circle.beans.httpentity.PublishResp;
import com.velroro.circle.managers.db.IndividualAlbumDBManager;
import com.velroro.circle.managers.db.MediaInfoDBManager;
import com.velroro.circle.managers.db.MsgDetailDBManager;
import com.velroro.circle.managers.http.CCCircleConnector;
import com.velroro.circle.managers.http.callback.PublishCompletedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 发布朋友圈信息
 */
public class PublishTask extends BaseAsyncTask<Void, Void, PublishResp> {
	private PublishCompletedListener listener;
	
	private String msgtype;
	private String text;
	private List<MediaInfo> media_ids;
	private String shareurl;
	private VisiableScopeInfo visible_scope;
	private VisiableScopeInfo invisible_scope;
	private String visible_type;
	private String location_name;
	private float longitude;
	private float latitude;

	private String title;
    private List<String> filePathList;

	public PublishTask(PublishCompletedListener listener, String msgType, String text, List<MediaInfo> mediaIDs,
					   String title,String shareURL, VisiableScopeInfo invisibleScopeList,
					   VisiableScopeInfo visibleScopeList, String visibleType, String locationName,
					   float longitude, float latitude) {
		this.listener = listener;
		
		this.msgtype = msgType;
		this.text = text;
		this.media_ids = mediaIDs;
		this.shareurl = shareURL;
		this.invisible_scope = invisibleScopeList;
		this.visible_scope = visibleScopeList;
		this.visible_type = visibleType;
		this.location_name = locationName;
		this.longitude = longitude;
		this.latitude = latitude;
        this.title = title;
	}


    /**
     * Same as the first constructor but also keeps local file paths; only when they are set can
     * onPostExecute write pending media rows from them.
     */
    public PublishTask(PublishCompletedListener listener, String msgType, String text, List<MediaInfo> mediaIDs,
                       String title, String shareURL, VisiableScopeInfo invisibleScopeList, VisiableScopeInfo visibleScopeList,
                       String visibleType, String locationName, float longitude, float latitude,List<String> filePathList) {
        this.listener = listener;

        this.msgtype = msgType;
        this.text = text;
        this.media_ids = mediaIDs;
        this.shareurl = shareURL;
        this.invisible_scope = invisibleScopeList;
        this.visible_scope = visibleScopeList;
        this.visible_type = visibleType;
        this.location_name = locationName;
        this.longitude = longitude;
        this.latitude = latitude;
        this.title = title;
        this.filePathList =filePathList;
    }

    @Override
    protected PublishResp doInBackground(Void... voids) {

		PublishResp resp = null;

		try {

			// Sender name and avatar come from inherited fields, and timeStamp is sent as text.
			// Exceptions are swallowed, so any failure leaves resp null.
			PublishReqe request = new PublishReqe(userid, telnumber, pwd, timeStamp+"", signature, msgtype, text, media_ids,
					name, smalliconurl, shareurl, title, latitude, longitude, location_name, visible_type, visible_scope, invisible_scope);
			resp = CCCircleConnector.publish(request);

		} catch (Exception e) {
		}

		return resp;
    }

	/**
	 * Runs the post-execute bookkeeping with a null response, so the message is stored as still
	 * sending (status 1) and the listener receives null.
	 */
	public void onPostExecute(){
		onPostExecute(null);
	}
	@Override
	protected void onPostExecute(PublishResp result) {
		super.onPostExecute(result);

		MsgDetailInfo msgDetailInfo = new MsgDetailInfo();
		msgDetailInfo.setMsgType(this.msgtype);
		msgDetailInfo.setUserID(userid);
		msgDetailInfo.setName(name);
		msgDetailInfo.setSmallIconURL(smalliconurl);
		msgDetailInfo.setTitle(title);
		msgDetailInfo.setShareURL(shareurl);
		msgDetailInfo.setText(text);
		msgDetailInfo.setLatitude(latitude);
		msgDetailInfo.setLongitude(longitude);
		msgDetailInfo.setLocationName(location_name);
		msgDetailInfo.setIsSupport("1");
		msgDetailInfo.setVisibleUserID(userid);
		msgDetailInfo.setVisibleType(visible_type);
		if (null!=visible_scope) {
			msgDetailInfo.setVisibleCircleID(visible_scope.getCircleid());
		}
		msgDetailInfo.setMsgTs(Long.valueOf(timeStamp));
		//先默认为正在发送状态
		msgDetailInfo.setStatus(1);

		// The clone becomes the result record, while the unmodified original is passed alongside
		// it to each saveOrUpdate call.
		MsgDetailInfo resuleMsgDetailInfo = msgDetailInfo.clone();

		if(null!=result && result.getResult()){
			resuleMsgDetailInfo.setMsgID(result.getMsgid());
			resuleMsgDetailInfo.setMsgTs(result.getMsgts());
			resuleMsgDetailInfo.setStatus(0);
		}

		boolean msgDetailFlag = MsgDetailDBManager.saveOrUpdate(context,msgDetailInfo,resuleMsgDetailInfo);

		// Media rows are tied to the message only when the message row was written; if that save
		// returns false, the file-path branch below is tried instead, whether or not media_ids is
		// set.
		if(null!=media_ids && media_ids.size() > 0&&msgDetailFlag) {

			for(MediaInfo mediaInfo : media_ids){

				// Each entry is cloned so the original stays the first argument, and the clone
				// gets business type 1 plus the result record's message ID and timestamp, which
				// keep their local values unless publishing succeeded.
				MediaInfo resultMediaInfo = mediaInfo.clone();
				resultMediaInfo.setBuzType(1);
				resultMediaInfo.setUserID(userid);
				resultMediaInfo.setMsgID(resuleMsgDetailInfo.getMsgID());
				resultMediaInfo.setTimeStamp(resuleMsgDetailInfo.getMsgTs());
				resultMediaInfo.setStatus(0);
				MediaInfoDBManager.saveOrUpdate(context,mediaInfo,resultMediaInfo);
			}
		}else if(null != filePathList && filePathList.size() >0){

            List<MediaInfo> msgDetails = new ArrayList<MediaInfo>();
            // Builds one pending row (status 1) per path, using the path as both full and small
            // URL and its position as index; e.g. two paths give rows with indexes 0 and 1, both
            // with the local message timestamp.
            for (int i = 0; i < filePathList.size(); i++) {
                MediaInfo mediaInfo = new MediaInfo();
                mediaInfo.setUserID(userid);
				mediaInfo.setBuzType(1);
                mediaInfo.setTimeStamp(msgDetailInfo.getMsgTs());
                mediaInfo.setMediaURL(filePathList.get(i));
                mediaInfo.setMediaSmallURL(filePathList.get(i));
                mediaInfo.setMediaIndex(i);
                mediaInfo.setStatus(1);
                msgDetails.add(mediaInfo);
            }
            MediaInfoDBManager.saveOrUpdateAll(context, msgDetails);
        }

		// The album store gets the same original/result pair regardless of outcome, before the
		// listener is told.
		IndividualAlbumDBManager.saveOrUpdate(context, msgDetailInfo, resuleMsgDetailInfo);
		listener.completedTask(result);
	}

}
