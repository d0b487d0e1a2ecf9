/*
 * Channel entry read and saved through LocalDataUtil. The channel editor keeps the entry with id
 * -1 always shown.
 */
package com.obrovex.android.request.bean;

public class ArticleChannelBean extends BaseBean {
    private int id; // -1 首页
    private String name;
    /**
     * Starts as true, so a channel whose data has no flag counts as shown.
     */
    private boolean show = true; // 频道编辑中是否显示

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }
}
