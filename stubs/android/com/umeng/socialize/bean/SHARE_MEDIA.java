// Stand-in for the SHARE_MEDIA platforms of the UMeng share SDK (not served by any registry).
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN_CIRCLE("微信朋友圈"), WEIXIN("微信"), QQ("QQ"), SINA("微博");

    private final String name;

    SHARE_MEDIA(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
