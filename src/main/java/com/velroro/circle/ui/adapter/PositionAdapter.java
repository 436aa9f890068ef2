/*
 * Draws one row per Position from a list held by reference, not copied. Changes the owner makes to
 * that list show on the next redraw once notifyDataSetChanged is called.
 */
package com.velroro.circle.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velroro.circle.ui.R;
import com.velroro.utils.map.Position;

import java.util.List;

/**
 * Rows of places (name over address) to choose a post's location from.
 */
public class PositionAdapter extends BaseAdapter {
	private final Context context;
	private List<Position> positions;

	public PositionAdapter(Context context, List<Position> positions) {
		this.context = context;
		this.positions = positions;
	}

	/** Does not notify; the caller calls notifyDataSetChanged. */
	public void setPositions(List<Position> positions) {
		this.positions = positions;
	}

	@Override
	public int getCount() {
		// A null list reads as zero rows, so the list never asks getItem or getView for a row of
		// it.
		return positions == null ? 0 : positions.size();
	}

	@Override
	public Position getItem(int position) {
		return positions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a recycled row when one is given; both text views are rewritten below, so no old
		// text survives.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_position, null);
		}
		Position place = positions.get(position);
		((TextView) convertView.findViewById(R.id.tv_position_name)).setText(place.getName());
		TextView address = (TextView) convertView.findViewById(R.id.tv_position_address);
		address.setText(place.getAddress());
		// Hides the address line when it is null or empty, so the name stands alone. Visibility is
		// set every time because a recycled row may have been hidden before.
		address.setVisibility(place.getAddress() == null || place.getAddress().isEmpty() ? View.GONE : View.VISIBLE);
		return convertView;
	}
}
