/*
 * Declares no fields; its single member is the empty nested BaseBean subtype AttachmentsBean.
 */
package com.obrovex.android.request.bean;

public class TaskFieldsBean extends BaseBean {
    public static class AttachmentsBean extends BaseBean {
    }
}
