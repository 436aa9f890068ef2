/*
 * Turns a JsonRequest2 into an Apache HttpEntity and posts it through one of two shared
 * HttpClientWrapper instances, returning the reply as a string. The client is chosen per request
 * by isCustomClient(): the custom one is built with 1000 and 3000, the default with no arguments.
 * buildEntity picks the body form from the request's fields: multipart when options are given or
 * the request is multipart, otherwise URL-encoded params, then the first byte param, the body
 * text, or the first file, in that order.
 */
package com.velroro.common.network;

import com.velroro.common.tool.EncryptTool;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.FileEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;

public final class HttpRequestHelper {
	private static final HttpClientWrapper defaultClient;
	private static final HttpClientWrapper customClient;

	static {
		defaultClient = new HttpClientWrapper();
		customClient = new HttpClientWrapper(1000, 3000);
	}
	
	/**
	 * Always uses the default client, whatever the request settings.
	 */
	public static int requestStatus (String url, String path) {
		return defaultClient.getStatus(url, path);
	}

	/**
	 * Options are always passed as null, so the multipart branch is taken only when
	 * request.isMultipart() is true.
	 */
	public static String execute(JsonRequest2 request) {
		return request.isCustomClient() ? customClient.postString(request.getUrl(), 
				request.getHeaders(), buildEntity(request, null))
				: defaultClient.postString(request.getUrl(), request.getHeaders(), buildEntity(request, null));
	}
	
	private static HttpEntity buildEntity (JsonRequest2 request, RequestOptions options) {
		// A non-null options forces multipart even for a plain request; every non-null field is
		// then added as parts: params, byte params, the body as part "param", then files.
		if (options != null || request.isMultipart()) {
			MultipartEntity multiParams = new MultipartEntity(options);
			if (request.getParams() != null) {
				for (Map.Entry<String, String> entry : request.getParams().entrySet()) {
					multiParams.addPart(entry.getKey(), entry.getValue());
				}
			}
			if (request.getByteParams() != null) {
				for (Map.Entry<String, byte[]> entry : request.getByteParams().entrySet()) {
					multiParams.addPart(entry.getKey(), entry.getValue());
				}
			}
			if (request.getBody() != null) {
				String param = request.getBody().toString();
				// getBytes() here uses the platform default charset, while the plain-body path
				// below writes UTF-8.
				byte[] data = param.getBytes();
				if (request.isEncrypted()) {
					EncryptTool.encrypt(data);
				}
				multiParams.addPart("param", data);
			}
			if (request.getFiles() != null) {
				for (Map.Entry<String, JsonRequest2.FileInfo> entry : request.getFiles().entrySet()) {
					JsonRequest2.FileInfo fileInfo=entry.getValue();
					multiParams.addPart(entry.getKey(), fileInfo.file, fileInfo.mimeType, fileInfo.fileName);
				}
			}
			return multiParams;
		} else if (request.getParams() != null) {
			Map<String, String> fiedls = request.getParams();
			List<BasicNameValuePair> paramsList = new ArrayList<BasicNameValuePair>();
			for (Map.Entry<String, String> entry : fiedls.entrySet()) {
				paramsList.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
			}
			try {
				return new UrlEncodedFormEntity(paramsList, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else {
			// Only the first byte-param entry is sent, because the loop returns on its first pass
			// and map order decides which entry that is; an empty map falls through to the body
			// check.
			if (request.getByteParams() != null) {
				for (Map.Entry<String, byte[]> itr : request.getByteParams().entrySet()) {
					return new ByteArrayEntity(itr.getValue());
				}
			}
			if (request.getBody() != null) {
				String param = request.getBody().toString();
				if (request.isEncrypted()) {
					byte[] data = param.getBytes();
					EncryptTool.encrypt(data);
					return new ByteArrayEntity(data);
				}
				// The body text is encoded as UTF-8.
				return new StringEntity(param, "UTF-8");
			}
			// Only the first file is sent, as a FileEntity with its mime type; fileName is not
			// used on this path.
			if (request.getFiles()!=null) {
				for(Map.Entry<String, JsonRequest2.FileInfo> entry : request.getFiles().entrySet()){
					JsonRequest2.FileInfo fileInfo=entry.getValue();
					return new FileEntity(fileInfo.file, fileInfo.mimeType);
				}
			}
		}
		// Reached when the request has no params, byte params, body or files, or when encoding
		// failed, so the post gets a null entity.
		return null;
	}
}
