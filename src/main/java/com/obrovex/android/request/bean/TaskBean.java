/*
 * Read-only view of one task record: each getter returns its field as stored, with String fields
 * reading as null when never set, while the int flags confirmed and highLevel are exposed as
 * booleans.
 */
package com.obrovex.android.request.bean;

public class TaskBean extends BaseBean {
    private String id;
    private String title;
    private String price; // "¥5.00"
    private String startdate;
    private String enddate;
    private String status;
    private String desc; // HTML
    private String level; // "PRIMARY", "MIDDLE", "ADVANCED"
    private String url;
    private String fail_reason;
    /**
     * Being an int, remain reads as 0 rather than null when the value was never set.
     */
    private int remain;
    private int confirmed; // 高级任务申请已通过
    private int highLevel;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }

    public String getStartdate() {
        return startdate;
    }

    public String getEnddate() {
        return enddate;
    }

    public String getStatus() {
        return status;
    }

    public String getDesc() {
        return desc;
    }

    public String getLevel() {
        return level;
    }

    public String getUrl() {
        return url;
    }

    public String getFail_reason() {
        return fail_reason;
    }

    public int getRemain() {
        return remain;
    }

    /**
     * True only for a stored 1; 0, 2 or -1 all give false.
     */
    public boolean isConfirmed() {
        return confirmed == 1;
    }

    /**
     * Same rule as isConfirmed: only a stored 1 counts as high level, anything else is false.
     */
    public boolean isHighLevel() {
        return highLevel == 1;
    }
}
