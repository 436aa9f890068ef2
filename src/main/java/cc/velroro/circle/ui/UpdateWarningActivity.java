/*
 * Empty activity that only inherits BaseActivity's behaviour.
 */
package cc.velroro.circle.ui;

import cc.velroro.circle.ui.base.BaseActivity;

public class UpdateWarningActivity extends BaseActivity {
}
