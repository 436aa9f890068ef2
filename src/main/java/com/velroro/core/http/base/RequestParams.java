package com.velroro.core.http.base;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 包装请求内容，包括文件，参数
 * 
 * @ClassName: RequestParams
 */
public class RequestParams {

  /**
   * The Constant APPLICATION_OCTET_STREAM.
   */
  public static final String APPLICATION_OCTET_STREAM = "application/octet-stream";

  /**
   * The request url.
   */
  private final String requestUrl;

  /**
   * The request key.
   */
  private String requestKey;

  /**
   * The request ext data.
   */
  private Object requestExtData;


  /**
   * The request data map.
   */
  private Map<String, String> requestDataMap;

  /**
   * The request json data.
   */
  private JSONObject requestJsonData;

  /**
   * The request byte map.
   */
  private Map<String, byte[]> requestByteMap;

  /**
   * The file params.
   */
  private Map<String, List<FileParam>> fileParams;

  /**
   * The headers.
   */
  private Header[] headers;

  /**
   * The ext headers.
   */
  private Map<String, String> extHeaders;

  /**
   * The fast mode.
   */
  private boolean fastMode;

  /**
   * The encryption.
   */
  private boolean encryption;

  /**
   * The force multipart entity.
   */
  private boolean forceMultipartEntity = false;

  public RequestParams(String requestUrl) {
    this.requestUrl = requestUrl;
    this.headers = null;
    this.forceMultipartEntity = false;
  }

  public RequestParams(String requestUrl, Header[] headers) {
    this(requestUrl, headers, false);
  }

  public RequestParams(String requestUrl, Header[] headers,
      boolean forceMultipartEntity) {
    this.requestUrl = requestUrl;
    this.headers = headers;
    this.forceMultipartEntity = forceMultipartEntity;

  }

  public String getRequestUrl() {
    return requestUrl;
  }

  public Map<String, String> getRequestDataMap() {
    return requestDataMap;
  }

  public void setRequestDataMap(Map<String, String> requestDataMap) {
    this.requestDataMap = requestDataMap;
  }

  public Map<String, byte[]> getRequestByteMap() {
    return requestByteMap;
  }

  public void setRequestByteMap(Map<String, byte[]> requestByteMap) {
    this.requestByteMap = requestByteMap;
  }

  public JSONObject getRequestJsonData() {
    return requestJsonData;
  }

  public void setRequestJsonData(JSONObject requestJsonData) {
    this.requestJsonData = requestJsonData;
  }


  public Map<String, List<FileParam>> getFileParams() {
    return fileParams;
  }

  public String getRequestKey() {
    return requestKey;
  }

  public void setRequestKey(String requestKey) {
    this.requestKey = requestKey;
  }

  public Object getRequestExtData() {
    return requestExtData;
  }

  public void setRequestExtData(Object requestExtData) {
    this.requestExtData = requestExtData;
  }

  /**
   * be very careful of this method.it will replace any files already put
   * under the same key.
   * 
   * @param key
   * @param file
   * @param fileName
   * @param contentType
   * @throws FileNotFoundException
   */
  public void putFile(final String key, final File file,
      final String fileName, final String contentType)
      throws FileNotFoundException {
    // A null or missing file is skipped silently, so an earlier entry under the same key stays in
    // place.
    if (null != file && file.exists()) {
      if (null == fileParams) {
        // The map is created lazily, so getFileParams returns null until the first file is
        // accepted.
        fileParams = new ConcurrentHashMap<String, List<FileParam>>();
      }
      List<FileParam> paramList = new ArrayList<RequestParams.FileParam>();
      paramList.add(new FileParam(file, fileName, contentType));
      // Any list already under this key is replaced, not appended to.
      fileParams.put(key, paramList);
    }
  }

  /**
   * Puts the existing files of the list under the key.
   *
   * @param key
   * @param fileList
   * @param fileName
   * @param contentType
   * @throws FileNotFoundException
   */
  public void putFileList(final String key, final List<File> fileList,
      final String fileName, final String contentType)
      throws FileNotFoundException {
    // A null or empty list returns before the map is created or touched.
    if (null == fileList || fileList.isEmpty()) {
      return;
    }
    if (null == fileParams) {
      fileParams = new ConcurrentHashMap<String, List<FileParam>>();
    }
    List<FileParam> paramList = new ArrayList<RequestParams.FileParam>();
    for (File file : fileList) {

      // Null and nonexistent files are dropped one by one; if none exist, an empty list is still
      // stored under the key and replaces what was there.
      if (null != file && file.exists()) {

        // Every accepted file shares the same fileName and contentType.
        paramList.add(new FileParam(file, fileName, contentType));

      }
    }
    fileParams.put(key, paramList);
  }

  /**
   * True when the request carries more than one body part, or one part plus form fields. For
   * example, one JSON body and one file give 2, so true; one file alone gives 1 and stays false
   * unless requestDataMap has entries.
   */
  public boolean isMultipartEntity() {
    // A forced multipart request skips all counting.
    if (forceMultipartEntity) {
      return true;
    }
    int len = 0;
    // Each byte map entry counts as one part; two or more always force multipart.
    if (null != requestByteMap) {
      len = requestByteMap.size();
    }
    if (len > 1) {
      return true;
    }
    if (null != requestJsonData) {
      // The JSON body counts as a single part, whatever its size.
      len += 1;
    }
    if (len > 1) {
      return true;
    }
    if (null != fileParams) {
      // Each file key counts once, however many files its list holds.
      len += fileParams.size();
    }
    if (len > 1) {

      return true;
    } else if (len > 0) {
      // Form fields alone never make the request multipart; they only do with at least one other
      // part.
      if (null != requestDataMap && requestDataMap.size() > 0) {
        return true;
      }
    }
    return false;
  }

  /**
   * @return the encryption
   */
  public boolean isEncryption() {
    return encryption;
  }

  /**
   * @param encryption the encryption to set
   */
  public void setEncryption(boolean encryption) {
    this.encryption = encryption;
  }

  public boolean isFastMode() {
    return fastMode;
  }

  /**
   * Sets the fast mode.
   *
   * @param fastMode the new fast mode
   */
  public void setFastMode(boolean fastMode) {
    this.fastMode = fastMode;
  }

  public Header[] getHeaders() {
    return headers;
  }

  /**
   * @return the extHeaders
   */
  public Map<String, String> getExtHeaders() {
    return extHeaders;
  }

  /**
   * @param extHeaders the extHeaders to set
   */
  public void setExtHeaders(Map<String, String> extHeaders) {
    this.extHeaders = extHeaders;
  }



  public void setHeaders(Header[] headers) {
    this.headers = headers;
  }

  public void setForceMultipartEntity(boolean force) {
    this.forceMultipartEntity = force;
  }

  /**
   * @ClassName: RequestParams.FileParam
   */
  public static final class FileParam {
    public final File file;
    public final String fileName;
    public final String contentType;

    public FileParam(File file, String fileName, String contentType) {
      this.file = file;
      this.fileName = fileName;
      this.contentType = contentType;
    }

  }

}
