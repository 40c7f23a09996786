/*
 * Shows a paged list of product rows, where each element of mDatas is a Product array read as a
 * row of up to two products. FetchDataManager results come back through loadingSuccess and
 * loadingFail for paging, and through refreshData for pull-to-refresh. The accumulated rows live
 * in mDatas, which feeds the adapter. Tapping a row opens the product link, and tapping like
 * toggles the product locally, in the like database and through the manager. The changed Product
 * is then posted on EventBus. Every registered subscriber, this fragment included, swaps matching
 * WEIGHT_STRATEGY entries in onEventMainThread.
 */
package com.drarilix.bailingwo.main.discover;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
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
import com.drarilix.bailingwo.database.ProductLikeContent;
import com.drarilix.bailingwo.database.ProductLikeOperator;
import com.drarilix.bailingwo.login.UserLoginActivity;
import com.drarilix.bailingwo.main.BaiLingWoWebViewActivity;
import com.drarilix.bailingwo.main.HomeListViewAdapter;
import com.drarilix.bailingwo.main.ICallback;
import com.drarilix.bailingwo.main.data.Product;
import com.drarilix.bailingwo.main.manager.FetchDataManager;
import com.drarilix.bailingwo.utils.PreferenceUtils;
import com.drarilix.bailingwo.utils.ThirdPlatformUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DiscoverPagerFragment extends BaseLoadingFragment implements ICallback, FetchDataManager.LoadingDataCallback,
        AutoListView.OnProcessAutoListViewListener {

    /**
     * Page name opened in onResume and closed in onPause, so each visible stretch is counted as
     * one page view.
     */
    private final static String      UMENG_PV                   = "DiscoverPage";

    private final static String      UMENG_EVENT_LIKE           = "DiscoverPageLoveClick";

    private FetchDataManager         mDataManager;

    private AutoListView             mListView;

    private HomeListViewAdapter      mAdapter;

    /**
     * Rows accumulated across pages, each a Product array whose second slot may be null. It stays
     * null until the first non-empty page arrives and is cleared again in onDestroyView.
     */
    private ArrayList<Object>        mDatas;

    /**
     * Set when a pull-to-refresh request is sent and cleared when refreshData arrives, so repeated
     * pulls issue only one request.
     */
    private boolean                  mIsUp                      = false;

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the fragment; the callbacks use it to run list updates there.
     */
    Handler                          handler                    = new Handler();

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        // onDestroyView nulls the manager; a new one is built here or by the next refresh.
        if (mDataManager == null) {
            mDataManager = new FetchDataManager(activity, this);
        }
        // Registered on attach and unregistered on detach, so events can arrive while the view is
        // destroyed; mDatas is then null and the handler's loop does nothing.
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
    protected boolean isLoadingFinished(){
        // True once at least one row is held; refresh uses it to skip a reload when rows survived.
        return mDatas != null && mDatas.size() > 0;
    }

    @Override
    protected void refresh(){
        // a view made again without a new attach needs a new manager too
        if (mDataManager == null) {
            mDataManager = new FetchDataManager(getActivity(), this);
        }
        if (mDataManager != null && !isLoadingFinished()) {
            // This is the same request onLoad sends when no rows are held.
            mDataManager.fetchData(1, 0, 0, "");
        }
    }

    @Override
    protected View onCreatePrimaryView(LayoutInflater inflater, ViewGroup container){
        View view = inflater.inflate(R.layout.fragment_discover_pager, null);
        return view;
    }

    @Override
    protected void onPrimaryViewCreated(View view){
        mListView = (AutoListView) view.findViewById(R.id.listView);
        mAdapter = new HomeListViewAdapter(getActivity(), this);
        mListView.initHeadView();
        mListView.addFooter();
        mListView.setOnCallback(this);
        // When rows survived a view rebuild, the footer is shown at once and the adapter is handed
        // the kept list below.
        if (mDatas != null && mDatas.size() > 0) {
            mListView.setFooterVisible(View.VISIBLE);
        }
        mListView.setAdapter(mAdapter);
        if (mDatas != null)
            mAdapter.setProductDatas(mDatas);
    }

    @Override
    protected void processAfterLoadingSuccess(ArrayList<Object> datas){
        // The first non-empty page is adopted by reference and later pages are appended to it.
        // setResultSize gets this page's count, not the total. For example, a third page of 10
        // rows passes 10. An empty page passes 0 and hides the footer.
        if (datas != null && datas.size() > 0) {
            if (mDatas == null) {
                mDatas = datas;
            } else {
                mDatas.addAll(datas);
            }
            if (mAdapter != null) {
                mAdapter.setProductDatas(mDatas);
            }
            if (this.mDatas != null && this.mDatas.size() > 0 && mListView != null) {
                mListView.setFooterVisible(View.VISIBLE);
                mListView.setResultSize(datas.size());
            }
        } else if (datas != null && datas.size() == 0 && this.mListView != null) {
            mListView.setResultSize(0);
            mListView.setFooterVisible(View.GONE);
        }
    }

    @Override
    protected void processAfterLoadingFail(){
        if (mDatas.size() >= 0) {
            // Status 1 together with result size -1, the value loadingFail also uses when rows
            // already exist.
            setStatus(1);
            if (mListView != null) {
                mListView.setResultSize(-1);
            }
        }
    }

    @Override
    public void callback(Product product, int processType){
        switch (processType) {
            case ICallback.TYPE_PROCESS_NORMAL:
                gotoWebView(product);
                break;
            case ICallback.TYPE_PROCESS_LIKE:
                MobclickAgent.onEvent(getActivity() != null ? getActivity() : App.sIntance, UMENG_EVENT_LIKE);
                // A like needs a logged-in user with a valid token and a user id; otherwise the
                // login screen opens and nothing is toggled.
                if (App.mUserInfo == null || !App.mAccessTokenValue || TextUtils.isEmpty(App.mUserInfo.userId)) {
                    // 去登录
                    Intent intent = new Intent(getActivity(), UserLoginActivity.class);
                    startActivity(intent);
                    break;
                }
                if (mDataManager == null || product == null) {
                    break;
                }
                // The toggle is applied before any storage or network call. A product with like 5
                // becomes saved with 6, and a second tap returns it to unsaved with 5.
                product.isSaved = !product.isSaved;
                product.like += product.isSaved ? 1 : -1;
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                ProductLikeOperator operator = new ProductLikeOperator(getActivity());
                ProductLikeContent content = new ProductLikeContent(product.id, App.mUserInfo.userId);
                if (product.isSaved) {
                    operator.addProduct(content);
                    // The counter starts at 1 and the toast shows while it is at most 3. Saves
                    // leave it at 2, 3 and 4, so the toast shows on the first three saves only.
                    // ExtendsPagerFragment reads and writes the same key.
                    int num = PreferenceUtils.getInt(getActivity(), "key_save_show_toast_num", 1);
                    if (num <= 3) {
                        Toast.makeText(getActivity(), "\u5df2\u6536\u85cf\u5230\u6211\u7684\u559c\u6b22\u9875\u9762", Toast.LENGTH_LONG).show();
                        PreferenceUtils.saveInt(getActivity(), "key_save_show_toast_num", num + 1);
                    }
                } else {
                    // A like row is deleted only when one exists for this product and user.
                    if (operator.isProductHasLike(product.id, App.mUserInfo.userId)) {
                        operator.deleteProduct(product.id, App.mUserInfo.userId);
                    }
                }
                mDataManager.likeOrNotProduct(product);
                // The posted product also reaches this fragment's own subscriber, which puts it
                // back into any row slot with the same id.
                EventBus.getDefault().post(product);
                break;
            default:
                break;

        }
    }

    /**
     * For a known source, the view intent is limited to that platform's package. If nothing on the
     * device resolves it, the in-app web view opens instead with the product parcel. An unknown
     * source leaves the package unset, so any app handling the link may open it.
     */
    private void gotoWebView(Product product){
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
                intent = new Intent(getActivity(), BaiLingWoWebViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("product", product);
                intent.putExtra("bundle", bundle);
                if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivity(intent);
                }
            }
        }
    }

    @Override
    public void loadingSuccess(ArrayList<Object> datas){
        postStatusAfterLoadingSucess(datas);
    }

    @Override
    public void loadingFail(){
        // Both branches post to the handler so that status and list changes run on the handler's
        // thread. Status 2 is used only when no rows are held yet. Otherwise the footer stays and
        // result size -1 is set.
        if (mDatas == null || mDatas.size() == 0) {
            // 出现错误状态
            handler.post(new Runnable() {

                @Override
                public void run(){
                    setStatus(2);
                }
            });
        } else {
            // 设置状态为非自动加载
            handler.post(new Runnable() {

                @Override
                public void run(){
                    if (mListView != null && mDatas != null && mDatas.size() > 0) {
                        mListView.setFooterVisible(View.VISIBLE);
                        mListView.setResultSize(-1);
                    }
                }
            });
        }
    }

    @Override
    public void refreshData(final ArrayList<Object> datas){
        // Cleared immediately, before the posted work runs, so the next pull can send a request.
        mIsUp = false;
        handler.post(new Runnable() {

            @Override
            public void run(){
                // An empty refresh result leaves the current rows and the header untouched.
                if (datas != null && datas.size() > 0) {
                    if (mDatas != null) {
                        mDatas.clear();
                        // Nulling the list makes the success path adopt the new rows instead of
                        // appending them to the old ones.
                        mDatas = null;
                    }
                    // The header is reset 800 ms later, after the new rows are handed over.
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run(){
                            if (mListView != null) {
                                mListView.resetHeadView();
                            }
                        }
                    }, 800);
                    loadingSuccess(datas);
                    mListView.setResultSize(datas.size());
                    mListView.setFooterVisible(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onLoad(){
        if (mDataManager != null) {
            if (mDatas != null && mDatas.size() > 0) {
                // The paging cursor is the addTime of the last product shown. In a full last row
                // [a, b] that is b.addTime. In a short last row [a, null] it is a.addTime.
                Product[] products = (Product[]) mDatas.get(mDatas.size() - 1);
                mDataManager.fetchData(1,
                        0,
                        0,
                        products[1] != null ? products[1].addTime : products[0].addTime);
            } else {
                mDataManager.fetchData(1, 0, 0, "");
            }
        }
    }

    @Override
    public void onRefresh(){
        if (mIsUp)
            return;
        mIsUp = true;
        // The cursor is the newest row's first product when row 0 is a Product array. The second
        // argument is 1 here, where onLoad passes 0.
        if (mDatas != null && mDatas.get(0) != null) {
            if (mDatas.get(0) != null && mDatas.get(0) instanceof Product[]) {
                Product product = ((Product[]) mDatas.get(0))[0];
                mDataManager.fetchData(1, 1, 0, product.addTime);
            } else {
                mDataManager.fetchData(1, 1, 0, "");
            }
        } else {
            mDataManager.fetchData(1, 1, 0, "");
        }
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        // With the manager null, onLoad and likes do nothing until refresh or onAttach creates a
        // new one.
        this.mDataManager = null;
        if (mDatas != null) {
            // Cleared in place as well as dropped, so any other holder of the same list reference
            // sees it empty.
            mDatas.clear();
        }
        this.mDatas = null;
    }

    @Override
    public void onDetach(){
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Product product){
        if (product != null) {
            // Only strategy products are handled. Every slot whose id matches is replaced by the
            // posted instance, and the adapter is notified for each match.
            switch (product.weight) {
                case Product.WEIGHT_STRATEGY:
                    // 更新界面
                    for (int i = 0; mDatas != null && i < mDatas.size(); i++) {
                        Product[] arrayData = (Product[]) mDatas.get(i);
                        int length = arrayData == null ? 0 : arrayData.length;
                        for (int j = 0; j < length; j++) {
                            // the last row may hold one product only
                            if (arrayData[j] != null && !TextUtils.isEmpty(arrayData[j].id) && arrayData[j].id.equals(product.id)) {
                                arrayData[j] = product;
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
