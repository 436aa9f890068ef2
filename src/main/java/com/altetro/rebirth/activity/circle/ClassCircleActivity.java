/*
 * Hosts a SystemBaseFragment in the fl_container slot and passes the back key to it. initUI first
 * looks for a fragment already attached to that container, creates one only if none is found, and
 * adds it only when it is not yet added. That order keeps the same fragment from being attached
 * twice.
 */
package com.altetro.rebirth.activity.circle;

import android.os.Bundle;
import android.view.KeyEvent;

import com.velroro.circle.ui.base.SystemBaseFragment;
import com.altetro.rebirth.R;
import com.altetro.rebirth.base.BaseActivity;

public class ClassCircleActivity extends BaseActivity {
	private SystemBaseFragment systemBaseFragment;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_circle);
        initUI();
    }

    private void initUI() {
        if (systemBaseFragment == null) {
        	systemBaseFragment = (SystemBaseFragment) getSupportFragmentManager().findFragmentById(R.id.fl_container);
        }
        if (systemBaseFragment == null) {
        	systemBaseFragment = new SystemBaseFragment();
        }
        if (!systemBaseFragment.isAdded()) {
        	getSupportFragmentManager().beginTransaction().add(R.id.fl_container,systemBaseFragment).commit();
        }
    }
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isConsumed = false;
		// Once a fragment is held, back presses are always consumed and handled by its toBack.
		// Every other key returns false here and is not passed to the superclass.
		if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
			if (systemBaseFragment != null) {
				systemBaseFragment.toBack();
				isConsumed = true;
			}
		}
		return isConsumed;
	}
    
}
