// Stand-in for the old WeChat open SDK (not served): a plain share service; it reports WeChat as
// installed only when its app is, and as too old to share to the timeline.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject {

    public String webpageUrl;
}
