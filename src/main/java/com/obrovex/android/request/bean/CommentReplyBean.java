/*
 * Generic pairing of one parent item with its replies; ArticleCommentActivity allows list to be
 * null.
 */
package com.obrovex.android.request.bean;

import java.util.List;

public class CommentReplyBean<T> extends BaseBean {
    private T comment;
    private List<T> list; // 回复

    public T getComment() {
        return comment;
    }

    public List<T> getList() {
        return list;
    }
}
