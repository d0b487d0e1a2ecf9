/*
 * Titled generic list of items, plus an int position that says where the group goes.
 */
package com.obrovex.android.request.bean;

import java.util.List;

public class HotSliderListBean<T> extends BaseBean {
    private String title;
    private int position; // 在文章列表中的位置
    private List<T> list;

    public String getTitle() {
        return title;
    }

    public int getPosition() {
        return position;
    }

    public List<T> getList() {
        return list;
    }
}
