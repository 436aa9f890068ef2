package com.velroro.circle.beans.httpentity;

import com.velroro.circle.beans.httpentity.base.PublicColumnRespBase;
import com.velroro.core.http.custom.JSONResultVo;
import com.velroro.utils.JSONUtil;

/**
 * 清除评论返回
 *
 */
public class DelCommentResp extends PublicColumnRespBase implements
		JSONUtil.JsonParsable, JSONResultVo {
}
