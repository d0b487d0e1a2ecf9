/*
 * Declares no fields or methods beyond what BaseBean gives it.
 */
package com.obrovex.android.request.bean;

public class DevoteListBean extends BaseBean {
}
