/*
 * Fetches the IM server list from the application's server endpoint, parses each entry into an
 * ImServerInfo, and writes the first enabled entry into the given Configuration as XMPP host, XMPP
 * port and HTTP base path. When the request throws, reports no success, or lists no enabled
 * server, the configuration is left unchanged.
 */
package cc.velroro.circle.share;

import android.content.Context;

import cc.velroro.circle.config.Configuration;
import cc.velroro.circle.network.CommonParams;
import cc.velroro.circle.network.UrlBuilder;

import com.velroro.common.network.ResponseParser;
import com.velroro.common.network.JsonRequest2;
import com.velroro.common.network.ResponseResult;
import com.velroro.common.network.ResultData;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class ImServerLoader {
  private static final class ImServerInfo implements ResultData {
    private String address;
    private int xmppPort;
    private int httpPort;
    private boolean enabled;
    
    public final String getAddress() {
      return address;
    }
    
    public final int getXmppPort() {
      return xmppPort;
    }
    
    public final int getHttpPort() {
      return httpPort;
    }

    @Override
    public String toString() {
      return "IMServerInfoResult [address=" + address + ", xmppPort="
          + xmppPort + ", httpPort=" + httpPort + ", enabled=" + enabled + "]";
    }
    
  }
  
  private static final ResponseParser<Object> serverParser = new ResponseParser<Object>() {

    @Override
    public Object parse(JSONObject json) throws JSONException {
        // Every key is required, since getInt and getString throw JSONException when it is
        // missing; a server counts as enabled only when enable equals 1.
        int enable = json.getInt("enable");
      ImServerInfo info = new ImServerInfo();
      info.address = json.getString("address");
      info.xmppPort = json.getInt("xmpp_port");
      info.httpPort = json.getInt("http_port");
      info.enabled = enable == 1;
      return info;
    }
  };

  public static void loadImServer(Context context, Configuration config) {
    String imServerUrl = UrlBuilder.appUrl(context, "/Application/social/imserver.do");
    ImServerInfo info = null;
    JsonRequest2 request = new JsonRequest2(imServerUrl);
    ResponseResult result;
    try {
      // An exception from the request is printed and handled like a failed result.
      result = CommonParams.executeWithTag(context, request, serverParser, "server");
    } catch (Exception e) {
      e.printStackTrace();
      result = null;
    }
    if (result != null && result.isSuccess()) {
            List<ImServerInfo> list = (List<ImServerInfo>) result.getResultData();
            if (list != null && list.size() > 0) {
                // use the first enabled server
                Iterator<ImServerInfo> iterator = list.iterator();
                // List order decides which enabled server is used.
                while (iterator.hasNext()) {
                    ImServerInfo tmp = iterator.next();
                    if (tmp.enabled) {
                        info = tmp;
                        break;
                    }
                }
            }
    }
    if (info != null) {
      config.setImXMPPServer(info.getAddress());
      config.setImServerPort(info.getXmppPort());
      String httpServerAddres = String.format("http://%1$s:%2$d/imserver/", info.getAddress(), info.getHttpPort());
      config.setImHttpServerPath(httpServerAddres);
    }
  }
}
