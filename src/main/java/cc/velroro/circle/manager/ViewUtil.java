/*
 * Adds a view to a LinearLayout, filling its width and wrapping its content height.
 */
package cc.velroro.circle.manager;

import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;

public final class ViewUtil {
	public static void addViewToLayout(LinearLayout layout, View view) {
		layout.addView(view, LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
	}
}
