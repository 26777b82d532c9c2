/*
 * Lets a list report a tapped item with its position and data.
 */
package cn.calsaza.uikit.base;

/**
 * 列表条目点击回调，type 区分点击的是条目中的哪一部分
 */
public interface OnClickItemListener<T> {

    void onClickItem(int position, int type, T data);
}
