package com.drarilix.bailingwo.push;

/**
 * Push中用到的常用的变量
 */
public class BaiLingWoPushUtils {


    // <editor-fold desc="来源常量">
    /**
     * 来源：本地
     */
    public static final int TYPE_FROM_LOCAL = 0;

    /**
     * 来源：通知
     */
    public static final int TYPE_FROM_NOTIFICATION = 1;


    // </editor-fold>

    // <editor-fold desc="Intent Extras">
    /**
     * 打开特定页面的字段
     */
    public static final String NOTIFICATION_OPEN_PAGE = "notification_page";

    /**
     * 打开首页
     */
    public static final int OPEN_PAGE_HOME = 0;

    /**
     * 打开发现
     */
    public static final int OPEN_PAGE_DISCOVER = 1;

    /**
     * 打开分类
     */
    public static final int OPEN_PAGE_CATEGORY = 2;

    /**
     * 打开专题
     */
    public static final int OPEN_PAGE_EXTENDS = 3;

    /**
     * 打开我的
     */
    public static final int OPEN_PAGE_MY = 4;

    /**
     * 打开详情
     */
    public static final int OPEN_PAGE_DETAIL = 5;

    /**
     * 打开攻略
     */
    public static final int OPEN_PAGE_STRATEGY = 6;

    /**
     * 打开搜索
     */
    public static final int OPEN_PAGE_SEARCH = 7;


    /**
     * 通知推送进入的商品id
     */
    public static final String NOTIFICATION_PRODUCT_ID = "product_id";

    /**
     * 通知推送进入的商品主题
     */
    public static final String NOTIFICATION_PRODUCT_THEME = "product_theme";

    /**
     * 通知推送进入的商品爱心数量
     */
    public static final String NOTIFCATION_PRODUCT_LOVE_NUM = "product_loveNum";

    /**
     * 通知推送进入的商品分享数量
     */
    public static final String NOTIFICATION_PRODUCT_SHARE_NUM = "product_shareNum";

    /**
     * 通知推送进入的商品图片url
     */
    public static final String NOTIFICATION_PRODUCT_IMG_URL = "product_imgUrl";

    /**
     * 通知推送进入的商品链接
     */
    public static final String NOTIFICATION_PRODUCT_LINK = "product_link";

    /**
     * 通知推送进入的商品转发值
     */
    public static final String NOTIFICATION_PRODUCT_WEIGHT = "product_weight";


    // </editor-fold>

}
