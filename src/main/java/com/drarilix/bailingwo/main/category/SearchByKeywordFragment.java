/*
 * Shows keyword search results split across three swipeable list pages and lets the user open or
 * like a result. search() or refresh() clears the pages, shows a loading dialog and asks
 * FetchDataManager for results. loadingSuccess hands the results to the base class, and
 * processAfterLoadingSuccess sorts them into mDatas and binds each list to the adapter of the same
 * index. mDatas outlives the views, so a recreated view rebinds the last results. Liking a result
 * updates its count, the local like database and the server, then posts the product on EventBus,
 * which this fragment also receives while attached.
 */
package com.drarilix.bailingwo.main.category;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.drarilix.bailingwo.R;
import com.drarilix.bailingwo.app.App;
import com.drarilix.bailingwo.common.widget.AutoListView;
import com.drarilix.bailingwo.common.widget.BaseLoadingFragment;
import com.drarilix.bailingwo.common.widget.LoadingDialog;
import com.drarilix.bailingwo.common.widget.ViewPagerTabs;
import com.drarilix.bailingwo.database.ProductLikeContent;
import com.drarilix.bailingwo.database.ProductLikeOperator;
import com.drarilix.bailingwo.login.UserLoginActivity;
import com.drarilix.bailingwo.main.BaiLingWoWebViewActivity;
import com.drarilix.bailingwo.main.HomeListViewAdapter;
import com.drarilix.bailingwo.main.ICallback;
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

public class SearchByKeywordFragment extends BaseLoadingFragment implements FetchDataManager.LoadingDataCallback, ICallback {

    /**
     * Created lazily by whichever of onAttach, refresh or search runs first, with this fragment as
     * the callback for search and like results.
     */
    private FetchDataManager mDataManager;
    private LoadingDialog mDialog;
    private ViewPagerTabs mTabs;
    private ViewPager mViewPager;
    /**
     * mAdapters and mListViews run in parallel: index i is page i of the pager, and both hold
     * three entries only while the view exists.
     */
    private ArrayList<HomeListViewAdapter> mAdapters = new ArrayList<>();
    /**
     * One list per page: 0 holds Product[] groups, 1 strategy products, 2 article products. Empty
     * until the first successful search.
     */
    private ArrayList<ArrayList<Object>> mDatas = new ArrayList<ArrayList<Object>>();
    private ArrayList<AutoListView> mListViews = new ArrayList<AutoListView>();
    /**
     * Keyword of the last search; refresh repeats it and search skips a key equal to it.
     */
    private String mKeywords;

    public static SearchByKeywordFragment newInstance() {
        return new SearchByKeywordFragment();
    }

    /**
     * Registers on EventBus here and unregisters in onDetach, so each attachment is registered
     * once, before any like event can arrive.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        EventBus.getDefault().register(this);
        if (mDataManager == null) {
            mDataManager = new FetchDataManager(activity, this);
        }
    }

    @Override
    protected boolean isLoadingFinished() {
        return true;
    }

    /**
     * Reruns the current keyword and does nothing until search has set one. The pages are emptied
     * first so stale results don't stay under the loading dialog.
     */
    @Override
    protected void refresh() {
        if (!TextUtils.isEmpty(mKeywords)) {
            setStatus(1);
            if (mDataManager == null) {
                mDataManager = new FetchDataManager(getActivity(), this);
            }

            for (int i = 0; mAdapters != null && i < mAdapters.size(); i++) {
                mAdapters.get(i).setProductDatas(null);
                mAdapters.get(i).notifyDataSetChanged();
            }
            mDataManager.searchKeyWords(mKeywords);
            showSearchDialogTips();
        }
    }

