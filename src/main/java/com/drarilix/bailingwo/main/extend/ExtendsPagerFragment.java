/*
 * Shows a paged list in which each element of mDatas is a single Product, loaded through
 * FetchDataManager.fetchArticleData. Pages are appended on success. A pull-to-refresh request sets
 * mIsRefresh, and refreshData later replaces the contents with its result. Likes toggle the
 * product in place, go to the manager, and store or remove it through the ProductOperator
 * singleton. Products posted on EventBus with WEIGHT_ARTICLE replace list entries that have the
 * same id.
 */
package com.drarilix.bailingwo.main.extend;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.drarilix.bailingwo.R;
import com.drarilix.bailingwo.app.App;
import com.drarilix.bailingwo.common.widget.AutoListView;
import com.drarilix.bailingwo.common.widget.BaseLoadingFragment;
import com.drarilix.bailingwo.database.ProductContent;
import com.drarilix.bailingwo.database.ProductOperator;
import com.drarilix.bailingwo.login.UserLoginActivity;
import com.drarilix.bailingwo.main.HomeListViewAdapter;
import com.drarilix.bailingwo.main.ICallback;
import com.drarilix.bailingwo.main.data.Product;
import com.drarilix.bailingwo.main.detail.BaiLingWoStrategyDetailActivity;
import com.drarilix.bailingwo.main.manager.FetchDataManager;
import com.drarilix.bailingwo.utils.PreferenceUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ExtendsPagerFragment extends BaseLoadingFragment implements
                                                             FetchDataManager.LoadingDataCallback,
                                                             ICallback,
                                                             AutoListView.OnProcessAutoListViewListener {

    /**
     * Page name paired between onPageStart in onResume and onPageEnd in onPause.
     */
    private final static String UMENG_PV = "YouLiaoPage";

    private FetchDataManager    mFetchDataManager;

    private HomeListViewAdapter mAdapter;

    private ArrayList<Object>   mDatas;

    /**
     * Guards onRefresh so that only one pull-to-refresh request is in flight; refreshData clears
     * it.
     */
    private boolean             mIsRefresh = false;

    /**
     * Bound to the looper of the constructing thread; it defers list updates and the footer check.
     */
    Handler                     handler    = new Handler();

    private AutoListView        mListView;

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        if (mFetchDataManager == null) {
            mFetchDataManager = new FetchDataManager(activity, this);
        }
        // Kept registered from attach to detach, so events can arrive while mDatas is null.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume(){
        super.onResume();
        MobclickAgent.onPageStart(UMENG_PV);
        MobclickAgent.onResume(getActivity() != null ? getActivity() : App.sIntance);
    }

    @Override
    public void onPause(){
        super.onPause();
        MobclickAgent.onPageEnd(UMENG_PV);
        MobclickAgent.onPause(getActivity() != null ? getActivity() : App.sIntance);
    }

    @Override
    public void onDetach(){
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected boolean isLoadingFinished(){
        return mDatas != null && mDatas.size() > 0;
    }

    @Override
    protected void refresh(){
        if (mFetchDataManager != null) {
            // Unlike onLoad, this request does not depend on held rows, so it also starts the
            // first load.
            mFetchDataManager.fetchArticleData(0, "");
        }
    }

    @Override
    protected View onCreatePrimaryView(LayoutInflater inflater, ViewGroup container){
        View view = inflater.inflate(R.layout.fragment_extend_pager, null);
        return view;
    }

    @Override
    protected void onPrimaryViewCreated(View view){
        mListView = (AutoListView) view.findViewById(R.id.listView);
        mListView.initHeadView();
        mListView.addFooter();
        mListView.setOnCallback(this);
        mAdapter = new HomeListViewAdapter(getActivity(), this);
        mListView.setAdapter(mAdapter);
        // The adapter is given mDatas even when it is null, for example before the first load.
        mAdapter.setProductDatas(mDatas);
        if (mDatas != null && mDatas.size() > 0) {
            mListView.setFooterVisible(View.VISIBLE);
        }
    }

    @Override
    protected void processAfterLoadingSuccess(ArrayList<Object> datas){
        if (datas != null && datas.size() > 0) {
            // The first non-empty page is adopted by reference and later pages are appended. The
            // result size reported is the new page's count, so a page of 20 passes 20.
            if (mDatas == null) {
                mDatas = datas;
            } else {
                mDatas.addAll(datas);
            }
            if (mAdapter != null) {
                mAdapter.setProductDatas(mDatas);
            }
            if (mDatas != null && mDatas.size() > 0 && mListView != null) {
                mListView.setResultSize(datas.size());
                // Whether the footer shows is decided after layout, in processFooterVisible.
                processFooterVisible();
            }
        } else if (datas != null && datas.size() == 0 && mListView != null) {
            mListView.setResultSize(0);
            mListView.setFooterVisible(View.GONE);
        }
    }

    /**
     * Waits 50 ms so the list can lay out new items, then checks whether the last visible child
     * reaches the list's bottom edge. With first visible 0 and last visible 7, child 7 is checked.
     * If its bottom is at or below the list height, the screen is full and the footer shows. A
     * shorter list hides the footer.
     */
    private void processFooterVisible(){
        // 列表内容填满一屏时才显示底部加载栏
        handler.postDelayed(new Runnable() {

            public void run(){
                if (mListView != null) {
                    View bottomView = mListView.getChildAt(mListView.getLastVisiblePosition()
                            - mListView.getFirstVisiblePosition());
                    if (bottomView != null
                            && mListView.getHeight() <= bottomView.getBottom()) {
                        mListView.setFooterVisible(View.VISIBLE);
                    } else {
                        mListView.setFooterVisible(View.GONE);
                    }
                }
            }
        }, 50);
    }

    @Override
    protected void processAfterLoadingFail(){
        // Status 1 and result size -1 are set only when rows are already held.
        if (mDatas != null && mDatas.size() > 0) {
            setStatus(1);
            if (mListView != null) {
                mListView.setResultSize(-1);
            }
        }
    }

    @Override
    public void loadingSuccess(ArrayList<Object> datas){
        postStatusAfterLoadingSucess(datas);
    }

    @Override
    public void loadingFail(){
        // Failures go through the base class's status handling rather than a handler of their own.
        postStatusAfterLoadingFail();
    }

    @Override
    public void refreshData(ArrayList<Object> datas){
        // Cleared before the posted work runs, so a later pull can request again.
        mIsRefresh = false;
        handler.post(new Runnable() {

            @Override
            public void run(){
                if (datas != null && datas.size() > 0) {
                    // Clearing in place keeps mDatas non-null, so processAfterLoadingSuccess
                    // appends into the now-empty list and the result replaces the old rows. An
                    // empty result changes nothing.
                    if (mDatas != null) {
                        mDatas.clear();
                    }
                    processAfterLoadingSuccess(datas);
                }
            }
        });
    }

    @Override
    public void callback(Product product, int processType){
        switch (processType) {
            case ICallback.TYPE_PROCESS_NORMAL:
                gotoDetailView(product);
                break;
            case ICallback.TYPE_PROCESS_LIKE:
                // Without a logged-in user, token and user id, the login screen opens and the
                // product stays as it was.
                if (App.mUserInfo == null || !App.mAccessTokenValue || TextUtils.isEmpty(App.mUserInfo.userId)) {
                    // 去登录
                    Intent intent = new Intent(getActivity(), UserLoginActivity.class);
                    startActivity(intent);
                    break;
                }
                if (mFetchDataManager == null || product == null) {
                    break;
                }
                // Flips the saved state and moves the count by one, for example like 3 to 4 on
                // save and back to 3 on unsave, before the adapter is refreshed.
                product.isSaved = !product.isSaved;
                product.like += product.isSaved ? 1 : -1;
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                mFetchDataManager.likeOrNotProduct(product);
                // Saving stores both the product object and a content row marked WEIGHT_ARTICLE
                // under the current user id; unsaving removes both.
                if (product.isSaved) {
                    ProductContent content = new ProductContent(product.id,
                            product.title,
                            product.content,
                            Product.WEIGHT_ARTICLE,
                            product.linkUrl,
                            product.like,
                            product.imgUrl,
                            App.mUserInfo.userId);
                    ProductOperator.getsInstance(App.sIntance).putProduct(product);
                    ProductOperator.getsInstance(App.sIntance).addProduct(content);
                    // Shares the toast counter key with DiscoverPagerFragment. Starting from 1,
                    // the toast appears while the value is at most 3, so on three saves in total
                    // across both screens.
                    int num = PreferenceUtils.getInt(getActivity(), "key_save_show_toast_num", 1);
                    if (num <= 3) {
                        Toast.makeText(getActivity(), "\u5df2\u6536\u85cf\u5230\u6211\u7684\u559c\u6b22\u9875\u9762", Toast.LENGTH_LONG).show();
                        PreferenceUtils.saveInt(getActivity(), "key_save_show_toast_num", num + 1);
                    }
                } else {
                    ProductOperator.getsInstance(App.sIntance).removeProduct(product);
                    ProductOperator.getsInstance(App.sIntance).deleteProduct(product.id, App.mUserInfo.userId);
                }
                break;
            default:
                break;

        }
    }

    private void gotoDetailView(Product product){
        if (getActivity() != null) {
            // The product travels as a parcel under "product" inside the "bundle" extra. The
            // detail screen is started only when an activity is attached and the intent resolves.
            Intent intent = new Intent(getActivity(), BaiLingWoStrategyDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable("product", product);
            intent.putExtra("bundle", bundle);
            if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                startActivity(intent);
            }
        }
    }

    @Override
    public void onLoad(){
        // The next page is keyed by the last item's addTime. With no rows or a null last item,
        // nothing is requested.
        if (mFetchDataManager != null && mDatas != null && mDatas.size() > 0) {
            Product product = (Product) mDatas.get(mDatas.size() - 1);
            if (product != null) {
                mFetchDataManager.fetchArticleData(0, product.addTime);
            }
        }
    }

    @Override
    public void onRefresh(){
        if (!mIsRefresh && mFetchDataManager != null) {
            mIsRefresh = true;
            // Sends 1 as the first argument, where paging sends 0.
            mFetchDataManager.fetchArticleData(1, "");
        }
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        // Only the rows are dropped here. The fetch manager is kept, so refresh and onLoad still
        // work after the view is rebuilt.
        if (this.mDatas != null) {
            this.mDatas.clear();
        }
        this.mDatas = null;

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Product product){
        if (product != null) {
            switch (product.weight) {
                case Product.WEIGHT_ARTICLE:
                    // Each entry whose id matches the posted article is swapped for the posted
                    // instance at the same index, and the adapter is notified for each match.
                    for (int i = 0; mDatas != null && i < mDatas.size(); i++) {
                        Product tmpProduct = (Product) mDatas.get(i);
                        if (!TextUtils.isEmpty(tmpProduct.id) && tmpProduct.id.equals(product.id)) {
                            mDatas.remove(i);
                            mDatas.add(i, product);
                            if (mAdapter != null)
                                mAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

}
