/*
 * Wraps the Umeng social SDK around one UMSocialService controller. initSocialSSO registers
 * handlers for Sina Weibo, QQ, QZone, WeChat and WeChat Moments. setShareContent builds content
 * for each platform from the same title, text, URL and optional bitmap. openShare sets up the
 * platform panel, registers the post listener and opens the panel. The listener calls
 * CompleteListener only on status 200, so a typical call order is initSocialSSO, setShareContent,
 * setCompleteListener, then openShare.
 */
package com.altetro.rebirth.utils;

import android.app.Activity;
import android.graphics.Bitmap;

import com.altetro.rebirth.R;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

/**
 * Umeng分享
 */
public class UmengShareUtil {
    /**
     * Every content setter, openShare and getmController act on this one controller.
     */
    private final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
    private Activity activity;

    public UmengShareUtil(Activity activity) {
        this.activity = activity;
    }

    /**
     * Each handler is built with the activity and added to the SDK with addToSocialSDK. The QQ and
     * QZone handlers take an app id and key; the WeChat handlers take an app id and secret.
     */
    public void initSocialSSO() {
        //新浪微博
        SinaSsoHandler sinaSsoHandler = new SinaSsoHandler(activity);
        sinaSsoHandler.addToSocialSDK();

        //qq
        UMQQSsoHandler qqHandler = new UMQQSsoHandler(activity, "YOUR_QQ_APP_ID",
                "YOUR_QQ_APP_KEY");
        qqHandler.addToSocialSDK();
        QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(activity, "YOUR_QQ_APP_ID",
                "YOUR_QQ_APP_KEY");
        qZoneSsoHandler.addToSocialSDK();

        //微信
        UMWXHandler wxHandler = new UMWXHandler(activity,"YOUR_WX_APP_ID","YOUR_WX_APP_SECRET");
        wxHandler.addToSocialSDK();
        // 支持微信朋友圈
        UMWXHandler wxCircleHandler = new UMWXHandler(activity,"YOUR_WX_APP_ID","YOUR_WX_APP_SECRET");

        // setToCircle(true) sends this second WeChat handler to Moments instead of a chat.
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();
    }

    public void setWXShareContent(String title,String content ,String url,Bitmap bitmap) {
        // 设置微信好友分享内容
        WeiXinShareContent weixinContent = new WeiXinShareContent();
        // 设置分享文字
        if(bitmap == null){
            weixinContent.setShareContent(content);
            // 设置title
            weixinContent.setTitle(title);
            // 设置分享内容跳转URL
            weixinContent.setTargetUrl(url);
            // With no bitmap, the share carries text, title and link, plus the app's share logo as
            // its image.
            UMImage localImage = new UMImage(activity, R.drawable.logo_share);
            // 设置分享图片
            weixinContent.setShareImage(localImage);
        }else{
            // With a bitmap, only the image is set, and title, text and URL are dropped, so the
            // share is image-only. The other platform setters follow the same pattern.
            UMImage localImage = new UMImage(activity, bitmap);
            weixinContent.setShareImage(localImage);

        }
        mController.setShareMedia(weixinContent);

    }

    public void setWXCircleShareContent(String title,String content,String url,Bitmap bitmap){
        // 设置朋友圈分享的内容
        CircleShareContent circleMedia = new CircleShareContent();
        if(bitmap == null){
            circleMedia.setShareContent(content);
            circleMedia.setTitle(title);
            UMImage localImage = new UMImage(activity, R.drawable.logo_share);
            circleMedia.setShareImage(localImage);
            circleMedia.setTargetUrl(url);
        }else{
            UMImage localImage = new UMImage(activity, bitmap);
            circleMedia.setShareImage(localImage);
        }
        // The WeChat Moments content is set on the same shared controller.
        mController.setShareMedia(circleMedia);
    }