    @Override
    protected View onCreatePrimaryView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_search_keywords_contents, null);
        return view;
    }

    /**
     * Builds exactly three list pages, each with its own adapter that calls back into this
     * fragment, and hands them to the pager and tab strip. Results kept in mDatas from before a
     * view rebuild are bound right away, without a new search.
     */
    @Override
    protected void onPrimaryViewCreated(View view) {
        for (int i = 0; i < 3; i++) {
            AutoListView listView = (AutoListView) LayoutInflater.from(view.getContext()).inflate(
                    R.layout.fragment_search_keywords, null);
            HomeListViewAdapter adapter = new HomeListViewAdapter(getActivity(), this);
            mAdapters.add(adapter);
            listView.setAdapter(adapter);
            mListViews.add(listView);
        }
        mTabs = (ViewPagerTabs) view.findViewById(R.id.tabs);
        mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
        mViewPager.setAdapter(new SearchCategoryViewPagerAdapter(mListViews));
        mTabs.init(mViewPager);

        for (int i = 0; mDatas != null && i < mDatas.size() && i < mAdapters.size(); i++) {
            mAdapters.get(i).setProductDatas(mDatas.get(i));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
         MobclickAgent.onPageStart(BaiLingWoStaticsUtil.PAGE_SEARCHKEY);
         // Outside an attached activity, the application instance is used as the analytics
         // context.
         MobclickAgent.onResume(getActivity() != null ? getActivity() : App.sIntance);
    }

    @Override
    public void onPause() {
        super.onPause();
         MobclickAgent.onPageEnd(BaiLingWoStaticsUtil.PAGE_SEARCHKEY);
         MobclickAgent.onPause(getActivity() != null ? getActivity() : App.sIntance);
    }

    @Override
    public void onDestroyView() {
        // The lists are cleared so the next onPrimaryViewCreated starts with three fresh pages
        // instead of appending three more; mDatas stays for it to bind.
        super.onDestroyView();
        if (mListViews != null) {
            mListViews.clear();
        }
        if (mAdapters != null) {
            mAdapters.clear();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Rebuilds mDatas as three empty lists and sorts each result by type. Example: results
     * [Product[] group, strategy product, article product, null] give pages of sizes 1, 1 and 1,
     * and the null is skipped. A single Product whose weight is neither strategy nor article lands
     * on no page.
     */
    @Override
    protected void processAfterLoadingSuccess(ArrayList<Object> datas) {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }

        if (mDatas != null) {
            mDatas.clear();
        }

        for (int i = 0; i < 3; i++) {
            ArrayList<Object> data = new ArrayList<Object>();
            mDatas.add(data);
        }
        for (int i = 0; datas != null && i < datas.size(); i++) {
            Object data = datas.get(i);
            if (data != null && data instanceof Product) {
                Product product = (Product) data;
                if (product != null) {
                    switch (product.weight) {
                    case Product.WEIGHT_STRATEGY:
                        mDatas.get(1).add(data);
                        break;

                    case Product.WEIGHT_ARTICLE:
                        mDatas.get(2).add(data);
                        break;
                    }
                }
            } else if (data != null && data instanceof Product[]) {
                mDatas.get(0).add(data);
            }
        }

        // While the view is gone mAdapters is empty and nothing is bound here;
        // onPrimaryViewCreated binds mDatas later.
        for (int i = 0; mDatas != null && i < mDatas.size() && i < mAdapters.size(); i++) {
            mAdapters.get(i).setProductDatas(mDatas.get(i));
        }
    }

    @Override
    protected void processAfterLoadingFail() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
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
    public void refreshData(ArrayList<Object> datas) {

    }

    /**
     * Called by the page adapters, which received this fragment as their ICallback.
     */
    @Override
    public void callback(final Product product, int processType) {
        // 0: open the detail view, 1: toggle the like state
        switch (processType) {
        case ICallback.TYPE_PROCESS_NORMAL:
            gotoDetailView(product);
            break;

        case ICallback.TYPE_PROCESS_LIKE:
            // Without user info, an access token and a user id, the user is sent to login and the
            // product is left unchanged.
            if (App.mUserInfo == null || !App.mAccessTokenValue || TextUtils.isEmpty(App.mUserInfo.userId)) {
                Intent intent = new Intent(getActivity(), UserLoginActivity.class);
                startActivity(intent);
            } else {
                if (mDataManager != null && product != null) {
                    // Flips the saved state and moves the count to match: like 10 and not saved
                    // becomes saved with like 11, and a second tap returns it to 10.
                    product.isSaved = !product.isSaved;
                    product.like = product.like + (product.isSaved ? 1 : -1);

                    // Redraws only the page that holds this weight, and only while all three pages
                    // exist.
                    if (mAdapters != null && mAdapters.size() == 3) {
                        switch (product.weight) {
                        case Product.WEIGHT_STRATEGY:
                            mAdapters.get(1).notifyDataSetChanged();
                            break;

                        case Product.WEIGHT_ARTICLE:
                            mAdapters.get(2).notifyDataSetChanged();
                            break;

                        case Product.WEIGHT_PRODUCT:
                            mAdapters.get(0).notifyDataSetChanged();
                            break;
                        }
                    }
                    
                    // Keeps a local record of the like, keyed by product id and user id. On
                    // unlike, the row is deleted only if one is found.
                    ProductLikeOperator operator = new ProductLikeOperator(getActivity());
                    ProductLikeContent content = new ProductLikeContent(product.id, App.mUserInfo.userId);
                    
                    if (product.isSaved) {
                        operator.addProduct(content);
                        // The hint counter starts at 1 and is saved one higher after each showing,
                        // so the hint appears for counts 1, 2 and 3, then never again.
                        int num = PreferenceUtils.getInt(getActivity(), "key_save_show_toast_num", 1);
                        if (num <= 3) {
                            Toast.makeText(getActivity(), "已收藏到我的喜欢页面", Toast.LENGTH_LONG).show();
                            PreferenceUtils.saveInt(getActivity(), "key_save_show_toast_num", num + 1);
                        }
                    } else {
                    	if (operator.isProductHasLike(product.id, App.mUserInfo.userId))
                    		operator.deleteProduct(product.id, App.mUserInfo.userId);
                    }
                    
                    // After the local update the change goes to the server. It is then posted so
                    // every registered subscriber, this fragment included, sees the new state.
                    mDataManager.likeOrNotProduct(product);
                    EventBus.getDefault().post(product);
                }
            }
            break;
        }
    }

    /**
     * Strategy and article products both open the strategy detail screen; standalone products open
     * their shop link.
     */
    private void gotoDetailView(final Product product) {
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

    private void gotoArticleDetailView(final Product product) {
        if (getActivity() != null) {
            Intent intent = new Intent(getActivity(), BaiLingWoWebViewActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable("product", product);
            bundle.putInt("title", R.string.title_article);
            intent.putExtra("bundle", bundle);
            if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                startActivity(intent);
            }
        }
    }

    /**
     * The product travels as a Parcelable under "product" inside a Bundle extra named "bundle".
     * The screen is started only if the intent resolves.
     */
    private void gotoStrategyDetailView(final Product product) {
        Intent intent = new Intent(getActivity(), BaiLingWoStrategyDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("product", product);
        intent.putExtra("bundle", bundle);
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    /**
     * Targets the shop app that matches product.src with an ACTION_VIEW on linkUrl. With no
     * matching src no package is set, and any app that handles the link may open it. When nothing
     * resolves, as when the chosen shop app is absent, the link opens in the in-app web view
     * instead.
     */
    private void gotoProductWebView(final Product product) {
        if (getActivity() != null) {
            Intent intent = new Intent();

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
            if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                startActivity(intent);
            } else {
                Intent intent2 = new Intent(getActivity(), BaiLingWoWebViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("product", product);
                intent2.putExtra("bundle", bundle);
                if (intent2.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivity(intent2);
                }
            }
        }
    }

    /**
     * Ignores an empty key, a detached fragment or the keyword already shown; refresh is the way
     * to repeat the same search. The keyword is stored before the request so a later refresh
     * repeats it.
     */
    public void search(String key) {
        if (!TextUtils.isEmpty(key) && getActivity() != null && !key.equals(mKeywords)) {
            if (mDataManager == null) {
                mDataManager = new FetchDataManager(getActivity(), this);
            }

            for (int i = 0; mAdapters != null && i < mAdapters.size(); i++) {
                mAdapters.get(i).setProductDatas(null);
                mAdapters.get(i).notifyDataSetChanged();
            }
            this.mKeywords = key;
            mDataManager.searchKeyWords(key);
            showSearchDialogTips();
        }
    }

    /**
     * One dialog is created on first use and reused. It is shown only if not already visible, so
     * back-to-back searches do not stack dialogs. processAfterLoadingSuccess and
     * processAfterLoadingFail dismiss it.
     */
    private void showSearchDialogTips() {
        if (mDialog == null) {
            mDialog = new LoadingDialog(getActivity());
            mDialog.setLoadingText(R.string.search_loading_tv);
        }
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    /**
     * Runs on the main thread for each Product posted on EventBus, including the ones this
     * fragment posts after a like.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Product product) {
        if (product != null) {
            switch (product.weight) {
            case Product.WEIGHT_STRATEGY:
                    // Before the first search mDatas is empty and nothing is replaced. Each
                    // strategy entry whose non-empty id equals the posted id is swapped in place
                    // for the posted instance, so the list shows its current like state. The page
                    // is redrawn only while the views exist.
                    if (mDatas != null && mDatas.size() > 0) {
                        ArrayList<Object> strategyList = mDatas.get(1);
                        for (int i = 0; strategyList != null && i < strategyList.size(); i++) {
                            Product tmpProduct = (Product) strategyList.get(i);
                            if (!TextUtils.isEmpty(tmpProduct.id) && tmpProduct.id.equals(product.id)) {
                                strategyList.remove(i);
                                strategyList.add(i, product);
                                if (mAdapters.size() == 3) {
                                    mAdapters.get(1).notifyDataSetChanged();
                                }
                            }
                        }
                    }
                break;

            case Product.WEIGHT_ARTICLE:
                // Weight 1 and 2 only redraw the page, if it is shown; their entries are not
                // replaced.
                if (mAdapters.size() == 3) {
                    mAdapters.get(2).notifyDataSetChanged();
                }
                break;

            case Product.WEIGHT_PRODUCT:
                if (mAdapters.size() == 3) {
                    mAdapters.get(0).notifyDataSetChanged();
                }
                break;
            }
        }
    }
}
