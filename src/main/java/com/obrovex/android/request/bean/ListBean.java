/*
 * Wraps one page of results: the items plus an offset and has_more flag, both defaulting to an
 * empty string.
 */
package com.obrovex.android.request.bean;

import java.util.List;

public class ListBean<T> extends BaseBean {
    private String offset = ""; // 分页页码
    private String has_more = ""; // 是否有下一页
    private List<T> list;

    public String getOffset() {
        return offset;
    }

    public void setOffset(String offset) {
        this.offset = offset;
    }

    /**
     * True only for the exact string "1"; null, empty or "0" all end paging.
     */
    public boolean hasMore() {
        return has_more != null && has_more.equals("1");
    }

    public void setHas_more(String has_more) {
        this.has_more = has_more;
    }

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }

}