    public void setQQShareContent(String title,String content,String url,Bitmap bitmap){
        // qq分享内容
        QQShareContent qqShareContent = new QQShareContent();
        if(bitmap == null){
            qqShareContent.setTitle(title);
            qqShareContent.setTargetUrl(url);
            qqShareContent.setShareContent(content);
            UMImage localImage = new UMImage(activity, R.drawable.logo_share);
            qqShareContent.setShareImage(localImage);
            // The target URL is set both before and after the text, with the same value.
            qqShareContent.setTargetUrl(url);
        }else{
            UMImage localImage = new UMImage(activity, bitmap);
            qqShareContent.setShareImage(localImage);
        }
        mController.setShareMedia(qqShareContent);
    }
    public void setQZoneShareContent(String title,String content,String url,Bitmap bitmap){
        // 设置QQ空间分享内容
        QZoneShareContent qZoneShareContent = new QZoneShareContent();
        if(bitmap == null){
            qZoneShareContent.setTitle(title);
            qZoneShareContent.setTargetUrl(url);
            qZoneShareContent.setShareContent(content);
            UMImage localImage = new UMImage(activity, R.drawable.logo_share);
            qZoneShareContent.setShareImage(localImage);
            qZoneShareContent.setTargetUrl(url);
        }else{
            UMImage localImage = new UMImage(activity, bitmap);
            qZoneShareContent.setShareImage(localImage);
        }
        // The QZone content is set on the shared controller like the others.
        mController.setShareMedia(qZoneShareContent);
    }

    public void setSinaShareContent(String title,String content,String url,Bitmap bitmap){
        SinaShareContent sinaShareContent;
        if(bitmap == null){
            sinaShareContent = new SinaShareContent();
            sinaShareContent.setTitle(title);
            sinaShareContent.setTargetUrl(url);
            // The Weibo text gets ",新浪微博" added to the end. For example, content "hi" becomes
            // "hi,新浪微博".
            sinaShareContent.setShareContent(content + ",新浪微博");
            UMImage localImage = new UMImage(activity, R.drawable.logo_share);
            sinaShareContent.setShareImage(localImage);
            sinaShareContent.setTargetUrl(url);
        }else{
            sinaShareContent = new SinaShareContent();
            UMImage localImage = new UMImage(activity, bitmap);
            sinaShareContent.setShareImage(localImage);
        }
        mController.setShareMedia(sinaShareContent);
    }

    /**
     * Fills all five platforms from one set of arguments. A null bitmap picks the text, link and
     * logo share on each platform.
     */
    public void setShareContent(String title,String content,String url,Bitmap bitmap){
        // 设置新浪微博分享内容
        setSinaShareContent(title,content,url,bitmap);
        // 设置微信好友分享内容
        setWXShareContent(title, content, url, bitmap);
        // 设置微信圈分享内容
        setWXCircleShareContent(title,content,url,bitmap);
        // qq分享内容
        setQQShareContent(title, content, url, bitmap);
        // 设置QQ空间分享内容
        setQZoneShareContent(title,content, url, bitmap);
    }



    public void openShare() {
        // The panel lists only WeChat, Moments, QQ and QZone, in that order; Sina Weibo is not
        // among them.
        mController.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN,
                SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE);
        mController.getConfig().setPlatformOrder(SHARE_MEDIA.WEIXIN,
                SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE);
        // The same listener object is registered on each openShare call.
        mController.registerListener(mShareListener);//设置分享监听
        mController.openShare(activity, false);
    }

    /**
     * Exposes the shared controller for SDK calls that this class does not wrap.
     */
    public UMSocialService getmController() {
        return mController;
    }

    /**
     * onStart does nothing. onComplete passes on success only when stCode is 200, so other status
     * codes reach no one.
     */
    SocializeListeners.SnsPostListener mShareListener = new SocializeListeners.SnsPostListener() {

        @Override
        public void onStart() {

        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int stCode,
                               SocializeEntity entity) {
            if(completeListener != null && stCode==200){
                completeListener.complete();
            }
        }
    };

    /**
     * completeListener is read when a share completes, so it can be set after openShare as long as
     * that happens before completion.
     */
    public void setCompleteListener(CompleteListener completeListener) {
        this.completeListener = completeListener;
    }

    private CompleteListener completeListener;
    public interface CompleteListener{
        void complete();
    }

}
