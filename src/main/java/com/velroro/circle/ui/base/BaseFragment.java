/*
 * Base for the app's support-library fragments: it retains instances across configuration changes,
 * reads the shared Configuration and application context from CircleApplicationCache in onCreate,
 * logs each lifecycle step, hides the soft keyboard when a view is created or the fragment stops,
 * and re-checks login on every resume through the checkLoginStatus hook. Subclasses override
 * checkLoginStatus and the refresh methods, which do nothing here. toBack handles back navigation
 * using the content fragment held by SystemBaseFragment.instance, either popping the back stack,
 * restoring the circle main screen, or finishing the activity. Activity results are forwarded to
 * baseChildView when one is set.
 */
package com.velroro.circle.ui.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cc.velroro.circle.config.Configuration;
import cc.velroro.circle.manager.LoginUserManager;

import com.velroro.circle.R;
import com.velroro.circle.managers.cache.CircleApplicationCache;
import com.velroro.circle.ui.fragment.FragmentFactory;
import com.velroro.circle.ui.fragment.FragmentManager;
import com.velroro.circle.ui.view.child.base.BaseChildView;
import com.velroro.utils.ContextUtils;
import com.velroro.utils.Log.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public abstract class BaseFragment extends Fragment {

    /**
     * Set in onCreate and read in onResume for the login check, so onResume depends on onCreate
     * having run first.
     */
    private Configuration configuration;
    protected Context appContext;

    /**
     * Receives forwarded activity results; stays null unless a subclass assigns it.
     */
    protected BaseChildView baseChildView;

    /**
     * Copied from SystemBaseFragment.instance in onAttach; toBack dereferences it, so a null value
     * ends toBack inside its catch block.
     */
    public SystemBaseFragment systemBaseFrag;

    private final String TAG = BaseFragment.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps its fields when the activity is re-created, and onCreate is
        // not called again for it.
        setRetainInstance(true);
        configuration = CircleApplicationCache.getInstance().getConfiguration();
        appContext = CircleApplicationCache.getInstance().getContext();
        Log.i("xsl", this.getClass().getSimpleName() + ".onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ContextUtils.hideSoftKeyboard(getActivity());
        Log.i("xsl", this.getClass().getSimpleName() + ".onCreateView");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.i("xsl", this.getClass().getSimpleName() + ".onSaveInstanceState");
        Log.e(TAG, "onSaveInstanceState#savedInstanceState: " + outState);

    }

    @Override
    public void onStop() {
        Log.i("xsl", this.getClass().getSimpleName() + ".onStop");
        ContextUtils.hideSoftKeyboard(getActivity());
        super.onStop();
    }

    @Override
    public void onAttach(Activity activity) {
        Log.i("xsl", this.getClass().getSimpleName() + ".onAttach");
        super.onAttach(activity);
        try {
            systemBaseFrag = SystemBaseFragment.instance;
        } catch (Exception e) {
        }
        Log.i(TAG, "onAttach#: " + activity);

    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        Log.i("xsl", this.getClass().getSimpleName() + ".onViewStateRestored");
        super.onViewStateRestored(savedInstanceState);
        Log.i(TAG, "onViewStateRestored#: " + savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.i("xsl", this.getClass().getSimpleName() + ".onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        Log.i(TAG, "onViewCreated#: " + savedInstanceState);
    }

    /**
     * Returns TAG, which is "BaseFragment" for every subclass, unlike the runtime class names used
     * in the log lines.
     */
    public String getFragmentName() {
        return TAG;
    }

    @Override
    public void onResume() {
        Log.i("xsl", this.getClass().getSimpleName() + ".onResume");
        super.onResume();
        // Checked on each resume so a subclass can react to a login or logout that happened while
        // another screen was in front.
        boolean isLogin = LoginUserManager.isLogined(configuration);
        checkLoginStatus(isLogin);
    }

    @Override
    public void onPause() {
        Log.i("xsl", this.getClass().getSimpleName() + ".onPause");
        super.onPause();
    }

    public void checkLoginStatus(boolean isLogin) {

    }

    public void refresh() {
    }

    @SuppressWarnings("rawtypes")
    public void refresh(Map<String, Object> queryParams) {
    }

    public void toBack() {
        // Any exception here, such as a null systemBaseFrag or an empty content container, ends
        // back navigation with no action taken.
        try {
            // The fragment currently in the contentFragment container decides the branch;
            // baseFragment1 is non-null only when a fragment is registered in this fragment's
            // manager under the string form of the circle-main view-class-table entry.
            BaseFragment baseFragment = (BaseFragment) systemBaseFrag.getFragmentManager().findFragmentById(R.id.contentFragment);
            FragmentManager fragmentManager = FragmentManager.getInstance();
            BaseFragment baseFragment1 = (BaseFragment) this.getFragmentManager().findFragmentByTag(fragmentManager.getViewClassTable().get(FragmentFactory.FragmentType.FRAGMENT_CONTENT_CIRCLE_MAIN).toString());
            // Classes are compared as Class.toString() strings against the string form of the
            // view-class-table entries.
            String classNameContent = baseFragment.getClass().toString();
            String classNameAlb = fragmentManager.getViewClassTable().get(FragmentFactory.FragmentType.FRAGMENT_CONTENT_INDIVIDUALALBUM).toString();
            String classNameCir = fragmentManager.getViewClassTable().get(FragmentFactory.FragmentType.FRAGMENT_CONTENT_CIRCLE_MAIN).toString();
            if (classNameContent.equals(classNameAlb)) {
                // When the album was opened from the "individual" entrance, the marker is cleared
                // so later navigation ignores it, and the whole activity closes.
                if ("individual".equals(systemBaseFrag.entrance)) {
                    systemBaseFrag.entrance = "";
                    getActivity().finish();
                    return;
                } else {
                    android.support.v4.app.FragmentManager f = systemBaseFrag.getFragmentManager();
                    List<Fragment> fragments = f.getFragments();
                    String className = "";
                    Fragment fragment1 = null;
                    if (fragments != null) {
                        // getFragments can hold null slots for removed fragments, so they are
                        // filtered out before indexing by position.
                        List<Fragment> list = new ArrayList<Fragment>();
                        for (Fragment fragment : fragments) {
                            if (fragment != null) {
                                list.add(fragment);
                            }
                        }
                        // Fewer than three non-null fragments leave fragment1 null: size 2 gives
                        // 2-2=0. With size 4 the loop starts at i=3, finds a non-null element and
                        // takes list.get(2), the fragment just below the top.
                        if (list == null || list.size() - 2 <= 0)
                            fragment1 = null;
                        else {
                            // 取最上层 fragment 下面的那一个
                            for (int i = list.size() - 1; i > 0; i--) {
                                Fragment fragment = list.get(i);
                                if (fragment != null) {
                                    fragment1 = list.get(i - 1);
                                    break;
                                }
                            }
                        }
                    }
                    // Only a BaseFragment other than SystemBaseFragment counts; otherwise
                    // className stays empty and matches none of the names compared below.
                    if (fragment1 != null && !fragment1.getClass().toString().equals(SystemBaseFragment.class.toString()) && fragment1 instanceof BaseFragment) {
                        className = fragment1.getClass().toString();
                    }

                    String classNameSus = fragmentManager.getViewClassTable().get(FragmentFactory.FragmentType.FRAGMENT_TOP_SUSPEND).toString();
                    String classNameTit = fragmentManager.getViewClassTable().get(FragmentFactory.FragmentType.FRAGMENT_TOP_TITLE).toString();
                    // Both halves hold exactly when className matches circle main, the suspend bar
                    // or the title bar, whatever baseFragment1 is, since with no match the first
                    // half needs baseFragment1 non-null and the second needs it null. So the album
                    // is replaced by circle main with the suspend top bar only when the fragment
                    // below it is one of those three.
                    if ((baseFragment1 != null || className.equals(classNameCir) || className.equals(classNameSus) || className.equals(classNameTit)) && (baseFragment1 == null || className.equals(classNameCir) || className.equals(classNameSus) || className.equals(classNameTit))) {
                        systemBaseFrag.setAndShowContentFragment(FragmentFactory.FragmentType.FRAGMENT_CONTENT_CIRCLE_MAIN, null);
                        systemBaseFrag.setAndShowTopFragment(FragmentFactory.FragmentType.FRAGMENT_TOP_SUSPEND, null);
                        return;
                    }
                }
            }
            // On any content other than circle main, back pops one back-stack entry; on circle
            // main itself it closes the activity.
            if (!baseFragment.getClass().toString().equals(classNameCir)) {
                android.support.v4.app.FragmentManager f = systemBaseFrag.getFragmentManager();
                // The pop runs before this call returns, so findFragmentById below already sees
                // the restored content fragment.
                f.popBackStackImmediate();
                BaseFragment baseFragment2 = (BaseFragment) systemBaseFrag.getFragmentManager().findFragmentById(R.id.contentFragment);
                String classNameContent2 = baseFragment2.getClass().toString();
                FragmentFactory.FragmentType fragmentType2 = fragmentManager.getFragmentType(baseFragment2.getClass());
                // The content tag is updated to the restored fragment's type so SystemBaseFragment
                // tracks what is now shown.
                systemBaseFrag.setContentTag(fragmentType2);
                // Album and circle main content get the suspend top bar; every other content type
                // gets the title bar.
                if (classNameContent2.equals(classNameAlb) || classNameContent2.equals(classNameCir)) {
                    systemBaseFrag.refreshFrag(FragmentFactory.FragmentType.FRAGMENT_TOP_SUSPEND);
                } else {
                    systemBaseFrag.refreshFrag(FragmentFactory.FragmentType.FRAGMENT_TOP_TITLE);
                }
            } else
                getActivity().finish();
        } catch (Exception e) {
        }
    }


    @Override
    public void onDestroyView() {
        Log.i("xsl", this.getClass().getSimpleName() + ".onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results reach a child view only when a subclass has set baseChildView.
        if (baseChildView != null) {
            baseChildView.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        Log.i("xsl", this.getClass().getSimpleName() + ".onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
    }
}
