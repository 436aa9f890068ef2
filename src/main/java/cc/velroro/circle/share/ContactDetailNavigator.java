/*
 * Opens the contact detail screen from the current activity and closes the current one.
 */
package cc.velroro.circle.share;

import android.app.Activity;
import android.content.Intent;

import cc.velroro.circle.CCMainApplication;

public final class ContactDetailNavigator implements Navigator {
  private Activity activity;
  
  public ContactDetailNavigator(Activity activity) {
      this.activity = activity;
  }

  @Override
  public void open() {
      // The cast requires the application object to be a CCMainApplication, which supplies the
      // detail activity class; finish removes the current screen from the back stack.
      CCMainApplication app = (CCMainApplication) activity.getApplication();
      Class<?> clazz = app.getContactDetailActivity(null);
    Intent userIntent = new Intent(activity, clazz);
    activity.startActivity(userIntent);
    activity.finish();
  }
}
