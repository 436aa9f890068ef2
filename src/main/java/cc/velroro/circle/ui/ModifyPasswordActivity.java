/*
 * Change-password screen for the logged-in user. It shows a locally generated four-digit code the
 * user must retype, checks the typed old password against the stored one, and validates the new
 * password for length, a short deny list and allowed characters. When every check passes,
 * ResetPasswordTask sends the number, the current password and the new password to the reset URL
 * in the background. On success the stored user gets the new password and the screen closes;
 * otherwise a new code is drawn and the code field is cleared.
 */
package cc.velroro.circle.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cc.velroro.circle.R;
import cc.velroro.circle.bo.CircleRequest;
import cc.velroro.circle.bo.User;
import cc.velroro.circle.config.AndroidConfiguration;
import cc.velroro.circle.config.Configuration;
import cc.velroro.circle.manager.LoginUserManager;
import cc.velroro.circle.network.CircleApi2;
import cc.velroro.circle.network.UrlBuilder;
import cc.velroro.circle.parser.SimpleResultParser;
import cc.velroro.circle.progress.ProgressTask;
import cc.velroro.circle.ui.base.BaseActivity;
import cc.velroro.circle.util.InputMethodUtil;

import com.velroro.utils.ContextUtils;
import com.velroro.utils.ui.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class ModifyPasswordActivity extends BaseActivity implements View.OnClickListener {

    private Button backButton;
    private EditText originalPwdEdit;
    private EditText newPwdEdit;
    private EditText verificationCodeEdit;
    private Button submitButton;
    private TextView verificationCodeView;
    /**
     * Code the user must retype; replaced on every tap of the code view and after a failed reset.
     */
    private String generatedCode;
    /**
     * Stored password of the logged-in user, compared with the typed old password and sent as
     * curpwd.
     */
    private String currentPassword;
    private String userNumber;

    private Configuration configuration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modify_pwd_layout);

        configuration = new AndroidConfiguration(ModifyPasswordActivity.this);

        // The logged-in user is read once; its number and password are cached for the submit
        // checks and the request.
        User user = LoginUserManager.getLoginedUser(configuration);
        userNumber = user.getUserNumber();
        currentPassword = user.getPassword();

        backButton = (Button) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        submitButton = (Button) findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);
        verificationCodeView = (TextView) findViewById(R.id.tv_verificationcode);
        verificationCodeView.setOnClickListener(this);
        // Must run after verificationCodeView is found, since it writes the code into that view.
        generateVerificationCode();
        originalPwdEdit = (EditText) findViewById(R.id.et_original_pwd);
        newPwdEdit = (EditText) findViewById(R.id.et_new_pwd);
        verificationCodeEdit = (EditText) findViewById(R.id.et_valication_code);
    }

    /**
     * Appends four digits, each from a new Random with nextInt(9), so each digit is 0 to 8, for
     * example "3071".
     */
    private void generateVerificationCode() {
        StringBuffer strBuffer = new StringBuffer();
        for (int i = 0; i < 4; i++) {

            strBuffer.append(new Random().nextInt(9));
        }
        generatedCode = strBuffer.toString();
        verificationCodeView.setText(generatedCode);
    }

    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            ContextUtils.hideSoftKeyboard(this);
            finish();
        } else if (id == R.id.btn_submit) {

            // Checks run in order, and the first failure shows its toast and skips the rest;
            // correctPwd stays true only if all of them pass.
            boolean correctPwd = true;
            String verificationcode = verificationCodeEdit.getText().toString().trim();
            String oldPwd = originalPwdEdit.getText().toString().trim();
            String newPwd = newPwdEdit.getText().toString().trim();
            // Exact string match against the trimmed input.
            if (!generatedCode.equals(verificationcode)) {
                correctPwd = false;
                Toast.makeText(ModifyPasswordActivity.this, R.string.input_correct_verificationcode,
                        Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(oldPwd)) {
                correctPwd = false;
                Toast.makeText(ModifyPasswordActivity.this, R.string.input_correct_pwd,
                        Toast.LENGTH_SHORT).show();
            }  else if (!oldPwd.equals(currentPassword)) {
                correctPwd = false;
                Toast.makeText(ModifyPasswordActivity.this, R.string.original_pwd_wrong,
                        Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(newPwd) || TextUtils.isEmpty(newPwd)) {
                correctPwd = false;
                Toast.makeText(ModifyPasswordActivity.this, R.string.input_pwd_prompt,
                        Toast.LENGTH_SHORT).show();
            } else if (newPwd.length() < 5 || newPwd.length() > 15) {
                correctPwd = false;
                Toast.makeText(ModifyPasswordActivity.this, R.string.input_pwd_prompt,
                        Toast.LENGTH_SHORT).show();
            } else if (newPwd.equals("22884646")||newPwd.equals("00000")||newPwd.equals("995995")) {
                correctPwd = false;
                Toast.makeText(ModifyPasswordActivity.this, R.string.password_illegal,
                        Toast.LENGTH_SHORT).show();
            } else {
                // Every char must fall in 33..126, printable ASCII without space; the first char
                // outside that range, such as a space (32) or a CJK character, fails the check and
                // ends the loop.
                for (int i = 0; i < newPwd.length(); i++) {
                    char c = newPwd.charAt(i);
                    // only printable ASCII characters are allowed
                    if (c >= 33 && c <= 126) {

                    } else {
                        correctPwd = false;
                        Toast.makeText(ModifyPasswordActivity.this, R.string.password_illegal,
                                Toast.LENGTH_SHORT).show();
                        break;
                    }

                }
                if (correctPwd) {
                    if (!newPwd.equals(newPwd)) {
                        correctPwd = false;
                        Toast.makeText(ModifyPasswordActivity.this, R.string.password_dismatch,
                                Toast.LENGTH_SHORT).show();
                    }
                }

            }

            // The request is sent only when all checks pass, with the new password read again from
            // its field.
            if (correctPwd) {
                ResetPasswordTask resetPwdTask = new ResetPasswordTask(ModifyPasswordActivity.this,
                        userNumber, currentPassword, newPwdEdit.getText().toString().trim());
                resetPwdTask.execute(new Void[0]);
            }

        } else if (id == R.id.tv_verificationcode) {
            generateVerificationCode();
        }
    }

    /**
     * Sends the reset request off the UI thread through ProgressTask and handles the reply on it.
     * It holds the activity weakly and checks that reference before touching any UI.
     */
    private final class ResetPasswordTask extends ProgressTask {

        private final WeakReference<ModifyPasswordActivity> activityRef;

        private final String telNumber;
        private final String oldPassword;
        private final String newPassword;
        private final AndroidConfiguration configuration;

        @Override
        protected final Object doInBackground(Object[] params) {
            return requestPasswordReset();
        }

        @SuppressWarnings("unchecked")
        @Override
        protected final void onPostExecute(Object result) {
            // The result is the request's map, or null when building or sending the request threw.
            Map<String, Object> retMap = (Map<String, Object>) result;
            // Superclass handling runs first, ahead of the activity check, so it happens even when
            // the screen is gone.
            super.onPostExecute(retMap);

            // Stops here if the activity was collected or is closing, since everything below uses
            // it.
            if (activityRef.get() == null || activityRef.get().isFinishing()) {
                return;
            }
            InputMethodUtil.showKeyboardIfDefault(activityRef.get());
            if (retMap != null) {
                String resultStr = (String) retMap.get("result");
                String ret = (String) retMap.get("text");
                // Only the literal "success" counts as success; the server's text is toasted in
                // both branches.
                if ("success".equals(resultStr)) {
                    User user = LoginUserManager.getLoginedUser(configuration);
                    // The saved user gets the new password, so later reads of the logged-in user
                    // see it.
                    user.setPassword(newPassword);
                    LoginUserManager.setLoginUser(configuration, user);
                    activityRef.get().finish();
                } else {
                    // A failed reset invalidates the shown code, so the user must retype a fresh
                    // one.
                    generateVerificationCode();
                    verificationCodeEdit.setText("");
                }
                ToastUtil.showShortToast(activityRef.get(), ret, 0);
            } else {
                ToastUtil.showShortToast(activityRef.get(), activityRef.get().getResources()
                        .getString(R.string.reset_password_failed), 0);
            }
        }

        public ResetPasswordTask(ModifyPasswordActivity activity, String telNumber,
                                 String oldPassword, String newPassword) {
            // ProgressTask receives the enclosing activity, while the activity parameter is held
            // only weakly.
            super(ModifyPasswordActivity.this);
            this.telNumber = telNumber;
            this.oldPassword = oldPassword;
            this.newPassword = newPassword;
            this.activityRef = new WeakReference<ModifyPasswordActivity>(activity);
            // Used in onPostExecute to read and save the logged-in user.
            this.configuration = new AndroidConfiguration(activity);
        }

        @SuppressWarnings("unchecked")
        private Map<String, Object> requestPasswordReset() {
            // Stays null if building or sending the request throws, and onPostExecute treats null
            // as failure.
            Map<String, Object> resultMap = null;
            try {
                JSONObject params = new JSONObject();
                params.put("telnumber", telNumber);
                params.put("curpwd", oldPassword);
                params.put("newpwd", newPassword);
                // The endpoint comes from a string resource, turned into a URL by
                // UrlBuilder.authUrlFromResource.
                String resetPasswordUrl = UrlBuilder.authUrlFromResource(activityRef.get(),
                        R.string.rest_password_url);
                CircleRequest request = new CircleRequest(resetPasswordUrl, params,
                        new SimpleResultParser());
                // The executed request's result is cast to the map that onPostExecute reads
                // "result" and "text" from.
                resultMap = (Map<String, Object>) CircleApi2.executeRequest(activityRef.get(), request);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return resultMap;
        }

    }

}
