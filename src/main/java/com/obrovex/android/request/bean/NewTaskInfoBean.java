package com.obrovex.android.request.bean;

/**
 * Has no fields or methods of its own beyond BaseBean.
 */
public class NewTaskInfoBean extends BaseBean {
}
