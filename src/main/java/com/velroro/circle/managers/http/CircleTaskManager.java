/*
 * Static entry points for the circle feed's HTTP calls: each method builds one task object from
 * its arguments, turning numbers into strings, and starts it with the caller's listener. Most
 * tasks are started with execute() on the calling thread, while loadFC and personalPulish start a
 * new Thread and call doInThread there. Publishing with attachments is a chain: publishWithMedia2
 * splits media into paths starting with http and local paths, local files go through a
 * PostMediaTask first, and its internal listener then builds the PublishTask from the upload
 * result. The class keeps no fields, so nothing is shared between calls here.
 */
package com.velroro.circle.managers.http;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.velroro.circle.beans.VisiableScopeInfo;
import com.velroro.circle.beans.dbmodle.MediaInfo;
import com.velroro.circle.beans.httpentity.PostMediaResp;
import com.velroro.circle.managers.http.callback.CommentCompletedListener;
import com.velroro.circle.managers.http.callback.CommunicationListCompletedListener;
import com.velroro.circle.managers.http.callback.DelCommentCompletedListener;
import com.velroro.circle.managers.http.callback.DelLaudCompletedListener;
import com.velroro.circle.managers.http.callback.DeleteMsgCompletedListener;
import com.velroro.circle.managers.http.callback.GetCoverCompletedListener;
import com.velroro.circle.managers.http.callback.GetUserCompletedListener;
import com.velroro.circle.managers.http.callback.InquiryNewCommentsCompletedListener;
import com.velroro.circle.managers.http.callback.InquiryNewPublishCompletedListener;
import com.velroro.circle.managers.http.callback.LaudCompletedListener;
import com.velroro.circle.managers.http.callback.LoadFCCompletedListener;
import com.velroro.circle.managers.http.callback.MsgDetailCompletedListener;
import com.velroro.circle.managers.http.callback.PersonalPulishCompletedListener;
import com.velroro.circle.managers.http.callback.PostMediaCompletedListener;
import com.velroro.circle.managers.http.callback.PublishCompletedListener;
import com.velroro.circle.managers.http.callback.ReplyCommentCompletedListener;
import com.velroro.circle.managers.http.task.CommentTask;
import com.velroro.circle.managers.http.task.CommunicationListTask;
import com.velroro.circle.managers.http.task.DelCommentTask;
import com.velroro.circle.managers.http.task.DelLaudTask;
import com.velroro.circle.managers.http.task.DeleteMsgTask;
import com.velroro.circle.managers.http.task.GetCoverTask;
import com.velroro.circle.managers.http.task.GetUserIconAndNameTask;
import com.velroro.circle.managers.http.task.InquiryNewCommentsTask;
import com.velroro.circle.managers.http.task.InquiryNewPublishTask;
import com.velroro.circle.managers.http.task.LaudTask;
import com.velroro.circle.managers.http.task.LoadFCTask;
import com.velroro.circle.managers.http.task.MsgDetailTask;
import com.velroro.circle.managers.http.task.PersonalPulishTask;
import com.velroro.circle.managers.http.task.PostMediaTask;
import com.velroro.circle.managers.http.task.PublishTask;
import com.velroro.circle.managers.http.task.ReplyCommentTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Every method is static and returns void, so results reach callers only through the listener
 * argument.
 */
public class CircleTaskManager {

