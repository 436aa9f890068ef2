/*
 * Holds the shared state of moment-feed adapters: a list of messages, per-message caches and click
 * callbacks. setDetailInfos rebuilds the list by querying the local database for the likes, media
 * and comments of the given messages. It groups each result by message id and attaches the groups
 * to each message the current user may see. The update and remove methods then change single
 * messages in place and call notifyDataSetChanged. An image-loading listener sizes each image view
 * from a width-by-height pair found in the image URI, clamped between a minimum and a maximum
 * edge.
 */
package com.velroro.circle.ui.adapter.base;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.velroro.circle.beans.dbmodle.CommentDetailInfo;
import com.velroro.circle.beans.dbmodle.LaudDetailInfo;
import com.velroro.circle.beans.dbmodle.MediaInfo;
import com.velroro.circle.beans.dbmodle.MsgDetailInfo;
import com.velroro.circle.managers.db.CommentDetailDBManager;
import com.velroro.circle.managers.db.LaudDetailDBManager;
import com.velroro.circle.managers.db.MediaInfoDBManager;
import com.velroro.utils.DateUtils;
import com.velroro.utils.SpannableStringUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("HandlerLeak")
public abstract class ClassCircleBaseAdapter extends BaseAdapter
{
    /**
     * Matches an underscore-wrapped size segment such as _400x200_, capturing the width and then
     * the height.
     */
    private static final String IMG_SIZE_PAT = "\\_(\\d*)x(\\d*)\\_";

    private static Pattern imgSizePatten = Pattern.compile(IMG_SIZE_PAT,
            Pattern.CASE_INSENSITIVE);

    protected static final String EZYTEAM_ID = "10000";

    protected static final int SUCCESS_LAUD = 0;

    /**
     * Edge limits in pixels used by imageLoadingListener. They are static, so every adapter
     * instance shares them.
     */
    private static int mIamgeMaxSize;
    private static int mIamgeMinSize;
    protected Context context;
    protected ArrayList<MsgDetailInfo> dataList;
    protected String mUserId;
    protected DateUtils dateUtil;
    protected MomentsInterface.OnCircleItemClick onCircleItemClick;

    protected MomentsInterface.UpdateMomentsInfoCallBack updateMomentsInfoCallBack;

    protected OnClickDetailListener onClickDetailListener;
    protected MomentsInterface.OnResendMoment onResendMoment;
    protected Map<String, Boolean> switchStatusMap = new HashMap<String, Boolean>();

    /**
     * Maps a caller-chosen key to text; it is filled through setCommentCache and read through
     * getCommentCache.
     */
    protected HashMap<String, String> commentCache = new HashMap<String, String>();
    /**
     * Messages removed with isTemporary set are kept here, keyed by message id, after they leave
     * dataList.
     */
    protected HashMap<String, MsgDetailInfo> msgsRemoveCache = new HashMap<String, MsgDetailInfo>();

    protected Dialog dialog;
    protected SpannableStringUtil.ReplySpanCallBack callBack;

