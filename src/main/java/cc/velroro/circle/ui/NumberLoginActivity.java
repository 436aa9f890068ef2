/*
 * Screen class whose click listener and LoginView callback have empty bodies, so clicks and loaded
 * users cause no action.
 */
package cc.velroro.circle.ui;

import android.view.View;

import cc.velroro.circle.bo.User;
import cc.velroro.circle.manager.LoginPresenter;
import cc.velroro.circle.ui.base.BaseActivity;

public class NumberLoginActivity extends BaseActivity implements View.OnClickListener,LoginPresenter.LoginView {
    @Override
    public void onClick(View v) {

    }

    @Override
    public final void onUserLoaded(User user) {

    }
}
