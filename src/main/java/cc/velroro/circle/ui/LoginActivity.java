/*
 * Login screen that pre-fills the phone field from the last logged-in user and creates a
 * LoginPresenter with this activity as its view. The presenter reports back through onUserLoaded,
 * which opens the application's main activity and closes this one. The keyboard's done action on
 * the password field becomes a login button click. A static reference to the live instance is held
 * from onCreate until onDestroy.
 */
package cc.velroro.circle.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cc.velroro.circle.CCMainApplication;
import cc.velroro.circle.R;
import cc.velroro.circle.bo.User;
import cc.velroro.circle.config.AndroidConfiguration;
import cc.velroro.circle.config.Configuration;
import cc.velroro.circle.data.UserInfoDataManager;
import cc.velroro.circle.data.UserStore;
import cc.velroro.circle.manager.LoginPresenter;
import cc.velroro.circle.ui.base.BaseActivity;

import com.velroro.utils.ContextUtils;

public class LoginActivity extends BaseActivity implements View.OnClickListener,
TextView.OnEditorActionListener, LoginPresenter.LoginView{

    /**
     * Set in onCreate and cleared in onDestroy, so it is null whenever no login screen is alive.
     */
    private static LoginActivity activeInstance;
    
    private EditText phoneNumberEdit;

    private EditText passwordEdit;
    private Button loginButton;
    /**
     * Default country prefix, replaced by the saved user's code when there is one.
     */
    private String countryCode = "86";
    private TextView codeView;
    private TextView countryView;

    /**
     * From the "login_other_place" extra; when true, the textlogininfo notice is made visible.
     */
    private boolean loginOtherPlace;

    private Configuration configuration;

    private LoginPresenter loginPresenter;

    /**
     * Only messages with what 12 are handled; all pending messages are dropped in onDestroy.
     */
    private Handler handler = new Handler() {

        @Override
        public final void handleMessage(Message msg) {
            if (msg.what == 12) {
                // the result is not acted upon
                ContextUtils.isSIMStateAbsent(LoginActivity.this);
            }
        }

    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra reads as false.
        loginOtherPlace = getIntent().getBooleanExtra("login_other_place", false);

        configuration = new AndroidConfiguration(LoginActivity.this);
        // The presenter gets this activity as its LoginView and is created before the layout is
        // set.
        loginPresenter = new LoginPresenter(LoginActivity.this, configuration, this);
        activeInstance = this;

        setContentView(R.layout.activity_login);
        // Read before the views are found and used further down to pre-fill the number.
        User lastUser = UserStore.getLastLoggedInUser(this, null);
       
        phoneNumberEdit = (EditText) findViewById(R.id.et_phoneNumber);
        
        phoneNumberEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });

        passwordEdit = (EditText) findViewById(R.id.et_password);
        passwordEdit.setOnEditorActionListener(LoginActivity.this);

        phoneNumberEdit.setOnClickListener(this);
        passwordEdit.setOnClickListener(this);

        loginButton = (Button) findViewById(R.id.btn_login);
        loginButton.setOnClickListener(this);

        countryView = (TextView) findViewById(R.id.tv_country);
        

        View view = findViewById(R.id.textlogininfo);
        if (loginOtherPlace) {
            view.setVisibility(View.VISIBLE);
        }

        codeView = (TextView) findViewById(R.id.tv_code);
        codeView.setOnClickListener(this);

        if (lastUser != null) {
            String code = lastUser.getCode();
            if (code != null) {
                String loginName = lastUser.getUserNumber();
                // The stored number carries the country code as a prefix, which is cut off: code
                // "86" with number "86123" shows "123".
                phoneNumberEdit.setText(loginName.substring(code.length()));
                if (!TextUtils.isEmpty(loginName.substring(code.length()))) {
                    // Moves the cursor to the end of the pre-filled number; skipped when nothing
                    // is left after the prefix.
                    phoneNumberEdit.setSelection(loginName.substring(code.length()).length());
                }
                
                UserInfoDataManager.getPortraitUrl(LoginActivity.this, loginName);
                // The saved code replaces the default, so the screen keeps the prefix the user
                // logged in with.
                countryCode = code;
            }
        }
    }

    public  void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent current for a reused instance; onCreate does not run again, so
        // loginOtherPlace keeps its first value.
        setIntent(intent);
    }
    
    

    @Override
    protected void onDestroy() {
        // Drops queued handler messages so none runs after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        activeInstance = null;
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // clicks are not handled here
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId,
                                  KeyEvent event) {
        // Only the done action is consumed; other actions return false so the default handling
        // runs.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            ((InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            // Goes through the button, so keyboard login and tapped login take the same path.
            loginButton.performClick();
            return true;
        }
        return false;
    }

    @Override
    public final void onUserLoaded(User user) {
        // A null user means there is no login to finish, and the screen stays open.
        if (user == null) {
            return;
        }

        // The main screen class comes from the application object, not from this screen.
        Class<?> MainActivityClass = ((CCMainApplication) getApplication())
                .getMainActivityClass();
        startActivity(new Intent(this, MainActivityClass));
        finish();
    }
}
