/*
 * Adds nothing to ListBean; it only gives that list type its own name.
 */
package com.obrovex.android.request.bean;

public class EarnListBean<T> extends ListBean<T> {
}
