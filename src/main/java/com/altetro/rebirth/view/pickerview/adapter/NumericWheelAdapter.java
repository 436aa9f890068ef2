/*
 * Gives a WheelView the integers min..max by arithmetic, with index 0 as min. For example, 1..12
 * has 12 items, and index 3 is 4.
 */
package com.altetro.rebirth.view.pickerview.adapter;

/** Wheel items min..max (both included). */
public class NumericWheelAdapter implements WheelAdapter<Integer> {

	private final int min, max;

	public NumericWheelAdapter(int min, int max) {
		this.min = min;
		this.max = max;
	}

	@Override
	public int getItemsCount() {
		return max - min + 1;
	}

	@Override
	public Integer getItem(int index) {
		return index >= 0 && index < getItemsCount() ? min + index : null;
	}

	@Override
	public int indexOf(Integer o) {
		// No range check: a value outside min..max gives an index outside 0..count-1.
		return o - min;
	}
}
