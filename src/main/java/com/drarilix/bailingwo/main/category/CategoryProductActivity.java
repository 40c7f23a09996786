/*
 * Lists the products of one category, chosen by the "title" and "theme" extras, with
 * pull-to-refresh at the top and load-more at the bottom. refresh() fetches the first page through
 * FetchDataManager. loadingSuccess and processAfterLoadingSuccess then add it to mDatas. onRefresh
 * prepends newer items through refreshData, keyed on the first item's addTime, and onLoad appends
 * older ones, keyed on the last item's addTime. Liking a product changes it in memory, in the
 * local like table and on the server, then posts it on EventBus. onEventMainThread, in this and
 * any other registered screen, swaps in the changed copy.
 */
package com.drarilix.bailingwo.main.category;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drarilix.bailingwo.R;
import com.drarilix.bailingwo.app.App;
import com.drarilix.bailingwo.common.widget.AutoListView;
import com.drarilix.bailingwo.common.widget.BaseLoadingActivity;
import com.drarilix.bailingwo.database.ProductLikeContent;
import com.drarilix.bailingwo.database.ProductLikeOperator;
import com.drarilix.bailingwo.login.UserLoginActivity;
import com.drarilix.bailingwo.main.HomeListViewAdapter;
import com.drarilix.bailingwo.main.ICallback;
import com.drarilix.bailingwo.main.data.Product;
import com.drarilix.bailingwo.main.detail.BaiLingWoStrategyDetailActivity;
import com.drarilix.bailingwo.main.manager.FetchDataManager;
import com.drarilix.bailingwo.statics.BaiLingWoStaticsUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CategoryProductActivity extends BaseLoadingActivity implements ICallback, FetchDataManager.LoadingDataCallback, AutoListView.OnProcessAutoListViewListener {

    private AutoListView mListView;
    private HomeListViewAdapter mAdapter;
    private ArrayList<Object> mDatas;
    private FetchDataManager mDataManager;
    private String categoryName;
    private int mTheme;
    /**
     * Guards against starting a second pull-to-refresh while one is in progress; loadingFail and
     * refreshData clear it.
     */
    private boolean mIsRefresh = false;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        // Registration lets onEventMainThread receive posted Products, including ones this
        // activity posts itself; onDestroy removes it.
        EventBus.getDefault().register(this);
        init();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent() in init would still return the old extras, and the new
        // category would show the old title and theme.
        setIntent(intent);
        init();
    }

    private void init() {
        Intent intent = getIntent();
        categoryName = intent.getStringExtra("title");
        String themeStr = intent.getStringExtra("theme");
        try {
            mTheme = Integer.parseInt(themeStr);
            // Matches the eight categories in CategoryPagerFragment, which send position + 1.
            if (mTheme < 1 || mTheme > 8) {
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        initTopView();
        if (mDatas != null) {
            // Drops the previous category's items so that later batches are not mixed with them.
            mDatas.clear();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (mDatas != null) {
            mDatas.clear();
        }
        mDataManager = null;
    }

    @Override
    protected boolean isLoadingFinished() {
        // Reports finished only when at least one item has arrived; an empty result does not
        // count.
        return (mDatas != null && mDatas.size() > 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The title is a localized string, so it is compared against each category's string
        // resource to pick the analytics page. A title that matches none records only the activity
        // resume.
        if (!TextUtils.isEmpty(categoryName)) {
            if (getString(R.string.category_name_office).equals(categoryName)) {
                MobclickAgent.onPageStart(BaiLingWoStaticsUtil.PAGE_CATEGORY_OFFICE);
            } else if (getString(R.string.category_name_breakfast).equals(categoryName)) {
                MobclickAgent.onPageStart(BaiLingWoStaticsUtil.PAGE_CATEGORY_BREAKFAST);
            } else if (getString(R.string.category_name_activity).equals(categoryName)) {
                MobclickAgent.onPageStart(BaiLingWoStaticsUtil.PAGE_CATEGORY_ACTIVITY);
            } else if (getString(R.string.category_name_green).equals(categoryName)) {
                MobclickAgent.onPageStart(BaiLingWoStaticsUtil.PAGE_CATEGORY_GREEN);
            } else if (getString(R.string.category_name_good_health).equals(categoryName)) {
                MobclickAgent.onPageStart(BaiLingWoStaticsUtil.PAGE_CATEGORY_HEALTH);
            } else if (getString(R.string.category_name_snacks).equals(categoryName)) {
                MobclickAgent.onPageStart(BaiLingWoStaticsUtil.PAGE_CATEGORY_SNACKS);
            } else if (getString(R.string.category_name_reset).equals(categoryName)) {
                MobclickAgent.onPageStart(BaiLingWoStaticsUtil.PAGE_CATEGORY_RESET);
            } else if (getString(R.string.category_name_care).equals(categoryName)) {
                MobclickAgent.onPageStart(BaiLingWoStaticsUtil.PAGE_CATEGORY_CARE);
            }
        }
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Must pick the same page as onResume so that each onPageStart gets a matching onPageEnd.
        if (!TextUtils.isEmpty(categoryName)) {
            if (getString(R.string.category_name_office).equals(categoryName)) {
                MobclickAgent.onPageEnd(BaiLingWoStaticsUtil.PAGE_CATEGORY_OFFICE);
            } else if (getString(R.string.category_name_breakfast).equals(categoryName)) {
                MobclickAgent.onPageEnd(BaiLingWoStaticsUtil.PAGE_CATEGORY_BREAKFAST);
            } else if (getString(R.string.category_name_activity).equals(categoryName)) {
                MobclickAgent.onPageEnd(BaiLingWoStaticsUtil.PAGE_CATEGORY_ACTIVITY);
            } else if (getString(R.string.category_name_green).equals(categoryName)) {
                MobclickAgent.onPageEnd(BaiLingWoStaticsUtil.PAGE_CATEGORY_GREEN);
            } else if (getString(R.string.category_name_good_health).equals(categoryName)) {
                MobclickAgent.onPageEnd(BaiLingWoStaticsUtil.PAGE_CATEGORY_HEALTH);
            } else if (getString(R.string.category_name_snacks).equals(categoryName)) {
                MobclickAgent.onPageEnd(BaiLingWoStaticsUtil.PAGE_CATEGORY_SNACKS);
            } else if (getString(R.string.category_name_reset).equals(categoryName)) {
                MobclickAgent.onPageEnd(BaiLingWoStaticsUtil.PAGE_CATEGORY_RESET);
            } else if (getString(R.string.category_name_care).equals(categoryName)) {
                MobclickAgent.onPageEnd(BaiLingWoStaticsUtil.PAGE_CATEGORY_CARE);
            }
        }
        MobclickAgent.onPause(this);
    }

    @Override
    protected void refresh() {
        // The manager is created lazily here. onLoad, onRefresh and liking all do nothing while it
        // is still null.
        if (mDataManager == null) {
            mDataManager = new FetchDataManager(this, this);
        }
        // The empty last argument, unlike the addTime used by onLoad and onRefresh, asks for the
        // first page with no reference item.
        mDataManager.fetchDataForCategory(2, 0, mTheme, "");
    }

    @Override
    protected View onCreatePrimaryView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.activity_category_product, null);
        return view;
    }

    @Override
    protected void onPrimaryViewCreated(View view) {
        mListView = (AutoListView) view.findViewById(R.id.listView);
        mAdapter = new HomeListViewAdapter(this, this);
        mListView.initHeadView();
        mListView.addFooter();
        mListView.setFooterVisible(View.GONE);
        mListView.setAdapter(mAdapter);
        mListView.setOnCallback(this);

        // Covers data that arrived before the view existed, which is applied once the list is
        // built.
        if (mDatas != null) {
            mAdapter.setProductDatas(mDatas);
            if (mDatas.size() == 0) {
                mListView.setResultSize(0);
            }
            processFooterVisible();
        }
    }

    @Override
    protected void processAfterLoadingSuccess(ArrayList<Object> datas) {
        if (datas != null && datas.size() > 0) {
            if (mDatas == null) {
                // The first batch list becomes the backing list itself, and later batches are
                // appended to it.
                mDatas = datas;
            } else {
                mDatas.addAll(datas);
            }
            if (mAdapter != null) {
                mAdapter.setProductDatas(mDatas);
            }

            if (mDatas != null && mDatas.size() > 0) {
                // Passes the size of this batch, not the running total; a batch of zero tells the
                // list there is nothing more.
                mListView.setResultSize(datas.size());
                processFooterVisible();
            }
        } else if (datas != null && datas.size() == 0) {
            if (mListView != null) {
                mListView.setResultSize(0);
                mListView.setFooterVisible(View.GONE);
            }
        }
    }

    private void processFooterVisible() {
        // Waits 50ms so the list has laid out the new rows before they are measured.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mListView != null) {
                    // getChildAt takes an index among the visible children, so the first visible
                    // position is subtracted from the last to get the bottom child.
                    View bottomView = mListView.getChildAt(mListView.getLastVisiblePosition() - mListView.getFirstVisiblePosition());
                    // The load-more footer shows only when the rows reach the list's bottom edge.
                    // A short list that fits the screen keeps it hidden.
                    if (bottomView != null && mListView.getHeight() <= bottomView.getBottom()) {
                        mListView.setFooterVisible(View.VISIBLE);
                    } else {
                        mListView.setFooterVisible(View.GONE);
                    }
                }
            }
        }, 50);
    }

    @Override
    protected void processAfterLoadingFail() {
        // Only a failure while items are already shown is handled here: status 1 is set and the
        // list gets result size -1.
        if (mDatas != null && mDatas.size() > 0) {
            setStatus(1);
            if (mListView != null) {
                mListView.setResultSize(-1);
            }
        }
    }

    Handler mHandler = new Handler();

    /**
     * 初始化顶部导航
     */
    void initTopView() {
        mTopView.setLeftView(R.drawable.back_nor);
        mTopView.setTitle(categoryName);
        mTopView.setRightViewVisiblity(View.INVISIBLE);
    }

    @Override
    public void callback(Product product, int processType) {
        switch (processType) {
            case ICallback.TYPE_PROCESS_NORMAL:
                gotoDetailView(product);
                break;
            case ICallback.TYPE_PROCESS_LIKE:
                // Liking needs a logged-in user with a valid token and an id; otherwise the login
                // screen opens instead.
                if (App.mUserInfo != null && App.mAccessTokenValue && !TextUtils.isEmpty(App.mUserInfo.userId)) {
                    if (mDataManager != null && product != null) {
                        // The like is applied in memory first, so the count changes at once; the
                        // count moves by one in the new direction.
                        product.isSaved = !product.isSaved;
                        product.like += (product.isSaved ? 1 : -1);
                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                        }

                        ProductLikeOperator operator = new ProductLikeOperator(this);
                        ProductLikeContent content = new ProductLikeContent(product.id, App.mUserInfo.userId);
                        if (product.isSaved) {
                            operator.addProduct(content);
                        } else {
                            // A row is deleted only if it exists, so unliking a product with no
                            // local record does nothing to the table.
                            boolean isUserLike = operator.isProductHasLike(product.id, App.mUserInfo.userId);
                            if (isUserLike) {
                                operator.deleteProduct(product.id, App.mUserInfo.userId);
                            }
                        }

                        mDataManager.likeOrNotProduct(product);
                        // Other registered screens, and this one through onEventMainThread, swap
                        // in this copy so their like state matches.
                        EventBus.getDefault().post(product);
                    }
                } else {
                    Intent intent = new Intent(this, UserLoginActivity.class);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }

    }

    private void gotoDetailView(Product product) {
        Intent intent = new Intent(this, BaiLingWoStrategyDetailActivity.class);
        Bundle bundle = new Bundle();
        // The product travels as a Parcelable inside a nested Bundle under "bundle".
        bundle.putParcelable("product", product);
        intent.putExtra("bundle", bundle);
        // Starting only when an activity resolves avoids an ActivityNotFoundException.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    @Override
    public void loadingSuccess(ArrayList<Object> datas) {
        postStatusAfterLoadingSucess(datas);
    }

    @Override
    public void loadingFail() {
        mIsRefresh = false;
        postStatusAfterLoadingFail();
    }

    @Override
    public void refreshData(final ArrayList<Object> datas) {
        mIsRefresh = false;
        // Posted to handler so the list changes happen on the thread that handler serves, not
        // inside the fetch callback.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mListView != null) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Collapses the pull-to-refresh header after 500ms.
                            mListView.resetHeadView();
                        }
                    }, 500);
                }

                if (mDatas != null && mDatas.size() != 0) {
                    if (datas != null && datas.size() > 0) {
                        // Newer items go in at index 0, above the existing ones, so the first item
                        // is again the newest and the next onRefresh starts from there.
                        mDatas.addAll(0, datas);
                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    // With nothing shown yet, a refresh result is treated like a first load.
                    loadingSuccess(datas);
                }
            }
        });
    }

    @Override
    public void onLoad() {
        if (mDataManager != null) {
            if (mDatas != null && mDatas.size() > 0) {
                // The last item's addTime is the reference for fetching the next, older batch.
                Product product = (Product) mDatas.get(mDatas.size() - 1);
                if (product != null) {
                    mDataManager.fetchDataForCategory(2, 0, mTheme, product.addTime);
                }
            }
        }
    }

    @Override
    public void onRefresh() {
        if (!mIsRefresh) {
            if (mDataManager != null) {
                // Set before the fetch so that repeated pulls are ignored until refreshData or
                // loadingFail clears the flag.
                mIsRefresh = true;
                if (mDatas != null && mDatas.size() > 0) {
                    Product product = (Product) mDatas.get(0);
                    if (product != null) {
                        // Same call as onLoad, but with 1 as the second argument and the first
                        // item's addTime as the reference.
                        mDataManager.fetchDataForCategory(2, 1, mTheme, product.addTime);
                    }
                } else {
                    mDataManager.fetchDataForCategory(2, 1, mTheme, "");
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Product product) {
        if (product != null) {
            // Only products with WEIGHT_STRATEGY are matched; other weights are ignored.
            switch (product.weight) {
                case Product.WEIGHT_STRATEGY:
                    for (int i = 0; mDatas != null && i < mDatas.size(); i++) {
                        Product tmpProduct = (Product) mDatas.get(i);
                        if (!TextUtils.isEmpty(tmpProduct.id) && tmpProduct.id.equals(product.id)) {
                            // Each item with the same non-empty id is replaced in place by the
                            // posted object, so its position in the list stays the same.
                            mDatas.remove(i);
                            mDatas.add(i, product);
                            if (mAdapter != null) {
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
            }
        }
    }
}
