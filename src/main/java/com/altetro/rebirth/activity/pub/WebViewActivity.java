/*
 * Shows either a remote page or a page bundled in assets inside a WebView, driven by intent extras
 * for the address, title, module name, title-bar visibility and local flag. onCreate reads the
 * extras and normalises the address, then initUI configures the WebView. It hooks up a page client
 * that diverts tel: links, a chrome client that handles full-screen video, progress, titles and
 * file picking, and a script bridge named jsToAndroid. The back key and the back(View) handler
 * follow one rule: leave full-screen video first, then step back in page history, and otherwise
 * close.
 */
package com.altetro.rebirth.activity.pub;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.RealTimePlayActivity;
import com.altetro.rebirth.base.BaseActivity;
import com.altetro.rebirth.utils.AssetsUtils;
import com.altetro.rebirth.utils.ToastUtil;
import com.altetro.rebirth.utils.Utils;

public class WebViewActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = "WebActivity";
    private ProgressBar vProgress;
    /**
     * Set from the url extra; for local pages it holds an asset path rather than a web address.
     */
    public String url = "";
    public String title = "";
    private View vHeader;
    private WebView webView;

    private ValueCallback<Uri> mUploadMessage;
    private View xCustomView;
    private WebChromeClient.CustomViewCallback xCustomViewCallback;
    private FrameLayout videoView;
    private DefaultWebChromeClient xwebchromeclient;
    public boolean isShowTitleBar; // 是否显示标题,false就是不显示
    private final static int FILECHOOSER_RESULTCODE = 100;
    private String moduleName;
    private boolean isLocal = false;// 是否是本地的url（android_assets）

    public void onCreate(Bundle bd) {
        super.onCreate(bd);
        setContentView(R.layout.activity_webview);
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        moduleName = getIntent().getStringExtra("moduleName");
        isShowTitleBar = getIntent().getBooleanExtra("isShowTitleBar", true);
        isLocal = getIntent().getBooleanExtra("local", false);

        if (!isLocal && !url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }
        initUI();
    }

    public void initUI() {
        vHeader = findViewById(R.id.header);
        if (isShowTitleBar) {
            vHeader.setVisibility(View.VISIBLE);
        } else {
            vHeader.setVisibility(View.GONE);
        }
        initTitleBar();
        vProgress = (ProgressBar) findViewById(R.id.progress);
        webView = (WebView) findViewById(R.id.web);
        WebSettings webSettings = webView.getSettings();
        webSettings.setAllowFileAccess(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptEnabled(true);
        // Page scripts reach the JsToAndroid methods through the global name jsToAndroid.
        webView.addJavascriptInterface(new JsToAndroid(), "jsToAndroid");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any URL containing tel: is treated as a phone link, and the number is whatever
                // follows the last tel:, so tel:12345 gives 12345.
                if (url.contains("tel:")) {
                    String mobile = url.substring(url.lastIndexOf("tel:") + "tel:".length());
                    call(mobile);
                } else {
                    // Other URLs load in this same WebView, and returning true stops the WebView
                    // from handling the navigation itself.
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
        });
        xwebchromeclient = new DefaultWebChromeClient();
        webView.setWebChromeClient(xwebchromeclient);

        // For a local page, url is an asset path, and the base URL under android_asset lets
        // relative links and images in the HTML resolve against bundled assets.
        if (isLocal) {
            String html = AssetsUtils.loadText(this, url);
            webView.loadDataWithBaseURL("file:///android_asset/" + url, html, "text/html", "UTF-8", null);
        } else {
            webView.loadUrl(url);
            // The chrome client's onProgressChanged hides this dialog again.
            loadingDialogUtil.show("");
        }

    }

    // 是否处于全屏视频状态
    public boolean inCustomView() {
        // xCustomView is set only while the chrome client shows a full-screen view, and it is
        // cleared when that view is hidden.
        return (xCustomView != null);
    }

    // 退出全屏视频
    public void hideCustomView() {
        xwebchromeclient.onHideCustomView();
    }

    private void initTitleBar() {
        tv_title.setText(title);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // When title matches moduleName, the key goes to default handling and skips page history.
        // onReceivedTitle can overwrite title with the page's own title, so this match can change
        // after loading.
        if (!Utils.isEmpty(title) && title.equals(moduleName)) {
            result = super.onKeyDown(keyCode, event);
        } else if (webView.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK) {
            if (inCustomView()) {
                hideCustomView();
            } else {
                webView.goBack();
            }
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    public class JsToAndroid {

        // js调用android这个方法,并把url,列表集合,title传递进去
        @JavascriptInterface
        public void getVideoUrl(String videoUrl, String title, int[] list) {

            // The extras videoUrl, list and title carry the script's arguments unchanged.
            Intent intent = new Intent(WebViewActivity.this, RealTimePlayActivity.class);
            intent.putExtra("videoUrl", videoUrl);
            intent.putExtra("list", list);
            intent.putExtra("title", title);
            startActivity(intent);
        }

        // js超时退出
        @JavascriptInterface
        public void sessionExpired() {
            ToastUtil.showToast(WebViewActivity.this, "由于您长时间未操作，将自动返回家校主页面!");
            WebViewActivity.this.finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // Only the file chooser request is handled here, and only while a page is waiting on
        // mUploadMessage.
        if (requestCode == FILECHOOSER_RESULTCODE && null != mUploadMessage) {

            // A cancelled pick or missing data yields null, which the page still receives.
            Uri result = (null != intent && RESULT_OK == resultCode) ? intent.getData() : null;

            mUploadMessage.onReceiveValue(result);

            // Clearing the callback lets openFileChooser start a new pick; while it is set,
            // further requests are ignored.
            mUploadMessage = null;

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        xCustomView = null;
        // Detaching both clients stops callbacks into this finished activity, and webView is null
        // from this point on.
        webView.setWebViewClient(null);
        webView.setWebChromeClient(null);
        webView = null;
    }

    private class DefaultWebChromeClient extends WebChromeClient {
        /**
         * Inflated on the first request and reused for every later video load.
         */
        private View xprogressvideo;

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            vHeader.setVisibility(View.GONE);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            webView.setVisibility(View.GONE);
            // If a custom view is already showing, the new one is dismissed at once through its
            // callback, while the header and page stay hidden.
            if (xCustomView != null) {
                callback.onCustomViewHidden();
            } else {
                xCustomViewCallback = callback;
                xCustomView = view;
                // 加入到容纳视频的容器
                videoView = (FrameLayout) WebViewActivity.this.findViewById(R.id.fl_video);
                videoView.addView(view);
                videoView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onHideCustomView() {
            // Runs only while a view is showing, so hideCustomView does nothing otherwise. It
            // restores portrait, header and page, removes the view from fl_video, and notifies the
            // WebView through the stored callback.
            if (xCustomView != null) {
                vHeader.setVisibility(View.VISIBLE);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                xCustomView.setVisibility(View.GONE);
                videoView.removeView(xCustomView);
                xCustomView = null;
                videoView.setVisibility(View.GONE);
                xCustomViewCallback.onCustomViewHidden();
                webView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public View getVideoLoadingProgressView() {
            if (xprogressvideo == null) {
                LayoutInflater inflater = LayoutInflater.from(WebViewActivity.this);
                xprogressvideo = inflater.inflate(R.layout.video_loading_progress, null);
            }
            return xprogressvideo;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // newProgress runs from 0 to 100, and the bar stays visible until a load reports 100.
            vProgress.setProgress(newProgress);
            if (newProgress == 100) {
                vProgress.setVisibility(View.GONE);
                loadingDialogUtil.hide();
            } else {
                vProgress.setVisibility(View.VISIBLE);
                loadingDialogUtil.hide();
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // The page's own title replaces the intent title, except when the intent title is
            // 文档预览, which is kept.
            if (!"文档预览".equals(WebViewActivity.this.title)) {// 文档预览title特殊处理
                WebViewActivity.this.title = title;
                tv_title.setText(title);
            }
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            if (mUploadMessage == null) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                // The result comes back through onActivityResult, matched by
                // FILECHOOSER_RESULTCODE.
                WebViewActivity.this.startActivityForResult(Intent.createChooser(i, "File Chooser"),
                        FILECHOOSER_RESULTCODE);
            }
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            openFileChooser(uploadMsg, "");
        }

        @Override
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType,
                String capture) {
            openFileChooser(uploadMsg, acceptType);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void back(View v) {
        // A title equal to moduleName finishes the screen, the same rule onKeyDown uses.
        if (!Utils.isEmpty(title) && title.equals(moduleName)) {
            finish();
        }
        // With page history, this leaves full-screen video or goes back one page; with no history,
        // it closes the screen.
        if (webView.canGoBack()) {
            if (inCustomView()) {
                hideCustomView();
            } else {
                webView.goBack();
            }
        } else {
            finish();
        }
    }
}
