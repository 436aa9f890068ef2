/*
 * Lists positions as name-and-address rows and marks at most one chosen row with a check icon.
 */
package cc.velroro.circle.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.velroro.circle.R;

import com.velroro.utils.map.Position;

import java.util.List;

public class CirclePositionAdapter extends BaseAdapter {

    private final String className = CirclePositionAdapter.class.getName();

    List<Position> positions;

    private final Context context;

    /**
     * -1 means no row is selected, and any negative value behaves the same.
     */
    int selectedIndex = -1;

    public CirclePositionAdapter(Context context, List<Position> data) {

        this.context = context;

        this.positions = data;

    }

    /**
     * Only stores the index; rows show the new choice once they are rebound, for example after
     * notifyDataSetChanged.
     */
    public final void setSelectedIndex(int index) {

        this.selectedIndex = index;

    }

    @Override
    public int getCount() {
        return this.positions.size();
    }

    @Override
    public Object getItem(int position) {

        return this.positions.get(position);
    }

    @Override
    public long getItemId(int position) {

        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {

            convertView = View.inflate(context, R.layout.item_pos_select, null);

            ViewHolder vh = new ViewHolder();

            vh.text = (TextView) convertView.findViewById(R.id.tv);

            vh.checkIcon = (ImageView) convertView.findViewById(R.id.iv);

            convertView.setTag(vh);

        }

        ViewHolder vh = (ViewHolder) convertView.getTag();

        // A position named Park at Main St shows as Park(Main St).
        vh.text.setText(this.positions.get(position).getName() + "("
                + this.positions.get(position).getAddress() + ")");

        if (selectedIndex >= 0 && selectedIndex == position) {

            vh.checkIcon.setVisibility(View.VISIBLE);

        }

        else {

            // INVISIBLE rather than GONE keeps the icon's space, so the row layout does not change
            // when the selection moves.
            vh.checkIcon.setVisibility(View.INVISIBLE);

        }

        return convertView;

    }

    public final static class ViewHolder {

        public TextView text;

        public ImageView checkIcon;
    }

}
