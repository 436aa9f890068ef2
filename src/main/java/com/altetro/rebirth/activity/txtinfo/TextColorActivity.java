/*
 * Declares an activity subclass with no members, so all of its behaviour comes from BaseActivity.
 */
package com.altetro.rebirth.activity.txtinfo;

import com.altetro.rebirth.base.BaseActivity;

public class TextColorActivity extends BaseActivity {
}
