/*
 * Base for the app's fragments. It fetches the app Configuration when created and, on every
 * resume, passes the current login state to checkLoginStatus, which subclasses override. On detach
 * it clears the support Fragment's child fragment manager by reflection, and onKeyDown gives
 * subclasses a key hook that by default handles nothing.
 */
package cc.velroro.circle.ui.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;

import cc.velroro.circle.CCMainApplication;
import cc.velroro.circle.config.Configuration;
import cc.velroro.circle.manager.LoginUserManager;

import java.lang.reflect.Field;

/**
 * 所有Fragment的基类
 */
public class BaseFragment extends Fragment {
    private final String logTag = BaseFragment.class.getSimpleName();
    private Configuration configuration;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host's application must be CCMainApplication or this cast throws. Setting the
        // configuration here makes it ready before onResume uses it.
        configuration = ((CCMainApplication) getActivity().getApplication()).getConfiguration();
    }

    @Override
    public void onSaveInstanceState(
            Bundle savedInstanceState
            ) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onAttach(
            Activity activity
            ) {
        super.onAttach(activity);
    }

    @Override
    public void onViewStateRestored(
            Bundle savedInstanceState
            ) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onViewCreated(
            View view, Bundle savedInstanceState
            ) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so a login or logout made elsewhere shows up when the fragment
        // returns.
        checkLoginStatus(LoginUserManager.isLogined(configuration));
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * 检查是否已经登录,如果是登录状态,则做出相应处理.
     * @param isLogined
     *            true 已经登录.
     */
    public void checkLoginStatus(boolean isLogined) {

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clear the support library's child fragment manager so it is rebuilt on the next attach
        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            // If no field has that name, detach fails with this unchecked exception instead of
            // going on silently.
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public String getFragmentName() {
        // Returns "BaseFragment" for every subclass, since the tag comes from the base class
        // rather than from getClass().
        return logTag;
    }

    public boolean onKeyDown(
            int keyCode,
            KeyEvent event
            ) {
        // false means the key is not consumed.
        return false;
    }
}
