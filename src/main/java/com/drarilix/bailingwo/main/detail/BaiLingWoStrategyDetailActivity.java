/*
 * Shows a strategy or article detail page in a WebView and keeps its like-and-share bar in step
 * with the server. init reads the product either from a "bundle" extra (opened from another
 * screen, mFrom 0) or from flat push extras (mFrom 1). It then sets the title, starts a background
 * load of the share image, and asks FetchDataManager for the saved state and the ids of loved
 * products on the page. Those ids are sent into the page as changeLove calls once both the page
 * and the response have arrived, in whichever order they come. The page calls back through
 * WebViewJavascriptBridge to toggle a product's love or open a product link, and onNewIntent
 * reruns init and reloads the page for the new product.
 */
package com.drarilix.bailingwo.main.detail;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarilix.bailingwo.R;
import com.drarilix.bailingwo.app.App;
import com.drarilix.bailingwo.common.widget.BaseLoadingActivity;
import com.drarilix.bailingwo.common.widget.LoadingDialog;
import com.drarilix.bailingwo.login.UserLoginActivity;
import com.drarilix.bailingwo.main.BaiLingWoWebViewActivity;
import com.drarilix.bailingwo.main.data.Product;
import com.drarilix.bailingwo.main.manager.FetchDataManager;
import com.drarilix.bailingwo.push.BaiLingWoPushUtils;
import com.drarilix.bailingwo.share.ShareDialog;
import com.drarilix.bailingwo.statics.BaiLingWoStaticsUtil;
import com.drarilix.bailingwo.utils.ThirdPlatformUtils;
import com.drarilix.bailingwo.utils.WorkerThreadPool;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaiLingWoStrategyDetailActivity extends BaseLoadingActivity {

    private WebView mWebView;

    private ShareDialog dialog;
    /**
     * Share image for the product, filled in by the worker task started in init; if it is still
     * null when share is tapped, the app logo is used instead.
     */
    private Bitmap bitmap;
    /**
     * String resource id for the top title; init sets it only for strategy and article weights, so
     * any other weight keeps whatever value it held before.
     */
    private int mTitle;

    private boolean mNeedSave;
    private FetchDataManager mDataManager;
    private Product mProduct;
    /**
     * Ids of loved products inside the page: filled from the detail response, toggled by
     * processProductLove, replayed as changeLove calls after each page load, and cleared when a
     * new intent arrives.
     */
    private ArrayList<String> mLoveIdList = new ArrayList<String>();
    private ImageView mLikeImg,mSharedImg;
    private TextView mLikeTv,mSharedTv;
    /**
     * Loading dialog shown right after the first loadUrl and dismissed in onPageFinished.
     */
    private LoadingDialog mDialog;

    /**
     * Function names the page passes to callHandler; they are compared after trimming whitespace.
     */
    final static public String FUNC_NAME_PRODUCT_LOVE = "productLove";
    final static public String FUNC_NAME_PRODUCT_DETAIL = "productDetail";
    /** The bridge answers only pages of the app's own server. */
    final static private String BRIDGE_HOST = "www.storefront.example";
    /**
     * URL of the page currently loading, set in onPageStarted; the bridge checks its host before
     * running any call.
     */
    private String mPageUrl;
    /**
     * Becomes true on the first onPageFinished and is never reset; the detail callback reads it to
     * decide whether it must send the love ids itself.
     */
    private boolean mFinished = false;
    private int mFrom = 0; // 0是从其他页面点击进来的，1是从推送进来的

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration is matched by unregister in onDestroy; the empty @Subscribe method at the
        // end gives EventBus a subscriber method to find.
        EventBus.getDefault().register(this);
        init();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // init reads getIntent(), so the new intent must be stored first or the old product would
        // be loaded again.
        setIntent(intent);
        // Keeps loved ids of the previous product from being replayed into the new page.
        mLoveIdList.clear();
        init();
        // a page already shown moves to the new product
        if (mWebView != null && !isFinishing()) {
            // initWebView loads the link only when the view is first created, so a reused screen
            // must load the new link here.
            mWebView.loadUrl(mProduct.linkUrl);
            // Rebinds the like and share counts and the like state for the new product.
            initBottomLayout(getWindow().getDecorView());
        }
    }

    /**
     * Fills mProduct and mFrom from the current intent, then starts the image load and the detail
     * fetch; it calls finish() and returns early when there is no intent, no extras, or (for mFrom
     * 0) no product with a link.
     */
    private void init() {
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        // A "bundle" extra marks a launch from another screen; otherwise the extras themselves are
        // treated as the push payload.
        Bundle bundle = intent.getBundleExtra("bundle");
        if (bundle != null) {
            mFrom = 0;
        } else {
            bundle = intent.getExtras();
            if (bundle == null) {
                finish();
                return;
            } else {
                mFrom = 1;
            }
        }
        if (mFrom == 0) {
            mProduct = bundle.getParcelable("product");//传递产品 Product
            if (mProduct == null || TextUtils.isEmpty(mProduct.linkUrl)) {
                finish();
                return;
            }
        } else {
            // Push fields missing from the extras keep the Product defaults.
            mProduct = new Product();
            if (bundle != null) {
                Set<String> keySet = bundle.keySet();
                for (String key : keySet) {
                    if (BaiLingWoPushUtils.NOTIFICATION_PRODUCT_ID.equals(key)) {
                        mProduct.id = bundle.getString(key);
                    } else if (BaiLingWoPushUtils.NOTIFICATION_PRODUCT_LINK.equals(key)) {
                        mProduct.linkUrl = bundle.getString(key);
                    } else if (BaiLingWoPushUtils.NOTIFCATION_PRODUCT_LOVE_NUM.equals(key)) {
                        // Push counts arrive as strings; a value that does not parse, such as
                        // "abc", is only logged and the field keeps its default.
                        try {
                            mProduct.like = Integer.parseInt(bundle.getString(key));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (BaiLingWoPushUtils.NOTIFICATION_PRODUCT_SHARE_NUM.equals(key)) {
                        try {
                            mProduct.shareNum = Integer.parseInt(bundle.getString(key));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (BaiLingWoPushUtils.NOTIFICATION_PRODUCT_WEIGHT.equals(key)) {
                        try {
                            mProduct.weight = Integer.parseInt(bundle.getString(key));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }else if (BaiLingWoPushUtils.NOTIFICATION_PRODUCT_IMG_URL.equals(key)){
                        mProduct.imgUrl = bundle.getString(key);
                    }
                }
            }
        }
        // Weight picks the title, and the analytics events fire only for push launches; other
        // weights, such as WEIGHT_PRODUCT, leave both unchanged.
        switch (mProduct.weight) {
            case Product.WEIGHT_STRATEGY:
                mTitle = R.string.discover_detail_title;
                if (mFrom == 1) {
                    MobclickAgent.onEvent(this, BaiLingWoStaticsUtil.NOTIFICATION_TO_DETAIL_STRATEGY);
                }
                break;
            case Product.WEIGHT_ARTICLE:
                mTitle = R.string.title_article;
                if (mFrom == 1) {
                    MobclickAgent.onEvent(this, BaiLingWoStaticsUtil.NOTIFICATION_TO_DETAIL_EXTENDS);
                }
                break;
            default:
                break;
        }

        initTop();
        // Picasso's get() blocks, so the share image is fetched on the worker pool; on IOException
        // bitmap stays null and the logo is used at share time.
        WorkerThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    bitmap = Picasso.with(BaiLingWoStrategyDetailActivity.this).load(mProduct.imgUrl).get();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }, false);
        // Kept across onNewIntent, so a second init reuses the same manager.
        if (mDataManager == null) {
            mDataManager = new FetchDataManager(this, null);
        }
        // On failure nothing changes, so the like state stays as it came in the intent.
        mDataManager.fetchProductDetail(mProduct, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {

            }

            @Override
            public void onResponse(Response response) throws IOException {
                // The body is read on the OkHttp callback thread; only the parsing and view
                // updates are posted to handler.
                final String json = response.body().string();
                if(!TextUtils.isEmpty(json)){
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject obj = new JSONObject(json);
                                // Only a "love" value of 1 marks the current product as saved; a
                                // missing or other value clears it.
                                mProduct.isSaved = obj.optInt("love") == 1;
                                if (mLikeImg != null) {
                                    mLikeImg.setSelected(mProduct.isSaved);
                                }
                                JSONArray ids = obj.optJSONArray("id");
                                // The null check in the loop condition means a response without
                                // "id" adds no ids.
                                for (int i = 0; ids != null && i < ids.length(); i++) {
                                    mLoveIdList.add(ids.optString(i));
                                }
                                // If the page already finished, onPageFinished has already sent
                                // the older list, so the ids are pushed here; e.g. page done
                                // first, then response ids "12" and "34" give two changeLove calls
                                // now.
                                if(mFinished){
                                    for (int i = 0; i < mLoveIdList.size(); i++) {
                                        mWebView.loadUrl("javascript:changeLove(\"" + mLoveIdList.get(i) + "\",1)");
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mProduct != null) {
            // These page names pair with the onPageEnd calls in onPause through the same weight
            // switch, so a change to one switch must be made in both.
            switch (mProduct.weight) {
                case Product.WEIGHT_STRATEGY:
                    MobclickAgent.onPageStart(BaiLingWoStaticsUtil.PAGE_STRATEGY_DETAIL);
                    break;
                case Product.WEIGHT_ARTICLE:
                    MobclickAgent.onPageStart(BaiLingWoStaticsUtil.PAGE_YOULIAO_DETAIL);
                    break;
                case Product.WEIGHT_PRODUCT:
                    MobclickAgent.onPageStart(BaiLingWoStaticsUtil.PAGE_PRODUCT_DETAIL);
                    break;
                default:
                    break;
            }
            // Skipped when there is no product, as is the matching onPause call.
            MobclickAgent.onResume(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mProduct != null) {
            switch (mProduct.weight) {
                case Product.WEIGHT_STRATEGY:
                    MobclickAgent.onPageEnd(BaiLingWoStaticsUtil.PAGE_STRATEGY_DETAIL);
                    break;
                case Product.WEIGHT_ARTICLE:
                    MobclickAgent.onPageEnd(BaiLingWoStaticsUtil.PAGE_YOULIAO_DETAIL);
                    break;
                case Product.WEIGHT_PRODUCT:
                    MobclickAgent.onPageEnd(BaiLingWoStaticsUtil.PAGE_PRODUCT_DETAIL);
                    break;
                default:
                    break;
            }
            MobclickAgent.onPause(this);
        }
    }

    @Override
    protected boolean isLoadingFinished() {
        // without a product there is no page to show, and the screen is finishing
        return mProduct != null;
    }

    @Override
    protected void refresh() {

    }

    @Override
    protected View onCreatePrimaryView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.activity_strategy_detail_layout, null);
        return view;
    }

    @Override
    protected void onPrimaryViewCreated(View view) {
        // initWebView loads mProduct.linkUrl, so mProduct must already be set when the primary
        // view is created.
        initWebView(view);
        initBottomLayout(view);
    }

    @Override
    protected void processAfterLoadingSuccess(ArrayList<Object> datas) {

    }

    @Override
    protected void processAfterLoadingFail() {

    }

    public void initTop() {
        // mTopView comes from the base class; the title is the resource id chosen in init.
        mTopView.setLeftView(R.drawable.back_nor);
        mTopView.setLeftViewVisiblity(View.VISIBLE);
        mTopView.setTitle(mTitle);
        mTopView.setRightViewVisiblity(View.INVISIBLE);
    }

    private void initWebView(View view) {
        // Looked up through the activity rather than the passed view.
        mWebView = (WebView) findViewById(R.id.detail_news_view);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setLoadsImagesAutomatically(true);
        // Page scripts reach callHandler through this object name.
        mWebView.addJavascriptInterface(new WebViewJavascriptBridge(), "WebViewJavascriptBridge");

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false keeps navigation inside this WebView, and each new page still
                // passes through onPageStarted, so mPageUrl tracks the page the bridge answers.
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                mPageUrl = url;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mFinished = true;
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                // Runs after every finished page, including back navigation and followed links, so
                // each page gets the current loved ids.
                for (int i = 0; i < mLoveIdList.size(); i++) {
                    mWebView.loadUrl("javascript:changeLove(\"" + mLoveIdList.get(i) + "\",1)");
                }
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });
        mWebView.loadUrl(mProduct.linkUrl);

        // loadUrl returns before the page loads, so mDialog is assigned before onPageFinished can
        // dismiss it.
        mDialog = new LoadingDialog(this);
        mDialog.show();
        mDialog.setDialog();
    }

    public class WebViewJavascriptBridge {
        /**
         * responseCallback is not used; results go back to the page only through changeLove calls.
         */
        @JavascriptInterface
        public void callHandler(final String functionName, final String data, String responseCallback) {
            // The page calls on the bridge's own thread; the WebView and the love ids are used on
            // the main thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Calls with an empty name, before any page has started, or from a page whose
                    // host differs from BRIDGE_HOST are dropped.
                    if (!TextUtils.isEmpty(functionName) && mPageUrl != null
                            && BRIDGE_HOST.equals(Uri.parse(mPageUrl).getHost())) {
                        // Trimming lets a name such as " productLove " match.
                        if (functionName.trim().equals(FUNC_NAME_PRODUCT_LOVE)) {
                            processProductLove(data);
                        } else if (functionName.trim().equals(FUNC_NAME_PRODUCT_DETAIL)) {
                            processProductDetail(data);
                        }
                    }
                }
            });
        }
    }

    /**
     * Without user info, the access token flag, or a non-empty userId, the login screen opens and
     * nothing is toggled. Otherwise the id's membership in mLoveIdList is flipped, the new state
     * is sent for a product of weight WEIGHT_PRODUCT, and the page is told; e.g. id "7" not in the
     * list gives changeLove("7",1), and a second tap gives changeLove("7",0).
     */
    @JavascriptInterface
    private void processProductLove(String productId) {
        if (App.mUserInfo == null || !App.mAccessTokenValue || TextUtils.isEmpty(App.mUserInfo.userId)) {
            Intent intent = new Intent(this, UserLoginActivity.class);
            startActivity(intent);
        } else {
            // Created here as well in case init never built it.
            if (mDataManager == null) {
                mDataManager = new FetchDataManager(this, null);
            }
            Product product = new Product();
            product.id = productId;
            product.weight = Product.WEIGHT_PRODUCT;
            if (mLoveIdList.contains(productId)) {
                mLoveIdList.remove(productId);
                product.isSaved = false;
            } else {
                mLoveIdList.add(productId);
                product.isSaved = true;
            }
            mDataManager.likeOrNotProduct(product);
            MobclickAgent.onEvent(this, BaiLingWoStaticsUtil.CLICK_STRATEGY_PRODUCT_LOVE);
            mWebView.loadUrl("javascript:changeLove(\"" + productId + "\"," + (product.isSaved ? 1 : 0) + ")");
        }
    }

    /**
     * Expects data as a JSON object with "url" and an optional "source"; an empty or missing url,
     * or JSON that fails to parse, ends the call with nothing opened.
     */
    private void processProductDetail(String data) {
        MobclickAgent.onEvent(this, BaiLingWoStaticsUtil.CLICK_STRATEGY_DETAIL_PRODUCT);
        String url = null;
        String source = null;
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject object = new JSONObject(data);
                url = object.optString("url");
                if (TextUtils.isEmpty(url)) {
                    return;
                }
                source = object.optString("source");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent();
        // A known source pins the intent to that store's package; any other source leaves the
        // package unset, so any app that handles VIEW for the URL can take it.
        if (ThirdPlatformUtils.TYPE_TAOBAO.equals(source)) {
            intent.setPackage(ThirdPlatformUtils.PKG_TAOBAO);
        } else if (ThirdPlatformUtils.TYPE_JINGDONG.equals(source)) {
            intent.setPackage(ThirdPlatformUtils.PKG_JINGDONG);
        } else if (ThirdPlatformUtils.TYPE_SUNING.equals(source)) {
            intent.setPackage(ThirdPlatformUtils.PKG_SUNING);
        }
        intent.setAction(Intent.ACTION_VIEW);
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        // If no activity resolves, such as when the pinned store app is absent, the link opens in
        // BaiLingWoWebViewActivity.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        } else {
            intent = new Intent(this, BaiLingWoWebViewActivity.class);
            Bundle bundle = new Bundle();
            Product product = new Product();
            product.linkUrl = url;
            product.src = source;
            product.weight = Product.WEIGHT_PRODUCT;
            // Uses the same "bundle" and "product" extra layout that init reads for mFrom 0.
            bundle.putParcelable("product", product);
            intent.putExtra("bundle", bundle);
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            }
        }
    }

    /**
     * Binds counts and like state from mProduct and attaches the click listener; called with the
     * primary view at creation and with the decor view after a new intent.
     */
    private void initBottomLayout(View view) {
        if (mProduct != null) {
            RelativeLayout likeLayout = (RelativeLayout) view.findViewById(R.id.likeLayout);
            mLikeTv = (TextView) view.findViewById(R.id.likeTv);
            mLikeTv.setText(""+mProduct.like);
            mLikeImg = (ImageView) view.findViewById(R.id.likeImg);
            mLikeImg.setSelected(mProduct.isSaved);
            RelativeLayout sharedLayout = (RelativeLayout) view.findViewById(R.id.sharedLayout);
            mSharedTv = (TextView) view.findViewById(R.id.sharedTv);
            mSharedImg = (ImageView) view.findViewById(R.id.sharedImg);
            mSharedTv.setText(""+mProduct.shareNum);
            likeLayout.setOnClickListener(mOnClickListener);
            sharedLayout.setOnClickListener(mOnClickListener);
        }
    }

    /**
     * Like tap flips isSaved and moves the count by one at once, before the server replies; e.g.
     * 10 unsaved becomes 11 saved, and a second tap gives 10. The product is then posted on
     * EventBus, while this activity's own subscriber does nothing.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.likeLayout:
                    if(mProduct != null){
                        mProduct.isSaved = !mProduct.isSaved;
                        mLikeImg.setSelected(mProduct.isSaved);
                        mProduct.like += mProduct.isSaved?1:-1;
                        mLikeTv.setText(""+mProduct.like);
                        if(mDataManager!=null){
                            mDataManager.likeOrNotProduct(mProduct);
                        }
                        EventBus.getDefault().post(mProduct);
                    }
                    switch (mProduct.weight) {
                        case Product.WEIGHT_STRATEGY:
                            MobclickAgent.onEvent(BaiLingWoStrategyDetailActivity.this,BaiLingWoStaticsUtil.CLICK_STARTEGY_DETAIL_LOVE);
                            break;
                        case Product.WEIGHT_ARTICLE:
                            MobclickAgent.onEvent(BaiLingWoStrategyDetailActivity.this,BaiLingWoStaticsUtil.CLICK_ARTICLE_LOVE);
                            break;
                        default:
                            break;
                    }
                    break;
                case R.id.sharedLayout:
                    switch (mProduct.weight) {
                        case Product.WEIGHT_STRATEGY:
                            MobclickAgent.onEvent(BaiLingWoStrategyDetailActivity.this,BaiLingWoStaticsUtil.CLICK_STRATEGY_DETAIL_SHARE);
                            break;
                        case Product.WEIGHT_ARTICLE:
                            MobclickAgent.onEvent(BaiLingWoStrategyDetailActivity.this,BaiLingWoStaticsUtil.CLICK_ARTICLE_DETAIL_SHARE);
                            break;
                        default:
                            break;
                    }
                    // A new ShareDialog is built on each tap and given the cached or fallback
                    // bitmap and the product.
                    dialog = new ShareDialog(BaiLingWoStrategyDetailActivity.this);
                    dialog.show();
                    dialog.setDialog();
                    if (bitmap == null) {
                        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.app_logo);
                    }
                    dialog.setBitamp(bitmap);
                    dialog.setProduct(mProduct);
                    break;
                case R.id.share_cancel:
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    break;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the WebView history first and leaves the screen only when there is no page to
        // go back to.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            mWebView.goBack();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Product product) {

    }
}
