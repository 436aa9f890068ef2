package com.velroro.circle.beans.httpentity;

import com.velroro.circle.beans.httpentity.base.PublicColumnRespBase;
import com.velroro.core.http.custom.JSONResultVo;
import com.velroro.utils.JSONUtil;

/**
 * 删除说说返回
 *
 */
public class DeleteMsgResp extends PublicColumnRespBase implements JSONUtil.JsonParsable,
		JSONResultVo {
}
