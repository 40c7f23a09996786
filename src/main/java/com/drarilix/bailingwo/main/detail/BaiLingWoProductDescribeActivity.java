/*
 * Detail screen for one Product passed in through an Intent bundle. It shows the title,
 * description and main image as a list header, loads related items by the product's id into the
 * list below, and lets a logged-in user like or unlike the product. refresh and isLoadingFinished
 * are overrides of the loading base class. FetchDataManager reports results to loadingSuccess,
 * which stores them and rebuilds the list through the handler. Each like updates the counter,
 * notifies the server and mirrors the change in the local ProductOperator store.
 */
package com.drarilix.bailingwo.main.detail;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarilix.bailingwo.R;
import com.drarilix.bailingwo.app.App;
import com.drarilix.bailingwo.common.widget.BaseLoadingActivity;
import com.drarilix.bailingwo.database.ProductContent;
import com.drarilix.bailingwo.database.ProductOperator;
import com.drarilix.bailingwo.login.UserLoginActivity;
import com.drarilix.bailingwo.main.BaiLingWoWebViewActivity;
import com.drarilix.bailingwo.main.ICallback;
import com.drarilix.bailingwo.main.data.Product;
import com.drarilix.bailingwo.main.manager.FetchDataManager;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class BaiLingWoProductDescribeActivity extends BaseLoadingActivity 
         implements ICallback,FetchDataManager.LoadingDataCallback{
	private Product mProduct;
	private TextView mDescribeTv;
	private TextView mTitleTv;
	private ListView mListView;
	private ArrayList<Object> mSubProducts;
	private FetchDataManager mDataManager;
	
	private ImageView mMainIv;
	
	private TextView mLikeTv;
	private ImageView mLikeImg;
	
	private TextView mSharedTv;
	private ImageView mSharedImg;
	
    /**
     * The bottom like button toggles isSaved before it adjusts like, so a count of 10 on an
     * unsaved item becomes 11 and returns to 10 on the next tap. The server call and the local
     * store then see the new state.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.likeLayout:
				// As in callback, a like needs a logged-in user with a user id; otherwise the
				// login screen opens.
				if (App.mUserInfo == null || !App.mAccessTokenValue || TextUtils.isEmpty(App.mUserInfo.userId)) {
					startActivity(new Intent(BaiLingWoProductDescribeActivity.this, UserLoginActivity.class));
					break;
				}
				if( mProduct != null ){
					mProduct.isSaved = !mProduct.isSaved;
					mLikeImg.setSelected(mProduct.isSaved);
					mProduct.like += (mProduct.isSaved?1:-1);
					mLikeTv.setText(""+mProduct.like);
					mDataManager.likeOrNotProduct(mProduct);
	                // A save caches the Product and adds a ProductContent row under the user's id
	                // with weight WEIGHT_STRATEGY; an unsave removes both.
	                if   (  mProduct.isSaved ) {
	                	ProductContent content = new ProductContent(mProduct.id,
		                	      mProduct.title, mProduct.content, Product.WEIGHT_STRATEGY, mProduct.linkUrl,
		                	      mProduct.like,mProduct.imgUrl,App.mUserInfo.userId);
	            	ProductOperator.getsInstance(App.sIntance).putProduct(mProduct);
	            	ProductOperator.getsInstance(App.sIntance).addProduct(content);
	                }  else  {
	                	ProductOperator.getsInstance(App.sIntance).removeProduct(mProduct);
	                	ProductOperator.getsInstance(App.sIntance).deleteProduct(mProduct.id,App.mUserInfo.userId);
	                } 
				}
				break;
			}
		}
	};
	
	@Override  
    protected void onCreate(Bundle savedInstanceState) {  
         super.onCreate(savedInstanceState);  
         mDataManager = new FetchDataManager(this, this);
         initTop();
         Intent  intent = getIntent();
 		 if( intent == null ){
 			 finish();
 			 return;
 		 }
 		 
 		 // The product arrives as a Parcelable under "product" inside a Bundle extra named
 		 // "bundle", the same keys that gotoWebView uses; a missing intent, bundle or product ends
 		 // the screen.
 		 Bundle bundle = intent.getBundleExtra("bundle");
  		 if( bundle == null ){
  			finish();
  			return;
  		 }
  		 mProduct = bundle.getParcelable("product");
  		 if( mProduct == null ){
  			finish();
  		 }
    }
	
	@Override
    protected boolean isLoadingFinished() {
        // Stays false until a non-empty result arrives, because empty results never replace
        // mSubProducts.
        return   (  mSubProducts != null && mSubProducts.size() > 0  );
    }
    
	@Override
	protected void refresh() {    	
    	if( mDataManager != null && mProduct != null ){
    		// Results come back through loadingSuccess.
    		mDataManager.fetchDetailProductById(mProduct.id);
    	}
    }

	@Override
	protected void processAfterLoadingSuccess(ArrayList<Object> datas) {
	}

	@Override
	protected void processAfterLoadingFail() {
	}
	
	 @Override
		protected View onCreatePrimaryView(LayoutInflater inflater, ViewGroup container) {
			View view = inflater.inflate(R.layout.activity_product_describe, container, false);
			return view;
		}

     @Override
    protected void onPrimaryViewCreated(View view) {
     	mListView = (ListView) findViewById(R.id.listView);
     	View headerView = LayoutInflater.from(this).inflate(R.layout.layout_product_detail_header_view, null);
     	mDescribeTv = (TextView)headerView.findViewById(R.id.describe);
     	mTitleTv = (TextView)headerView.findViewById(R.id.title);
     	mMainIv = (ImageView)headerView.findViewById(R.id.mainIv);
     	// The header is added before initView sets the adapter, since ListView on older Android
     	// rejects addHeaderView after setAdapter; later initView calls only replace the adapter.
     	mListView.addHeaderView(headerView);
 		initView();
 		initBottomLayout(view);
     }
     
/**
 * loadingSuccess posts its UI work here so that it runs on the thread that built the activity, not
 * on the caller's thread.
 */
Handler handler = new Handler();

	private void initView() {
		if(mProduct !=null) {
			mDescribeTv.setText(mProduct.content);
			mTitleTv.setText(mProduct.title);
			int width = this.getResources().getDisplayMetrics().widthPixels;
		    // 1080 px of width gives 1080 / 1.778 + 0.5 = 608 px of height, rounded down by the
		    // cast.
		    int height =(int) (width / Product.RATIO_FOR_DESCRIBE_MAIN_IMG+ 0.5); 
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mMainIv.getLayoutParams();
			params.width = width;
			params.height = height;
			mMainIv.setImageResource(R.drawable.product_img_default_bg);
			Picasso.with(this)
			.load(mProduct.imgUrl)
			.placeholder(R.drawable.product_img_default_bg)
			.into(mMainIv);

		// The adapter is rebuilt on each initView call with the current mSubProducts, which is
		// null before loading; passing this sends item taps and likes back through callback.
		ProductDetailListViewAdapter adapter = new ProductDetailListViewAdapter(this, mSubProducts,this);
		mListView.setAdapter(adapter);
		}
	}
	
	public void initTop() {
		mTopView.setLeftView(R.drawable.back_nor);
		mTopView.setLeftViewVisiblity(View.VISIBLE);
		mTopView.setTitle(R.string.discover_detail_title);
        mTopView.setRightViewVisiblity(View.INVISIBLE);
	}
	
	/**
	 * Listeners are attached only when a product exists; the label and the icon start from the
	 * parceled like and isSaved values.
	 */
	private void initBottomLayout(View view){
		if( mProduct != null ){
			RelativeLayout likeLayout = (RelativeLayout) view.findViewById(R.id.likeLayout);
			mLikeTv = (TextView) view.findViewById(R.id.likeTv);
			mLikeTv.setText(""+mProduct.like);
			mLikeImg = (ImageView) view.findViewById(R.id.likeImg);
			mLikeImg.setSelected(mProduct.isSaved);
			
			RelativeLayout sharedLayout = (RelativeLayout) view.findViewById(R.id.sharedLayout);
			mSharedTv = (TextView) view.findViewById(R.id.sharedTv);
			mSharedImg = (ImageView) view.findViewById(R.id.sharedImg);
			likeLayout.setOnClickListener(mOnClickListener);
			sharedLayout.setOnClickListener(mOnClickListener);
		}
	}

	@Override
	public void callback(Product product,int processType) {
		switch( processType ){
		case ICallback.TYPE_PROCESS_NORMAL:
			if( product != null ){
				gotoWebView(product);
			}
			break;
		case ICallback.TYPE_PROCESS_LIKE:
			if (  App.mUserInfo != null && App.mAccessTokenValue && !TextUtils.isEmpty(App.mUserInfo.userId) ) {
					if( mDataManager != null && product != null ){
						// Unlike the bottom button, this branch does not toggle isSaved; it
						// adjusts like from the state it finds, so the caller must flip isSaved
						// first.
						product.like += (product.isSaved?1:-1);
						mDataManager.likeOrNotProduct(product);
		                if   (  product.isSaved ) {
		                	ProductContent content = new ProductContent(product.id,
			                	      product.title, product.content, Product.WEIGHT_STRATEGY, product.linkUrl,
			                	      product.like,product.imgUrl,App.mUserInfo.userId);
		            	ProductOperator.getsInstance(App.sIntance).putProduct(product);
		            	ProductOperator.getsInstance(App.sIntance).addProduct(content);
		                }  else  {
		                	ProductOperator.getsInstance(App.sIntance).removeProduct(product);
		                	ProductOperator.getsInstance(App.sIntance).deleteProduct(product.id,App.mUserInfo.userId);
		                } 
					}
               }  else  {
        		Intent intent = new Intent(this,UserLoginActivity.class);
        		startActivity(intent);
            } 
			break;
		}
	}
	
	private void gotoWebView( Product product ){
			Intent intent = new Intent(this, BaiLingWoWebViewActivity.class);
			Bundle bundle = new Bundle();
			bundle.putParcelable("product", product);
			intent.putExtra("bundle", bundle);
			
			// Starts the activity only when something resolves the intent, which avoids
			// ActivityNotFoundException.
			if (intent.resolveActivity(getPackageManager()) != null) {
				startActivity(intent);
			}
	}
	

	@Override
	public void loadingSuccess(final ArrayList<Object> datas) {
		// Null or empty results keep the previous mSubProducts and only change the status.
		if( datas != null && datas.size() > 0 ){
			mSubProducts = datas;
			handler.post(new Runnable() {
				public void run() {
					setStatus(1);
					// Data can arrive before the primary view exists; onPrimaryViewCreated then
					// runs initView with the stored results.
					if (mListView != null) {
						initView();
					}
				}
			});
		}else{
			handler.post(new Runnable() {
				public void run() {
					setStatus(2);
				}
			});
		}
	}

	@Override
	public void loadingFail() {
	}

	@Override
	public void refreshData(ArrayList<Object> datas) {
	}
}
