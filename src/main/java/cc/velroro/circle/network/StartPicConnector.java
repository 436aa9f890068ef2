/*
 * Fetches the start picture URL for a region from the auth host and parses the reply with
 * PicUploadResult.BUILDER.
 */
package cc.velroro.circle.network;

import android.content.Context;
import android.text.TextUtils;

import cc.velroro.circle.bo.PicUploadResult;

import com.velroro.common.network.JsonRequest2;
import com.velroro.common.network.ResponseResult;
import com.velroro.common.network.ResultParser;

import org.json.JSONObject;

public final class StartPicConnector {
	public static ResponseResult loadStartPicUrl(Context context, String region) {
		ResponseResult responseResult = null;
		
		// An empty or null region skips the request and returns null, the same value a failed
		// request gives.
		if (!TextUtils.isEmpty(region)) {
			try {
				String url = UrlBuilder.authUrl(context, "/Application/Albumphoto/getstartpicurl.do");
				JSONObject params = new JSONObject();
				params.put("region", region);
				JsonRequest2 jsonRequest = new JsonRequest2(url);
				jsonRequest.setParams(params);
				ResultParser<PicUploadResult> resultParser = PicUploadResult.BUILDER;
				responseResult = CommonParams.execute(context, jsonRequest, resultParser);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return responseResult;
	}

}
