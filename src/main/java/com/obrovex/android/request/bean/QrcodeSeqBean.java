package com.obrovex.android.request.bean;

/**
 * An empty subclass that adds no members to BaseBean.
 */
public class QrcodeSeqBean extends BaseBean {
}
