package com.altetro.rebirth.view.pickerview.listener;

/**
 * Single callback that receives an item index after scrolling settles.
 */
public interface OnItemSelectedListener {
	/**
	 * 当滑动选项停止时会被调用
	 * @param index item索引
     */
	void onItemSelected(int index);
}
