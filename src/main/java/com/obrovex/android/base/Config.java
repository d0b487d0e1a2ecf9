/*
 * Process-wide mutable settings kept in static fields; RequestFactory rebuilds its API whenever
 * _baseUrl changes.
 */
package com.obrovex.android.base;

import com.obrovex.android.request.bean.UserInfoBean;

public class Config {
    public static boolean _isLogin;
    public static UserInfoBean _userInfo;
    public static int _ScreenWidth;
    public static boolean _specialVer;
    public static String _baseUrl = "http://localhost:8080/";
}
