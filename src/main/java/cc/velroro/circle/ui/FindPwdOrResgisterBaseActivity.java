/*
 * Drives a three-step phone flow that either registers a new account or resets a password. The
 * steps are entering a phone number, entering a verification code, then setting a password;
 * registering also asks for a name, a gender and an optional portrait. The int field stage records
 * which step is shown, and each step's layout is inflated from a ViewStub the first time it is
 * reached. Clicks send requests through AuthRequester, whose callbacks onCodeRequested,
 * onCodeVerified and onPasswordSet move the flow forward. After a password is set, LoginPresenter
 * logs in, a background task stores the fetched user info, and onUserInfoReady finishes the
 * activity; subclasses supply initViews, isRenewMode and goToPreviousStep.
 */
package cc.velroro.circle.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cc.velroro.circle.CCMainApplication;
import cc.velroro.circle.R;
import cc.velroro.circle.bo.User;
import cc.velroro.circle.bo.UserInfo;
import cc.velroro.circle.config.AndroidConfiguration;
import cc.velroro.circle.config.Configuration;
import cc.velroro.circle.contacts.ContactSyncManager;
import cc.velroro.circle.data.UserInfoDataManager;
import cc.velroro.circle.data.CountryCodeDb;
import cc.velroro.circle.manager.LoginPresenter;
import cc.velroro.circle.network.UrlBuilder;
import cc.velroro.circle.network.CircleApi2;
import cc.velroro.circle.network.UserApi;
import cc.velroro.circle.ui.base.BaseActivity;
import cc.velroro.circle.util.Lib_DialogUtil;
import cc.velroro.circle.util.AuthRequester;
import cc.velroro.circle.xmpp.SelectPicActivity;

