/*
 * Slider entry with a title, a cover image, a target link, and callback addresses for when it is
 * shown and when it is clicked.
 */
package com.obrovex.android.request.bean;

public class HomeSliderBean extends BaseBean {
    private String title;
    private String cover;
    private String link;
    private String showCallback;
    private String clickCallback;

    public String getTitle() {
        return title;
    }

    public String getCover() {
        return cover;
    }

    public String getLink() {
        return link;
    }

    public String getShowCallback() {
        return showCallback;
    }

    public String getClickCallback() {
        return clickCallback;
    }
}
