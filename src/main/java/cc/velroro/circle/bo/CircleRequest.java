/*
 * Immutable request descriptor for the circle API. It pairs an endpoint path and a JSON body with
 * the parser that will decode the server's response, and exposes all three through getters.
 */
package cc.velroro.circle.bo;

import java.util.Map;

import org.json.JSONObject;

import cc.velroro.circle.parser.JsonParser;

/**
 * 朋友圈统一的请求格式
 */
public final class CircleRequest {
	// 接口路径
	private final String path;
	// 需要传递的参数，无参数或为空则设为null
	private final Map<String, String> params;
	// 构造结构层次复杂的数据
	private final JSONObject body;
	// 解析服务端返回数据的解析器
	private final JsonParser<?> responseParser;
	
	/**
	 * Public entry point; it delegates to the private constructor with no parameter map.
	 */
	public CircleRequest(String path, JSONObject body, JsonParser<?> responseParser) {
		this(path, body, responseParser, null);
	}
	
	private CircleRequest(String path, JSONObject body, JsonParser<?> responseParser, Map<String, String> params) {
		this.path = path;
		this.params = null;
		this.body = body;
		this.responseParser = responseParser;
	}
	
	public final String getPath() {
		return path;
	}

	public final JSONObject getBody() {
		return body;
	}
	
	public final JsonParser<?> getResponseParser() {
		return responseParser;
	}
	
}
