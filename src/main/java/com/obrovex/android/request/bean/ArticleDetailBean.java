/*
 * Full article page payload: header info, the body as a list of typed blocks, one page of comments
 * with a paging offset, a favourite flag, and two lists of related articles. setCommentList is its
 * only setter and replaces the comment list.
 */
package com.obrovex.android.request.bean;

import java.util.List;

public class ArticleDetailBean extends BaseBean {
    private BaseInfoBean baseInfo;
    private List<DetailListBean> detailList;
    private String has_more; // 评论是否有下一页
    private String offset;
    private int isfav;
    private List<CommentBean> commentList;
    private List<ArticleBean> recommendList;
    private List<ArticleBean> hotList;

    public BaseInfoBean getBaseInfo() {
        return baseInfo;
    }

    public List<DetailListBean> getDetailList() {
        return detailList;
    }

    public boolean hasMore() {
        // Null, "0" or any text other than exactly "1" gives false.
        return has_more != null && has_more.equals("1");
    }

    public String getOffset() {
        return offset;
    }

    public boolean isfav() {
        // Only the value 1 means favourited; a missing field reads as 0.
        return isfav == 1;
    }

    public List<CommentBean> getCommentList() {
        return commentList;
    }

    public void setCommentList(List<CommentBean> commentList) {
        this.commentList = commentList;
    }

    public List<ArticleBean> getRecommendList() {
        return recommendList;
    }

    public List<ArticleBean> getHotList() {
        return hotList;
    }

    /**
     * Header fields of the article; covers reuse ArticleBean.CoverBean for each image address.
     */
    public static class BaseInfoBean {
        private int id;
        private String title;
        private String author;
        private String publish_time;
        private List<ArticleBean.CoverBean> covers;
        private int commentCount;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getAuthor() {
            return author;
        }

        public String getPublish_time() {
            return publish_time;
        }

        public List<ArticleBean.CoverBean> getCovers() {
            return covers;
        }

        public int getCommentCount() {
            return commentCount;
        }
    }

    /**
     * One block of the article body; its type decides which of the other fields are used.
     */
    public static class DetailListBean {
        private String type; // "text", "image", "ad"
        private String content;
        private String url;
        private String link;
        private String showCallback;
        /**
         * width and height are 0 when the server omits them.
         */
        private int width;
        private int height;

        /**
         * The three type checks compare against fixed strings and call equals on the literal, so a
         * null or unknown type matches none of them.
         */
        public boolean isText() {
            return "text".equals(type);
        }

        public boolean isImage() {
            return "image".equals(type);
        }

        public boolean isAd() {
            return "ad".equals(type);
        }

        public String getContent() {
            return content;
        }

        public String getUrl() {
            return url;
        }

        public String getLink() {
            return link;
        }

        public String getShowCallback() {
            return showCallback;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }
}
