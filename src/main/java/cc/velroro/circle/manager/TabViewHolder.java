/*
 * Plain holder for one tab's views: root, badge text, icon and label, each null until assigned.
 */
package cc.velroro.circle.manager;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public final class TabViewHolder {
    public View view = null;
    public TextView badge = null;
    public ImageView icon = null;
    public TextView label = null;
}
