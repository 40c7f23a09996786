/*
 * Holds only string constants and no logic: page names, click names, notification targets, and
 * login and share outcomes, grouped by the screen or feature their Chinese comments name. Nothing
 * here reads or combines them. Each is a compile-time constant, so callers get the literal copied
 * in when they are compiled, and a changed value takes effect only after those callers are
 * rebuilt.
 */
package com.drarilix.bailingwo.statics;

/**
 * Every value below is distinct, so a string maps back to exactly one constant; a new value that
 * repeats an existing one could not be told apart by code comparing strings.
 */
public class BaiLingWoStaticsUtil {

    /**
     * Page values end in Page, and the PAGE_ prefix of the identifier is not part of the string.
     */
    public static final String PAGE_HOME = "HomePage"; 					//首页
	public static final String PAGE_MY = "MyPage"; 					//我的主页
	public static final String PAGE_USER_LOGIN = "UserLoginPage"; 	//用户登陆窗口
	public static final String PAGE_SEARCHKEY = "SearchKeyPage"; 	//搜索页面
	public static final String PAGE_DIRECTION = "DirectionPage"; 	//直达地址页面

	//分类页
	public static final String PAGE_CATEGORY = "CategoryPage"; 						//收藏馆主页
	public static final String PAGE_CATEGORY_CARE = "CategoryCarePage"; 			//关心身边主页
	public static final String PAGE_CATEGORY_GREEN = "CategoryGreenPage"; 			//绿色出行主页
	public static final String PAGE_CATEGORY_RESET = "CategoryResetPage"; 			//缓释减压

	public static final String PAGE_CATEGORY_SNACKS = "CategorySnacksPage"; 		//零食
	public static final String PAGE_CATEGORY_OFFICE = "CategoryOfficePage"; 		//办公
	public static final String PAGE_CATEGORY_BREAKFAST = "CategoryBreakfastPage"; 	//早餐
	public static final String PAGE_CATEGORY_HEALTH = "CategoryHealthPage"; 		//健康

	public static final String PAGE_DISCOVER = "DiscoverPage"; 			//发现页面
	public static final String PAGE_STRATEGY_DETAIL = "StrategyDetailPage";	//攻略详情页面
	public static final String PAGE_PRODUCT_DETAIL = "ProductDetailPage";		//商品详情页面
	public static final String PAGE_CATEGORY_ACTIVITY = "CategoryActivityPage"; 	//居家运动
	public static final String PAGE_YOULIAO = "YouLiaoPage";		//有料页面
	public static final String PAGE_YOULIAO_DETAIL = "YouLiaoDetailPage";		//有料推荐详情页面
	/**
	 * These three follow the same pattern: the value is the identifier's words in camel case plus
	 * Page.
	 */
	public static final String PAGE_FEEDBACK = "FeedbackPage";
	public static final String PAGE_ABOUT = "AboutPage";
	public static final String PAGE_MY_LOVE = "MyLovePage";



	/**
	 * Click values put Click last while most identifiers put CLICK_ first, so match on the value,
	 * not on the name.
	 */
	public static final String  CLICK_DISCOVER_PAGE =  "DiscoverPageClick";    //发现界面点击
	public static final String  CLICK_DISCOVER_PAGE_LOVE =  "DiscoverPageLoveClick";    //收藏

//	首页
	public static final String  CLICK_HOME_PAGE =  "HomePageClick";    //首页点击
	public static final String  CLICK_HOME_PAGE_LOVE = "HomePageLoveClick";  //首页收藏点击
	/**
	 * The identifier spells ARTILE but the value spells Article, so a text search for one will not
	 * find the other.
	 */
	public static final String  CLICK_HOME_PAGE_BANNER_ARTILE = "HomePageBannerArticleClick";  //首页轮播文章
	public static final String  CLICK_HOME_PAGE_BANNER_STRATEGY =  "HomePageBannerStrategyClick";  //首页轮播小贴士
	public static final String  CLICK_HOME_PAGE_BANNER_PRODUCT =   "HomePageBannerProductClick";  //首页轮播商品
	public static final String  CLICK_HOME_PAGE_STRATEGY = "HomePageStrategyClick";  //首页小贴士


	//我的
	public static final String  CLICK_MY_PAGE =  "MyPageClick";    //我的界面点击
	/**
	 * This group puts CLICK at the end of the identifier instead of the front; the values still
	 * end in Click.
	 */
	public static final String  MY_ABOUT_CLICK=  "MyAboutClick";    //关于我们 点击
	public static final String  MY_LOVE_CLICK =  "MyLoveClick";    //收藏点击
	public static final String  MY_SHARE_CLICK = "MyShareClick";  //推荐给朋友点击
	public static final String  MY_COMMENT_CLICK = "MyCommentClick";  //给好评点击
	public static final String  MY_FEEDBACK_CLICK =  "MyFeedbackClick";   //意见反馈点击
	public static final String  MY_FEEDBACK_SEND_CLICK =  "MyFeedbackSendClick";   //意见反馈发送点击
	public static final String  MY_UPDATE_CLICK =  "MyUpdateClick";   //升级点击

