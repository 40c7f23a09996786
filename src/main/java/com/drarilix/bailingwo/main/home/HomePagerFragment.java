/*
 * Shows the home feed: a banner pager and a row of category icons as list headers, then product
 * groups loaded page by page through FetchDataManager. Each load result reaches
 * processAfterLoadingSuccess, which strips a leading banner list into mBannerDatas and keeps the
 * rest in mProducts as one ArrayList<Product> per group. Pull-to-refresh results go through
 * refreshData and are prepended, while scrolling to the end asks for the page after the oldest
 * item's addTime. Like toggles update the Product in place, the local like table and the server,
 * then post the Product on EventBus, which this fragment also receives while attached.
 */
package com.drarilix.bailingwo.main.home;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.drarilix.bailingwo.R;
import com.drarilix.bailingwo.app.App;
import com.drarilix.bailingwo.common.widget.AutoListView;
import com.drarilix.bailingwo.common.widget.BaseLoadingFragment;
import com.drarilix.bailingwo.common.widget.CirclePageIndicator;
import com.drarilix.bailingwo.common.widget.HorizontalViewpager;
import com.drarilix.bailingwo.common.widget.RoundImageView;
import com.drarilix.bailingwo.database.ProductLikeContent;
import com.drarilix.bailingwo.database.ProductLikeOperator;
import com.drarilix.bailingwo.login.UserLoginActivity;
import com.drarilix.bailingwo.main.BaiLingWoWebViewActivity;
import com.drarilix.bailingwo.main.HomeListViewAdapter;
import com.drarilix.bailingwo.main.ICallback;
import com.drarilix.bailingwo.main.category.CategoryPagerFragment;
import com.drarilix.bailingwo.main.category.CategoryProductActivity;
import com.drarilix.bailingwo.main.data.Product;
import com.drarilix.bailingwo.main.detail.BaiLingWoStrategyDetailActivity;
import com.drarilix.bailingwo.main.manager.FetchDataManager;
import com.drarilix.bailingwo.statics.BaiLingWoStaticsUtil;
import com.drarilix.bailingwo.utils.AnimUtil;
import com.drarilix.bailingwo.utils.DateUtils;
import com.drarilix.bailingwo.utils.DensityUtil;
import com.drarilix.bailingwo.utils.PreferenceUtils;
import com.drarilix.bailingwo.utils.ThirdPlatformUtils;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomePagerFragment extends BaseLoadingFragment implements ICallback, AutoListView.OnProcessAutoListViewListener, FetchDataManager.LoadingDataCallback {
    private AutoListView mListView;
    private HomeListViewAdapter mAdapter;
    private RelativeLayout mBannerLayout;
    private FetchDataManager mDataManager;
    /**
     * Every element is an ArrayList<Product> group, since onLoad, refreshData and the event
     * handler cast elements to that type; banner products are never stored here.
     */
    private ArrayList<Object> mProducts = new ArrayList<Object>();
    /**
     * Replaced by the first list of a result whenever that list's first product has the banner
     * category; onDestroyView empties it.
     */
    private ArrayList<Product> mBannerDatas;

    private BannerViewPagerAdapter mBannerAdapter;
    private View mBannerView;
    private CirclePageIndicator mIndicator;
    private HorizontalViewpager mBannerViewPage;
    private boolean mIsUp = false;

    /**
     * Array order sets each icon's tag, so index i opens the category titled CATEGORY_NAME[i] with
     * theme i + 1.
     */
    public static final int[] HOME_CATEGORY_ICONS = {
            R.drawable.home_category_office_icon,
            R.drawable.home_category_breakfast_icon,
            R.drawable.home_category_activity_icon,
            R.drawable.home_category_green_icon,
            R.drawable.home_category_good_health_icon,
            R.drawable.home_category_snacks_icon,
            R.drawable.home_category_reset_icon,
            R.drawable.home_category_care_icon,
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Paired with the unregister in onDetach, so events are received only while attached,
        // including the ones this fragment posts after a like toggle.
        EventBus.getDefault().register(HomePagerFragment.this);
        // The manager is created once per attachment and outlives view recreation, so a rebuilt
        // view reuses it.
        if (mDataManager == null) {
            mDataManager = new FetchDataManager(getActivity(), this);
        }
    }

    @Override
    protected boolean isLoadingFinished() {
        // An empty list counts as not loaded, which is what lets refresh fetch and lets the list
        // cleared in onDestroyView be reloaded.
        return mProducts != null && mProducts.size() > 0;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rows are redrawn from the current Product objects, which like toggles and the event
        // handler change in place.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        MobclickAgent.onPageStart(BaiLingWoStaticsUtil.PAGE_HOME);
        // Analytics needs a Context; the application instance is used when the fragment has no
        // activity.
        MobclickAgent.onResume(getActivity() != null ? getActivity() : App.sIntance);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(BaiLingWoStaticsUtil.PAGE_HOME);
        MobclickAgent.onPause(getActivity() != null ? getActivity() : App.sIntance);
    }

    @Override
    protected void refresh() {
        // Skips the fetch once groups are present, so this path fetches only the first page; the
        // empty cursor asks for the newest items.
        if (mDataManager != null && !isLoadingFinished()) {
            mDataManager.fetchData(0, 0, 0, "");
        }
    }

    @Override
    protected View onCreatePrimaryView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_home_pager, container, false);
        return view;
    }

    @Override
    protected void onPrimaryViewCreated(View view) {
        init(view);
    }

    @Override
    protected void processAfterLoadingSuccess(ArrayList<Object> datas) {
        if (mListView != null) {
            // The header is reset on the handler after 800 ms rather than at once.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mListView.resetHeadView();
                }
            }, 800);
        }
        if (datas != null && datas.size() > 0) {
            // Data is taken only when the first element is a non-empty list; if it is a banner
            // list the feed restarts with that banner, otherwise the whole result is appended
            // after the current groups.
            if (datas.get(0) instanceof ArrayList) {
                ArrayList<Product> tempDatas = (ArrayList<Product>) datas.get(0);
                if (tempDatas.size() > 0) {
                    if (tempDatas.get(0) instanceof Product && tempDatas.get(0).category == Product.TYPE_PRODUCT_BANNER) {//BannerDatas
                        mProducts.clear();
                        mBannerDatas = tempDatas;
                        initBannerView();
                        // Starts at 1 to skip the banner list. For example, a banner list plus
                        // three groups leaves three groups in mProducts while setResultSize below
                        // receives 4.
                        for (int i = 1; i < datas.size(); i++) {
                            mProducts.add(datas.get(i));
                        }
                    } else {
                        mProducts.addAll(datas);
                    }
                }
            }
            if (mAdapter != null) {
                mAdapter.setProductDatas(mProducts);
            }
            // The footer is shown only when groups exist; an empty result instead hides it and
            // reports size 0.
            if (mProducts != null && mProducts.size() > 0) {
                mListView.setFooterVisible(View.VISIBLE);
                mListView.setResultSize(datas.size());
            }
        } else if (datas != null && datas.size() == 0) {
            if (mListView != null) {
                mListView.setResultSize(0);
                mListView.setFooterVisible(View.GONE);
            }
        }
    }

    @Override
    protected void processAfterLoadingFail() {
        // A failure is applied only when groups are already shown; result size -1 is what the list
        // receives for a failed page.
        if (mProducts != null && mProducts.size() > 0) {
            setStatus(1);
            if (mListView != null) {
                mListView.setResultSize(-1);
            }
        }
    }

    private void init(View view) {
        mListView = (AutoListView) view.findViewById(R.id.listView);
        mAdapter = new HomeListViewAdapter(getActivity(), this);
        // The head view is set up before headers are added; the banner header comes before the
        // category row, and setAdapter follows all headers.
        mListView.initHeadView();
        mBannerView = getHeaderBannerView(getActivity());
        mListView.addHeaderView(mBannerView);
        mListView.addHeaderView(initCategoryLayout());
        mListView.addFooter();
        mListView.setAdapter(mAdapter);

        mListView.setOnCallback(this);
        // getHeaderBannerView assigned mBannerViewPage above, so the pager exists here.
        mBannerViewPage.setCurrentItem(0);
        // After a view rebuild mProducts was cleared, so this normally hands the adapter an empty
        // list until the next load.
        mAdapter.setProductDatas(mProducts);
        if (mProducts != null && mProducts.size() > 0) {
            mListView.setFooterVisible(View.VISIBLE);
        }
    }

    private View getHeaderBannerView(Activity context) {
        View bannerView = context.getLayoutInflater().inflate(R.layout.layout_home_page_banner_container, null);
        mBannerViewPage = (HorizontalViewpager) bannerView.findViewById(R.id.adviewpager);
        mIndicator = (CirclePageIndicator) bannerView.findViewById(R.id.indicator);
        // Called before the header is returned, so with no banner data yet the adapter is not
        // created and the pager stays empty.
        initBannerView();
        return bannerView;
    }

    private void initBannerView() {
        // The adapter is built once per pager and then only given new data; onDestroyView drops it
        // so a rebuilt pager gets its own.
        if (mBannerDatas != null && mBannerDatas.size() > 0) {
            if (mBannerAdapter == null) {
                mBannerAdapter = new BannerViewPagerAdapter(getActivity(), mBannerViewPage, this);
                mBannerViewPage.setAdapter(mBannerAdapter);
            }
            mBannerAdapter.setData(mBannerDatas);
            mIndicator.setVisibility(View.VISIBLE);
            // The indicator is bound only for two or more pages; with a single banner it is
            // visible but not bound.
            if (mBannerAdapter.getCount() > 1) {
                mIndicator.setViewPager(mBannerViewPage);
            }
            if (mBannerView != null) {
                mBannerView.setVisibility(View.VISIBLE);
            }
        } else {
            if (mBannerView != null) {
                mBannerView.setVisibility(View.GONE);
            }
        }
    }

    private View initCategoryLayout() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_home_category_container, null);
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.container);
        // Edge icons get 8 dp on their outer side and 4 dp inside, and every inner icon gets 4 dp
        // on both sides, so the gap between two icons (4 + 4) matches the 8 dp at each edge.
        int padding = DensityUtil.dp2px(getActivity(), 8f);
        int innerPadding = DensityUtil.dp2px(getActivity(), 4f);
        for (int i = 0; i < HOME_CATEGORY_ICONS.length; i++) {
            RoundImageView imageView = new RoundImageView(getActivity());
            imageView.setCornerRadius(6.0f);
            if (i == 0) {
                imageView.setPadding(padding, padding, innerPadding, padding);
            } else if (i == HOME_CATEGORY_ICONS.length - 1) {
                imageView.setPadding(innerPadding, padding, padding, padding);
            } else {
                imageView.setPadding(innerPadding, padding, innerPadding, padding);
            }
            imageView.setImageResource(HOME_CATEGORY_ICONS[i]);
            imageView.setOnTouchListener(onTouchListener);
            imageView.setOnClickListener(onClickListener);
            // The index is stored as the tag for onClickListener to read back.
            imageView.setTag(i);
            layout.addView(imageView);
        }
        return view;
    }

    View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            AnimUtil.startTouchlAnim(v, event);
            // Returning false leaves the event unconsumed, so the click listener still fires after
            // the touch animation.
            return false;
        }
    };
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            Intent intent = new Intent(v.getContext(), CategoryProductActivity.class);
            intent.putExtra("title", v.getContext().getString(CategoryPagerFragment.CATEGORY_NAME[position]));
            // Theme is one-based: the first icon (tag 0) sends "1" and the last of the eight sends
            // "8".
            intent.putExtra("theme", String.valueOf(position + 1));
            startActivity(intent);
        }
    };

    @Override
    public void callback(Product product, int processType) {
        switch (processType) {
            case ICallback.TYPE_PROCESS_NORMAL://click to gocontent page
                gotoDetailView(product);
                break;
            case ICallback.TYPE_PROCESS_LIKE:
                MobclickAgent.onEvent(getActivity() != null ? getActivity() : App.sIntance, BaiLingWoStaticsUtil.CLICK_HOME_PAGE_LOVE);
                // Not signed in means no user info, no access token flag or an empty user id; the
                // login screen opens and nothing is changed.
                if (App.mUserInfo == null || !App.mAccessTokenValue || TextUtils.isEmpty(App.mUserInfo.userId)) {
                    Intent intent = new Intent(getActivity(), UserLoginActivity.class);
                    startActivity(intent);
                    return;
                }
                if (mDataManager != null && product != null) {
                    // The toggle is applied to the shown Product first, so the count moves by one
                    // before any server reply: 10 likes becomes 11 on save and returns to 10 on
                    // unsave.
                    product.isSaved = !product.isSaved;
                    product.like = product.like + (product.isSaved ? 1 : -1);
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                    ProductLikeOperator operator = new ProductLikeOperator(getActivity());
                    ProductLikeContent content = new ProductLikeContent(product.id, App.mUserInfo.userId);
                    if (product.isSaved) {
                        operator.addProduct(content);
                        // The counter defaults to 1 and rises after each display, so the toast
                        // appears on the first three saves only; after that the stored value is 4
                        // and it stops.
                        int num = PreferenceUtils.getInt(getActivity(), "key_save_show_toast_num", 1);
                        if (num <= 3) {
                            Toast.makeText(getActivity(), "已收藏到我的喜欢页面", Toast.LENGTH_LONG).show();
                            PreferenceUtils.saveInt(getActivity(), "key_save_show_toast_num", num + 1);
                        }
                    } else {
                        // Deletion is done only when a local row exists for this product and user.
                        if (operator.isProductHasLike(product.id, App.mUserInfo.userId)) {
                            operator.deleteProduct(product.id, App.mUserInfo.userId);
                        }
                    }
                    // The server call and the event both carry the already toggled state; the
                    // event reaches onEventMainThread here as well as any other registered
                    // subscriber.
                    mDataManager.likeOrNotProduct(product);
                    EventBus.getDefault().post(product);
                }
                break;
        }
    }

    private void gotoDetailView(Product product) {
        // Banner clicks are told apart only by category, which changes just the analytics event;
        // the screen opened depends on weight alone.
        boolean isFromBanner = product.category == Product.TYPE_PRODUCT_BANNER;
        switch (product.weight) {
            case Product.WEIGHT_STRATEGY:
                if (isFromBanner) {
                    MobclickAgent.onEvent(getActivity() != null ? getActivity() : App.sIntance, BaiLingWoStaticsUtil.CLICK_HOME_PAGE_BANNER_STRATEGY);
                } else {
                    MobclickAgent.onEvent(getActivity() != null ? getActivity() : App.sIntance, BaiLingWoStaticsUtil.CLICK_HOME_PAGE_STRATEGY);
                }
                gotoStrategyDetailView(product);
                break;
            // Articles open the same strategy detail screen, and only banner articles log an
            // event.
            case Product.WEIGHT_ARTICLE:
                if (isFromBanner) {
                    MobclickAgent.onEvent(getActivity() != null ? getActivity() : App.sIntance, BaiLingWoStaticsUtil.CLICK_HOME_PAGE_BANNER_ARTILE);
                }
                gotoStrategyDetailView(product);
                break;
            // Any weight other than these three opens nothing.
            case Product.WEIGHT_PRODUCT:
                if (isFromBanner) {
                    MobclickAgent.onEvent(getActivity() != null ? getActivity() : App.sIntance, BaiLingWoStaticsUtil.CLICK_HOME_PAGE_BANNER_PRODUCT);
                }
                gotoProductWebView(product);
                break;
        }
    }

    private void gotoArticleDetailView(Product product) {
        if (getActivity() != null) {
            Intent intent = new Intent(getActivity(), BaiLingWoWebViewActivity.class);
            Bundle bundle = new Bundle();
            // The product travels inside a nested Bundle under the "bundle" extra, along with a
            // string resource id as the title.
            bundle.putParcelable("product", product);
            bundle.putInt("title", R.string.title_article);
            intent.putExtra("bundle", bundle);
            if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                startActivity(intent);
            }
        }
    }

    private void gotoStrategyDetailView(Product product) {
        Intent intent = new Intent(getActivity(), BaiLingWoStrategyDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("product", product);
        intent.putExtra("bundle", bundle);
        // startActivity is called only when some activity resolves the intent.
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    private void gotoProductWebView(Product product) {
        if (getActivity() != null) {
            Intent intent = new Intent();
            // The package is pinned only for the three known sources; any other src leaves the
            // intent open to any handler of the link.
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
            // If the pinned app is absent or nothing handles the link, the product opens in the
            // in-app web view instead.
            if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                startActivity(intent);
            } else {
                Intent intent1 = new Intent(getActivity(), BaiLingWoWebViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("product", product);
                intent1.putExtra("bundle", bundle);
                if (intent1.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivity(intent1);
                }
            }
        }
    }

    @Override
    public void onLoad() {
        if (mDataManager != null && mProducts.size() > 0) {
            // The last group holds the oldest items; its last product's addTime is the cursor for
            // the next page.
            ArrayList<Product> lastOneDatas = (ArrayList<Product>) mProducts.get(mProducts.size() - 1);
            if (lastOneDatas != null && lastOneDatas.size() > 0) {
                mDataManager.fetchData(0, 0, 0, lastOneDatas.get(lastOneDatas.size() - 1).addTime);
            }
        }
    }

    @Override
    public void onRefresh() {
        if (mDataManager != null) {
            // An empty cursor asks for the newest data, whose result arrives through refreshData.
            mDataManager.fetchData(0, 0, 0, "");
        }
    }

    @Override
    public void loadingSuccess(ArrayList<Object> datas) {
        postStatusAfterLoadingSucess(datas);
    }

    @Override
    public void loadingFail() {
        postStatusAfterLoadingFail();
    }

    @Override
    public void refreshData(final ArrayList<Object> datas) {
        mIsUp = false;
        if (datas != null && datas.size() > 0) {
            // All list changes run in a task posted to handler.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    setStatus(1);
                    if (mListView != null) {
                        mListView.resetHeadView();
                    }
                    // With nothing shown, the refresh result is treated as a first load, banner
                    // handling included.
                    if (mProducts.size() <= 0) {
                        processAfterLoadingSuccess(datas);
                    } else {
                        if (mProducts.size() > 0) {
                            // The last group of the new result is the oldest one, so it is the one
                            // that may share a day with the newest group already shown.
                            ArrayList<Product> lastTempDatas = (ArrayList<Product>) datas.get(datas.size() - 1);
                            if (lastTempDatas != null && lastTempDatas.size() > 0) {
                                Product product = lastTempDatas.get(0);
                                ArrayList<Product> previousDatas = (ArrayList<Product>) mProducts.get(0);
                                if (previousDatas != null && previousDatas.size() > 0 && previousDatas.get(0) != null
                                        && !TextUtils.isEmpty(previousDatas.get(0).addTime)) {
                                    try {
                                        // Both times are parsed and reduced with
                                        // processTimeReturnDate; a ParseException leaves both
                                        // lists unmerged.
                                        String priviousTime = DateUtils.processTimeReturnDate(DateUtils.stringToDate(previousDatas.get(0).addTime, DateUtils.FORMAT_TYPE));
                                        String newTime = DateUtils.processTimeReturnDate(DateUtils.stringToDate(product.addTime, DateUtils.FORMAT_TYPE));
                                        if (!TextUtils.isEmpty(priviousTime) && (priviousTime.equals(newTime))) {
                                            // Inserting at index 0 from the end keeps the order:
                                            // new [a, b] in front of existing [c] gives [a, b, c].
                                            for (int i = lastTempDatas.size() - 1; i >= 0; i--) {
                                                previousDatas.add(0, lastTempDatas.get(i));
                                            }
                                            // The merged group is dropped from the result so it is
                                            // not prepended a second time as its own group.
                                            datas.remove(lastTempDatas);
                                        }
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                        // The remaining groups go in front of the old ones in their original
                        // order.
                        mProducts.addAll(0, datas);
                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The list is cleared so isLoadingFinished is false and a recreated view loads again; the
        // banner adapter goes with its pager, so the new pager gets its own.
        mAdapter = null;
        mBannerAdapter = null;
        if (mProducts != null) {
            mProducts.clear();
        }
        if (mBannerDatas != null) {
            mBannerDatas.clear();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Registration was done in onAttach, so unregistering here ends event delivery once the
        // fragment leaves its activity.
        EventBus.getDefault().unregister(HomePagerFragment.this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Product product) {
        if (product != null) {
            // Only strategy products are synced; events for other weights are ignored.
            switch (product.weight) {
                case Product.WEIGHT_STRATEGY:
                    for (int i = 0; i < mProducts.size(); i++) {
                        ArrayList<Product> arrayData = (ArrayList<Product>) mProducts.get(i);
                        for (int j = 0; arrayData != null && j < arrayData.size(); j++) {
                            // Every group is searched and each item with the same id is swapped
                            // for the received object, so later reads see its like state and
                            // count.
                            if (!TextUtils.isEmpty(arrayData.get(j).id) && arrayData.get(j).id.equals(product.id)) {
                                arrayData.remove(j);
                                arrayData.add(j, product);
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
