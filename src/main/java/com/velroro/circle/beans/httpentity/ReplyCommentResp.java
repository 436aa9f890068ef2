package com.velroro.circle.beans.httpentity;

import com.velroro.core.http.custom.JSONResultVo;
import com.velroro.utils.JSONUtil;

/**
 * 回复评论的响应体
 */
public class ReplyCommentResp extends CommentResp implements JSONUtil.JsonParsable, JSONResultVo{
}
