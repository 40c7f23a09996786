/*
 * Android package names of three shopping apps, each paired with a short lowercase type key for
 * the same app.
 */
package com.drarilix.bailingwo.utils;

public class ThirdPlatformUtils {
    public static final String PKG_TAOBAO = "com.taobao.taobao";
    public static final String PKG_SUNING = "com.suning.mobile.ebuy";
    public static final String PKG_JINGDONG = "com.jingdong.app.mall";

    public static final String TYPE_TAOBAO = "taobao";
    public static final String TYPE_SUNING = "suning";
    public static final String TYPE_JINGDONG = "jingdong";
}
