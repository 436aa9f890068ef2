package com.altetro.rebirth.view.draggrid;

/**
 * Contract for a reorderable grid: canReorder is asked per position, and reorderItems then applies
 * the move.
 */
public interface DynamicGridAdapterInterface {

	public abstract int getColumnCount();

	/**
	 * This need to return the code of can item be moved from current position 
	 * @param position
	 * @return
     */
	public abstract boolean canReorder(int position);

	/**
	 * this should be recode all move here,should be notifyDataSetChanged when called
	 * @param originalPosition
	 * @param newPosition
     */
	public abstract void reorderItems(int originalPosition, int newPosition);
}
