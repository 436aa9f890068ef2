/*
 * Base for activities that host support fragments, with the same window setup as BaseActivity.
 * That means no title bar and, on KitKat and later, a translucent status bar tinted with title_bg
 * and content views that fit system windows. Every layout route ends in the View overloads so the
 * fit flag is always set there. Restarts are logged, and each resume and pause reports to
 * ActivityStateTracker and sends the position service the app's background state.
 */
package cc.velroro.circle.ui.base;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import cc.velroro.circle.CCMainApplication;
import cc.velroro.circle.R;
import cc.velroro.circle.manager.ActivityStateTracker;
import cc.velroro.circle.manager.SystemBarTintManager;
import cc.velroro.circle.util.location.CloudCallPositionServiceUtils;

import com.velroro.utils.ContextUtils;

@SuppressLint({ "InlinedApi", "NewApi" })
public class BaseFragmentActivity extends FragmentActivity {
    private final String logTag = BaseFragmentActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requested before super.onCreate and before any setContentView, as window features cannot
        // be added once content exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setNavigationBarTintEnabled(true);
            tintManager.setStatusBarTintDrawable(getResources().getDrawable(R.drawable.title_bg));
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView(
            int layoutResID
            ) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            LayoutInflater mInflater = (LayoutInflater)this.getSystemService(LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent and passed to the View overload so fitsSystemWindows is set
            // on the root. Any XML layout_ attributes on that root are dropped.
            View systemBar = mInflater.inflate(layoutResID, null);
            setContentView(systemBar);
        } else {
            super.setContentView(layoutResID);
        }
    }

    @Override
    public void setContentView(
            View contentView
            ) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Lets the system pad the content so it does not sit under the translucent status bar.
            contentView.setFitsSystemWindows(true);
        }
        super.setContentView(contentView);
        }

    @Override
    public void setContentView(
            View contentView,
            ViewGroup.LayoutParams params) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            contentView.setFitsSystemWindows(true);
        }
        super.setContentView(contentView, params);
    }
    
    @Override
    protected void onRestart() {
        // Records the restart through the application logger before the framework callback runs.
        CCMainApplication.recordLog(BaseFragmentActivity.class.getSimpleName(), "onStart"); 
        super.onRestart();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        ActivityStateTracker.onActivityResumed(this);
        ActivityStateTracker.getTopActivity();
        CloudCallPositionServiceUtils.getInstance(this).notifyRunStateChanged(
                this, ContextUtils.isApplicationBroughtToBackground(this));
    }

    @Override
    protected void onPause() {

        super.onPause();
        // The tracker learns of the pause before the background check, the same order onResume
        // uses.
        ActivityStateTracker.onActivityPaused(this);

        boolean backgroundMode = ContextUtils.isApplicationBroughtToBackground(this);
        if (backgroundMode) {
            ActivityStateTracker.getTopActivity();
        }

        CloudCallPositionServiceUtils.getInstance(this).notifyRunStateChanged(
                this, ContextUtils.isApplicationBroughtToBackground(this));
    }
}
