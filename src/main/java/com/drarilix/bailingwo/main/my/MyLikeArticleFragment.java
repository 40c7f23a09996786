/*
 * Lists the articles saved locally on the device, read once from ProductOperator when the view is
 * created. A normal tap opens the article in the in-app web view under the article title. A like
 * tap asks for confirmation before removing the article from local storage and from the shown
 * list.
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

public class MyLikeArticleFragment extends BaseLoadingFragment implements ICallback{

	private ListView                mListView;
	private HomeListViewAdapter     mAapter;
	private ArrayList<Object>       mDatas;

	@Override
	protected boolean isLoadingFinished() {
		return true;
	}

	@Override
	protected void refresh() {

	}

	@Override
	protected View onCreatePrimaryView(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.layout_like_list_view, null) ;
		return view;
	}

	@Override
	protected void onPrimaryViewCreated(View view) {
		mListView = (ListView) view.findViewById(R.id.listView) ;
		mAapter   = new HomeListViewAdapter(getActivity(), this) ;
		mListView.setAdapter(mAapter);
		// mDatas keeps the list given to the adapter; the removal path below edits it and then
		// notifies the adapter.
		mDatas = ProductOperator.getsInstance(getActivity()).wrapLoacalData(Product.WEIGHT_ARTICLE) ;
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
			// The dialog's confirm button is labelled yes and the negative one no; choosing no
			// does nothing.
			final MaterialDialog dialog = new MaterialDialog.Builder(getActivity(), "", "是")
					.content("是否取消收藏").negativeText("否").contentAlignment(MaterialDialog.Alignment.CENTER).build() ;
			dialog.setClickListener(new MaterialDialog.ClickListener() {
				@Override
				public void onConfirmClick() {
					// Removes the product record and the current user's like row, then drops the
					// item from the list and redraws.
					ProductOperator.getsInstance(App.sIntance).removeProduct(product);
					ProductOperator.getsInstance(App.sIntance).deleteProduct(product.id, App.mUserInfo.userId);;
					if (mDatas != null) {
						mDatas.remove(product) ;
					}
					if (mAapter != null) {
						mAapter.notifyDataSetChanged();
					}
				}

				@Override
				public void onCancelClick() {
				}
			});
			dialog.show();
			break;
		}
	}

	/**
	 * process enter product detail view process.
	 * @param product
	 */
	private void gotoDetailView(Product product) {
		// Returns when the fragment is no longer attached, since building the intent and resolving
		// it need the activity.
		if (getActivity() == null) {
			return ;
		}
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
