/*
 * Wraps a PopupWindow holding a list that drops down under an anchor view. setData fills the list
 * through a fresh adapter, setAnchor picks the view it drops under, and toggle shows or dismisses
 * it. setAnchor has to come before the first toggle that shows it.
 */
package cc.velroro.circle.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import cc.velroro.circle.R;
import cc.velroro.circle.adapter.NearbyMoreSelectAdapter;

import java.util.HashMap;
import java.util.List;

/**
 * 带列表的下拉弹出框
 *
 */
public final class MoreListPopup {

    private PopupWindow popup;
    private ListView listView;
    private BaseAdapter adapter;
    private View anchor;
    private Context context;

    public MoreListPopup(Context context) {
        this.context = context;
        View root = View.inflate(context, R.layout.nearby_more_listview, null);
        listView = (ListView) root.findViewById(R.id.lv_more_select);
        popup = new PopupWindow(root, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Focusable, so the popup receives key input such as back while it is open.
        popup.setFocusable(true);
        popup.setTouchable(true);
        popup.setOutsideTouchable(true);
        // A background drawable is set because PopupWindow relies on one to dismiss on outside
        // touches and the back key.
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.update();
    }

    public final void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    public final ListView getListView() {
        return listView;
    }

    /**
     * Each call builds a new adapter over the given list and replaces the previous one.
     */
    public final void setData(List<HashMap<String, Object>> data) {
        this.adapter = new NearbyMoreSelectAdapter(context,data);
        listView.setAdapter(adapter);
    }

    public final void setAnchor(View anchor) {
        this.anchor = anchor;
    }

    public final void toggle() {
        if (popup.isShowing()) {
            popup.dismiss();
        } else {
            popup.showAsDropDown(anchor);
        }
    }


}
