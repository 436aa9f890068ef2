/*
 * Callbacks that a drag-and-swipe helper calls on a RecyclerView adapter: moving from one holder
 * to another, and dismissing, selecting or clearing one. Every parameter is a ViewHolder.
 */
package com.altetro.rebirth.activity.txtinfo.other;

import android.support.v7.widget.RecyclerView;

public interface ItemTouchHelperAdapter {
	
    void onItemMove(RecyclerView.ViewHolder fromPosition, RecyclerView.ViewHolder toPosition);

    void onItemDissmiss(RecyclerView.ViewHolder position);
    
    void onItemSelect(RecyclerView.ViewHolder position);
    
    void onItemClear(RecyclerView.ViewHolder position);
}
