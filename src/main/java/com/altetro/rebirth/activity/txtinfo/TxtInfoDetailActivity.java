/*
 * Shows one text-information entry, passed in as the "txtInfo" extra, as a server-rendered page in
 * an X5 WebView, with a drop-down menu to edit, share, publish or take down, and delete it.
 * onCreate builds the page URL from the entry id and picks the publish-or-take-down label from
 * auditStatus before initUI wires the header, WebView and menu. Edit starts TxtInfoAddActivity and
 * share opens the share panel with the same URL. Delete and status change post requests: delete
 * ends the activity with RESULT_OK, while a status change only flips auditStatus locally.
 * getChildView fills an alternative popup layout with the same actions, gated by stored permission
 * flags.
 */
package com.altetro.rebirth.activity.txtinfo;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.velroro.utils.ImageLoaderUtils;
import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.txtinfo.entity.TxtInfo;
import com.altetro.rebirth.base.BaseActivity;
import com.altetro.rebirth.base.BaseApplication;
import com.altetro.rebirth.http.volley.VolleyUtil;
import com.altetro.rebirth.loaddata.HttpUrl;
import com.altetro.rebirth.utils.ToastUtil;
import com.altetro.rebirth.utils.UmengShareUtil;
import com.altetro.rebirth.utils.ui.DialogUtil;
import com.altetro.rebirth.view.popmenu.DropMenuTextinfoUtil;
import com.altetro.rebirth.view.popmenu.DropPopMenu;
import com.altetro.rebirth.view.popmenu.MenuItem;
import com.altetro.rebirth.view.popup.CommonPopupWindow;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 文本详细信息
 */
public class TxtInfoDetailActivity extends BaseActivity implements CommonPopupWindow.ViewInterface {

    /**
     * Must be present in the launching intent: onCreate reads its id with no null check.
     */
    private TxtInfo txtInfo;

    private ProgressBar vProgress;
    private WebView webView;
    private ImageView iv_avatar, iv_right;
    private TextView tv_name;

    private CommonPopupWindow popupWindow;
    private DropPopMenu dropPopMenu;

    /**
     * Page address, also used as the share link, so the shared page is the one being displayed.
     */
    private String url;

    /**
     * Label and icon for the status action. When auditStatus is "1" they offer take-down; for any
     * other value they offer publish.
     */
    private String operateName;
    private Drawable drawable;

