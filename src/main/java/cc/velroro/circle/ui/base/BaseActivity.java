/*
 * Base for the app's plain activities. It hides the title bar, and on KitKat and later it makes
 * the status bar translucent, tints it, and makes every content view fit system windows so layouts
 * sit below that bar. Each resume and pause reports the activity to ActivityStateTracker and tells
 * the position service whether the app has gone to the background.
 */
package cc.velroro.circle.ui.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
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

/**
 * 所有Activity的基类
 * 
 */
@SuppressLint({ "InlinedApi", "NewApi" })
public class BaseActivity extends Activity {

	// Set only on KitKat and later, so subclasses must check it for null on older systems.
	protected SystemBarTintManager tintManager;
	
	private final String logTag = BaseActivity.class.getSimpleName();

	@Override
	protected void onCreate(
            Bundle savedInstanceState
            ) {
	    // Window features must be requested before content is set, which is why this comes first.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
	    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

	    	tintManager  = new SystemBarTintManager(this);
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
            // Inflating without a parent and routing through the View overload lets
            // setFitsSystemWindows apply to the root. With a null parent, the root's layout_
            // attributes from the XML are not applied.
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
    protected void onRestart(
            ) {
        CCMainApplication.recordLog(BaseActivity.class.getSimpleName(), "onStart"); 
        super.onRestart();
    }
    
	@Override
	protected void onResume() {
		super.onResume();

		ActivityStateTracker.onActivityResumed(this);
		ActivityStateTracker.getTopActivity();
		// Both resume and pause send the current background flag, so the service is told on every
		// visibility change of any activity built on this class.
		CloudCallPositionServiceUtils.getInstance(this).notifyRunStateChanged(this,
				ContextUtils.isApplicationBroughtToBackground(this));
	}

	@Override
	protected void onPause() {

		super.onPause();

		// Runs after super.onPause, so the tracker records the pause only once the framework has
		// paused the activity.
		ActivityStateTracker.onActivityPaused(this);

		boolean backgroundMode = (ContextUtils.isApplicationBroughtToBackground(this));
		if (backgroundMode) {
			ActivityStateTracker.getTopActivity();
		}
		
		CloudCallPositionServiceUtils.getInstance(this).notifyRunStateChanged(this,
				ContextUtils.isApplicationBroughtToBackground(this));

	}
}
