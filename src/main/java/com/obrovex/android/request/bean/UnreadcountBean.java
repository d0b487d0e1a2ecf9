/*
 * Adds no fields or methods to BaseBean and only names a distinct type.
 */
package com.obrovex.android.request.bean;

public class UnreadcountBean extends BaseBean {
}
