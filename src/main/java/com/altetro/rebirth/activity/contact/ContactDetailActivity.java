/*
 * Shows one user's profile, fetched from the server by the id passed in the launching intent, and
 * lets the signed-in user edit their own gender, phone number and avatar. onCreate resolves the
 * ids, binds views and starts getContactDetail, whose success callback fills the shared member
 * field; most click handlers read that field and do nothing while it is still null. An avatar
 * change goes from the head-photo tap to HeadPortraitPreviewActivity with request code 100, back
 * through onActivityResult into modifyAvatar, which uploads the file and then broadcasts the new
 * URL as CMD messages. Phone edits made elsewhere come back as a ModifyTelnumEvent over EventBus,
 * registered in onCreate and unregistered in onDestroy.
 */
package com.altetro.rebirth.activity.contact;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.velroro.circle.managers.cache.CircleApplicationCache;
import com.velroro.circle.ui.fragment.FragmentFactory;
import com.velroro.utils.ImageLoaderUtils;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMMessage;
import com.altetro.rebirth.IMHelper;
import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.LoginActivity;
import com.altetro.rebirth.activity.MainIMActivity;
import com.altetro.rebirth.activity.circle.ClassCircleActivity;
import com.altetro.rebirth.activity.individual.HeadPortraitPreviewActivity;
import com.altetro.rebirth.activity.individual.ModifyTelnumActivity;
import com.altetro.rebirth.base.BaseActivity;
import com.altetro.rebirth.base.BaseApplication;
import com.altetro.rebirth.bean.ClassInfo;
import com.altetro.rebirth.bean.EmUser;
import com.altetro.rebirth.bean.Member;
import com.altetro.rebirth.bean.event.ModifyTelnumEvent;
import com.altetro.rebirth.dao.EmUserDao;
import com.altetro.rebirth.http.volley.VolleyUtil;
import com.altetro.rebirth.loaddata.HttpUrl;
import com.altetro.rebirth.ui.activity.ChatActivity;
import com.altetro.rebirth.utils.GsonUtil;
import com.altetro.rebirth.utils.ToastUtil;
import com.altetro.rebirth.utils.Utils;
import com.altetro.rebirth.utils.encrypt.TokenUtil;
import com.altetro.rebirth.utils.ui.LibDailogUtil;
import com.altetro.rebirth.view.CircleImageView;

import java.io.File;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 联系人详细信息
 */
public class ContactDetailActivity extends BaseActivity implements OnClickListener {

    public static final String TAG = "ContactDetailActivity";

    // 标题
    private String title = "详细资料";

    // 联系人Id
    private String contactUserId;
    // 用户Id
    private String userId;
    // 用户类型
    private String userType;
    // 是否是个人信息
    private boolean isMyself = false;

    // 头像
    private CircleImageView iv_head_photo;
    // 名字
    private TextView tv_name;
    // 性别图标
    private ImageView iv_gender;
    // 性别
    private TextView tv_gender_content;

    // 性别布局
    private RelativeLayout rl_item_gender;
    // 电话布局
    private RelativeLayout rl_item_phone;
    // 所属班级
    private RelativeLayout rl_item_class;
    // 班级圈
    private RelativeLayout rl_item_circle;

    // 手机号
    private TextView tv_phone_content;
    // 所属班级
    private TextView tv_class_content;

    // 发送消息
    private Button btn_send_message;

    /**
     * Built lazily on the first tap of the phone row and reused afterwards, so the edit, SMS and
     * dial entries are configured only once, from isMyself.
     */
    private PopupWindow popupWindow;

    /**
     * Created in onCreate before the detail request starts, because the request's success callback
     * and the avatar upload write contacts through it.
     */
    private EmUserDao emUserDao;

    // 信息
    private Member member;

    // 性别信息
    private String genderInfo = "男";
    // 性别码
    private int genderCode = 0;

    /**
     * Built lazily on the first tap of the gender row and reused; its choices act on the current
     * genderCode field at click time.
     */
    private PopupWindow genderPopupWindow;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered before any other setup so a ModifyTelnumEvent posted while this screen is
        // alive reaches onDataSynEvent.
        EventBus.getDefault().register(this);

        setContentView(R.layout.activity_contact_detail);

        // The contact id may arrive under either of two extra keys; the second is read only when
        // the first is missing or empty.
        contactUserId = getIntent().getStringExtra("contactUserId");

