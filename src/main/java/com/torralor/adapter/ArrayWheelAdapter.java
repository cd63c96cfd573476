/*
 * Presents an array to the wheel as text: the count is the array length, or 0 when the array is
 * null, and each item is its toString(). Out-of-range indices and null entries read as null, which
 * getMaximumLength skips.
 */
package com.torralor.adapter;

/**
 * 数组滚轮Adapter: 每一项显示为其toString()
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {

	private final T[] items;

	public ArrayWheelAdapter(T[] items) {
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items == null ? 0 : items.length;
	}

	/**
	 * 返回第index项的文字, 越界或该项为null时返回null
	 */
	@Override
	public String getItem(int index) {
		if (index < 0 || index >= getItemsCount() || items[index] == null) {
			return null;
		}
		return items[index].toString();
	}

	/**
	 * 最长一项的文字长度
	 */
	@Override
	public int getMaximumLength() {
		int max = 0;
		for (int i = 0; i < getItemsCount(); i++) {
			String text = getItem(i);
			if (text != null && text.length() > max) {
				max = text.length();
			}
		}
		return max;
	}
}
