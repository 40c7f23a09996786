/*
 * Shows the locally saved liked products in a list and lets the user open or un-like each one.
 * onPrimaryViewCreated reads the saved items of the product weight into mDatas and gives them to a
 * HomeListViewAdapter, which reports row taps back through callback. A normal tap opens the
 * product in BaiLingWoWebViewActivity. A like tap asks for confirmation, then deletes the product
 * from storage and from mDatas and redraws the list.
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
import com.drarilix.bailingwo.main.BaiLingWoWebViewActivity;
import com.drarilix.bailingwo.main.HomeListViewAdapter;
import com.drarilix.bailingwo.main.ICallback;
import com.drarilix.bailingwo.main.data.Product;

import java.util.ArrayList;

public class MyLikeProductFragment extends BaseLoadingFragment implements ICallback {
    private ListView mListView;
    private HomeListViewAdapter mAapter;
    /**
     * List given to the adapter in onPrimaryViewCreated; callback removes un-liked items from it
     * before asking the adapter to redraw. It is null until the view has been created.
     */
    private ArrayList<Object> mDatas;

    @Override
    protected boolean isLoadingFinished() {
        return true;
    }

    @Override
    protected void refresh() {
    }

    @Override
    protected View onCreatePrimaryView(LayoutInflater inflater, ViewGroup container) {
        // Inflated with a null parent, so container is unused and the root's layout parameters are
        // not resolved against it.
        View view = inflater.inflate(R.layout.layout_like_list_view, null);
        return view;
    }

    @Override
    protected void onPrimaryViewCreated(View view) {
        mListView = (ListView) view.findViewById(R.id.listView);
        mAapter = new HomeListViewAdapter(getActivity(), this);
        mListView.setAdapter(mAapter);
        // locally saved liked products
        mDatas = ProductOperator.getsInstance(getActivity()).wrapLoacalData(Product.WEIGHT_PRODUCT);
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
                gotoWebView(product);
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
                        // Storage is changed only after the user confirms, and before the
                        // in-memory list; cancelling leaves the storage, the list and the screen
                        // unchanged.
                        ProductOperator.getsInstance(App.sIntance).removeProduct(product);
                        ProductOperator.getsInstance(App.sIntance).deleteProduct(product.id, App
                                .mUserInfo.userId);
                        if (mDatas != null) {
                            // remove(Object) drops the first element equal to product; if none
                            // matches, the list is left as it was.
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

    private void gotoWebView(Product product) {
        // A detached fragment has no activity to build or start the intent from, so the tap is
        // dropped.
        if (getActivity() == null) {
            return;
        }
        Intent intent = new Intent(getActivity(), BaiLingWoWebViewActivity.class);
        Bundle bundle = new Bundle();
        // The receiving activity must read the Bundle under "bundle" and then the Parcelable under
        // "product" inside it.
        bundle.putParcelable("product", product);
        intent.putExtra("bundle", bundle);

        // Starting the activity only when something resolves the intent avoids
        // ActivityNotFoundException.
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(intent);
        }
    }
}
