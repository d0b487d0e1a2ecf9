package com.obrovex.android.request.bean;

/**
 * Declares nothing beyond the members it inherits from BaseBean.
 */
public class QaBean extends BaseBean {
}
