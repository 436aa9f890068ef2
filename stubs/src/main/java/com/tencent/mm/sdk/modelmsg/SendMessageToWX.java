// Stand-in for the old WeChat open SDK (not served): a plain share service; it reports WeChat as
// installed only when its app is, and as too old to share to the timeline.
package com.tencent.mm.sdk.modelmsg;

public class SendMessageToWX {

    public static class Req {
        public static final int WXSceneTimeline = 1;

        public String transaction;
        public WXMediaMessage message;
        public int scene;
    }
}