    private UmengShareUtil umengShareUtil;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_txt_info_detail);
        txtInfo = (TxtInfo) getIntent().getSerializableExtra("txtInfo");
        // For id 42 this gives domain + "/ecloud/Home/InfoManage/appMessageDetail?id=42".
        url = BaseApplication.domain + "/ecloud/Home/InfoManage/appMessageDetail?id=" + txtInfo.id;
        umengShareUtil = new UmengShareUtil(this);
        // Share support is set up once here, before any menu action can call toShare.
        umengShareUtil.initSocialSSO();
        if ("1".equals(txtInfo.auditStatus)) {
            operateName = "下架";
            drawable = getResources().getDrawable(R.drawable.icon_material_put_off);
        } else {
            operateName = "发布";
            drawable = getResources().getDrawable(R.drawable.icon_material_put_on);
        }
        initUI();
    }

    /**
     * 初始化视图
     */
    public void initUI() {

        iv_avatar = findViewById(R.id.iv_avatar);
        tv_name = findViewById(R.id.tv_name);
        // Falls back to default_avatar for the creator's head image.
        ImageLoaderUtils.displayImg(this, iv_avatar, txtInfo.createUserHeadUrl, null, R.drawable.default_avatar);
        tv_name.setText(txtInfo.createUserName);

        iv_right = findViewById(R.id.iv_right);
        iv_right.setImageResource(R.drawable.btn_more);
        iv_right.setVisibility(View.VISIBLE);
        iv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupWindow(v);
            }
        });

        vProgress = findViewById(R.id.progress);
        webView = findViewById(R.id.webview);
        WebSettings webSetting = webView.getSettings();
        // The settings enable JavaScript, DOM storage, app cache, geolocation and zoom. Cache,
        // database and geolocation data go to private app directories that getDir creates with
        // mode 0.
        webSetting.setAllowFileAccess(true);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSetting.setSupportZoom(true);
        webSetting.setBuiltInZoomControls(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setSupportMultipleWindows(false);
        webSetting.setAppCacheEnabled(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setJavaScriptEnabled(true);
        webSetting.setGeolocationEnabled(true);
        // Leaves the app cache size effectively uncapped.
        webSetting.setAppCacheMaxSize(Long.MAX_VALUE);
        webSetting.setAppCachePath(this.getDir("appcache", 0).getPath());
        webSetting.setDatabasePath(this.getDir("databases", 0).getPath());
        webSetting.setGeolocationDatabasePath(this.getDir("geolocation", 0)
                .getPath());
        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Each link is loaded inside this same WebView, and returning true tells the
                // WebView the navigation is handled. The injected script then limits every img to
                // the view's width with an automatic height. It runs right after the new load
                // starts.
                view.loadUrl(url);
                webView.loadUrl("javascript:(function(){" + "var objs = document.getElementsByTagName('img'); " + "for(var i=0;i<objs.length;i++)  " + "{" + "var img = objs[i];       "
                        + "img.style.maxWidth = '100%'; img.style.height = 'auto';  " + "}" + "})()");
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {

            // Hold the fullscreen view and its callback between onShowCustomView and
            // onHideCustomView.
            IX5WebChromeClient.CustomViewCallback callback;
            View myVideoView;

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                return super.onJsConfirm(view, url, message, result);
            }

            @Override
            public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback customViewCallback) {
                myVideoView = view;
                callback = customViewCallback;
                ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
                // Fullscreen video is placed over the whole window through the decor view,
                // matching parent in both dimensions.
                decorView.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }

            @Override
            public void onHideCustomView() {

                // The callback is told first and then cleared, and the view is detached and
                // cleared. Both are null-checked, so a second hide call does nothing.
                if (callback != null) {
                    callback.onCustomViewHidden();
                    callback = null;
                }
                if (myVideoView != null) {
                    ViewGroup viewGroup = (ViewGroup) myVideoView.getParent();
                    viewGroup.removeView(myVideoView);
                    myVideoView = null;
                }

            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(null, url, message, result);
            }

            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                super.onProgressChanged(webView, newProgress);
                vProgress.setProgress(newProgress);
                // The bar hides only at exactly 100; the loading dialog shown after loadUrl is
                // hidden on the first progress report.
                loadingDialogUtil.hide();
                if (newProgress == 100) {
                    vProgress.setVisibility(View.GONE);
                } else {
                    vProgress.setVisibility(View.VISIBLE);
                }
            }

        });
        // The loading dialog is shown after loadUrl and cannot be cancelled. It closes on the
        // first onProgressChanged call.
        webView.loadUrl(url);
        loadingDialogUtil.showUnCancelDialog("");
    }

    /**
     * 重写该方法使返回键点击事件改为webView自身的回退操作
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // The back key steps back through web history while there is any; otherwise default key
        // handling applies.
        if (webView.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK) {
            webView.goBack();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is destroyed together with the activity.
        webView.destroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void back(View v) {
        // The title-bar back button follows the same rule as the hardware back key, finishing only
        // when there is no web history left.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    /**
     * 显示菜单
     */
    private void showPopupWindow(View anchor) {

        // The menu object is created once and reused. Its items are rebuilt on every open from the
        // creator id and auditStatus, so the list reflects a status changed by toAudit since the
        // last open.
        if (dropPopMenu == null) {
            dropPopMenu = new DropPopMenu(this);
            dropPopMenu.setIsShowIcon(true);
            dropPopMenu.setItemTextColor(getResources().getColor(R.color.color_gray_96a8b8));
        }

        dropPopMenu.setMenuList(DropMenuTextinfoUtil.getMenuList(this, txtInfo.createUserId, txtInfo.auditStatus));

        dropPopMenu.setOnItemClickListener(new DropPopMenu.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id, MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.menu_textinfo_edit:
                        toEdit();
                        break;
                    case R.id.menu_textinfo_share:
                        toShare();
                        break;
                    case R.id.menu_textinfo_publish:
                        // Publish/take-down and delete each ask for confirmation; the request runs
                        // only when the sure button is pressed.
                        DialogUtil dialogUtilPublish = new DialogUtil(TxtInfoDetailActivity.this, false);
                        dialogUtilPublish.showDialog("确定" + operateName, "", new DialogUtil.OnDialogSureClickListener() {
                            @Override
                            public void onDialogSureBtnClick() {
                                toAudit();
                            }
                        });
                        break;
                    case R.id.menu_textinfo_delete:
                        DialogUtil dialogUtil = new DialogUtil(TxtInfoDetailActivity.this, false);
                        dialogUtil.showDialog("确定删除", "", new DialogUtil.OnDialogSureClickListener() {
                            @Override
                            public void onDialogSureBtnClick() {
                                toDelete();
                            }
                        });
                        break;
                }
            }
        });

        dropPopMenu.show(anchor);
    }

    /**
     * 初始化子控件
     */
    @Override
    public void getChildView(View view, int layoutResId) {
        // Only the popup_txt_info layout is filled; any other layout id is left untouched.
        if (layoutResId == R.layout.popup_txt_info) {
            TextView tv_1 = view.findViewById(R.id.tv_1);
            tv_1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    toEdit();
                }
            });
            // Edit appears only with the stored "modifyTxtInfo" flag.
            if (spu.getBoolean("modifyTxtInfo", false)) {
                tv_1.setVisibility(View.VISIBLE);
            } else {
                tv_1.setVisibility(View.GONE);
            }
            TextView tv_2 = view.findViewById(R.id.tv_2);
            tv_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    toShare();
                }
            });
            TextView tv_3 = view.findViewById(R.id.tv_3);
            tv_3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    DialogUtil dialogUtil = new DialogUtil(TxtInfoDetailActivity.this, false);
                    dialogUtil.showDialog("确定删除", "", new DialogUtil.OnDialogSureClickListener() {
                        @Override
                        public void onDialogSureBtnClick() {
                            toDelete();
                        }
                    });
                }
            });
            // Delete appears with "removeTxtInfo", or when the current user's id equals the
            // entry's createUserId.
            if (spu.getBoolean("removeTxtInfo", false)) {
                tv_3.setVisibility(View.VISIBLE);
            } else {
                if (spu.getString("userId").equals(txtInfo.createUserId)) {
                    tv_3.setVisibility(View.VISIBLE);
                } else {
                    tv_3.setVisibility(View.GONE);
                }
            }
            // Recomputed from the current auditStatus so the label and icon match after toAudit
            // has flipped the status.
            if ("1".equals(txtInfo.auditStatus)) {
                operateName = "下架";
                drawable = getResources().getDrawable(R.drawable.icon_material_put_off);
            } else {
                operateName = "发布";
                drawable = getResources().getDrawable(R.drawable.icon_material_put_on);
            }
            TextView tv_4 = view.findViewById(R.id.tv_4);
            tv_4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    DialogUtil dialogUtil = new DialogUtil(TxtInfoDetailActivity.this, false);
                    dialogUtil.showDialog("确定" + operateName, "", new DialogUtil.OnDialogSureClickListener() {
                        @Override
                        public void onDialogSureBtnClick() {
                            toAudit();
                        }
                    });
                }
            });
            tv_4.setText(operateName);
            // setCompoundDrawables draws a drawable only within explicit bounds, so they are set
            // here to its minimum size.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tv_4.setCompoundDrawables(drawable, null, null, null);
            // Take-down needs "putOffTxtInfo" and publish needs "putOnTxtInfo". Without the flag
            // for the current state, the action is hidden.
            if ("1".equals(txtInfo.auditStatus)) {
                if (spu.getBoolean("putOffTxtInfo", false)) {
                    tv_4.setVisibility(View.VISIBLE);
                } else {
                    tv_4.setVisibility(View.GONE);
                }
            } else {
                if (spu.getBoolean("putOnTxtInfo", false)) {
                    tv_4.setVisibility(View.VISIBLE);
                } else {
                    tv_4.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 编辑跳转
     */
    private void toEdit() {
        Intent intent = new Intent(TxtInfoDetailActivity.this, TxtInfoAddActivity.class);
        // Editing reuses TxtInfoAddActivity and passes only the entry id. It is started without
        // requesting a result.
        intent.putExtra("txtInfoId", txtInfo.id);
        startActivity(intent);
    }

    /**
     * 分享
     */
    private void toShare() {
        // The title and description are fixed strings; the link is the same URL the WebView
        // displays.
        umengShareUtil.setShareContent("宜教通-文字信息", "海量学习资源，随时随地学习", url, null);
        umengShareUtil.openShare();
    }

    /**
     * 删除操作
     */
    private void toDelete() {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", spu.getString("userId"));
        // The id is sent as a one-element list, the same shape toAudit sends under "ids".
        List<String> txtInfoIds = new ArrayList<>();
        txtInfoIds.add(txtInfo.id);
        params.put("txtInfoIds", txtInfoIds);
        VolleyUtil.requestJSONObject(this, Request.Method.POST, HttpUrl.URL_TXTINFO_DELETE, params, new VolleyUtil.IData() {
            @Override
            public void success(JSONObject jsonObject) {
                ToastUtil.showToast(TxtInfoDetailActivity.this, "删除成功");
                // RESULT_OK with an empty intent tells a caller that started this screen for a
                // result that the entry was removed.
                setResult(RESULT_OK, new Intent());
                finish();
            }

            @Override
            public void fail(String msg) {
                ToastUtil.showToast(TxtInfoDetailActivity.this, msg);
            }
        });
    }

    /**
     * 审核（发布/下架）
     */
    private void toAudit() {
        Map<String, Object> params = new HashMap<>();
        params.put("auditUserId", spu.getString("userId"));
        // The requested status is the opposite of the current one: "1" (published) sends 2 to take
        // the entry down, and any other value sends 1 to publish it.
        if ("1".equals(txtInfo.auditStatus)) {
            params.put("auditStatus", 2);
        } else {
            params.put("auditStatus", 1);
        }
        List<String> txtInfoIds = new ArrayList<>();
        txtInfoIds.add(txtInfo.id);
        params.put("ids", txtInfoIds);
        VolleyUtil.requestJSONObject(this, Request.Method.POST, HttpUrl.URL_TXTINFO_AUDIT, params, new VolleyUtil.IData() {
            @Override
            public void success(JSONObject jsonObject) {
                // On success only the local auditStatus is flipped, so the next menu open and
                // status request work from the new state. The displayed page is not reloaded here.
                if ("1".equals(txtInfo.auditStatus)) {
                    ToastUtil.showToast(TxtInfoDetailActivity.this, "下架成功");
                    txtInfo.auditStatus = "2";
                } else {
                    ToastUtil.showToast(TxtInfoDetailActivity.this, "发布成功");
                    txtInfo.auditStatus = "1";
                }

            }

            @Override
            public void fail(String msg) {
                ToastUtil.showToast(TxtInfoDetailActivity.this, msg);
            }
        });
    }
}