import com.velroro.common.network.ResponseResult;
import com.velroro.utils.ImageLoaderUtils;
import com.velroro.utils.ui.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public abstract class FindPwdOrResgisterBaseActivity extends BaseActivity implements View.OnClickListener, LoginPresenter.Callback, cc.velroro.circle.util.AuthRequester.Callback {
    /**
     * Seconds left before the resend buttons work again; set to 60 whenever a countdown starts and
     * lowered by one on each timerHandler tick.
     */
    protected int countdownSeconds;
    /**
     * Number sent with every request; it starts from the intent extra and is overwritten from
     * phoneEdit when a code is first requested.
     */
    protected String phoneNumber;
    protected int registerType = 1;
    protected String remark;
    /**
     * Country code digits without a plus sign, e.g. "44"; falls back to a string resource when the
     * intent carries none or an empty one.
     */
    protected String countryCode;
    /**
     * Kept from the password submit so onPasswordSet can log in with it once the server accepts
     * it.
     */
    protected String password;
    protected Lib_DialogUtil dialogUtil;
    /**
     * Current step: 1 is phone entry, 2 is code entry, 3 is password entry; the back key and back
     * button use it to choose between goToPreviousStep and finishing.
     */
    protected int stage = 1;
    protected int pendingStage = 3;
    protected Button backButton;
    protected Button smsButton;
    protected Button voiceButton;
    protected Button submitCodeButton;
    protected Button resendSmsButton;
    protected Button resendVoiceButton;
    protected Button submitPasswordButton;

    protected ViewStub phoneStub;
    protected ViewStub codeStub;
    protected ViewStub passwordStub;
    protected View phoneLayout;
    protected View codeLayout;
    protected View passwordLayout;

    protected TextView stepTitleView;
    protected TextView stepHintView;
    protected TextView findPwdView;
    protected TextView resetPwdView;
    protected TextView findSuccessView;

    protected View regionView;
    protected TextView countryTextView;
    protected TextView codeTextView;
    protected EditText phoneEdit;
    protected EditText codeEdit;
    protected TextView memoView;
    protected EditText passwordEdit;
    protected EditText confirmPasswordEdit;
    protected EditText nameEdit;

    /**
     * Cached once from isRenewMode at the end of onCreate; it picks "renew" over "register" as the
     * type of every request.
     */
    private boolean renewMode;
    /**
     * True while a code is re-requested from the code step, so onCodeRequested does not inflate
     * the code layout a second time.
     */
    private boolean resending;
    private Configuration configuration;
    private LoginPresenter registrationManager;
    private AuthRequester verificationCodeManager;

    private ImageView portraitView;
    private DisplayImageOptions portraitOptions;
    /**
     * Local file of the chosen portrait; it stays null until one is picked, and then no upload
     * runs after registration.
     */
    private String portraitPath;
    private RadioGroup genderGroup;

    /**
     * Shows how many of the 25 name characters remain; tapping it clears the name field.
     */
    protected TextView charCountView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_findpwd_or_register);
        // The same Configuration serves the login presenter here and the contact sync started
        // after registration.
        configuration = new AndroidConfiguration(this);
        registrationManager = new LoginPresenter(this, configuration, this);
        remark = getIntent().getStringExtra("remark");
        countryCode = getIntent().getStringExtra("code");
        if (TextUtils.isEmpty(countryCode)) {
            countryCode = getString(R.string.default_code_no_plus);
        }
        phoneNumber = getIntent().getStringExtra("number");
        registerType = getIntent().getIntExtra("registerType", 1);
        dialogUtil = new Lib_DialogUtil(this, (CCMainApplication) getApplication());
        verificationCodeManager = new AuthRequester(this);
        verificationCodeManager.setCallback(this);
        stage = 1;
        backButton = (Button) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        findPwdView = (TextView) findViewById(R.id.tv_findpwd);
        resetPwdView = (TextView) findViewById(R.id.tv_resetpwd);
        findSuccessView = (TextView) findViewById(R.id.tv_findsuccess);
        phoneStub = (ViewStub) findViewById(R.id.vs_phone_number);
        // initViews runs before the check below, so a subclass may inflate the phone layout
        // itself; otherwise it is inflated here, because the lookups that follow need phoneLayout
        // and phoneEdit.
        initViews();
        if (phoneLayout == null)
            inflatePhoneLayout();
        regionView = phoneLayout.findViewById(R.id.rl_region);
        regionView.setOnClickListener(this);
        countryTextView = (TextView) phoneLayout.findViewById(R.id.tv_country);
        codeTextView = (TextView) phoneLayout.findViewById(R.id.tv_code);
        codeTextView.setOnClickListener(this);
        // The upload icon is shown while loading, for an empty URI and when loading fails.
        portraitOptions = ImageLoaderUtils.createDefaultDisplayImageOptionsBuilder().showImageOnLoading(R.drawable.icon_upload_img)
                .showImageForEmptyUri(R.drawable.icon_upload_img).showImageOnFail(R.drawable.icon_upload_img).build();
        codeTextView.setText((new StringBuilder("+")).append(countryCode).toString());
        String countryName = CountryCodeDb.getCountryName(this, countryCode);
        countryTextView.setText(countryName);
        // A prefilled number gets its cursor placed at the end; a null number leaves the field
        // empty.
        phoneEdit.setText(phoneNumber);
        if (phoneNumber != null) {
            phoneEdit.setSelection(phoneNumber.length());
        }
        // isRenewMode is read only once, so the request type cannot change later in the activity's
        // life.
        renewMode = isRenewMode();
    }

    abstract void initViews();

    abstract boolean isRenewMode();

    /**
     * Inflates the phone step and wires its SMS and voice request buttons; a ViewStub can be
     * inflated only once, so this must run at most once per activity.
     */
    protected final void inflatePhoneLayout() {
        phoneLayout = phoneStub.inflate();
        smsButton = (Button) phoneLayout.findViewById(R.id.btn_get_verificationcode_sms);
        smsButton.setOnClickListener(this);
        voiceButton = (Button) phoneLayout.findViewById(R.id.btn_get_verificationcode_voice);
        voiceButton.setOnClickListener(this);
        phoneEdit = (EditText) phoneLayout.findViewById(R.id.et_phonenum);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 0 returns from the country picker. A returned int of 44 becomes the label "+44"
        // and the stored code "44".
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                // A missing code extra yields 0, which turns into the label "+0" and the stored
                // code "0".
                int countryCodeNumber = data.getIntExtra("code", 0);
                String countryName = data.getStringExtra("name");
                countryTextView.setText(countryName);
                codeTextView.setText((new StringBuilder()).append("+").append(countryCodeNumber).toString());
                countryCode = (new StringBuilder()).append(countryCodeNumber).toString();
            }
        } else if (requestCode == 10 && resultCode == RESULT_OK && data != null) {
            portraitPath = data.getStringExtra("PORTRAIT_FILE_PATH");
            String imageUri = (new StringBuilder("file://")).append(portraitPath).toString();
            ImageLoaderUtils.getImagerLoader(this).displayImage(imageUri, portraitView, portraitOptions);
        }
    }

    abstract void goToPreviousStep();

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // On stage 2 or 3 the back key returns to the previous step instead of leaving the
        // activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && stage != 1) {
            goToPreviousStep();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The back button works without a network connection; every other click first requires
        // one.
        if (id == R.id.btn_back) {
            if (stage != 1) {
                goToPreviousStep();
            } else {
                finish();
            }
        } else if (!com.velroro.utils.ContextUtils.getNetWorkState(this)) {
            ToastUtil.showNoneNetworkDialog(this, getResources().getString(R.string.network_unavailable),
                    getResources().getString(R.string.load_webpage_fail));
        } else {
            // The keyboard is hidden before any request or validation message is shown.
            com.velroro.utils.ContextUtils.hideSoftKeyboard(this);
            if (id == R.id.btn_get_verificationcode_voice) {
                phoneNumber = phoneEdit.getText().toString();
                if (TextUtils.isEmpty(phoneNumber)) {
                    Toast.makeText(this, R.string.mobilenumber_request, Toast.LENGTH_SHORT).show();
                } else {
                    // Voice codes need a confirmation dialog first; the request goes out only when
                    // the user confirms.
                    dialogUtil.showListenCodeDialog(new cc.velroro.circle.util.Lib_DialogUtil.ConfirmCallback() {
                        @Override
                        public final void onConfirm(boolean confirm) {
                            if (confirm) {
                                resending = false;
                                if (renewMode) {
                                    verificationCodeManager.requestCode(phoneNumber, "renew", "voice", countryCode);
                                } else {
                                    verificationCodeManager.requestCode(phoneNumber, "register", "voice", countryCode);
                                }
                            }
                        }
                    });
                }
            } else if (id == R.id.btn_get_verificationcode_sms) {
                // An empty country code stops the SMS request with a prompt before the number is
                // read.
                if (countryCode.equals(""))
                    Toast.makeText(this, R.string.code_request, Toast.LENGTH_SHORT).show();
                else {
                    phoneNumber = phoneEdit.getText().toString();
                    if (TextUtils.isEmpty(phoneNumber)) {
                        Toast.makeText(this, R.string.mobilenumber_request, Toast.LENGTH_SHORT).show();
                    } else {
                        resending = false;
                        if (renewMode) {
                            verificationCodeManager.requestCode(phoneNumber, "renew", "sms", countryCode);
                        } else {
                            verificationCodeManager.requestCode(phoneNumber, "register", "sms", countryCode);
                        }
                    }
                }
            } else if (id == R.id.btn_submit_verificationcode) {
                // The code is checked against the number and country code stored when it was
                // requested, not against the current phone field.
                String verification_code = codeEdit.getText().toString();
                if (TextUtils.isEmpty(verification_code)) {
                    Toast.makeText(this, R.string.verificationcode_request, Toast.LENGTH_SHORT).show();
                } else {
                    if (renewMode) {
                        verificationCodeManager.verifyCode(phoneNumber, "renew", verification_code, countryCode);
                    } else {
                    	verificationCodeManager.verifyCode(phoneNumber, "register", verification_code, countryCode);
                    }
                }
            } else if (id == R.id.btn_reget_verificationcode_sms) {
                // Resending restarts the 60-second countdown before the request is sent;
                // resending=true keeps onCodeRequested from inflating the code step again.
                countdownSeconds = 60;
                timerHandler.sendEmptyMessage(1);
                resending = true;
                if (renewMode) {
                    verificationCodeManager.requestCode(phoneNumber, "renew", "sms", countryCode);
                } else {
                    verificationCodeManager.requestCode(phoneNumber, "register", "sms", countryCode);
                }
            } else if (id == R.id.btn_reget_verificationcode_voice) {
                countdownSeconds = 60;
                timerHandler.sendEmptyMessage(1);
                resending = true;
                if (renewMode) {
                    verificationCodeManager.requestCode(phoneNumber, "renew", "voice", countryCode);
                } else {
                    verificationCodeManager.requestCode(phoneNumber, "register", "voice", countryCode);
                }
            } else if (id == R.id.btn_submit_password) {
                // nameEdit exists only in the register layout, so in renew mode the name check is
                // skipped and the flow goes straight to the password rules.
                if (nameEdit != null && TextUtils.isEmpty(nameEdit.getText().toString().trim())) {
                    Toast.makeText(this, R.string.pls_input_name, Toast.LENGTH_SHORT).show();
                } else {
                    String password1 = passwordEdit.getText().toString();
                    String password2 = confirmPasswordEdit.getText().toString();
                    if (!TextUtils.isEmpty(password1) && !TextUtils.isEmpty(password2)) {
                        // The length must be 5 to 15 inclusive: 4 or 16 characters are rejected
                        // before any other rule is checked.
                        if (password1.length() < 5 || password1.length() > 15) {
                            Toast.makeText(this, R.string.input_pwd_prompt, Toast.LENGTH_SHORT).show();
                        } else if (password1.equals("22884646") || password1.equals("00000") || password1.equals("995995")) {
                            Toast.makeText(this, R.string.input_pwd_forbid, Toast.LENGTH_SHORT).show();
                        } else {
                            // Scans each character in turn; the match check and the request are
                            // reached only after every character has passed. For example, "abc de"
                            // fails at index 3, because a space is code 32.
                            int currentPos = 0;
                            do {
                                if (currentPos >= password1.length()) {
                                    if (password1.equals(password2)) {
                                        password = password1;
                                        if (renewMode) {
                                            verificationCodeManager.setPassword(phoneNumber, countryCode, "renew", password1);
                                        } else {
                                            String displayName = nameEdit.getText().toString().trim();
                                            // When neither radio button is checked, the gender
                                            // sent is "other".
                                            String gender = "other";
                                            if (genderGroup.getCheckedRadioButtonId() == R.id.register_rb_male) {
                                                gender = "male";
                                            } else if (genderGroup.getCheckedRadioButtonId() == R.id.register_rb_female) {
                                                gender = "female";
                                            }
                                            // Registration sends the display name and gender now;
                                            // the portrait is uploaded later, in onPasswordSet.
                                            verificationCodeManager.register(phoneNumber, countryCode, "register", password1, displayName, gender);
                                        }
                                    } else {
                                        Toast.makeText(this, R.string.password_dismatch, Toast.LENGTH_SHORT).show();

                                    }
                                    break;
                                }

                                // Only printable ASCII characters are allowed in a password
                                char c = password1.charAt(currentPos);
                                if (c < 33 || c > 126) {
                                    Toast.makeText(this, R.string.password_illegal, Toast.LENGTH_SHORT).show();
                                    break;
                                }
                                currentPos++;
                            } while (true);
                        }
                    } else {
                        Toast.makeText(this, R.string.input_correct_pwd, Toast.LENGTH_SHORT).show();
                    }
                }
            } else if (v.getId() == R.id.iv_register_photo) {
                // Request code 10 is the one matched in onActivityResult to show the picked
                // portrait.
                Intent intent = new Intent(this, SelectPicActivity.class);
                intent.putExtra("SET_PORTRAIT","SET_PORTRAIT");
                startActivityForResult(intent, 10);
            } else if (v.getId() == R.id.tv_num) {
                nameEdit.setText("");
            }
        }
    }

    /**
     * Builds the register version of step 3, which adds name, gender and portrait to the two
     * password fields. It sets stage to 3 and is called from onCodeVerified for any type other
     * than "renew".
     */
    protected final void inflateRegisterPasswordLayout() {
        passwordStub = (ViewStub) findViewById(R.id.vs_register_password);
        passwordLayout = passwordStub.inflate();
        stage = 3;
        passwordEdit = (EditText) passwordLayout.findViewById(R.id.et_pwd_1);
        confirmPasswordEdit = (EditText) passwordLayout.findViewById(R.id.et_pwd_2);
        nameEdit = (EditText) passwordLayout.findViewById(R.id.et_name);
        charCountView = (TextView) passwordLayout.findViewById(R.id.tv_num);
        charCountView.setOnClickListener(this);
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public final void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public final void afterTextChanged(Editable s) {
                // With 25 allowed, a 10-character name shows 15 and a 30-character one shows 0
                // rather than a negative count.
                int nameLimit = 25;
                int residue = nameLimit - s.toString().length();
                if (residue >= 0) {
                	charCountView.setText((new StringBuilder()).append(residue).toString());
                } else {
                	charCountView.setText("0");
                }
            }
        });
        portraitView = (ImageView) passwordLayout.findViewById(R.id.iv_register_photo);
        genderGroup = (RadioGroup) passwordLayout.findViewById(R.id.register_rg_gender);
        submitPasswordButton = (Button) passwordLayout.findViewById(R.id.btn_submit_password);
        submitPasswordButton.setOnClickListener(this);
        portraitView.setOnClickListener(this);
    }

    /**
     * AuthRequester calls this once a code has been sent, and it always hides the phone step. On a
     * first request it inflates the code step, sets stage 2 and starts the countdown. On a resend
     * the layout already exists, and the click handler has already restarted the countdown.
     */
    @Override
    public final void onCodeRequested(String versionName) {
        phoneStub.setVisibility(View.GONE);
        if (!resending) {
            String phone = phoneNumber;
            codeStub = (ViewStub) findViewById(R.id.vs_valication_code);
            codeLayout = codeStub.inflate();
            stage = 2;
            codeEdit = (EditText) codeLayout.findViewById(R.id.et_verificationcode);
            submitCodeButton = (Button) codeLayout.findViewById(R.id.btn_submit_verificationcode);
            submitCodeButton.setOnClickListener(this);
            resendSmsButton = (Button) codeLayout.findViewById(R.id.btn_reget_verificationcode_sms);
            resendSmsButton.setOnClickListener(this);
            resendVoiceButton = (Button) codeLayout.findViewById(R.id.btn_reget_verificationcode_voice);
            resendVoiceButton.setOnClickListener(this);
            countdownSeconds = 60;
            timerHandler.sendEmptyMessage(1);
            memoView = (TextView) codeLayout.findViewById(R.id.tv_verificationcode_memo);
            memoView.setVisibility(View.GONE);
        }
    }

    /**
     * The type passed back decides the step-3 layout. "renew" inflates the plain two-field
     * password form, so nameEdit, genderGroup and portraitView stay null; any other value inflates
     * the register form.
     */
    @Override
    public final void onCodeVerified(String versionType) {
        codeStub.setVisibility(View.GONE);
        if (versionType.equals("renew")) {
            passwordStub = (ViewStub) findViewById(R.id.vs_renew_password);
            passwordLayout = passwordStub.inflate();
            stage = 3;
            passwordEdit = (EditText) passwordLayout.findViewById(R.id.et_pwd_1);
            confirmPasswordEdit = (EditText) passwordLayout.findViewById(R.id.et_pwd_2);
            submitPasswordButton = (Button) passwordLayout.findViewById(R.id.btn_submit_password);
            submitPasswordButton.setOnClickListener(this);
        } else {
            inflateRegisterPasswordLayout();
        }
    }

    /**
     * Runs after the server accepts the password. It logs in with the country code, the number and
     * the saved password. For "register" it also starts contact sync and uploads the portrait, if
     * one was picked, in the background. In both cases it then loads the user info for account.
     */
    @Override
    public final void onPasswordSet(String versionName, final String account) {
        passwordStub.setVisibility(View.GONE);
        registrationManager.login(countryCode, phoneNumber, password);
        if ((versionName.equals("register"))) {
        	new ContactSyncManager(this, configuration).startSync(account);
            if (portraitPath != null) {
                (new AsyncTask<Void, Void, Boolean>() {
                    @Override
                    protected final Boolean doInBackground(Void... params) {
                        // The local path is recorded first under the bare phone number, as both
                        // the full and the thumbnail URL, so the picture is available before the
                        // upload ends.
                        UserInfoDataManager.updatePortraitUrl(FindPwdOrResgisterBaseActivity.this, phoneNumber, portraitPath, portraitPath);
                        String url = UrlBuilder.authUrlFromResource(FindPwdOrResgisterBaseActivity.this, R.string.set_user_portrait_url_v2);
                        Map result = CircleApi2.uploadPortrait(FindPwdOrResgisterBaseActivity.this, url, new File(portraitPath),
                                null, account);
                        boolean flag = null != result;
                        if (flag) {
                            // After a successful upload, the returned URLs are stored under
                            // country code plus number; for example, "44" and "7700900" give the
                            // key "447700900".
                            UserInfoDataManager.updatePortraitUrl(FindPwdOrResgisterBaseActivity.this,
                                    (new StringBuilder()).append(countryCode).append(phoneNumber).toString(),
                                    (String) result.get("portraitUrl"),
                                    (String) result.get("portraitThumbnailUrl")
                                    );
                        }
                        return Boolean.valueOf(flag);
                    }

                    @Override
                    protected final void onPostExecute(Boolean success) {
                        // Only a failed upload shows a message; success is silent.
                        if (!success) {
                            Toast.makeText(FindPwdOrResgisterBaseActivity.this,
                                    getResources().getString(R.string.photo_upload_failed), Toast.LENGTH_SHORT).show();
                        }
                    }
                }).execute(new Void[0]);
            }
        }
        (new UserInfoLoadTask(account)).execute(new Void[0]);
    }

    /**
     * completeLogin runs only for a non-null user, but the activity finishes in both cases.
     */
    @Override
    public final void onUserInfoReady(User user) {
        if (user != null) {
            registrationManager.completeLogin();
        }
        finish();
    }

    /**
     * Fetches the account's profile off the UI thread and, on success, saves the first returned
     * entry to local storage.
     */
    private final class UserInfoLoadTask extends AsyncTask {
        private String account;

        @Override
        protected final Object  doInBackground(Object[] params) {
            boolean success;
            ResponseResult result = UserApi
                    .fetchUserInfo(FindPwdOrResgisterBaseActivity.this, account, account, null);
            // A null or unsuccessful response counts as failure. A successful one with an empty
            // list still reports success but leaves userInfo null, so nothing is saved.
            if (result == null || !result.isSuccess()) {
            	success = false;
            } else {
            	success = true;
            	ArrayList userInfoList = (ArrayList) result.getResultData();
                if (userInfoList != null && userInfoList.size() > 0) {
                    userInfo = (UserInfo) userInfoList.get(0);
                }
            }
            return Boolean.valueOf(success);
        }

        private UserInfo userInfo;

        @Override
        protected final void onPostExecute(Object result) {
            Boolean success = (Boolean) result;
            // Saving needs both a true result and a parsed entry; otherwise the task ends without
            // touching local data.
            if (success != null && success.equals(Boolean.valueOf(true))
                    && userInfo != null) {
                userInfo.getName();
                UserInfoDataManager.insertOrUpdateUserInfo(userInfo,
                        FindPwdOrResgisterBaseActivity.this);
            }
            super.onPostExecute(result);
        }

        public UserInfoLoadTask(String account) {
            super();
            this.account = account;
        }
    }

    // Ticks the resend countdown once a second and re-enables the resend buttons when it runs out
    private Handler timerHandler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            // Each tick disables both resend buttons, lowers the count, shows the time left and
            // schedules the next tick a second later. Starting at 60, the memo first reads 59;
            // after 60 ticks the count is 0, and the next message enables the buttons again.
            if (msg.what == 1) {
                if (countdownSeconds > 0) {
                    resendSmsButton.setEnabled(false);
                    resendSmsButton.setBackgroundResource(R.drawable.btn_light_white);
                    resendSmsButton.setTextColor(getResources().getColor(R.color.setup_text));
                    resendSmsButton.setText(getResources().getString(R.string.regetverificationcode_with_time));
                    resendVoiceButton.setEnabled(false);
                    resendVoiceButton.setBackgroundResource(R.drawable.btn_light_white);
                    resendVoiceButton.setTextColor(getResources().getColor(R.color.setup_text));
                    resendVoiceButton.setText(getResources().getString(R.string.relistenverificationcode_with_time));
                    countdownSeconds--;
                    // The memo stays hidden until the first tick.
                    memoView.setVisibility(View.VISIBLE);
                    memoView.setText(getResources().getString(R.string.left_time_for_code, countdownSeconds));
                    this.sendEmptyMessageDelayed(1, 1000L);
                } else {
                    resendSmsButton.setEnabled(true);
                    resendSmsButton.setBackgroundResource(R.drawable.loginbutton);
                    resendSmsButton.setTextColor(getResources().getColor(R.color.white));
                    resendSmsButton.setText(getResources().getString(R.string.regetverificationcode));
                    resendVoiceButton.setEnabled(true);
                    resendVoiceButton.setBackgroundResource(R.drawable.loginbutton);
                    resendVoiceButton.setTextColor(getResources().getColor(R.color.white));
                    resendVoiceButton.setText(getResources().getString(R.string.relistenverificationcode));
                    // Drops any queued tick, so the countdown stops until a resend or a new code
                    // step starts it again.
                    this.removeMessages(1);
                }
            }
        }
    };
}
