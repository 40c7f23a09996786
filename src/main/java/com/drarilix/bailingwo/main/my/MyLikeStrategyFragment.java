/*
 * Shows the locally saved liked strategies and lets the user open or un-like each one. It follows
 * the same flow as the liked-products page, but it reads items of the strategy weight and opens
 * BaiLingWoProductDescribeActivity. When the view is built, the saved items go into mDatas and
 * then into a HomeListViewAdapter. The adapter routes taps to callback, where an un-like deletes
 * the item from storage, removes it from mDatas and redraws.
 */
package com.drarilix.bailingwo.main.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.drarilix.bailingwo.R;
import com.drarilix.bailingwo.app.App;
import com.drarilix.bailingwo.common.widget.BaseLoadingFragment;
import com.drarilix.bailingwo.common.widget.MaterialDialog;
import com.drarilix.bailingwo.database.ProductOperator;
import com.drarilix.bailingwo.main.HomeListViewAdapter;
import com.drarilix.bailingwo.main.ICallback;
import com.drarilix.bailingwo.main.data.Product;
import com.drarilix.bailingwo.main.detail.BaiLingWoProductDescribeActivity;

import java.util.ArrayList;

public class MyLikeStrategyFragment extends BaseLoadingFragment implements ICallback {
    private ListView mListView;
    private HomeListViewAdapter mAapter;
    /**
     * Backing list for the adapter; the confirm handler in callback removes entries from it, so it
     * must be set before any tap arrives.
     */
    private ArrayList<Object> mDatas;

    public MyLikeStrategyFragment() {
    }

    @Override
    protected boolean isLoadingFinished() {
        return true;
    }

    @Override
    protected void refresh() {
    }

    @Override
    protected View onCreatePrimaryView(LayoutInflater inflater, ViewGroup container) {
        // With no parent passed, the container argument plays no part in inflation.
        View view = inflater.inflate(R.layout.layout_like_list_view, null);
        return view;
    }

    @Override
    protected void onPrimaryViewCreated(View view) {
        mListView = (ListView) view.findViewById(R.id.listView);
        mAapter = new HomeListViewAdapter(getActivity(), this);
        mListView.setAdapter(mAapter);
        // locally saved liked strategies
        mDatas = ProductOperator.getsInstance(getActivity()).wrapLoacalData(Product.WEIGHT_STRATEGY);
        mAapter.setProductDatas(mDatas);
    }

    @Override
    protected void processAfterLoadingSuccess(ArrayList<Object> datas) {

    }

    @Override
    protected void processAfterLoadingFail() {

    }

    @Override
    public void callback(final Product product, int processType) {
        switch (processType) {
            case ICallback.TYPE_PROCESS_NORMAL:
                gotoDetailView(product);
                break;
            case ICallback.TYPE_PROCESS_LIKE:
                MaterialDialog.Builder mMaterialDialogBuilder = new MaterialDialog
                        .Builder(getActivity(), "", "是")
                        .content("是否取消收藏")
                        .negativeText("否")
                        .contentAlignment(MaterialDialog.Alignment.CENTER);
                MaterialDialog mDialog = mMaterialDialogBuilder.build();
                mDialog.setClickListener(new MaterialDialog.ClickListener() {
                    @Override
                    public void onConfirmClick() {
                        // First removeProduct, then deleteProduct with the item's id and the
                        // current user's id; the in-memory list is updated only after both calls
                        // return.
                        ProductOperator.getsInstance(App.sIntance).removeProduct(product);
                        ProductOperator.getsInstance(App.sIntance).deleteProduct(product.id, App
                                .mUserInfo.userId);
                        if (mDatas != null) {
                            // Drops the first element equal to product; the following
                            // notifyDataSetChanged makes the list view re-query the adapter.
                            mDatas.remove(product);
                        }
                        if (mAapter != null) {
                            mAapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onCancelClick() {

                    }
                });
                mDialog.show();
                break;
            default:
                break;
        }
    }

    private void gotoDetailView(Product product) {
        Intent intent = new Intent(getActivity(), BaiLingWoProductDescribeActivity.class);
        Bundle bundle = new Bundle();
        // The product travels as a Parcelable inside a nested Bundle keyed "bundle", so the detail
        // screen has to unwrap both levels.
        bundle.putParcelable("product", product);
        intent.putExtra("bundle", bundle);
        // The intent is started only if an activity resolves it, so a missing target is skipped
        // rather than thrown.
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(intent);
        }
    }
}