    /**
     * Created without a looper argument, so it runs on the looper of the thread that constructs
     * the adapter. dialog must be assigned before a SUCCESS_LAUD message is handled.
     */
    protected Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what == SUCCESS_LAUD)
            {
                dialog.dismiss();
            }
            super.handleMessage(msg);
        }
    };

    public ClassCircleBaseAdapter(Context context, String userId)
    {
        this.context = context;
        this.mUserId = userId;
        // dataList has no initializer, so this always creates the list. In this class it is
        // afterwards only cleared and refilled, never replaced.
        if (dataList == null)
        {
            dataList = new ArrayList<MsgDetailInfo>();
        }
        dateUtil = new DateUtils(context);
    }

    public void setOnClickDetailListener(OnClickDetailListener onClickDetailListener)
    {
        this.onClickDetailListener = onClickDetailListener;
    }

    public void setOnCircleItemClick(MomentsInterface.OnCircleItemClick onCircleItemClick)
    {
        this.onCircleItemClick = onCircleItemClick;
    }

    public void setMomentsInfoUpdateCallBack(MomentsInterface.UpdateMomentsInfoCallBack updateMomentsInfoCallBack)
    {
        this.updateMomentsInfoCallBack = updateMomentsInfoCallBack;
    }

    public void setOnResendMomentBack(MomentsInterface.OnResendMoment onResendMoment)
    {

        this.onResendMoment = onResendMoment;
    }

    public ArrayList<MsgDetailInfo> getDetailInfos()
    {
        return this.dataList;
    }

    @SuppressLint("NewApi")
    public void setDetailInfos(ArrayList<MsgDetailInfo> detailInfos)
    {
        if (detailInfos != null)
        {
            // Clears in place, so a list returned earlier by getDetailInfos sees the new content.
            dataList.removeAll(dataList);
            // Builds the quoted, comma-separated id list used in the three IN clauses below; for
            // example, ids a and b'c give 'a','b''c'.
            String MsgIDs = getMsgIDs(detailInfos);
            ArrayList<LaudDetailInfo> laudList = (ArrayList<LaudDetailInfo>) LaudDetailDBManager
                    .findAll(context, "MSGID in (" + MsgIDs + ") ",
                            null, "LAUDCMTTS");
            Map<String, ArrayList<LaudDetailInfo>> laudMap = getLaudMapByList(laudList);

            // Also fetches every media row owned by the current user, so rows without a matching
            // message id can still be matched below by timestamp.
            ArrayList<MediaInfo> medialList = (ArrayList<MediaInfo>) MediaInfoDBManager
                    .findAll(context, "USERID in ('" + escapeSql(mUserId) + "') or " + "MSGID" + " in ("
                            + MsgIDs + ")", null, "TIMESTAMP");
            Map<String, ArrayList<MediaInfo>> medialMap = getMedialMapByList(medialList);

            // Likewise fetches all comments by the current user. getCommentMapByList groups these
            // under the user id when they carry no message id.
            ArrayList<CommentDetailInfo> commentList = (ArrayList<CommentDetailInfo>) CommentDetailDBManager
                    .findAll(context, "COMMENTUSERID in ('" + escapeSql(mUserId) + "') or " + "MSGID"
                            + " in (" + MsgIDs + ") ",
                            null, "COMMENTCMTTS");
            Map<String, ArrayList<CommentDetailInfo>> commentMap = getCommentMapByList(commentList);
            for (int i = 0; i < detailInfos.size(); i++)
            {
                MsgDetailInfo detailInfo = detailInfos.get(i);
                // 如果此条消息指定了可见人
                final String visibleUser = detailInfo.getVisibleUserID();
                // A non-empty visible-user list restricts the message: it is kept only if one
                // comma-separated entry equals mUserId exactly. For example, "u1,u2" with user u2
                // is kept, but "u1, u2" is not, because of the space.
                if (visibleUser != null && !visibleUser.isEmpty())
                {
                    boolean visible = false;
                    String[] vUserList = visibleUser.split(",");
                    for (int j = 0; j < vUserList.length; j++)
                    {
                        if (vUserList[j].equals(mUserId))
                        {
                            visible = true;
                        }
                    } // 如果此条消息的指定可见人中没有自己，则不显示该条消息
                    if (!visible)
                        continue;
                }
                String msgID = detailInfo.getMsgID();
                // laudMap is null when no likes were found, so every message then gets a fresh
                // empty list.
                if (laudMap != null && laudMap.containsKey(msgID))
                {
                    detailInfo.setLaudList(laudMap.get(msgID));
                } else
                {
                    detailInfo.setLaudList(new ArrayList<LaudDetailInfo>());
                }

                // When medialMap is non-null but holds neither the message id nor the timestamp
                // key, picList is left as it was on the message.
                if (medialMap != null)
                {
                    if (medialMap.containsKey(msgID))
                    {
                        detailInfo.setPicList(medialMap.get(msgID));
                    } else if (medialMap.containsKey(detailInfo.getMsgTs() + "")
                            && detailInfo.getStatus() == 1)
                    {
                        // Media grouped under a timestamp key, meaning rows stored without a
                        // message id, are attached only to status 1 messages whose timestamp
                        // string matches that key.
                        ArrayList<MediaInfo> infos = medialMap
                                .get(detailInfo.getMsgTs() + "");
                        if (infos != null && infos.size() > 0)
                        {
                            for (int j = 0; j < infos.size(); j++)
                            {
                                if (infos.get(j).getTimeStamp() != detailInfo.getMsgTs())
                                {
                                    infos.remove(j);
                                }
                            }
                            detailInfo.setPicList(infos);
                        }

                    }
                } else
                {
                    detailInfo.setPicList(new ArrayList<MediaInfo>());
                }
                // Same rule for comments: when the map is non-null and has no matching key, the
                // message's comment info is left untouched.
                if (commentMap != null)
                {
                    if (commentMap.containsKey(msgID))
                    {
                        detailInfo.setCommentInfo(commentMap.get(msgID));
                    } else if (commentMap.containsKey(mUserId))
                    {
                        // Copies the user's id-less comments so the filtering does not change the
                        // shared group, then keeps only those whose comment timestamp equals the
                        // message timestamp. For example, user comments at 500 and 700 leave only
                        // the one at 500 on a message with timestamp 500.
                        ArrayList<CommentDetailInfo> infos = new ArrayList<CommentDetailInfo>(commentMap.get(mUserId));
                        if (infos != null && infos.size() > 0)
                        {
                            for (int j = infos.size() - 1; j >= 0; j--)
                            {
                                if (infos.get(j).getCommentCmtts() != detailInfo.getMsgTs())
                                {
                                    infos.remove(j);
                                }
                            }
                            detailInfo.setCommentInfo(infos);
                            // The message's visible-user list becomes just the current user, so
                            // passing the same object to setDetailInfos again shows it only to
                            // mUserId.
                            detailInfo.setVisibleUserID(mUserId);
                        }

                    }
                } else
                {
                    detailInfo.setCommentInfo(new ArrayList<CommentDetailInfo>());
                }
                this.dataList.add(detailInfo);
            }
            // One notification is sent after the whole rebuild. A null argument leaves both the
            // list and the display unchanged.
            this.notifyDataSetChanged();
        }
    }

    @Override
    public int getCount()
    {
        return dataList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    public String getCommentCache(String key)
    {
        return commentCache.get(key);
    }

    /**
     * Only a non-empty key is stored; a null or empty key leaves the cache unchanged.
     */
    public void setCommentCache(String key, String text)
    {
        if (TextUtils.isEmpty(key))
        {
            if (!TextUtils.isEmpty(key))
            {
                if (commentCache.containsKey(key))
                    commentCache.remove(key);
            }
        } else
        {
            commentCache.put(key, text);
        }

    }

    /**
     * Adds the comment to the first message with the same id and refreshes. If no message matches,
     * nothing changes and no refresh happens.
     */
    public void updateCommentInfo(CommentDetailInfo comment)
    {
        final String msgid = comment.getMsgID();
        for (MsgDetailInfo info : dataList)
        {
            if (info != null && info.getMsgID() != null && info.getMsgID().equals(msgid))
            {
                info.addCommentInfo(comment);
                notifyDataSetChanged();
                break;
            }
        }
    }

    public void remveCommentInfo(CommentDetailInfo comment, boolean isNotify)
    {
        final String msgid = comment.getMsgID();
        for (MsgDetailInfo info : dataList)
        {
            // Messages without an id are skipped. Only the first message with a matching id is
            // changed.
            if (info.getMsgID() == null || !info.getMsgID().equals(msgid))
                continue;
            info.removeCommentInfo(comment);
            if (isNotify)
                notifyDataSetChanged();
            break;
        }
    }

    /**
     * A temporary removal keeps the message in msgsRemoveCache. The refresh runs even when the
     * message was not in the list.
     */
    public void removeMomentsInfo(MsgDetailInfo info, boolean isTemporary)
    {
        if (dataList.contains(info))
        {
            if (isTemporary)
                msgsRemoveCache.put(info.getMsgID(), info);
            dataList.remove(info);
        }
        notifyDataSetChanged();

    }

    /**
     * If no message has this id, null is passed on. A permanent removal also drops any earlier
     * temporary entry for the id from msgsRemoveCache.
     */
    public void removeMomentsInfo(String msgid, boolean isTemporary)
    {
        removeMomentsInfo(getMomentsInfoFromMsgid(msgid), isTemporary);
        if (!isTemporary)
            msgsRemoveCache.remove(msgid);
    }

    public MsgDetailInfo getMomentsInfoFromMsgid(String msgid)
    {
        // Returns null when no message matches, so callers must check the result.
        MsgDetailInfo info = null;
        for (MsgDetailInfo mInfo : dataList)
        {
            if (mInfo != null && mInfo.getMsgID() != null && mInfo.getMsgID().equals(msgid))
            {
                info = mInfo;
                break;
            }
        }
        return info;
    }

    /**
     * optype "0" removes the like and any other value adds it; isReverse swaps the two, so "0"
     * with isReverse true adds. Returns the changed message, or null without refreshing when the
     * message id is not in the list.
     */
    public MsgDetailInfo updateLaudInfo(LaudDetailInfo info, String optype, boolean isReverse)
    {
        final MsgDetailInfo moments = getMomentsInfoFromMsgid(info.getMsgID());
        if (moments == null)
            return null;
        if ("0".equals(optype))
        {
            if (isReverse)
            {
                moments.addLaudInfo(info);
            } else
            {
                moments.removeLaudInfo(info);
            }
        } else
        {
            if (isReverse)
            {
                moments.removeLaudInfo(info);
            } else
            {
                moments.addLaudInfo(info);
            }
        }
        notifyDataSetChanged();
        return moments;
    }

    /**
     * Groups comments by message id. Comments with an empty or null id share one group keyed by
     * mUserId, which setDetailInfos uses as its fallback key. A comment that has an id always
     * starts or joins its own group, never the user group. Returns null, not an empty map, for a
     * null or empty list.
     */
    private Map<String, ArrayList<CommentDetailInfo>> getCommentMapByList(
            ArrayList<CommentDetailInfo> commentList)
    {
        Map<String, ArrayList<CommentDetailInfo>> resultMap = null;
        if (commentList == null || commentList.isEmpty())
        {

        } else
        {
            resultMap = new HashMap<String, ArrayList<CommentDetailInfo>>();
            for (CommentDetailInfo commentDetailInfo : commentList)
            {
                String msgID = commentDetailInfo.getMsgID();
                ArrayList<CommentDetailInfo> commentDetailInfos = new ArrayList<CommentDetailInfo>();
                if (resultMap.containsKey(msgID))
                {
                    commentDetailInfos = resultMap.get(msgID);
                } else if (resultMap.containsKey(mUserId))
                {
                    if (TextUtils.isEmpty(msgID))
                    {
                        commentDetailInfos = resultMap.get(mUserId);
                    }
                }
                commentDetailInfos.add(commentDetailInfo);

                if (!TextUtils.isEmpty(msgID))
                {
                    resultMap.put(msgID, commentDetailInfos);
                } else
                {
                    resultMap.put(mUserId, commentDetailInfos);
                }

            }
        }
        return resultMap;
    }

    /**
     * Uses the same grouping for media, but id-less rows are keyed by their timestamp as a string.
     * For example, two id-less rows with timestamp 500 share the key "500", while a row with id m1
     * goes under "m1". Returns null for a null or empty list.
     */
    private Map<String, ArrayList<MediaInfo>> getMedialMapByList(ArrayList<MediaInfo> medialList)
    {
        Map<String, ArrayList<MediaInfo>> resultMap = null;
        if (medialList == null || medialList.isEmpty())
        {

        } else
        {
            resultMap = new HashMap<String, ArrayList<MediaInfo>>();
            for (MediaInfo mediaInfo : medialList)
            {

                String msgID = mediaInfo.getMsgID();
                ArrayList<MediaInfo> mediaInfos = new ArrayList<MediaInfo>();
                String timeStamp = mediaInfo.getTimeStamp() + "";
                // 如果之前已经存在该条状态的媒体信息
                if (resultMap.containsKey(msgID))
                {
                    mediaInfos = resultMap.get(msgID);
                } else if (resultMap.containsKey(timeStamp))
                {
                    if (TextUtils.isEmpty(msgID))
                    {
                        mediaInfos = resultMap.get(timeStamp);
                    }
                }
                mediaInfos.add(mediaInfo);
                if (!TextUtils.isEmpty(msgID))
                {
                    resultMap.put(msgID, mediaInfos);
                } else
                {
                    resultMap.put(timeStamp, mediaInfos);
                }
            }

        }
        return resultMap;
    }

    /**
     * Groups likes by message id with no fallback key, and returns null for a null or empty list.
     */
    private Map<String, ArrayList<LaudDetailInfo>> getLaudMapByList(ArrayList<LaudDetailInfo> laudList)
    {
        Map<String, ArrayList<LaudDetailInfo>> resultMap = null;
        if (laudList == null || laudList.isEmpty())
        {

        } else
        {
            resultMap = new HashMap<String, ArrayList<LaudDetailInfo>>();
            for (LaudDetailInfo laudDetailInfo : laudList)
            {
                String msgID = laudDetailInfo.getMsgID();
                ArrayList<LaudDetailInfo> laudDetailInfos = new ArrayList<LaudDetailInfo>();
                if (resultMap.containsKey(msgID))
                {
                    laudDetailInfos = resultMap.get(msgID);
                }
                laudDetailInfos.add(laudDetailInfo);

                resultMap.put(msgID, laudDetailInfos);
            }
        }
        return resultMap;
    }

    @SuppressLint("NewApi")
    private String getMsgIDs(ArrayList<MsgDetailInfo> detailInfos)
    {
        StringBuilder msgIDs = new StringBuilder();
        for (MsgDetailInfo msgDetailInfo : detailInfos)
        {
            if (msgIDs.length() == 0)
            {
                msgIDs.append("'" + escapeSql(msgDetailInfo.getMsgID()) + "'");
            } else
            {
                msgIDs.append(",'" + escapeSql(msgDetailInfo.getMsgID()) + "'");
            }
        }
        return msgIDs.toString();
    }

    // Doubles single quotes so the value can sit inside a quoted SQL literal
    private static String escapeSql(String value)
    {
        // A null value yields the bare word null, which the surrounding quotes in the callers turn
        // into the literal 'null'.
        return value == null ? "null" : value.replace("'", "''");
    }

    /**
     * Builds a quoted, comma-separated list of message timestamps in the same shape as getMsgIDs
     * but without escaping; for example, timestamps 5 and 9 give '5','9'.
     */
    @SuppressLint("NewApi")
    private String getMsgTs(ArrayList<MsgDetailInfo> detailInfos)
    {
        String MsgIDs = "";
        for (MsgDetailInfo msgDetailInfo : detailInfos)
        {
            if (MsgIDs.isEmpty())
            {
                MsgIDs = "'" + msgDetailInfo.getMsgTs() + "'";
            } else
            {
                MsgIDs += ",'" + msgDetailInfo.getMsgTs() + "'";
            }
        }
        return MsgIDs;
    }

    public interface OnClickDetailListener
    {
        void onClickDetail(String msgId);
    }

    /**
     * Runs before the image is fetched and sizes the view from the URI alone. The other three
     * callbacks do nothing.
     */
    protected ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String imageUri, View v)
        {
            if(!TextUtils.isEmpty(imageUri)){
                Matcher mat = imgSizePatten.matcher(imageUri);
                // Without a size segment, width falls back to the midpoint of the two limits and
                // height stays 0, which selects the first branch below. If several segments match,
                // the last one wins.
                int width = (mIamgeMaxSize + mIamgeMinSize) / 2, height = 0;
                while (mat.find())
                {
                    int num = mat.groupCount();
                    if (num == 2)
                    {
                        width = Integer.parseInt(mat.group(1));
                        height = Integer.parseInt(mat.group(2));
                    }
                    ((ImageView)v).setScaleType(ImageView.ScaleType.FIT_XY);
                }
                ViewGroup.LayoutParams lp = v.getLayoutParams();
                // Height 0 gives a fixed width and a wrapped height, with the image aligned to the
                // start.
                if (height == 0)
                {
                    lp.width = width;
                    lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    ((ImageView)v).setScaleType(ImageView.ScaleType.FIT_START);
                } else if (width == height)
                {
                    if (width > mIamgeMaxSize)
                    {
                        lp.width = mIamgeMaxSize;
                        lp.height = mIamgeMaxSize;
                    }else if(width < mIamgeMinSize){
                        lp.width = mIamgeMinSize;
                        lp.height = mIamgeMinSize;
                    }else{
                        lp.width = width;
                        lp.height = height;
                    }

                }else if(width > height){//width 大于height,根据设定的最大,最小值进行高度的扩大的缩小
                    if(width > mIamgeMaxSize){
                        // Scales the height by the same factor as the width, so 400x200 with a
                        // maximum of 300 gives 300x150. Integer division rounds down.
                        int resizeHeight = mIamgeMaxSize * height / width;
                        lp.width = mIamgeMaxSize;
                        lp.height = resizeHeight;

                    }else if(width < mIamgeMinSize){
                        // Enlarges by the same ratio, so 50x20 with a minimum of 100 gives 100x40.
                        int resizeHeight = mIamgeMinSize * height / width;
                        lp.width = mIamgeMinSize;
                        lp.height = resizeHeight;
                    }else{
                        lp.width = width;
                        lp.height = height;
                    }

                }else if(width < height){
                    // Portrait images clamp the height and scale the width to match, so 200x400
                    // with a maximum of 300 gives 150x300.
                    if(height > mIamgeMaxSize){
                        int resizeWidth = mIamgeMaxSize * width / height;
                        lp.height = mIamgeMaxSize;
                        lp.width = resizeWidth;

                    }else if(height < mIamgeMinSize){
                        int resizeWidth = mIamgeMinSize * width / height;
                        lp.height = mIamgeMinSize;
                        lp.width = resizeWidth;
                    }else{
                        lp.width = width;
                        lp.height = height;
                    }

                }
                // The params object was changed in place, and setting it back on the view requests
                // a new layout with the new size.
                v.setLayoutParams(lp);
            }
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
        }
    };
}
