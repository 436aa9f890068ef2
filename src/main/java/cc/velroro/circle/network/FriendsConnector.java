/*
 * Queries the auth host for a user's IM friends and for profile data of several users at once.
 * Both replies are parsed with CloudContact.BUILDER, and each call returns the ResponseResult, or
 * null on any exception. Friends go through executeWithParam keyed by friend_list; profiles go
 * through executeNoCache with the info_list tag.
 */
package cc.velroro.circle.network;

import android.content.Context;

import cc.velroro.circle.bean.CloudContact;

import com.velroro.common.network.JsonRequest2;
import com.velroro.common.network.ResponseResult;

import java.util.List;

import org.json.JSONObject;

public final class FriendsConnector {
	/**
	 * 获取用户的IM好友列表
	 * @param userId 用户ID
	 */
	public static ResponseResult getImFriends( Context con, String userId ){
		ResponseResult responseResult = null;
		
		try {
			String url = UrlBuilder.authUrl( con, "/Auth/contact/getimfriends.do" );
			JSONObject params = new JSONObject();
			params.put( "userid", userId);
			JsonRequest2 jsonRequest = new JsonRequest2( url );
			jsonRequest.setParams(params);
			
			responseResult = CommonParams.executeWithParam(con, 
					jsonRequest, CloudContact.BUILDER, "friend_list", true );
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return responseResult;
	}

	
	/**
	 * 获取多个用户信息
	 * @param userId
	 * @param requestIds
	 */
	public static ResponseResult getUserInfos(Context con, String userId, List<String> requestIds, String circleId ){
		ResponseResult responseResult = null;
		
		try {
			// Builds the id list with a leading comma, then drops it with substring(1): ids a and
			// b give ",a,b", then "a,b". An empty list leaves "", where substring(1) throws and
			// the call returns null.
			String requestId = "";
			for(String id : requestIds){
				requestId += ( "," + id );
			}
			String url = UrlBuilder.authUrl( con, "/Auth/social/getuserinfo.do" );
			JSONObject params = new JSONObject();
			params.put( "userid", userId);
			params.put( "requestid", requestId.substring(1));
			JsonRequest2 jsonRequest = new JsonRequest2( url );
			jsonRequest.setParams(params);
			
			responseResult = CommonParams.executeNoCache( con, jsonRequest,
					CloudContact.BUILDER, "info_list" );
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return responseResult;
	}
}
