package com.obrovex.android.request.bean;

/**
 * Declares no fields or methods beyond what BaseBean gives it.
 */
public class FeedbackBean extends BaseBean {
}
