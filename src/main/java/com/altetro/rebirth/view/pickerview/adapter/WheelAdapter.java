package com.altetro.rebirth.view.pickerview.adapter;

/**
 * indexOf maps an item back to the index that getItem returns it at.
 */
public interface WheelAdapter<T> {
	/**
	 * 获取item数量
	 * @return
     */
	int getItemsCount();

	/**
	 * 获取item
	 * @param index 索引
	 * @return
     */
	T getItem(int index);

	/**
	 * 通过item求索引
	 * @param o
	 * @return
     */
	int indexOf(T o);
}
