/*
 * Static HTTP client for the circle feed's server endpoints: each public method takes a request
 * bean, turns it into JSON, posts it to the application host plus a fixed path, and returns the
 * matching response bean. Every call reads the Android Context from the CircleApplicationCache
 * singleton, so that cache must hold a context before any method here runs. The class keeps no
 * state of its own; each method builds its own RequestParams and ResultBuilder. postMedia first
 * resizes local photos and sends them as a multipart "media" file list. Caught JSON and IO
 * failures, like a null ResponseResult, come back as a null return.
 */
package com.velroro.circle.managers.http;

import android.content.Context;

import com.velroro.circle.R;
import com.velroro.circle.beans.httpentity.CommentReqe;
import com.velroro.circle.beans.httpentity.CommentResp;
import com.velroro.circle.beans.httpentity.CommunicationListReqe;
import com.velroro.circle.beans.httpentity.CommunicationListResp;
import com.velroro.circle.beans.httpentity.DelCommentReqe;
import com.velroro.circle.beans.httpentity.DelCommentResp;
import com.velroro.circle.beans.httpentity.DelLaudReqe;
import com.velroro.circle.beans.httpentity.DelLaudResp;
import com.velroro.circle.beans.httpentity.DeleteMsgReqe;
import com.velroro.circle.beans.httpentity.DeleteMsgResp;
import com.velroro.circle.beans.httpentity.GetCoverReqe;
import com.velroro.circle.beans.httpentity.GetCoverResp;
import com.velroro.circle.beans.httpentity.GetUserIconAndNameReqe;
import com.velroro.circle.beans.httpentity.GetUserIconAndNameResp;
import com.velroro.circle.beans.httpentity.InquiryNewCommentsReqe;
import com.velroro.circle.beans.httpentity.InquiryNewCommentsResp;
import com.velroro.circle.beans.httpentity.InquiryNewPublishReqe;
import com.velroro.circle.beans.httpentity.InquiryNewPublishResp;
import com.velroro.circle.beans.httpentity.LaudReqe;
import com.velroro.circle.beans.httpentity.LaudResp;
import com.velroro.circle.beans.httpentity.LoadFCReqe;
import com.velroro.circle.beans.httpentity.LoadFCResp;
import com.velroro.circle.beans.httpentity.MsgDetailReqe;
import com.velroro.circle.beans.httpentity.MsgDetailResp;
import com.velroro.circle.beans.httpentity.PersonalPulishReqe;
import com.velroro.circle.beans.httpentity.PersonalPulishResp;
import com.velroro.circle.beans.httpentity.PostMediaReqe;
import com.velroro.circle.beans.httpentity.PostMediaResp;
import com.velroro.circle.beans.httpentity.PublishReqe;
import com.velroro.circle.beans.httpentity.PublishResp;
import com.velroro.circle.beans.httpentity.ReplyCommentReqe;
import com.velroro.circle.beans.httpentity.ReplyCommentResp;
import com.velroro.circle.managers.cache.CircleApplicationCache;
import com.velroro.core.http.HttpCoreUtil;
import com.velroro.core.http.base.RequestParams;
import com.velroro.core.http.base.ResponseResult;
import com.velroro.utils.BitmapUtil;
import com.velroro.utils.JSONUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * All members are static; the class holds only endpoint path constants and the methods that post
 * to them.
 */
public class CCCircleConnector {

	/**
	 * Endpoint paths, each appended to the app_host_http string resource to form the full URL; all
	 * sit under /CCMCircle/moments except the user icon and name path, which is under
	 * /CCMCircle/social.
	 */
	private static final String ACTION_LOADFC = "/CCMCircle/moments/loadFC.do";

	/**
	 * Target of postMedia, the one endpoint here that is sent as multipart with file parts.
	 */
	private static final String ACTION_POSTMEDIA = "/CCMCircle/moments/postMedia.do";

	private static final String ACTION_PUBLISH = "/CCMCircle/moments/publish.do";

	private static final String ACTION_COMMENT = "/CCMCircle/moments/comment.do";

