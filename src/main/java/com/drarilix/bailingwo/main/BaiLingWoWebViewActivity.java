/*
 * Shows a product's link URL in a WebView inside the loading-activity frame, with the top-bar
 * title and analytics page name chosen from the product's weight. The Product arrives as a
 * Parcelable named "product" inside the Bundle extra named "bundle". The screen closes at once if
 * there is no intent, no product or an empty link. A LoadingDialog is shown right after loading
 * starts and is dismissed by the WebViewClient when the page finishes. onResume and onPause
 * bracket each visit with matching MobclickAgent page start and end calls for the same weight.
 */
package com.drarilix.bailingwo.main;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.drarilix.bailingwo.R;
import com.drarilix.bailingwo.common.widget.BaseLoadingActivity;
import com.drarilix.bailingwo.common.widget.LoadingDialog;
import com.drarilix.bailingwo.main.data.Product;
import com.drarilix.bailingwo.statics.BaiLingWoStaticsUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class BaiLingWoWebViewActivity extends BaseLoadingActivity {

    private WebView mWebView;

    /**
     * String resource id for the top-bar title, set from mProduct.weight before initTop reads it;
     * a weight outside the three handled cases leaves it at 0.
     */
    private int mTitle;

    /**
     * Stays null when the screen finishes before a product is read, and onResume and onPause then
     * skip all analytics calls.
     */
    private Product mProduct = null;

    /**
     * Shown after loadUrl has started; onPageFinished dismisses it only if it exists and is still
     * showing, so a repeated finish callback does nothing.
     */
    private LoadingDialog mDialog;

    @Override
    protected void refresh() {
    }

    @Override
    protected View onCreatePrimaryView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.activity_web_view, null);
        return view;
    }

    @Override
    protected void onPrimaryViewCreated(View view) {
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        mProduct = (Product)intent.getBundleExtra("bundle").getParcelable("product");
        if (mProduct == null || TextUtils.isEmpty(mProduct.linkUrl)) {
            finish();
            return;
        }

        switch (mProduct.weight) {
            case Product.WEIGHT_STRATEGY:
                mTitle = R.string.discover_detail_title;
                break;
            case Product.WEIGHT_ARTICLE:
                mTitle = R.string.title_article;
                break;
            case Product.WEIGHT_PRODUCT:
                mTitle = R.string.detail_product_title;
                break;
        }

        // Must come after the switch, because initTop passes mTitle to the top bar.
        initTop();

        mWebView = (WebView) findViewById(R.id.detail_news_view);
        mWebView.getSettings().setDefaultTextEncodingName("utf-8");
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setLoadsImagesAutomatically(true); // 加载图片
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                // Returning false lets this WebView load every followed link itself, so navigation
                // stays inside this screen.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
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

        mDialog = new LoadingDialog(this);
        mDialog.setDialog();
    }

    @Override
    protected void processAfterLoadingSuccess(ArrayList<Object> datas) {

    }

    @Override
    protected void processAfterLoadingFail() {

    }

    private void initTop() {
        mTopView.setLeftView(R.drawable.back_nor);
        mTopView.setTitle(mTitle);
        mTopView.setRightViewVisiblity(View.INVISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // 友盟。。。
        if (mProduct != null) {
            // Uses the same weight-to-page mapping as onPause, so each onPageStart is paired with
            // an onPageEnd for the same page name.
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

            }
            MobclickAgent.onResume(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // 友盟。。。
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

            }
            MobclickAgent.onPause(this);
        }

    }

    /**
     * Always reports loading as finished; page progress is tracked only through mDialog and
     * onPageFinished.
     */
    @Override
    protected boolean isLoadingFinished() {
        return true;
    }

}
