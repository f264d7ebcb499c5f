package com.mall.ibbg.view.dialog;

/**
 * Wheel adapter over an array; items show as their toString().
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {

	private T[] items;

	public ArrayWheelAdapter(T[] items) {
		this.items = items;
	}

	/**
	 * Null for a null item.
	 */
	@Override
	public String getItem(int index) {
		if (items[index] != null) {
			return items[index].toString();
		}
		return null;
	}

	@Override
	public int getItemsCount() {
		return items == null ? 0 : items.length;
	}

	/**
	 * Length in characters of the longest item.
	 */
	@Override
	public int getMaximumLength() {
		int max = 0;
		for (int i = 0; i < getItemsCount(); i++) {
			String item = getItem(i);
			if (item != null) {
				max = Math.max(max, item.length());
			}
		}
		return max;
	}

	/**
	 * The id of an item is its index.
	 */
	@Override
	public String getId(int pos) {
		return String.valueOf(pos);
	}
}
