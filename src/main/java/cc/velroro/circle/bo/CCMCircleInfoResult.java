/*
 * Wraps one page of square messages: BUILDER reads the end flag and hands each element of the
 * messages array to CCMCircleInfo.BUILDER, collecting the results in array order.
 */
package cc.velroro.circle.bo;

import com.velroro.common.network.JsonBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广场动态结果
 *
 */

public class CCMCircleInfoResult {
	
	private boolean end;
	private List<CCMCircleInfo> circleInfoList;
	
	public static final JsonBuilder<CCMCircleInfoResult> BUILDER = new JsonBuilder<CCMCircleInfoResult>() {
		@Override
		public CCMCircleInfoResult parse(JSONObject jsonRoot)
			throws JSONException {
			CCMCircleInfoResult info = new CCMCircleInfoResult();
			// optBoolean yields false when "end" is absent, so a reply without the flag reads as
			// having more pages.
			info.end = jsonRoot.optBoolean("end");
			if (jsonRoot.has("messages")) {
				info.circleInfoList = new ArrayList<CCMCircleInfo>();
				JSONArray array = jsonRoot.getJSONArray("messages");
				if (array != null && array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject jsonObject = array.getJSONObject(i);
						CCMCircleInfo circleInfo = CCMCircleInfo.BUILDER
							.parse(jsonObject);
						info.circleInfoList.add(circleInfo);
					}
				}
			} else {
				// A missing "messages" key gives a null list, whereas an empty array gives an
				// empty list, so callers must check for both.
				info.circleInfoList = null;
			}
			
			return info;
		}
	};
	
	public boolean isEnd() {
		return end;
	}
	
	public List<CCMCircleInfo> getCircleInfoList() {
		return circleInfoList;
	}
	
}
