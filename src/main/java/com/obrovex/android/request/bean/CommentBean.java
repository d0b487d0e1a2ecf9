/*
 * One comment with its author's user info, text, date and reply count. ArticleCommentActivity
 * reads uinfo for the author name.
 */
package com.obrovex.android.request.bean;

public class CommentBean extends BaseBean {
    private int id;
    private UserInfoBean uinfo;
    private String comment;
    private String date;
    private int reply_count;

    public int getId() {
        return id;
    }

    public UserInfoBean getUinfo() {
        return uinfo;
    }

    public String getComment() {
        return comment;
    }

    public String getDate() {
        return date;
    }

    public int getReply_count() {
        return reply_count;
    }
}
