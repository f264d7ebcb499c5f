package com.mall.ibbg.view.dialog;

/**
 * Wheel adapter interface.
 */

public interface WheelAdapter {

    /**
     * 获取加载文本
     */
    String getItem(int index);

    /**
     * 获取加载个数
     */
    int getItemsCount();

    /**
     * 获取加载最大区域
     */
    int getMaximumLength();

    /**
     * Returns an id string for the item at position pos.
     */
    String getId(int pos);

}
