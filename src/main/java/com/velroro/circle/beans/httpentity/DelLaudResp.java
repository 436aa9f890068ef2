package com.velroro.circle.beans.httpentity;

import com.velroro.circle.beans.httpentity.base.PublicColumnRespBase;
import com.velroro.core.http.custom.JSONResultVo;
import com.velroro.utils.JSONUtil;

/**
 * 清除点赞返回
 * 
 */
public class DelLaudResp extends PublicColumnRespBase implements JSONUtil.JsonParsable,
		JSONResultVo {
}
