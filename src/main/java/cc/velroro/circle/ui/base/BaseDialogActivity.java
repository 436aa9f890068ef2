/*
 * Gives a separate activity hierarchy the same window setup and lifecycle reporting as
 * BaseActivity. That covers no title, a translucent tinted status bar on KitKat and later, content
 * that fits system windows, and tracker and position-service updates on every resume and pause.
 * The tint manager is kept local and restarts are not logged.
 */
package cc.velroro.circle.ui.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import cc.velroro.circle.R;
import cc.velroro.circle.manager.ActivityStateTracker;
import cc.velroro.circle.manager.SystemBarTintManager;
import cc.velroro.circle.util.location.CloudCallPositionServiceUtils;

import com.velroro.utils.ContextUtils;

@SuppressLint({ "InlinedApi", "NewApi" })
public class BaseDialogActivity extends Activity {
	private final String logTag = BaseDialogActivity.class.getSimpleName();
	private final Handler handler = new Handler();

	@Override
	protected void onCreate(
            Bundle savedInstanceState
            ) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

			// Kept local, so unlike BaseActivity no reference outlives onCreate and subclasses
			// cannot adjust the tint later.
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
            // A null parent lets the View overload below set fitsSystemWindows on the inflated
            // root before it is attached.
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
        // Below KitKat the status bar is not made translucent, so the content keeps the default
        // insets.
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
	protected void onResume() {
		super.onResume();

		// The tracker is updated before the position service is told the background state.
		ActivityStateTracker.onActivityResumed(this);
		ActivityStateTracker.getTopActivity();
		CloudCallPositionServiceUtils.getInstance(this).notifyRunStateChanged(this,
				ContextUtils.isApplicationBroughtToBackground(this));
	}

	@Override
	protected void onPause() {

		super.onPause();

		ActivityStateTracker.onActivityPaused(this);

		// The app is checked for background only after the tracker has recorded the pause.
		boolean backgroundMode = (ContextUtils.isApplicationBroughtToBackground(this));
		if (backgroundMode) {
			ActivityStateTracker.getTopActivity();
		}

		CloudCallPositionServiceUtils.getInstance(this).notifyRunStateChanged(this,
				ContextUtils.isApplicationBroughtToBackground(this));

	}
}
