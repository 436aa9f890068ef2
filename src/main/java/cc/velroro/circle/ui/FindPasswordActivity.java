/*
 * Runs the forgot-password flow on the shared find-password and register base class. It binds the
 * step labels and phone-number stub and inflates the phone layout, answers true to isRenewMode,
 * and defines what going back does. At stage 4 going back just closes; earlier, it hides the
 * keyboard and asks to quit first.
 */
package cc.velroro.circle.ui;

import android.content.Intent;
import android.view.ViewStub;
import android.widget.TextView;

import cc.velroro.circle.CCMainApplication;
import cc.velroro.circle.R;
import cc.velroro.circle.util.Lib_DialogUtil;
import cc.velroro.circle.util.Lib_DialogUtil.ConfirmCallback;

import com.velroro.utils.ContextUtils;

public class FindPasswordActivity extends FindPwdOrResgisterBaseActivity {
    @Override
    final void initViews() {
        findPwdView = (TextView) findViewById(R.id.tv_findpwd);
        resetPwdView = (TextView) findViewById(R.id.tv_resetpwd);
        findSuccessView = (TextView) findViewById(R.id.tv_findsuccess);
        phoneStub = (ViewStub) findViewById(R.id.vs_phone_number);
        inflatePhoneLayout();
    }

    @Override
    final boolean isRenewMode() {
        return true;
    }

    @Override
    final void goToPreviousStep() {
        if (stage == 4) {
            finish();
        } else {
            ContextUtils.hideSoftKeyboard(this);
            Lib_DialogUtil util = new Lib_DialogUtil(this, (CCMainApplication) getApplication());
            util.showNormalDialog(getString(R.string.quit_find_pwd), new ConfirmCallback() {
                @Override
                public void onConfirm(boolean yes) {
                    // Confirming opens the activity class the application returns and closes this
                    // one; declining leaves the flow where it was.
                    if (yes) {
                        CCMainApplication app = (CCMainApplication) FindPasswordActivity.this.getApplication();
                        Class<?> activity = app.getContactDetailActivity(null);
                        startActivity(new Intent(FindPasswordActivity.this, activity));
                        finish();
                    }
                }
            });
        }
    }
}
