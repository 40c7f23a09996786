/*
 * Holds the app's server endpoints, two app-store listing addresses for this package, and integer
 * codes for share channels.
 */
package com.drarilix.bailingwo.utils;

public class BaiLingWoConstance {
	/**
	 * Each endpoint ends in "?" so a caller can append the query string directly, e.g. URL +
	 * "a=1".
	 */
	public static final String URL = "https://www.app.example/catalogue?";

	/** 点赞地址 */
	public static final String LIKE_PRODUCT_URL = "https://www.app.example/like?";
	/** 私人定制 */
	public static final String MYLIKE_URL = "https://www.app.example/mylike?";
	/** 统计分享记录 */
	public static final String SHARED_STATICS_URL = "https://www.app.example/share?";
	/** 详情 */
	public static final String DETAIL_URL = "https://www.app.example/detail?";

	public static final String ARTICLE_URL = "https://www.app.example/article?";
	/** 版本升级检测 */
	public static final String APP_UPDATE_CHECK_URL = "https://www.app.example/update?";

	public static final String KEYWORD_URL = "https://www.app.example/keyword?";
	public static final String FEEDBACK_URL = "https://www.app.example/feedback?";

	public static final String SEARCH_KEYWORDS_URL = "https://www.app.example/search?";

	public static final String DETAIL_PRODUCT_URL = "https://www.app.example/product?";

	/**
	 * HOME_URL has no trailing "?".
	 */
	public static final String HOME_URL = "https://www.app.example";

	/**
	 * Both listing addresses already carry this app's package id, so nothing needs appending.
	 */
	public static final String URL_YINGYONGBAO = "http://android.myapp.com/myapp/detail.htm?apkName=com.drarilix.bailingwo";
	public static final String URL_WANDOUJIA = "http://www.wandoujia.com/apps/com.drarilix.bailingwo";

	/**
	 * Share-channel codes run from 0 to 5, and each channel has a distinct value.
	 */
	public static final int SOURCE_WECHAT = 0;
	public static final int SOURCE_WECAHT_TIMELINE = 1;
	public static final int SOURCE_WEIBO = 2;
	public static final int SOURCE_QQ = 3;
	public static final int SOURCE_QQ_ZONE = 4;
	public static final int SOURCE_HYPERLINK = 5;
}