        if (Utils.isEmpty(contactUserId)) {
            contactUserId = getIntent().getStringExtra("cloudconstant_userid");
        }

        userId = spu.getString("userId");
        userType = spu.getString("userType");

        // initView has to run before the self check below, because that check uses rl_item_gender,
        // which is assigned inside initView.
        initView();

        if (userId.equals(contactUserId)) {
            isMyself = true;
            title = "个人信息";
            // The gender row is made visible only for one's own profile; initView leaves it as the
            // layout defines it, so for other contacts it cannot be edited here.
            rl_item_gender.setVisibility(View.VISIBLE);
        }

        userType = spu.getString("userType");

        emUserDao = new EmUserDao(this);

        // Started after emUserDao exists, since the success callback stores the fetched contact
        // through it.
        getContactDetail(contactUserId);

        // Listeners are attached last, after initView has assigned every view field they
        // reference.
        initListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the bus no longer delivers events to a
        // destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        // Every branch except the phone and gender rows needs member, so it does nothing until
        // getContactDetail has succeeded.
        switch (v.getId()) {
            case R.id.iv_head_photo:// 查看头像大图
                if (member != null) {
                    Intent intent = new Intent(this, HeadPortraitPreviewActivity.class);
                    intent.putExtra("avatar_url", member.avatarUrl);
                    // original = myself代表本人查看，original = other代表他人查看
                    if (spu.getString("userId").equals(member.userId)) {
                        intent.putExtra("original", "myself");
                    } else {
                        intent.putExtra("original", "other");
                    }
                    // Request code 100 is the one onActivityResult matches to start the avatar
                    // upload.
                    startActivityForResult(intent, 100);
                }
                break;
            case R.id.rl_item_circle:// 班级圈
                if (member != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("KEY_INDIVIDUALALBUM_TARGETUSERID", member.userId);
                    bundle.putString("entrance", "individual");
                    // The target user and entrance are handed over through the shared circle
                    // cache, not through intent extras, and must be set before ClassCircleActivity
                    // starts.
                    CircleApplicationCache.getInstance().setInitType(
                            FragmentFactory.FragmentType.FRAGMENT_CONTENT_INDIVIDUALALBUM, bundle);
                    Intent inte = new Intent(this, ClassCircleActivity.class);
                    startActivity(inte);
                }
                break;
            case R.id.rl_item_phone:// 手机号
                // Reachable only after the detail has loaded with a non-empty mobile, because the
                // row stays hidden otherwise.
                showPhoneWindow(v);
                break;
            case R.id.rl_item_class:// 所属班级
                Intent intentClass = new Intent(this, BelongClassActivity.class);
                if (member != null) {
                    intentClass.putExtra("userId", member.userId);
                    // Unlike the avatar branch, the self check here compares the intent's contact
                    // id with the stored user id rather than member.userId.
                    if (contactUserId.equals(userId)) {
                        intentClass.putExtra("FLAG_ORIGINAL", "MYSELF");
                    } else {
                        intentClass.putExtra("FLAG_ORIGINAL", "OTHER");
                    }
                    startActivity(intentClass);
                }
                break;
            case R.id.rl_item_gender:// 性别
                // Reachable only on one's own profile, since the gender row is shown only when
                // isMyself was set in onCreate.
                showGenderWindow(v);
                break;
            case R.id.btn_send_message:// 发送聊天信息
                if (member != null) {
                    Intent messageIntent = new Intent(this, ChatActivity.class);
                    messageIntent.putExtra("userId", member.userId);
                    startActivity(messageIntent);
                }
                break;
            default:
                break;
        }
    }

    private void initListener() {
        iv_head_photo.setOnClickListener(this);
        rl_item_gender.setOnClickListener(this);
        rl_item_phone.setOnClickListener(this);
        rl_item_class.setOnClickListener(this);
        rl_item_circle.setOnClickListener(this);
        btn_send_message.setOnClickListener(this);
    }

    private void initView() {
        // tv_title comes from BaseActivity; it is set here from the title field's value at the
        // moment initView runs.
        tv_title.setText(title);

        iv_head_photo = (CircleImageView) findViewById(R.id.iv_head_photo);
        tv_gender_content = (TextView) findViewById(R.id.tv_gender_content);
        tv_name = (TextView) findViewById(R.id.tv_name);
        iv_gender = (ImageView) findViewById(R.id.iv_gender);

        rl_item_gender = (RelativeLayout) findViewById(R.id.rl_item_gender);
        rl_item_phone = (RelativeLayout) findViewById(R.id.rl_item_phone);

        // Hidden until getContactDetail returns a member with a non-empty mobile number.
        rl_item_phone.setVisibility(View.GONE);

        rl_item_class = (RelativeLayout) findViewById(R.id.rl_item_class);
        rl_item_circle = (RelativeLayout) findViewById(R.id.rl_item_circle);

        tv_phone_content = (TextView) findViewById(R.id.tv_phone_content);
        tv_class_content = (TextView) findViewById(R.id.tv_class_content);

        btn_send_message = (Button) findViewById(R.id.btn_send_message);

        // No send-message button on one's own profile.
        if (contactUserId.equals(userId)) {// 本人
            btn_send_message.setVisibility(View.GONE);
        } else {
            btn_send_message.setVisibility(View.VISIBLE);
        }

        // Runs after the self check, so a stored userType of "1" hides the button for every
        // profile, overriding the branch above.
        if ("1".equals(userType)) {
            btn_send_message.setVisibility(View.GONE);
        }
    }

    /**
     * The window is inflated and wired only once; later calls just show the cached instance
     * anchored at the bottom of the screen.
     */
    private void showPhoneWindow(View v) {
        View convertView;
        if (popupWindow == null) {
            convertView = LayoutInflater.from(this).inflate(R.layout.popup_mobile, null);

            RelativeLayout rl_root = (RelativeLayout) convertView.findViewById(R.id.rl_root);
            // The root fills the whole full-screen window, so a touch on the area around the menu
            // closes it; returning true consumes that touch.
            rl_root.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    popupWindow.dismiss();
                    return true;
                }
            });

            TextView tv_edit_telnum = (TextView) convertView.findViewById(R.id.tv_edit_telnum);
            View dial_tel_line = convertView.findViewById(R.id.dial_tel_line);
            View send_line = convertView.findViewById(R.id.send_line);
            View edit_tel_line = convertView.findViewById(R.id.edit_tel_line);
            TextView tv_send_msg = (TextView) convertView.findViewById(R.id.tv_send_msg);
            TextView tv_dial = (TextView) convertView.findViewById(R.id.tv_dial);
            TextView tv_cancel = (TextView) convertView.findViewById(R.id.tv_cancel);

            // One's own profile offers only the edit entry; anyone else's offers send-SMS and
            // dial, each with its divider line.
            if (isMyself) {
                tv_edit_telnum.setVisibility(View.VISIBLE);
                edit_tel_line.setVisibility(View.VISIBLE);
                tv_send_msg.setVisibility(View.GONE);
                tv_dial.setVisibility(View.GONE);
                dial_tel_line.setVisibility(View.GONE);
                send_line.setVisibility(View.GONE);
            } else {
                tv_edit_telnum.setVisibility(View.GONE);
                edit_tel_line.setVisibility(View.GONE);
                tv_send_msg.setVisibility(View.VISIBLE);
                tv_dial.setVisibility(View.VISIBLE);
                dial_tel_line.setVisibility(View.VISIBLE);
                send_line.setVisibility(View.VISIBLE);
            }

            tv_edit_telnum.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    Intent intent = new Intent(ContactDetailActivity.this, ModifyTelnumActivity.class);
                    // The new number comes back through the ModifyTelnumEvent handled in
                    // onDataSynEvent, not through an activity result.
                    startActivity(intent);
                }
            });
            tv_send_msg.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    // member.mobile is read at click time; this entry is reachable only after the
                    // row became visible, which happens only with a non-empty mobile.
                    sendSms(member.mobile, "");
                }
            });
            tv_dial.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    call(member.mobile);
                }
            });
            tv_cancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });

            // Full-screen and focusable, so the menu takes input until dismissed.
            popupWindow = new PopupWindow(convertView, RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT, true);
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setTouchable(true);
            // A background drawable is set so the window reacts to outside touches and the back
            // key on older Android versions.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
        }

        popupWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Same lazy, build-once pattern as the phone window, with three gender choices using the codes
     * setGender understands: 1 male, 2 female, 0 secret.
     */
    private void showGenderWindow(View v) {
        View convertView;
        if (genderPopupWindow == null) {
            convertView = LayoutInflater.from(this).inflate(R.layout.popup_gender, null);

            RelativeLayout rl_root = (RelativeLayout) convertView.findViewById(R.id.rl_root);
            rl_root.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    genderPopupWindow.dismiss();
                    return true;
                }
            });

            TextView tv_boy = (TextView) convertView.findViewById(R.id.tv_boy);
            TextView tv_gril = (TextView) convertView.findViewById(R.id.tv_gril);
            TextView tv_secret = (TextView) convertView.findViewById(R.id.tv_secret);
            TextView tv_cancel = (TextView) convertView.findViewById(R.id.tv_cancel);

            tv_boy.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    genderPopupWindow.dismiss();
                    // A request is sent only when the choice differs from the current code; for
                    // example, with genderCode 1 a tap on male just closes the menu.
                    if (1 != genderCode) {
                        modifyContactGender(1);
                    }
                }
            });
            tv_gril.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    genderPopupWindow.dismiss();
                    if (2 != genderCode) {
                        modifyContactGender(2);
                    }
                }
            });
            tv_secret.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    genderPopupWindow.dismiss();
                    if (0 != genderCode) {
                        modifyContactGender(0);
                    }
                }
            });
            tv_cancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    genderPopupWindow.dismiss();
                }
            });

            genderPopupWindow = new PopupWindow(convertView, RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT, true);
            genderPopupWindow.setFocusable(true);
            genderPopupWindow.setOutsideTouchable(true);
            genderPopupWindow.setTouchable(true);
            genderPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        }

        genderPopupWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * 获取联系人详情
     *
     * @param userId 联系人Id
     */
    private void getContactDetail(String userId) {
        loadingDialogUtil.show("");
        // The parameter shadows the userId field: the stored signed-in user id is sent as "userId"
        // and the contact being viewed as "checkUserId".
        Map<String, Object> params = new HashMap<>();
        params.put("userId", spu.getString("userId"));
        params.put("checkUserId", userId);
        VolleyUtil.requestJSONObject(this, Method.GET, HttpUrl.URL_CONTACT_DETAIL, params, new VolleyUtil.IData() {
            @Override
            public void success(JSONObject response) {
                // The loading dialog shown above is hidden in both callbacks, success and fail.
                loadingDialogUtil.hide();
                String data = VolleyUtil.getData(response);
                // Replaces member wholesale; if parsing yields null, none of the views below are
                // touched and the click handlers stay inactive.
                member = GsonUtil.fromJson(data, Member.class);

                if (member != null) {
                    EmUser emUser = new EmUser(member.userId, member.userName, member.avatarUrl, 0, false);
                    // Caches the contact's id, name and avatar locally through EmUserDao.
                    emUserDao.add(emUser);

                    ImageLoaderUtils.displayImg(ContactDetailActivity.this, iv_head_photo, member.avatarUrl, null, R.drawable.default_avatar);
                    tv_name.setText(member.userName);

                    if (!Utils.isEmpty(member.gender)) {
                        // An empty gender keeps the previous code, which is 0 (secret) on first
                        // load; a non-empty value must be a decimal integer for parseInt to
                        // succeed.
                        genderCode = Integer.parseInt(member.gender);
                    }
                    setGender(genderCode);

                    if (Utils.isEmpty(member.mobile)) {
                        rl_item_phone.setVisibility(View.GONE);
                    } else {
                        rl_item_phone.setVisibility(View.VISIBLE);
                        tv_phone_content.setText(member.mobile);
                    }

                    // A member whose userType is "1" has no class circle entry.
                    if ("1".equals(member.userType)) {
                        rl_item_circle.setVisibility(View.GONE);
                    } else {
                        rl_item_circle.setVisibility(View.VISIBLE);
                    }

                    List<ClassInfo> classList = member.getClasses();
                    if (!Utils.listIsNullOrEmpty(classList)) {
                        // Names are joined with a trailing comma that is then cut off, e.g.
                        // classes "A" and "B" give "A,B," and the text "A,B".
                        String classNames = "";
                        for (ClassInfo classInfo : classList) {
                            classNames += classInfo.getClassName() + ",";
                        }
                        if (!Utils.isEmpty(classNames)) {
                            tv_class_content.setText(classNames.substring(0, classNames.length() - 1));
                        }
                    }
                }
            }

            @Override
            public void fail(String msg) {
                loadingDialogUtil.hide();
                ToastUtil.showToast(ContactDetailActivity.this, msg);
            }
        });
    }

    /**
     * The parameter shadows the genderCode field; the field changes only after the server
     * confirms, through setGender.
     */
    private void modifyContactGender(final int genderCode) {
        loadingDialogUtil.show("");
        Map<String, Object> params = new HashMap<>();
        params.put("gender", genderCode);
        // Sends the signed-in user's own id, not contactUserId; this is reached only from the
        // gender menu, which is shown only on one's own profile.
        params.put("userId", spu.getString("userId"));
        VolleyUtil.requestJSONObject(this, Method.GET, HttpUrl.URL_CONTACT_GENDER, params, new VolleyUtil.IData() {
            @Override
            public void success(JSONObject response) {
                loadingDialogUtil.hide();
                ToastUtil.showToast(ContactDetailActivity.this, "修改成功");
                setGender(genderCode);
            }

            @Override
            public void fail(String msg) {
                loadingDialogUtil.hide();
                ToastUtil.showToast(ContactDetailActivity.this, msg);
            }
        });
    }

    /**
     * 设置性别
     *
     * @param genderCodeInfo 性别码
     */
    public void setGender(int genderCodeInfo) {
        // The field is updated even for codes outside 0, 1 and 2; for those, the label and icon
        // keep whatever the previous call set, e.g. after code 2 then 5 the label still reads "女".
        genderCode = genderCodeInfo;
        // 性别 1是男 2女 0保密
        switch (genderCodeInfo) {
            case 1://男
                genderInfo = "男";
                iv_gender.setImageResource(R.drawable.gender_male);
                break;
            case 2://女
                genderInfo = "女";
                iv_gender.setImageResource(R.drawable.gender_female);
                break;
            case 0://保密
                genderInfo = "保密";
                iv_gender.setImageResource(R.drawable.gender_secret);
                break;

            default:
                break;
        }
        tv_gender_content.setText(genderInfo);
    }

    /**
     * 修改个人头像
     *
     * @param pic_path 头像路径
     */
    private void modifyAvatar(final String pic_path) {
        // A dialog that cannot be cancelled, shown while the multipart upload runs on a background
        // thread.
        loadingDialogUtil.showUnCancelDialog("");
        AsyncTask<Void, Void, String> mTask = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String resp_str = null;
                BasicHttpParams httpParams = new BasicHttpParams();
                // Ten-second connect timeout and sixty-second read timeout for the upload.
                HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
                HttpConnectionParams.setSoTimeout(httpParams, 60000);
                HttpClient hc = new DefaultHttpClient(httpParams);
                HttpPost hp = new HttpPost(HttpUrl.URL_MODIFY_AVATAR);
                MultipartEntity reqEntity = new MultipartEntity();
                try {
                    // 上传参数及头像文件
                    reqEntity.addPart("token", new StringBody(TokenUtil.generateNewToken(spu
                            .getString("token")), Charset.forName("UTF-8")));
                    reqEntity.addPart("userId",
                            new StringBody(spu.getString("userId"), Charset.forName("UTF-8")));
                    // The picture is sent as a file part named "attachment", read from the path
                    // the preview screen returned.
                    reqEntity.addPart("attachment", new FileBody(new File(pic_path)));

                    hp.setEntity(reqEntity);
                    HttpResponse resp = hc.execute(hp);
                    resp_str = EntityUtils.toString(resp.getEntity());

                } catch (Exception e) {
                    loadingDialogUtil.hide();
                    e.printStackTrace();
                }
                // Stays null when any step above throws, which onPostExecute reports as a failure.
                return resp_str;
            }

            @Override
            protected void onPostExecute(String result) {
                // onPostExecute runs on the main thread, so UI updates and the logout flow happen
                // here rather than in doInBackground.
                loadingDialogUtil.hide();
                if (result != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // getString throws when "rescode" or "resmsg" is missing, which falls to
                        // the catch below and shows the failure toast; optString gives an empty
                        // string for a missing "data".
                        String rescode = jsonObject.getString("rescode");
                        String resmsg = jsonObject.getString("resmsg");
                        String data = jsonObject.optString("data");

                        // Code "12088" means the login has expired: the user acknowledges a
                        // dialog, then the main activity is closed if it exists, the IM session
                        // and application data are logged out, and the login screen replaces this
                        // one.
                        if ("12088".equals(rescode)) {// 登录信息过期
                            LibDailogUtil libDailogUtil = new LibDailogUtil(ContactDetailActivity.this);
                            libDailogUtil.showOkDialog(ContactDetailActivity.this, "温馨提示",
                                    "由于您长时间未操作，您的登录信息已过期，请重新登录。", new LibDailogUtil.OnDialogSureClickListener() {
                                        @Override
                                        public void onDialogSureClick() {
                                            if (MainIMActivity.sMainActivity != null) {
                                                MainIMActivity.sMainActivity.finish();
                                            }
                                            IMHelper.getInstance().logout(true, null);
                                            // 清除数据，登出
                                            BaseApplication.getInstance().logout();
                                            Intent intent = new Intent(ContactDetailActivity.this, LoginActivity.class);
                                            startActivity(intent);
                                            finish();
                                        }
                                    });
                        } else if ("10000".equals(rescode)) {
                            // 修改成功
                            ToastUtil.showToast(ContactDetailActivity.this, "修改成功");

                            // Shows the local file at once instead of loading the returned URL.
                            ImageLoaderUtils.displayImageFile(ContactDetailActivity.this, iv_head_photo, pic_path);

                            // member is non-null here, because the upload starts only from the
                            // preview opened by a head-photo tap, which requires a loaded member.
                            member.avatarUrl = data;
                            spu.setString("avatarUrl", data);

                            // Refreshes the signed-in user's own cached entry with the new avatar
                            // URL.
                            EmUser emUser = new EmUser(spu.getString("userId"), spu.getString("userName"), data, 0, false);
                            emUserDao.add(emUser);

                            // 通知所在班级和群组头像已修改
                            // The entries stored with type 2 are notified first.
                            List<EmUser> emUserList = emUserDao.queryListByType(2);
                            if (!Utils.listIsNullOrEmpty(emUserList)) {
                                for (EmUser em : emUserList) {
                                    // One CMD message per stored entry, each carrying the new URL.
                                    EMClient.getInstance().chatManager().sendMessage(createAvatarCmdMessage(data, em.userId));
                                }
                            }

                            // Then every stored entry of type 1 receives the same CMD message.
                            List<EmUser> groupList = emUserDao.queryListByType(1);
                            if (!Utils.listIsNullOrEmpty(groupList)) {
                                for (EmUser em : groupList) {
                                    EMClient.getInstance().chatManager().sendMessage(createAvatarCmdMessage(data, em.userId));
                                }
                            }
                        } else {
                            ToastUtil.showToast(ContactDetailActivity.this, resmsg);
                        }
                    } catch (Exception e) {
                        ToastUtil.showToast(ContactDetailActivity.this, "修改失败");
                        e.printStackTrace();
                    }
                } else {
                    ToastUtil.showToast(ContactDetailActivity.this, "修改失败");
                }
                super.onPostExecute(result);
            }
        };
        mTask.execute();
    }

    /**
     * Builds a CMD message of the group chat type addressed to the given id, with the action
     * "cmd_action_modify_individual_avatar" and the new URL in the "userAvatarUrl" attribute.
     */
    private EMMessage createAvatarCmdMessage(String avatarUrl, String receipt) {
        EMMessage msg = EMMessage.createSendMessage(EMMessage.Type.CMD);
        msg.setAttribute("userAvatarUrl", avatarUrl);
        msg.setChatType(EMMessage.ChatType.GroupChat);
        msg.addBody(new EMCmdMessageBody("cmd_action_modify_individual_avatar"));
        msg.setReceipt(receipt);
        return msg;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result with request code 100 and a non-empty "pic_path" starts an
        // upload; cancelled results and other codes are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 100:
                    if (data != null) {
                        String pic_path = data.getStringExtra("pic_path");
                        if (!Utils.isEmpty(pic_path)) {
                            // 网络请求，修改头像
                            modifyAvatar(pic_path);
                        }
                    }

                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Delivered on the main thread, where the text view must be updated; only the displayed number
     * changes, member.mobile keeps its earlier value.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataSynEvent(ModifyTelnumEvent event) {
        String telnum = event.getTelnum();

        tv_phone_content.setText(telnum);
    }
}