    /**
     * 获得通信录朋友圈消息 或者 个人朋友圈消息
     * @param loadFCCompletedListener
     * @param opType 操作类型,0-获得通信录朋友圈消息  1-获得个人朋友圈消息
     * @param msgID 当opType为通讯录时，传此参数，1）msg_id>0,表示下拉刷新如果有新消息则获取
     *              当为0时则不获取新消息，或者当0时表示为第一次则从服务器取
     * @param msgTs 当opType=1时不传，当=0时表示第一次下拉刷新，>0表示为加值
     */
        public static void loadFC(final LoadFCCompletedListener loadFCCompletedListener,@NonNull final int opType,
                                  final String msgID,final long msgTs){
            // A raw Thread is started and doInThread is called on it instead of execute(), so
            // doInThread runs off the caller's thread and loadFC returns without waiting for it.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Arguments are reordered for LoadFCTask: opType, then msgTs, then msgID,
                    // while loadFC itself takes msgID before msgTs. Both numbers are stringified
                    // unconditionally, so msgTs = 0 is sent as "0", unlike inquiryNewPublish,
                    // which turns a non-positive timestamp into null.
                    LoadFCTask loadFCTask = new LoadFCTask(loadFCCompletedListener,""+opType,""+msgTs,msgID);
                    loadFCTask.doInThread();
                }
            }).start();
        }


    /**
     * 上传封面图
     * @param postMediaCompletedListener
     * @param filePath 封面图的地址
     */
    public static void uploadCover(PostMediaCompletedListener postMediaCompletedListener,String filePath){
        // The single cover path is wrapped in a one-element list because PostMediaTask takes a
        // list; a null filePath is still added as an element.
        List<String> filePathList = new ArrayList<>();
        filePathList.add(filePath);
        // The third string, "1", sits in the slot where setCover and publishWithMedia pass the
        // list size, matching this one-element list.
        PostMediaTask postMediaTask = new PostMediaTask(postMediaCompletedListener,"0","0","1",filePathList);
        postMediaTask.execute();
    }

    /**
     * 发布朋友圈消息正文(不带多媒体附件的)
     * @param publishCompletedListener
     * @param msg_txt 消息的文字内容
     * @param msg_title 消息标题
     * @param share_url 分享图标的网址
     * @param invisibleScopeList 指定不同步的用户列表  {568,667} 568表示用户id
     * @param visibleScopeList 指定可见的用户列表  规则如上
     * @param visibleType 不可见类型, 0-Invisible不可见 1-visiblePart部分可见
     * @param locationText 当前位置
     * @param longitude 经度
     * @param latitude 纬度
     */
    public static void publish(final PublishCompletedListener publishCompletedListener,
                               final String msg_txt, final String msg_title,final String share_url,
                               final VisiableScopeInfo invisibleScopeList, final VisiableScopeInfo visibleScopeList,
                               @NonNull final int visibleType,
                               final String locationText, final float longitude, final float latitude){

        // Delegates with ts = 0, which the full overload treats as no timestamp because it calls
        // setTimeStamp only when ts > 0.
        publish(publishCompletedListener, msg_txt, msg_title, share_url, invisibleScopeList, visibleScopeList, visibleType, locationText, longitude, latitude,0);
    }

    /**
     * Text-only publish: a single PublishTask is built with a null media list and nothing is
     * uploaded first.
     */
    public static void publish(final PublishCompletedListener publishCompletedListener,
                               final String msg_txt, final String msg_title,final String share_url,
                               final VisiableScopeInfo invisibleScopeList, final VisiableScopeInfo visibleScopeList,
                               @NonNull final int visibleType,
                               final String locationText, final float longitude, final float latitude, long ts){

        // The first string argument is "0" here, while each media publish path in this class
        // passes "1".
        PublishTask publishTask = new PublishTask(publishCompletedListener,"0",msg_txt,null,
                msg_title,share_url,invisibleScopeList,visibleScopeList,""+visibleType,
                locationText,longitude,latitude);
        // A ts of 0 or below skips setTimeStamp entirely; for example ts = 1500 is set as "1500".
        if(ts>0)
            publishTask.setTimeStamp(""+ts);
        publishTask.execute();
    }

    /**
     * 发布朋友圈消息正文(带多媒体附件的)
     * @param publishCompletedListener
     * @param msg_txt 消息的文字内容
     * @param picinfos 图片数据
     * @param msg_title 消息标题
     * @param share_url 分享图标的网址
     * @param invisibleScopeList 指定不同步的用户列表  {568,667} 568表示用户id
     * @param visibleScopeList 指定可见的用户列表  规则如上
     * @param visibleType 不可见类型
     * @param locationText 位置信息的文字
     */
    public static void publishWithMedia2(final PublishCompletedListener publishCompletedListener,
                                        final String msg_txt, final List<MediaInfo> picinfos, final String msg_title, final String share_url,
                                        final VisiableScopeInfo invisibleScopeList, final VisiableScopeInfo visibleScopeList,
                                        @NonNull final int visibleType, final String locationText, final float longitude, final float latitude, long ts){
        // Collects the media URLs from picinfos; entries whose getMediaURL is null or empty are
        // dropped, so the list may be shorter than picinfos.
        List<String> filePathList = new ArrayList<>();

        // When picinfos is null or empty none of the branches below run: no task is created and
        // the listener is never called.
        if(picinfos != null && picinfos.size()>0){
            for(int i = 0; i < picinfos.size(); i ++){
                String imgpath = picinfos.get(i).getMediaURL();
                if(!TextUtils.isEmpty(imgpath)){
                    filePathList.add(imgpath);
                }
            }

            // Only the first non-empty path is checked. If it starts with "http", the media is
            // treated as already uploaded and all items are published directly. Otherwise
            // everything is uploaded first. If every getMediaURL is empty, filePathList is empty
            // and the listener is notified through onPostExecute without sending a request.
            if(filePathList.isEmpty()){
                PublishTask publishTask = new PublishTask(publishCompletedListener,"1",msg_txt,null,
                        msg_title,share_url,invisibleScopeList,visibleScopeList,""+visibleType,
                        locationText, longitude, latitude, filePathList);
                if(ts>0)
                    publishTask.setTimeStamp(""+ts);
                publishTask.onPostExecute();
            }else if(filePathList.get(0).startsWith("http")){

                // In this branch the original MediaInfo list picinfos is passed as the media, not
                // an upload result, along with the filtered URLs. A local path that follows an
                // http one in the same list is not uploaded here.
                PublishTask publishTask = new PublishTask(publishCompletedListener,"1",msg_txt,picinfos,
                        msg_title,share_url,invisibleScopeList,visibleScopeList,""+visibleType,
                        locationText, longitude, latitude, filePathList);

                if(ts>0)
                    publishTask.setTimeStamp(""+ts);
                publishTask.execute();
            }else{
                // Local files take the upload route; ts is forwarded so the PublishTask built
                // after the upload still receives it.
                publishWithMedia(publishCompletedListener, msg_txt, filePathList, msg_title, share_url, invisibleScopeList, visibleScopeList, visibleType, locationText, longitude, latitude, ts);
            }
        }
    }

    /**
     * 发布朋友圈消息正文(带多媒体附件的)
     * @param publishCompletedListener
     * @param msg_txt 消息的文字内容
     * @param filePathList 图片的url
     * @param msg_title 消息标题
     * @param share_url 分享图标的网址
     * @param invisibleScopeList 指定不同步的用户列表  {568,667} 568表示用户id
     * @param visibleScopeList 指定可见的用户列表  规则如上
     * @param visibleType 不可见类型
     * @param locationText 位置信息的文字
     */
    public static void publishWithMedia(final PublishCompletedListener publishCompletedListener,
                                        final String msg_txt, final List<String> filePathList, final String msg_title, final String share_url,
                                        final VisiableScopeInfo invisibleScopeList, final VisiableScopeInfo visibleScopeList,
                                        @NonNull final int visibleType, final String locationText, final float longitude, final float latitude){
        // Delegates with ts = 0, so no timestamp is set on the PublishTask built after the upload.
        publishWithMedia(publishCompletedListener, msg_txt, filePathList, msg_title, share_url, invisibleScopeList, visibleScopeList, visibleType, locationText, longitude, latitude,0);
    }
    /**
     * 发布朋友圈消息正文(带多媒体附件的)
     * @param publishCompletedListener
     * @param msg_txt 消息的文字内容
     * @param filePathList 图片的url
     * @param msg_title 消息标题
     * @param share_url 分享图标的网址
     * @param invisibleScopeList 指定不同步的用户列表  {568,667} 568表示用户id
     * @param visibleScopeList 指定可见的用户列表  规则如上
     * @param visibleType 不可见类型
     * @param locationText 位置信息的文字
     */
    public static void publishWithMedia(final PublishCompletedListener publishCompletedListener,
                                        final String msg_txt, final List<String> filePathList, final String msg_title, final String share_url,
                                        final VisiableScopeInfo invisibleScopeList, final VisiableScopeInfo visibleScopeList,
                                        @NonNull final int visibleType, final String locationText, final float longitude, final float latitude, long ts){

        // Upload first, publish second: the PublishTask is created only inside this listener,
        // after PostMediaTask reports back, so publishing waits for the upload result and the
        // caller never sees the PostMediaResp itself. The file count is sent as a string, e.g.
        // three local paths give "3"; filePathList must not be null because size() is read.
        PostMediaTask postMediaTask = new PostMediaTask(new PostMediaCompletedListener() {
            @Override
            public void completedTask(PostMediaResp postMediaResp) {
                // A null response and a getResult() of false both fall into the else branch, so
                // the message is not published with media in either case.
                if (postMediaResp != null && postMediaResp.getResult()) {

                    // The media list returned by the upload replaces the local paths as the
                    // attachments; filePathList is still passed alongside it.
                    PublishTask publishTask = new PublishTask(publishCompletedListener,
                            "1", msg_txt, postMediaResp.getMediaList(), msg_title, share_url,
                            invisibleScopeList, visibleScopeList, "" + visibleType,
                            locationText, longitude,latitude, filePathList);
                    if(ts>0)
                        publishTask.setTimeStamp(""+ts);
                    publishTask.execute();
                } else {
                    // On upload failure the media list is null and onPostExecute is called instead
                    // of execute(), so the failure reaches the caller's listener through the same
                    // PublishTask path a successful publish uses.
                    PublishTask publishTask = new PublishTask(publishCompletedListener,
                            "1", msg_txt, null, msg_title, share_url, invisibleScopeList,
                            visibleScopeList, "" + visibleType,
                            locationText, longitude,latitude, filePathList);

                    if(ts>0)
                        publishTask.setTimeStamp(""+ts);
                    publishTask.onPostExecute();
                }
            }
        },"0","1",""+filePathList.size(),filePathList);
        postMediaTask.execute();

    }

    /**
     * 修改封面图的图片列表
     * @param postMediaCompletedListener
     * @param filePathList 图片的url
     */
    public static void setCover(PostMediaCompletedListener postMediaCompletedListener,List<String> filePathList){
        // filePathList must not be null since its size is read; the size is sent as a string, e.g.
        // two images give "2", in the slot uploadCover fills with "1".
        PostMediaTask postMediaTask = new PostMediaTask(postMediaCompletedListener,"0","0",""+filePathList.size(),filePathList);
        postMediaTask.execute();
    }


    /**
     * 朋友圈发布评论
     */
    public static void comment(CommentCompletedListener commentCompletedListener, @NonNull  String msg_id, @NonNull String txt){
        // msg_id and txt go to CommentTask unchanged; the CommentResp arrives on the listener.
        CommentTask commentTask = new CommentTask(commentCompletedListener,msg_id,txt);
        commentTask.execute();
    }

    /**
     * 朋友圈回复评论
     */
    public static void replyComment(ReplyCommentCompletedListener replyCommentCompletedListener,
                                    @NonNull  String msg_id, @NonNull String reply_cmmtid, @NonNull String replyed_pyqid,
                                    String replyed_name,@NonNull String txt){
        // replyed_name is the only argument not marked @NonNull, so it may be null; all five
        // values reach ReplyCommentTask in the order received.
        ReplyCommentTask replyCommentTask = new ReplyCommentTask(replyCommentCompletedListener,
                msg_id,reply_cmmtid,replyed_pyqid,replyed_name,txt);
        replyCommentTask.execute();
    }

    /**
     * 朋友圈删除评论
     */
    public static void delComment(DelCommentCompletedListener delCommentCompletedListener,
                                  @NonNull  String msg_id, String commentid){
        // Both ids are passed unchanged; commentid, unlike msg_id, is not annotated @NonNull.
        DelCommentTask delCommentTask = new DelCommentTask(delCommentCompletedListener,msg_id,commentid);
        delCommentTask.execute();
    }

    /**
     * 朋友圈点赞
     */
    public static void laud(LaudCompletedListener laudCompletedListener, @NonNull  String msg_id){
        // Only msg_id is needed to add a like; the LaudResp arrives on the listener.
        LaudTask laudTask = new LaudTask(laudCompletedListener,msg_id);
        laudTask.execute();
    }


    /**
     * 朋友圈取消点赞
     */
    public static void delLaud(DelLaudCompletedListener delLaudCompletedListener,
                               @NonNull  String msg_id, @NonNull String laud_id){
        // Removing a like needs both msg_id and laud_id, passed unchanged to DelLaudTask.
        DelLaudTask delLaudTask = new DelLaudTask(delLaudCompletedListener,msg_id,laud_id);
        delLaudTask.execute();
    }

    /**
     * 朋友圈消息详情
     */
    public static void msgDetail(MsgDetailCompletedListener msgDetailCompletedListener,
                                 @NonNull  String msg_id){
        // The message id is passed unchanged; the full detail arrives as a MsgDetailResp.
        MsgDetailTask msgDetailTask = new MsgDetailTask(msgDetailCompletedListener,msg_id);
        msgDetailTask.execute();
    }

    /**
     * 删除朋友圈消息
     */
    public static void deleteMsg(DeleteMsgCompletedListener deleteMsgCompletedListener,
                                 @NonNull  String msg_id){
        // Only msg_id is sent; the DeleteMsgResp arrives on the listener.
        DeleteMsgTask deleteMsgTask = new DeleteMsgTask(deleteMsgCompletedListener,msg_id);
        deleteMsgTask.execute();
    }

    /**
     * 获取封面图
     * @param getCoverCompletedListener
     * @param targetUserID
     * @param targetTelnumber
     */
    public static void getCover(GetCoverCompletedListener getCoverCompletedListener,
                                String targetUserID, String targetTelnumber){
        // Neither targetUserID nor targetTelnumber is annotated @NonNull, and both are passed
        // unchanged.
        GetCoverTask getCoverTask = new GetCoverTask(getCoverCompletedListener,targetUserID,targetTelnumber);
        getCoverTask.execute();
    }

    /**
     * 轮询通知用户新朋友圈消息
     * @param inquiryNewPublishCompletedListener
     * @param msg_ts
     * @param msg_id
     */
    public static void inquiryNewPublish(InquiryNewPublishCompletedListener inquiryNewPublishCompletedListener,
                                         long msg_ts,String msg_id){
        // A non-positive msg_ts becomes null rather than "0": msg_ts = 0 sends null, while msg_ts
        // = 1500 sends "1500". msg_id is passed as given.
        InquiryNewPublishTask inquiryNewPublishTask = new InquiryNewPublishTask(
                inquiryNewPublishCompletedListener,msg_ts>0?""+msg_ts:null,msg_id);
        inquiryNewPublishTask.execute();
    }

    /**
     * 获得个人朋友圈消息
     * @param op_type 操作类型 0-获得个人所有的朋友圈消息 1-获得给定的某人的朋友圈消息
     * @param target_userid 如果user_id为空，则返回本人 以下同理
     * @param telnumber
     * @param userTimestamp  0--该用户第一次查看此动态列表  针对的是服务器上用户指定的封面图
     */
    public static void personalPulish(final PersonalPulishCompletedListener personalPulishCompletedListener,
                                         @NonNull final long userTimestamp, @NonNull final int op_type,
                                         final String target_userid, final String telnumber, @NonNull final String dynasticTS){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // As in loadFC, the task runs on a new Thread via doInThread. userTimestamp and
                // op_type are stringified, e.g. userTimestamp 0 becomes "0", while dynasticTS is
                // already a String and is passed unchanged.
                PersonalPulishTask personalPulishTask = new PersonalPulishTask(
                        personalPulishCompletedListener,""+userTimestamp,""+op_type,target_userid,telnumber,dynasticTS);
                personalPulishTask.doInThread();
            }
        }).start();

    }

    /**
     * 轮询通知用户是否有新的评论
     * @param inquiryNewCommentsCompletedListener
     * @param msg_ts
     * @param msg_id 多个朋友圈时，用英文,隔开
     */
    public static void inquiryNewComments(InquiryNewCommentsCompletedListener inquiryNewCommentsCompletedListener,
                                          @NonNull long msg_ts, @NonNull String msg_id){
        // Same timestamp rule as inquiryNewPublish: a msg_ts of 0 or below becomes null. Several
        // ids joined by commas, e.g. "12,15", travel as one string.
        InquiryNewCommentsTask inquiryNewCommentsTask = new InquiryNewCommentsTask(
                inquiryNewCommentsCompletedListener,msg_ts>0?""+msg_ts:null,msg_id);
        inquiryNewCommentsTask.execute();
    }

    /**
     * 获得通信录朋友圈消息
     * @param msg_ts
     * @param communicationListCompletedListener
     * @param opType
     */
    public static void communicationList(CommunicationListCompletedListener communicationListCompletedListener,
                                         @NonNull long msg_ts,int opType){
        // Unlike the inquiry methods, msg_ts is always stringified, so 0 is sent as "0"; opType
        // stays an int here while loadFC and personalPulish hand theirs to the task as strings.
        CommunicationListTask communicationListTask = new CommunicationListTask(
                communicationListCompletedListener,""+msg_ts,opType);
        communicationListTask.execute();
    }


    /**
     * 获得用户的头像和名字
     * @param getUserCompletedListener
     * @param userid
     */
    public static void getUserIconAndName(GetUserCompletedListener getUserCompletedListener,
                                             @NonNull String userid){
        // userid is passed unchanged; the result arrives as a GetUserIconAndNameResp.
        GetUserIconAndNameTask getUserIconAndNameTask =
                new GetUserIconAndNameTask(getUserCompletedListener,userid);
        getUserIconAndNameTask.execute();
    }
}
