/*
 * Shows the user's liked items in three tabs of list views: grouped product arrays, strategies and
 * articles. onCreate registers on EventBus, starts fetchMyLikeData and shows a loading dialog. The
 * manager's callbacks pass through the base loading class, and processAfterLoadingSuccess sorts
 * the results into mDatas and gives each bucket to the adapter with the same index. If loading
 * fails, the pager switches to three fragments that read locally saved items. A like toggle
 * updates the list at once, then the local like table, the server and every EventBus subscriber,
 * including this activity.
 */
package com.drarilix.bailingwo.main.my;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.drarilix.bailingwo.R;
import com.drarilix.bailingwo.app.App;
import com.drarilix.bailingwo.common.widget.AutoListView;
import com.drarilix.bailingwo.common.widget.BaseLoadingActivity;
import com.drarilix.bailingwo.common.widget.LoadingDialog;
import com.drarilix.bailingwo.common.widget.ViewPagerTabs;
import com.drarilix.bailingwo.database.ProductLikeContent;
import com.drarilix.bailingwo.database.ProductLikeOperator;
import com.drarilix.bailingwo.login.UserLoginActivity;
import com.drarilix.bailingwo.main.BaiLingWoWebViewActivity;
import com.drarilix.bailingwo.main.HomeListViewAdapter;
import com.drarilix.bailingwo.main.ICallback;
import com.drarilix.bailingwo.main.category.SearchCategoryViewPagerAdapter;
import com.drarilix.bailingwo.main.data.Product;
import com.drarilix.bailingwo.main.detail.BaiLingWoStrategyDetailActivity;
import com.drarilix.bailingwo.main.manager.FetchDataManager;
import com.drarilix.bailingwo.statics.BaiLingWoStaticsUtil;
import com.drarilix.bailingwo.utils.PreferenceUtils;
import com.drarilix.bailingwo.utils.ThirdPlatformUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyLikeActivity extends BaseLoadingActivity implements FetchDataManager.LoadingDataCallback, ICallback {

    /**
     * Holds one list view and one adapter per tab, created in onPrimaryViewCreated; index 0 is
     * products, 1 strategies and 2 articles, and mDatas uses the same indexes.
     */
    private ArrayList<AutoListView> mListViews = new ArrayList<AutoListView>();
    private ArrayList<HomeListViewAdapter> mAdapters = new ArrayList<HomeListViewAdapter>();
    private ArrayList<ArrayList<Object>> mDatas = new ArrayList<ArrayList<Object>>();
    private FetchDataManager mDataManager;
    private LoadingDialog mDialog;
    private ViewPagerTabs mTabs;
    private ViewPager mViewPager;
    private String mKeywords;
    private boolean mHasInit = false;


	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        initTopView();
        if (mDataManager == null) {
            mDataManager = new FetchDataManager(this, this);
        }

        // Local data is set up once per app process; mHasInit records whether that was already
        // done when this screen opened.
        if (!App.sIntance.mHasInitLocalData) {
            App.sIntance.initLocalData();
        } else {
            mHasInit = true;
        }

        mDataManager.fetchMyLikeData();
        showDialogTips();
    }

    private void initTopView() {
        mTopView.setLeftView(R.drawable.back_nor);
        mTopView.setTitle(R.string.like_title);
        mTopView.setRightViewVisiblity(View.INVISIBLE);
    }

    @Override
    protected boolean isLoadingFinished() { return true; }

    @Override
    protected void refresh() {
        // Fetches again only when nothing has been loaded; once the three buckets exist, refresh
        // does nothing, even if every bucket is empty.
        if (mDatas == null || mDatas.size() <= 0) {
            setStatus(1);
            showDialogTips();
            mDataManager.fetchMyLikeData();
        }
    }

    @Override
    protected View onCreatePrimaryView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.activity_my_like, null);
        return view;
    }

    @Override
    protected void onPrimaryViewCreated(View view) {
        AutoListView listView  = null ;
        // Three lists, one per tab, each with its own adapter that reports taps and likes to this
        // activity as its ICallback.
        for(int i = 0; i < 3; i++) {
        	listView = (AutoListView) LayoutInflater.from(view.getContext() ).inflate(R.layout.fragment_search_keywords, null);
            HomeListViewAdapter adapter = new HomeListViewAdapter(this, this);
            mAdapters.add(adapter);
            listView.setAdapter(adapter);
            mListViews.add(listView);
        }
        mTabs = (ViewPagerTabs) view.findViewById(R.id.tabs);
        mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
        mViewPager.setAdapter(new SearchCategoryViewPagerAdapter(mListViews));
        mTabs.init(mViewPager);

        // Covers data that arrived before the lists existed; the loop stops at the shorter of
        // mDatas and mAdapters, so an empty mDatas does nothing.
        for (int i = 0 ; mDatas != null && i < mDatas.size() &&  i < mAdapters.size(); i++) {
            mAdapters.get(i).setProductDatas(mDatas.get(i));
        }
    }


    @Override
    protected void onResume() {
        super.onResume() ;
        MobclickAgent.onPageStart(BaiLingWoStaticsUtil.PAGE_MY_LOVE); //统计页面
        MobclickAgent.onResume(this); //统计时长
    }

    @Override
    protected void onPause() {
        super.onPause() ;
        MobclickAgent.onPageEnd(BaiLingWoStaticsUtil.PAGE_MY_LOVE); //统计页面
        MobclickAgent.onPause(this); //统计时长
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHasInit = false;
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        if (mListViews != null) {
            mListViews.clear();
        }
        if (mDatas != null) {
            mDatas.clear();
        }
        if (mAdapters != null) {
            mAdapters.clear();
        }
        // Pairs with the register in onCreate, so no further events reach this activity after it
        // is destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Product product) {
        if (product != null) {
            // tabs: 0 holds weight 2, 1 holds weight 0, 2 holds weight 1
            switch (product.weight) {
                case Product.WEIGHT_STRATEGY: {
                    if (mDatas != null && mDatas.size() > 0) {
                        // Whenever mDatas is non-empty it holds all three buckets, created
                        // together in processAfterLoadingSuccess.
                        ArrayList<Object> strategyList = mDatas.get(1);
                        for (int i = 0; strategyList != null && i < strategyList.size(); i++) {
                            Product tmpProduct = (Product) strategyList.get(i);
                            if (!TextUtils.isEmpty(tmpProduct.id) && tmpProduct.id.equals(product.id)) {
                                // Removing and then adding at the same index replaces the item in
                                // place; the loop keeps scanning, so every entry with a duplicate
                                // id is replaced.
                                strategyList.remove(i);
                                strategyList.add(i, product);
                                mAdapters.get(1).notifyDataSetChanged();
                            }
                        }
                    }
                }
                break;
                case Product.WEIGHT_ARTICLE:
                    mAdapters.get(2).notifyDataSetChanged();
                    break;
                case Product.WEIGHT_PRODUCT:
                    mAdapters.get(0).notifyDataSetChanged();
                    break;
            }
        }
    }

    @Override
    protected void processAfterLoadingSuccess(ArrayList<Object> datas) {
        // Each load rebuilds the buckets from scratch: the three lists are recreated, then every
        // item is routed by its type.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        if (mDatas != null) {
            mDatas.clear();
        }
        for (int i = 0; i < 3; i++) {
            mDatas.add(new ArrayList<Object>());
        }
        for (int i = 0; datas != null && i < datas.size(); i++) {
            Object  tmpData = datas.get(i);
            // A single Product goes to bucket 1 or 2 by weight, and any other weight is left out;
            // a Product[] goes into bucket 0 whole, so the product tab holds arrays, not single
            // products. For example, the input [strategy, Product[2], article] gives the buckets
            // [[Product[2]], [strategy], [article]].
            if (tmpData != null && tmpData instanceof  Product) {
                Product product = (Product) tmpData;
                if (product != null) {
                    switch (product.weight) {
                        case Product.WEIGHT_STRATEGY:
                            mDatas.get(1).add(tmpData);
                            break;
                        case Product.WEIGHT_ARTICLE:
                            mDatas.get(2).add(tmpData);
                            break;
                    }
                }
            } else if (tmpData != null && tmpData instanceof Product[]) {
                mDatas.get(0).add(tmpData);
            }
        }

        for (int i = 0 ; mDatas != null && i < mDatas.size() && i < mAdapters.size(); i++) {
            mAdapters.get(i).setProductDatas(mDatas.get(i));
        }
    }

    @Override
    protected void processAfterLoadingFail() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        // 取不到喜欢列表时，显示本地保存的商品、攻略、文章
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            private Fragment[] pagers = {new MyLikeProductFragment(), new MyLikeStrategyFragment(), new MyLikeArticleFragment()};
            private int[] titles = {R.string.like_product, R.string.like_strategy, R.string.like_article};

            @Override
            public Fragment getItem(int position) { return pagers[position]; }

            @Override
            public int getCount() { return pagers.length; }

            @Override
            public CharSequence getPageTitle(int position) { return getString(titles[position]); }
        });
        // The tabs are bound again so they follow the new adapter.
        mTabs.init(mViewPager);
        setStatus(1);
    }

    @Override
    public void loadingSuccess(final ArrayList<Object> datas) {
        postStatusAfterLoadingSucess(datas);
    }

    @Override
    public void loadingFail() {
        postStatusAfterLoadingFail();
    }

    @Override
    public void refreshData(ArrayList<Object> datas) {

    }


    @Override
    public void callback(final Product product,final int processType) {
        switch (processType) {
            case ICallback.TYPE_PROCESS_NORMAL:
                gotoDetailView(product);
                break;
            case ICallback.TYPE_PROCESS_LIKE:
                if (App.mUserInfo == null || !App.mAccessTokenValue || TextUtils.isEmpty(App.mUserInfo.userId)) {
                    Intent intent = new Intent(this, UserLoginActivity.class);
                    startActivity(intent);
                } else {
                    if (mDataManager != null && product != null) {
                        // The saved flag and like count change before any storage or network call,
                        // so the list redraws at once; saving adds one like and unsaving takes one
                        // away.
                        product.isSaved = (!product.isSaved);
                        product.like += product.isSaved? 1:-1;
                        // Redraws only the tab that matches the item's weight, and only when all
                        // three adapters exist.
                        if (mAdapters != null && mAdapters.size() == 3) {
                            switch (product.weight) {
                                case Product.WEIGHT_ARTICLE:
                                    mAdapters.get(2).notifyDataSetChanged();
                                    break;
                                case Product.WEIGHT_PRODUCT:
                                    mAdapters.get(0).notifyDataSetChanged();
                                    break;
                                case Product.WEIGHT_STRATEGY:
                                    mAdapters.get(1).notifyDataSetChanged();
                                    break;
                            }
                        }
                        ProductLikeOperator operator = new ProductLikeOperator(this);
                        ProductLikeContent content = new ProductLikeContent(product.id, App.mUserInfo.userId);
                        if (product.isSaved) {
                            operator.addProduct(content);
                            // Each hint toast shows at most three times: the counter starts at 1
                            // and is saved incremented after each showing, so the values 1, 2 and
                            // 3 show it and 4 stops it. Saving and unsaving keep separate
                            // counters.
                            int num = PreferenceUtils.getInt(this, "key_save_show_toast_num", 1);
                            if (num <= 3) {
                                Toast.makeText(this, "已收藏到我的喜欢页面", Toast.LENGTH_LONG).show();
                                PreferenceUtils.saveInt(this, "key_save_show_toast_num", ++num);
                            }
                        } else {
                            int num = PreferenceUtils.getInt(this, "key_unshave_show_toast_num", 1);
                            if (num <= 3) {
                                Toast.makeText(this, "已去掉收藏", Toast.LENGTH_LONG).show();
                                PreferenceUtils.saveInt(this, "key_unshave_show_toast_num", ++num);
                            }

                            // The local row is deleted only if it exists.
                            if (operator.isProductHasLike(product.id, App.mUserInfo.userId)) {
                                operator.deleteProduct(product.id, App.mUserInfo.userId);
                            }
                        }
                        // After the local change the server is told, and the product is posted on
                        // EventBus so other screens update, along with this activity's own
                        // subscriber.
                        mDataManager.likeOrNotProduct(product);
                        EventBus.getDefault().post(product);
                    }
                }
                break;
        }
    }

    /**
     * process enter product detail view process.
     * @param product
     */
    private void gotoDetailView(Product product) {
        // Strategies and articles both open the strategy detail screen and products open their
        // store link; any other weight does nothing.
        switch (product.weight) {
            case Product.WEIGHT_STRATEGY:
                gotoStrategyDetailView(product);
                break;
            case Product.WEIGHT_ARTICLE:
                gotoStrategyDetailView(product);
                break;
            case Product.WEIGHT_PRODUCT:
                gotoProductWebView(product);
                break;

        }
    }

    private void gotoStrategyDetailView(Product product) {
        Intent intent = new Intent(this, BaiLingWoStrategyDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("product", product);
        intent.putExtra("bundle", bundle);
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    private void gotoProductWebView(Product product) {
        Intent intent = new Intent();
        // For the three known sources the link is aimed at the matching store app by package; any
        // other source leaves the intent open to any viewer.
        if (ThirdPlatformUtils.TYPE_TAOBAO.equals(product.src)) {
            intent.setPackage(ThirdPlatformUtils.PKG_TAOBAO);
        } else if (ThirdPlatformUtils.TYPE_JINGDONG.equals(product.src)) {
            intent.setPackage(ThirdPlatformUtils.PKG_JINGDONG);
        } else if (ThirdPlatformUtils.TYPE_SUNING.equals(product.src)) {
            intent.setPackage(ThirdPlatformUtils.PKG_SUNING);
        }
        intent.setAction(Intent.ACTION_VIEW);
        Uri content_url = Uri.parse(product.linkUrl);
        intent.setData(content_url);
        // If no activity can handle the link, the product opens in the in-app web view instead.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        } else {
            Intent webIntent = new Intent(this, BaiLingWoWebViewActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable("product", product);
            webIntent.putExtra("bundle", bundle);
            if (webIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(webIntent);
            }
        }
    }

    /**
     * Uses one dialog per activity and shows it only when it is not already showing, so repeated
     * fetches don't stack dialogs.
     */
    private void showDialogTips() {
        if (mDialog == null) {
            mDialog = new LoadingDialog(this);
        }
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }
}
