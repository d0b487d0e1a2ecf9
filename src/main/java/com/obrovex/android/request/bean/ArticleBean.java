/*
 * One article in a list, filled from JSON. style names its layout, covers hold image addresses,
 * and ad is an integer flag read through isAd.
 */
package com.obrovex.android.request.bean;

import java.util.List;

public class ArticleBean extends BaseBean {
    private int id;
    private String style; // "1smallpic", "3pic"
    private String title;
    private String author;
    private String publish_time;
    private List<CoverBean> covers;
    private int ad;
    private String link;
    private int comment_count;

    public int getId() {
        return id;
    }

    public String getStyle() {
        return style;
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

    public List<CoverBean> getCovers() {
        return covers;
    }

    /**
     * Only the value 1 marks an ad; 0 or a missing field gives false.
     */
    public boolean isAd() {
        return ad == 1;
    }

    public String getLink() {
        return link;
    }

    public int getComment_count() {
        return comment_count;
    }

    /**
     * Wraps a single cover image address.
     */
    public static class CoverBean {
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