	//探索馆
	public static final String  CLICK_CATEGORY_PAGE =  "CategoryPageClick";    //探索馆点击

	public static final String  CLICK_YOULIAO_PAGE =  "YouLiaoPageClick";    //有料点击


	//通知跳转
	public static final String NOTIFICATION_TO_DETAIL_STRATEGY = "NotificationToDetailStrategy";
    public static final String NOTIFICATION_TO_HOME_PAGE = "NotificationToHomePage";

	public static final String NOTIFICATION_TO_DISCOVER_PAGE = "NotificationToDiscoverPage";

	/**
	 * The identifier says EXTEND while the value says Extends, matching the value of
	 * NOTIFICATION_TO_DETAIL_EXTENDS.
	 */
	public static final String NOTIFICATION_TO_EXTEND_PAGE = "NotificationToExtendsPage";
    public static final String NOTIFICATION_TO_SEARCH_PAGE = "NotificationToSearchPage";
	public static final String NOTIFICATION_TO_DETAIL_EXTENDS = "NotificationToDetailExtends";

	public static final String NOTIFICATION_TO_MY_PAGE = "NotificationToMyPage";

    //探索馆界面进入攻略详情
	public static final String NOTIFICATION_TO_CATEGORY_STRATEGY = "NotificationToCategoryStrategy";
     public static final String NOTIFICATION_TO_CATEGORY_PAGE = "NotificationToCategoryPage";

//  攻略详情点击
  	public static final String CLICK_STRATEGY_DETAIL_SHARE = "StrategyDetailShareClick";
	/**
	 * STARTEGY here differs from STRATEGY in its neighbours, while the value reads
	 * StrategyDetailLoveClick.
	 */
	public static final String CLICK_STARTEGY_DETAIL_LOVE = "StrategyDetailLoveClick";
 	public static final String CLICK_STRATEGY_DETAIL_PRODUCT ="StrategyDetailProductClick" ;
	public static final String  CLICK_STRATEGY_PRODUCT_LOVE = "StrategyProductLoveClick";    //攻略商品收藏点击

	//文章详情点击
	public static final String CLICK_ARTICLE_DETAIL_SHARE = "ArticleDetailShareClick";
	public static final String CLICK_ARTICLE_LOVE ="ArticleLoveClick" ;

	//登陆
	public static final String USER_LOGIN = "UserLogin";
	public static final String USER_LOGOUT = "UserLogout";
	/**
	 * The value is WeChatClick, without the word Login that the QQ and Weibo values carry.
	 */
	public static final String CLICK_WECHAT_LOGIN = "WeChatClick";
	public static final String CLICK_QQ_LOGIN = "QQLoginClick";
	public static final String CLICK_WEIBO_LOGIN = "WeiboLoginClick";

	//登陆结果
	public static final String WECAHT_LOGIN_SUCCESS = "WeChatLoginSuccess";
	public static final String WECAHT_LOGIN_FAIL = "WeChatLoginFail";
	public static final String WECAHT_LOGIN_CANCLE = "WeChatLoginCancle";

	public static final String QQ_LOGIN_SUCCESS = "QQLoginSuccess";
	public static final String QQ_LOGIN_FAIL = "QQLoginFail";

	public static final String WEIBO_LOGIN_SUCCESS = "WeiboLoginSuccess";
	public static final String WEIBO_LOGIN_FAIL = "WeiboLoginFail";

    //分享
	//点击
	public static final String CLICK_HYPLINK_SHARE="HyperlinkShareClick";
	public static final String CLICK_WECHAT_SHARE="WeChatShareClick";
	/**
	 * SAHRE in the identifier, Share in the value.
	 */
	public static final String CLICK_WECHAT_TIMELINE_SAHRE="WeChatTimelineShareClick";
	public static final String CLICK_QQ_SHARE="QQShareClick";
	public static final String CLICK_WEIBO_SHARE="WeiboShareClick";
	public static final String CLICK_QQ_ZONE_SHARE="QQZoneShareClick";

	//结果
	public static final String WECHAT_SHARE_SUCCESS="WeChatShareSuccess";
	public static final String WECAHT_SHARE_CANCLE="WeChatShareCancle";
	public static final String WECHAT_SHARE_FAIL="WeChatShareFail";

	public static final String QQ_SHARE_SUCCESS="QQShareSuccess";
	public static final String QQ_SHARE_FAIL="QQShareFail";

	public static final String WEIBO_SHARE_SUCCESS="WeiboShareSuccess";
	public static final String WEIBO_SHARE_FAIL="WeiboShareFail";

	/**
	 * QQ Zone outcomes have their own values, distinct from the plain QQ ones above.
	 */
	public static final String QQ_ZONE_SHARE_SUCCESS="QQZoneShareSuccess";
	public static final String QQ_ZONE_SHARE_FAIL="QQZoneShareFail";

}