	private static final String ACTION_REPLYCOMMENT = "/CCMCircle/moments/replyComment.do";
	private static final String ACTION_DELCOMMENT = "/CCMCircle/moments/delComment.do";
	private static final String ACTION_LAUD = "/CCMCircle/moments/laud.do";
	private static final String ACTION_DELLAUD = "/CCMCircle/moments/delLaud.do";
	private static final String ACTION_MSGDETAIL = "/CCMCircle/moments/msgDetail.do";
	private static final String ACTION_DELETEMSG = "/CCMCircle/moments/deleteMsg.do";
	private static final String ACTION_GETCOVER = "/CCMCircle/moments/getCover.do";
	private static final String ACTION_INQUIRYNEWPUBLISH = "/CCMCircle/moments/inquiryNewPublish.do";
	private static final String ACTION_PERSONALPULISH = "/CCMCircle/moments/personalPulish.do";
	private static final String ACTION_INQUIRYNEWCOMMENTS = "/CCMCircle/moments/inquiryNewComments.do";
	private static final String ACTION_COMMUNICATIONLIST = "/CCMCircle/moments/communicationlist.do";
	private static final String ACTION_GETUSERICONANDNAME = "/CCMCircle/social/getusericonandname.do";

	/**
	 * 加载朋友圈
	 */
	public static LoadFCResp loadFC(final LoadFCReqe request) {

		// Only JSONException and IOException are caught; any runtime exception, for instance a
		// NullPointerException if getContext returns null, reaches the caller.
		try {
			// The context is fetched on every call rather than kept in a field, so each request
			// uses whatever context the cache holds at that moment.
			Context ctx = CircleApplicationCache.getInstance().getContext();

			// The full URL is the host string followed by the path, for example host +
			// "/CCMCircle/moments/loadFC.do"; if the host string ended in a slash the URL would
			// contain a double slash.
			String URL = ctx.getString(R.string.app_host_http)
					+ ACTION_LOADFC;
			RequestParams params = new RequestParams(URL);
			// The request bean is converted to a JSON object here; a conversion failure throws
			// JSONException, which ends in a null return.
			params.setRequestJsonData(JSONUtil.toJsonObject(request));
			// The ResultBuilder is given LoadFCResp.class so the response body is parsed into that
			// type, which is what makes the cast below hold.
			ResponseResult responseData = HttpCoreUtil
					.doOkHttpEncryptPost(ctx, params, new ResultBuilder<LoadFCResp>(
							LoadFCResp.class));
			// A null ResponseResult becomes a null return, so callers must null-check the result
			// before reading fields, just as after a caught exception.
			return responseData == null ? null : (LoadFCResp) responseData.getResultData();
		} catch (JSONException e) {
			return null;
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * 上传媒体文件，图片先压缩后以 "media" 字段上传
	 */
	public static PostMediaResp postMedia(PostMediaReqe request,
			List<String> filePathList) {
		// filePathList itself must not be null: the for-each loop below would throw
		// NullPointerException, which neither catch clause covers.
		try {
			// Holds the resized copies, not the original files; only these are uploaded.
			List<File> photoFileList = new ArrayList<File>();

			for (String filePath : filePathList) {
				// Null entries are skipped, so a list of three paths with one null yields two
				// files to upload.
				if (filePath != null) {
					// Each photo is resized through BitmapUtil with the application context and
					// the default_application_sdpath resource id; the returned path, not filePath,
					// is the file that gets sent.
					final String newPath = BitmapUtil.resizePhoto(
							CircleApplicationCache.getInstance().getContext(),
							filePath, R.id.default_application_sdpath);
					// If resizePhoto returned null, the File constructor would throw
					// NullPointerException, which escapes this method.
					File photoFile = new File(newPath);
					photoFileList.add(photoFile);
				}
			}
			Context ctx = CircleApplicationCache.getInstance().getContext();

			String URL = ctx.getString(R.string.app_host_http)
					+ ACTION_POSTMEDIA;
			RequestParams params = new RequestParams(URL);
			// The JSON data travels alongside the file parts in the same request.
			params.setRequestJsonData(JSONUtil.toJsonObject(request));
			// Multipart is forced, so the request is sent as multipart even when no file part is
			// attached below.
			params.setForceMultipartEntity(true);
			// With no usable paths the request carries only the JSON data and no "media" part.
			if (!photoFileList.isEmpty()) {
				// Every file goes under the single field name "media" as one list.
				params.putFileList("media", photoFileList, null, null);
			}
			// Unlike every other method here this one calls doOkHttpEncryptPostLogTime with its
			// flag set to true; the body is still parsed as PostMediaResp.
			ResponseResult responseData = HttpCoreUtil
					.doOkHttpEncryptPostLogTime(ctx, params,
							new ResultBuilder<PostMediaResp>(
									PostMediaResp.class), true);
			return responseData == null ? null : (PostMediaResp) responseData.getResultData();
		} catch (JSONException e) {
			// Any IOException, whether from resizing or from the upload, leads to a null return,
			// so callers cannot tell which step failed.
			return null;
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * 发布
	 */
	public static PublishResp publish(final PublishReqe request) {
		// Follows the same steps as loadFC, posted to the publish path and parsed as PublishResp.
		try {
			Context ctx = CircleApplicationCache.getInstance().getContext();

			String URL = ctx.getString(R.string.app_host_http)
					+ ACTION_PUBLISH;
			// A fresh RequestParams per call means no URL or body is shared between concurrent
			// requests.
			RequestParams params = new RequestParams(URL);
			params.setRequestJsonData(JSONUtil.toJsonObject(request));
			ResponseResult responseData = HttpCoreUtil
					.doOkHttpEncryptPost(ctx, params, new ResultBuilder<PublishResp>(
							PublishResp.class));
			return responseData == null ? null : (PublishResp) responseData.getResultData();
		} catch (JSONException e) {
			return null;
		} catch (IOException e) {
			return null;
		}

	}

	/**
	 * 评论
	 */
	public static CommentResp comment(final CommentReqe request) {
		// Plain JSON post to the comment path; a null result covers both network and JSON errors,
		// so a caller cannot tell them apart.
		try {
			Context ctx = CircleApplicationCache.getInstance().getContext();

			String URL = ctx.getString(R.string.app_host_http)
					+ ACTION_COMMENT;
			RequestParams params = new RequestParams(URL);
			params.setRequestJsonData(JSONUtil.toJsonObject(request));
			ResponseResult responseData = HttpCoreUtil
					.doOkHttpEncryptPost(ctx, params,
							new ResultBuilder<CommentResp>(CommentResp.class));
			return responseData == null ? null : (CommentResp) responseData.getResultData();
		} catch (JSONException e) {
			return null;
		} catch (IOException e) {
			return null;
		}

	}

	/**
	 * 回复评论
	 */
	public static ReplyCommentResp replyComment(final ReplyCommentReqe request) {
		// Matches comment step for step; only the path and the response type differ.
		try {
			Context ctx = CircleApplicationCache.getInstance().getContext();

			String URL = ctx.getString(R.string.app_host_http)
					+ ACTION_REPLYCOMMENT;
			RequestParams params = new RequestParams(URL);
			params.setRequestJsonData(JSONUtil.toJsonObject(request));
			ResponseResult responseData = HttpCoreUtil
					.doOkHttpEncryptPost(
							ctx,
							params,
							new ResultBuilder<ReplyCommentResp>(
									ReplyCommentResp.class));
			return responseData == null ? null : (ReplyCommentResp) responseData.getResultData();
		} catch (JSONException e) {
			return null;
		} catch (IOException e) {
			return null;
		}

	}

	/**
	 * 删除评论
	 */
	public static DelCommentResp delComment(final DelCommentReqe request) {
		// Posts the delete request to the delComment path and returns DelCommentResp, or null on a
		// caught failure or an empty response.
		try {
			Context ctx = CircleApplicationCache.getInstance().getContext();

			String URL = ctx.getString(R.string.app_host_http)
					+ ACTION_DELCOMMENT;
			RequestParams params = new RequestParams(URL);
			params.setRequestJsonData(JSONUtil.toJsonObject(request));
			ResponseResult responseData = HttpCoreUtil
					.doOkHttpEncryptPost(ctx, params,
							new ResultBuilder<DelCommentResp>(
									DelCommentResp.class));
			return responseData == null ? null : (DelCommentResp) responseData.getResultData();
		} catch (JSONException e) {
			return null;
		} catch (IOException e) {
			return null;
		}

	}

	/**
	 * 点赞
	 */
	public static LaudResp laud(final LaudReqe request) {
		// Sends a like to the laud path; the URL is built on one line here but in the same way as
		// the other methods.
		try {
			Context ctx = CircleApplicationCache.getInstance().getContext();

			String URL = ctx.getString(R.string.app_host_http) + ACTION_LAUD;
			RequestParams params = new RequestParams(URL);
			params.setRequestJsonData(JSONUtil.toJsonObject(request));
			ResponseResult responseData = HttpCoreUtil
					.doOkHttpEncryptPost(ctx, params, new ResultBuilder<LaudResp>(
							LaudResp.class));
			return responseData == null ? null : (LaudResp) responseData.getResultData();
		} catch (JSONException e) {
			return null;
		} catch (IOException e) {
			return null;
		}

	}

	/**
	 * 取消点赞
	 */
	public static DelLaudResp delLaud(final DelLaudReqe request) {
		// Reverses laud through the delLaud path with the same request flow.
		try {
			Context ctx = CircleApplicationCache.getInstance().getContext();

			String URL = ctx.getString(R.string.app_host_http)
					+ ACTION_DELLAUD;
			RequestParams params = new RequestParams(URL);
			params.setRequestJsonData(JSONUtil.toJsonObject(request));
			ResponseResult responseData = HttpCoreUtil
					.doOkHttpEncryptPost(ctx, params,
							new ResultBuilder<DelLaudResp>(DelLaudResp.class));
			return responseData == null ? null : (DelLaudResp) responseData.getResultData();
		} catch (JSONException e) {
			return null;
		} catch (IOException e) {
			return null;
		}

	}

	/**
	 * 获取消息详情
	 */
	public static MsgDetailResp msgDetail(final MsgDetailReqe request) {
		// Fetches one message's details; the parsed body is cast to MsgDetailResp, the class given
		// to its ResultBuilder.
		try {
			Context ctx = CircleApplicationCache.getInstance().getContext();

			String URL = ctx.getString(R.string.app_host_http)
					+ ACTION_MSGDETAIL;
			RequestParams params = new RequestParams(URL);
			params.setRequestJsonData(JSONUtil.toJsonObject(request));
			ResponseResult responseData = HttpCoreUtil
					.doOkHttpEncryptPost(ctx, params,
							new ResultBuilder<MsgDetailResp>(
									MsgDetailResp.class));
			return responseData == null ? null : (MsgDetailResp) responseData.getResultData();
		} catch (JSONException e) {
			return null;
		} catch (IOException e) {
			return null;
		}

	}

	/**
	 * 删除消息
	 */
	public static DeleteMsgResp deleteMsg(final DeleteMsgReqe request) {
		// Posts to the deleteMsg path and returns DeleteMsgResp, or null when the response is
		// missing or a JSON or IO error is caught.
		try {
			Context ctx = CircleApplicationCache.getInstance().getContext();

			String URL = ctx.getString(R.string.app_host_http)
					+ ACTION_DELETEMSG;
			RequestParams params = new RequestParams(URL);
			params.setRequestJsonData(JSONUtil.toJsonObject(request));
			ResponseResult responseData = HttpCoreUtil
					.doOkHttpEncryptPost(ctx, params,
							new ResultBuilder<DeleteMsgResp>(
									DeleteMsgResp.class));
			return responseData == null ? null : (DeleteMsgResp) responseData.getResultData();
		} catch (JSONException e) {
			return null;
		} catch (IOException e) {
			return null;
		}

	}

	/**
	 * 获取封面
	 */
	public static GetCoverResp getCover(final GetCoverReqe request) {
		// Requests the cover through the getCover path using the same JSON post.
		try {
			Context ctx = CircleApplicationCache.getInstance().getContext();

			String URL = ctx.getString(R.string.app_host_http)
					+ ACTION_GETCOVER;
			RequestParams params = new RequestParams(URL);
			params.setRequestJsonData(JSONUtil.toJsonObject(request));
			ResponseResult responseData = HttpCoreUtil
					.doOkHttpEncryptPost(ctx, params,
							new ResultBuilder<GetCoverResp>(GetCoverResp.class));
			return responseData == null ? null : (GetCoverResp) responseData.getResultData();
		} catch (JSONException e) {
			return null;
		} catch (IOException e) {
			return null;
		}

	}

	/**
	 * 查询最新发布
	 */
	public static InquiryNewPublishResp inquiryNewPublish(
			final InquiryNewPublishReqe request) {
		// Asks the inquiryNewPublish path for newer posts; the request bean is the only input the
		// server receives.
		try {
			Context ctx = CircleApplicationCache.getInstance().getContext();

			String URL = ctx.getString(R.string.app_host_http)
					+ ACTION_INQUIRYNEWPUBLISH;
			RequestParams params = new RequestParams(URL);
			params.setRequestJsonData(JSONUtil.toJsonObject(request));
			ResponseResult responseData = HttpCoreUtil
					.doOkHttpEncryptPost(
							ctx,
							params,
							new ResultBuilder<InquiryNewPublishResp>(
									InquiryNewPublishResp.class));
			return responseData == null ? null : (InquiryNewPublishResp) responseData.getResultData();
		} catch (JSONException e) {
			return null;
		} catch (IOException e) {
			return null;
		}

	}

	/**
	 * 查看个人发布
	 */
	public static PersonalPulishResp personalPulish(
			final PersonalPulishReqe request) {
		// Reads one user's posts from the personalPulish path, spelled as the constant has it.
		try {
			Context ctx = CircleApplicationCache.getInstance().getContext();

			String URL = ctx.getString(R.string.app_host_http)
					+ ACTION_PERSONALPULISH;
			RequestParams params = new RequestParams(URL);
			params.setRequestJsonData(JSONUtil.toJsonObject(request));
			ResponseResult responseData = HttpCoreUtil
					.doOkHttpEncryptPost(ctx, params,
							new ResultBuilder<PersonalPulishResp>(
									PersonalPulishResp.class));
			return responseData == null ? null : (PersonalPulishResp) responseData.getResultData();
		} catch (JSONException e) {
			return null;
		} catch (IOException e) {
			return null;
		}

	}

	/**
	 * 查询最新评论
	 */
	public static InquiryNewCommentsResp inquiryNewComments(
			final InquiryNewCommentsReqe request) {
		// Queries the inquiryNewComments path; a null return means either no response or a caught
		// failure.
		try {
			Context ctx = CircleApplicationCache.getInstance().getContext();

			String URL = ctx.getString(R.string.app_host_http)
					+ ACTION_INQUIRYNEWCOMMENTS;
			RequestParams params = new RequestParams(URL);
			params.setRequestJsonData(JSONUtil.toJsonObject(request));
			ResponseResult responseData = HttpCoreUtil
					.doOkHttpEncryptPost(
							ctx,
							params,
							new ResultBuilder<InquiryNewCommentsResp>(
									InquiryNewCommentsResp.class));
			return responseData == null ? null : (InquiryNewCommentsResp) responseData.getResultData();
		} catch (JSONException e) {
			return null;
		} catch (IOException e) {
			return null;
		}

	}

	/**
	 * 获取交流列表
	 */
	public static CommunicationListResp communicationList(
			final CommunicationListReqe request) {
		// Posts to the communicationlist path, written in lower case in its constant, and parses
		// the reply as CommunicationListResp.
		try {
			Context ctx = CircleApplicationCache.getInstance().getContext();

			String URL = ctx.getString(R.string.app_host_http)
					+ ACTION_COMMUNICATIONLIST;
			RequestParams params = new RequestParams(URL);
			params.setRequestJsonData(JSONUtil.toJsonObject(request));
			ResponseResult responseData = HttpCoreUtil
					.doOkHttpEncryptPost(
							ctx,
							params,
							new ResultBuilder<CommunicationListResp>(
									CommunicationListResp.class));
			return responseData == null ? null : (CommunicationListResp) responseData.getResultData();
		} catch (JSONException e) {
			return null;
		} catch (IOException e) {
			return null;
		}

	}
	
	/**
	 * 获取用户头像和名称
	 */
	public static GetUserIconAndNameResp getUserIconAndName(
			final GetUserIconAndNameReqe request) {
		// The only method here that posts to the /CCMCircle/social path rather than a moments
		// path.
		try {
			Context ctx = CircleApplicationCache.getInstance().getContext();

			String URL = ctx.getString(R.string.app_host_http)
					+ ACTION_GETUSERICONANDNAME;
			RequestParams params = new RequestParams(URL);
			params.setRequestJsonData(JSONUtil.toJsonObject(request));
			ResponseResult responseData = HttpCoreUtil
					.doOkHttpEncryptPost(
							ctx,
							params,
							new ResultBuilder<GetUserIconAndNameResp>(
									GetUserIconAndNameResp.class));
			return responseData == null ? null : (GetUserIconAndNameResp) responseData.getResultData();
		} catch (Exception e) {
			return null;
		} 

	}

}
