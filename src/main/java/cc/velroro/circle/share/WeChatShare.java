/*
 * Shares a web page link with a title and thumbnail to the WeChat timeline through the WeChat SDK,
 * and does nothing when the app is not installed or reports too low an API level. Each method
 * builds and registers its own API object from the app ID stored in R.id.wechat_share_key, so
 * share creates three.
 */
package cc.velroro.circle.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cc.velroro.circle.R;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

public final class WeChatShare {
  public static void share(Context context, String title, String url, int imgId) {
    IWXAPI api = createApi(context);
    if (isInstalled(context) && supportsTimeline(context)) {
      WXWebpageObject mediaObject = new WXWebpageObject();
      mediaObject.webpageUrl = url;
      WXMediaMessage message = new WXMediaMessage(mediaObject);
      message.title = title;
      message.description = title;
      Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), imgId);
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      // The thumbnail is the drawable resource encoded as PNG bytes; PNG is lossless, so the
      // quality 100 has no effect.
      bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
      byte[] imageData = baos.toByteArray();
      message.thumbData = imageData;

      SendMessageToWX.Req req = new SendMessageToWX.Req();
      // The current time in milliseconds serves as the request's transaction tag.
      req.transaction = String.valueOf(System.currentTimeMillis());
      req.message = message;
      req.scene = SendMessageToWX.Req.WXSceneTimeline;
      api.sendReq(req);
    }
  }
  
  public static boolean isInstalled(Context context) {
    IWXAPI api = createApi(context);
    return api.isWXAppInstalled();
  }
  
  public static boolean supportsTimeline(Context context) {
    IWXAPI api = createApi(context);
    int wxSdkVersion = api.getWXAppSupportAPI();
    return wxSdkVersion >= 0x21020001;
  }

  private static IWXAPI createApi(Context context) {
    String wxId = context.getString(R.id.wechat_share_key);
    IWXAPI api = WXAPIFactory.createWXAPI(context, wxId, true);
    api.registerApp(wxId);
    return api;
  }
}
