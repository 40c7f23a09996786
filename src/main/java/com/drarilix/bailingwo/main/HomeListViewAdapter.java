/*
 * Binds a mixed list of rows for a ListView, where each entry is a single Product, a Product[] of
 * one or two, or an ArrayList<Product> group. The weight of an entry's first product picks both
 * the view type and the bind method that builds the row. Every bind method follows the holder
 * pattern: it inflates a layout and caches child views in a holder set as the row's tag only when
 * no recycled view is passed in, then rebinds text, like state and a Picasso image. Products are
 * stored as tags on clickable views, and one shared click listener reads them back and reports
 * each tap to the ICallback as a normal open or a like.
 */
package com.drarilix.bailingwo.main;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarilix.bailingwo.R;
import com.drarilix.bailingwo.main.data.Product;
import com.drarilix.bailingwo.utils.DateUtils;
import com.drarilix.bailingwo.utils.DensityUtil;
import com.drarilix.bailingwo.utils.NumberUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class HomeListViewAdapter extends BaseAdapter{
	
	/**
	 * Row entries; null gives an empty list. setProductDatas keeps the list it is given, not a
	 * copy.
	 */
	private ArrayList<Object> mDatas;
	private Context mContext;
	private ICallback mCallback;
	
	/**
	 * Banner size in pixels, computed once from the screen width at construction, so a later width
	 * change is not reflected.
	 */
	private int mBigProductWidth;
	private int mBigProductHeigh;

	/**
	 * Article image size, derived by the same rule with a wider margin.
	 */
	private int mArticleImgWidth;
	private int mArticleImgHeight;
	public HomeListViewAdapter(Context con,ICallback callback) {
		this(con,null,callback);
	}
	
	public HomeListViewAdapter(Context con,ArrayList<Object> datas,ICallback callback) {
		mDatas = datas;
		mContext = con;
		mCallback = callback;
		// Screen width minus a 20dp margin.
		mBigProductWidth = mContext.getResources().getDisplayMetrics().widthPixels-DensityUtil.dp2px(mContext, 20);
		// Height keeps a width:height ratio of about 2.17, and adding 0.5 before the int cast
		// rounds instead of truncating: a width of 1020 gives 470.8, plus 0.5 is 471.3, cast to
		// 471.
		mBigProductHeigh = (int) (mBigProductWidth/2.1666667f+.5);
		
		// A 48dp margin makes article images narrower than banners while keeping the same ratio.
		mArticleImgWidth = mContext.getResources().getDisplayMetrics().widthPixels-DensityUtil.dp2px(mContext, 48);
		mArticleImgHeight = (int) (mArticleImgWidth/2.1666667f+.5);
	}
	
	/**
	 * notifyDataSetChanged makes the ListView call getCount and getView again for the new entries.
	 */
	public void setProductDatas(ArrayList<Object> datas){
		mDatas = datas;
		notifyDataSetChanged();
	}
	
	/**
	 * Returns the weight of the entry's first product, whatever container holds it; a null or
	 * empty list, a position past the end, or an entry of another class yields WEIGHT_INVALIDE.
	 */
	private int getProductWeight(int position){
		Product product = null;
		if(mDatas != null && mDatas.size() > 0 && position < mDatas.size()){
			Object data = mDatas.get(position);
			if(data instanceof Product){//第一个是商品的情况
				product = (Product) data;
			}else if(data instanceof Product[]){
				product = ((Product[])data)[0];
			}else if(data instanceof ArrayList){
				ArrayList<Product> products = (ArrayList<Product>) data;
				product = products.get(0);
			}
		}
		return product!= null ? product.weight : Product.WEIGHT_INVALIDE;
	}
	
	@Override
	public int getCount() {
		// Null and empty both give zero rows.
		return mDatas != null && mDatas.size() > 0 ? mDatas.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * One type per row layout: 0 category, 1 article, 2 small products, 3 home page group, so a
	 * recycled row always comes back to a row of its own layout.
	 */
	@Override
	public int getViewTypeCount() {
		return 4;
	}

	@Override
	public int getItemViewType(int position) {
		// A strategy-weight entry can be a single product or a group with its own layout, so the
		// group needs type 3; otherwise a recycled single-banner row could reach the group binder
		// and fail its tag cast.
		int weight = getProductWeight(position);
		if (weight == Product.WEIGHT_STRATEGY && mDatas.get(position) instanceof ArrayList) {
			return 3;
		}
		// In-range weights are returned directly as the type; anything else gets
		// IGNORE_ITEM_VIEW_TYPE, so that row is never recycled.
		return weight >= Product.WEIGHT_STRATEGY && weight <= Product.WEIGHT_PRODUCT ? weight : IGNORE_ITEM_VIEW_TYPE;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Mirrors getItemViewType: the weight picks the binder and, for strategy weight, the
		// entry's class picks the layout. A weight with no case returns convertView as passed,
		// possibly null.
		switch(getProductWeight(position)){
		case Product.WEIGHT_STRATEGY:
			Object object = mDatas.get(position);
			if(object instanceof Product){
				Product product = (Product) object;
				convertView = categoryView(product, convertView, parent);
			}else if(object instanceof ArrayList){
				ArrayList<Product> products = (ArrayList<Product>) object;
				convertView = categoryViewForHomePage(products, convertView, parent);
			}
			break;
		case Product.WEIGHT_ARTICLE:
			Product product1 = (Product) mDatas.get(position);
			convertView = articleView(product1, convertView, parent);
			break;
		case Product.WEIGHT_PRODUCT:
			Product[] products = (Product[]) mDatas.get(position);
			convertView = smallProductView(products, convertView, parent);
			break;
		}
		return convertView;
	}

	/**
	 * Four fixed slots, also kept in itemList so the binder can fill and hide them by index.
	 */
	class HomeCategoryProductHold{
		TextView dateTv;
		ProductHold item1 = new ProductHold();
		ProductHold item2 = new ProductHold();
		ProductHold item3 = new ProductHold();
		ProductHold item4 = new ProductHold();
		ArrayList<ProductHold> itemList = new ArrayList<ProductHold>();
		public HomeCategoryProductHold() {
			itemList.add(item1);
			itemList.add(item2);
			itemList.add(item3);
			itemList.add(item4);
		}
	}

	/**
	 * 首页展示item的布局
	 */
	
	private View categoryViewForHomePage(ArrayList<Product> products,View convertView, ViewGroup parent) {
		// Binds a group of products into the four-slot layout, with the header date taken from the
		// first product.
		HomeCategoryProductHold item4Hold;
		if(convertView == null){
			// Child lookups happen only on first inflation; recycled rows get them back from the
			// tag.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_home_page_item, null);
			
			item4Hold = new HomeCategoryProductHold();
			item4Hold.dateTv = (TextView) convertView.findViewById(R.id.date);
			
			item4Hold.item1.mainView = convertView.findViewById(R.id.item1);
			item4Hold.item2.mainView = convertView.findViewById(R.id.item2);
			item4Hold.item3.mainView = convertView.findViewById(R.id.item3);
			item4Hold.item4.mainView = convertView.findViewById(R.id.item4);
			
			initItemHold(item4Hold.item1);
			initItemHold(item4Hold.item2);
			initItemHold(item4Hold.item3);
			initItemHold(item4Hold.item4);
			
			convertView.setTag(item4Hold);
		}else{
			item4Hold = (HomeCategoryProductHold)convertView.getTag();
		}
		
		Product firstPro = products.get(0);
		// A parse or format failure is only logged, and the date text keeps its previous content.
		try {
			item4Hold.dateTv.setText(DateUtils.processTimeReturnDate(
					DateUtils.stringToDate(firstPro.addTime, DateUtils.FORMAT_TYPE)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// i outlives this loop, so the hiding loop starts at the first unused slot: three products
		// fill slots 0 to 2 and slot 3 is hidden.
		int i=0;
		for(; i < products.size(); i++){
			ProductHold itemHold = item4Hold.itemList.get(i);
			Product p = products.get(i);
			// Setting the slot holder as the tag lets the listener's default branch find the
			// product through bannerIv.
			itemHold.mainView.setTag(itemHold);
			// Shown again because a recycled row may have hidden this slot.
			itemHold.mainView.setVisibility(View.VISIBLE);
			// Read back by the listener's likeLayout branch.
			itemHold.likeLayout.setTag(p);
			itemHold.titleTv.setText(p.title);
			itemHold.likeNum.setText(p.like + "");
			
			// Longer counts get smaller text: 2500 likes gives size 11, 12000 gives 9, and
			// anything under 1000 gives 14.
			if(p.like >= 10000){
				itemHold.likeNum.setTextSize(9);
			}else if(p.like >= 1000){
				itemHold.likeNum.setTextSize(11);
			}else{
				itemHold.likeNum.setTextSize(14);
			}
			itemHold.bannerIv.setTag(p);
			// The image box and Picasso's resize use the same banner size, so the decoded bitmap
			// matches its box; the cast needs a RelativeLayout parent.
			RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) itemHold.bannerIv.getLayoutParams();
			param.width = mBigProductWidth;
			param.height = mBigProductHeigh;
			Picasso.with(mContext).load(p.imgUrl).placeholder(R.drawable.product_img_default_bg)
			.resize(mBigProductWidth, mBigProductHeigh).into(itemHold.bannerIv);
			
			if(p.isSaved){
				itemHold.likeImg.setSelected(true);
			}else{
				itemHold.likeImg.setSelected(false);
			}
		}
		
		// hide the slots that have no product
		for(;i < item4Hold.itemList.size();i++){
			ProductHold itemHold = item4Hold.itemList.get(i);
			itemHold.mainView.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Fills a slot holder from its mainView, so mainView must be set before the call; the slot and
	 * its like area both get the shared listener.
	 */
	private void initItemHold(ProductHold p){
		View item = p.mainView;
		p.bannerIv = (ImageView) item.findViewById(R.id.productImg);
		p.titleTv = (TextView) item.findViewById(R.id.productTitle);
		p.likeImg = (ImageView) item.findViewById(R.id.likeImg);
		p.likeNum =(TextView)item.findViewById(R.id.likeNum);
		p.likeLayout = (RelativeLayout) item.findViewById(R.id.likeLayout);
		p.likeLayout.setVisibility(View.VISIBLE);
		item.setOnClickListener(mOnClickListener);
		p.likeLayout.setOnClickListener(mOnClickListener);
	}
	
	/**
	 * 类似首页大容量展示的监听器
	 */
	OnClickListener mOnClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Dispatches on the clicked view's id and reads the Product the binders stored as that
			// view's tag; a null tag or no callback makes the click do nothing.
			switch(v.getId()){
			case R.id.likeLayout:
				Product p = (Product) v.getTag();
				if(p != null && mCallback != null){
					mCallback.callback(p, ICallback.TYPE_PROCESS_LIKE);
				}
				break;
			case R.id.item:
				Product p1 = (Product) v.getTag();
				if(mCallback != null && p1 != null){
					mCallback.callback(p1, ICallback.TYPE_PROCESS_NORMAL);
				}
				break;
			// Article like icon; the instanceof check also rejects a null tag.
			case R.id.productLikeImg:
				if(v.getTag() instanceof Product){
					Product p2 = (Product) v.getTag();
					if(p2 != null && mCallback != null){
						mCallback.callback(p2, ICallback.TYPE_PROCESS_LIKE);
					}
				}
				break;
			case R.id.product1:
			case R.id.product2:
				Product p3 = (Product) v.getTag();
				if(p3 != null && mCallback != null){
					mCallback.callback(p3, ICallback.TYPE_PROCESS_NORMAL);
				}
				break;
			// Views with other ids carry a ProductHold tag instead, such as the grouped slots, and
			// the product comes from that holder's bannerIv tag.
			default:
				Object obj = v.getTag();
				if(obj instanceof ProductHold){
					ProductHold holder = (ProductHold) obj;
					Product p4 = (Product) holder.bannerIv.getTag();
					if(holder != null && mCallback != null && p4 != null){
						mCallback.callback(p4, ICallback.TYPE_PROCESS_NORMAL);
					}
				}
				break;
			}
		}
	};
	
	/**
	 * Binds one product as a full-width banner. The row root's tag is its ProductHold, so a root
	 * click whose id matches no listener case is resolved through bannerIv's tag.
	 */
	private View categoryView(Product product,View convertView, ViewGroup parent) {
		ProductHold productHold;
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_big_banner_product_view, null);
			productHold = new ProductHold();
			productHold.bannerIv = (ImageView) convertView.findViewById(R.id.productImg);
			productHold.titleTv = (TextView) convertView.findViewById(R.id.productTitle);
			productHold.likeImg = (ImageView) convertView.findViewById(R.id.likeImg);
			productHold.likeNum =(TextView)convertView.findViewById(R.id.likeNum);
			productHold.likeLayout = (RelativeLayout) convertView.findViewById(R.id.likeLayout);
			productHold.likeLayout.setVisibility(View.VISIBLE);
			convertView.setTag(productHold);
		}else{
			productHold = (ProductHold) convertView.getTag();
		}
		convertView.setOnClickListener(mOnClickListener);
		productHold.likeLayout.setTag(product);
		productHold.likeLayout.setOnClickListener(mOnClickListener);
		productHold.titleTv.setText(product.title);
		productHold.likeNum.setText(product.like + "");
		if(product.like >= 10000){
			productHold.likeNum.setTextSize(9);
		}else if(product.like >= 1000){
			productHold.likeNum.setTextSize(11);
		}else{
			productHold.likeNum.setTextSize(14);
		}
		productHold.bannerIv.setTag(product);
		RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) productHold.bannerIv.getLayoutParams();
		param.width = mBigProductWidth;
		param.height = mBigProductHeigh;
		Picasso.with(mContext).load(product.imgUrl).placeholder(R.drawable.product_img_default_bg)
		.resize(mBigProductWidth, mBigProductHeigh).into(productHold.bannerIv);
		
		if(product.isSaved){
			productHold.likeImg.setSelected(true);
		}else{
			productHold.likeImg.setSelected(false);
		}
		return convertView;
	}
	
	/**
	 * Holder for a two-product row; each half exposes its image, title, price, sale count and like
	 * views.
	 */
	class DetailProductHold{
		DetailProductContentView mProduct1;
		DetailProductContentView mProduct2;
	}
	/**
	 * Binds one or two products side by side; products[0] must be present.
	 */
	private View smallProductView(Product[] products,View convertView, ViewGroup parent) {
		DetailProductHold detailHold;
		if(convertView == null){
			detailHold = new DetailProductHold();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_detail_product_view, null);
			detailHold.mProduct1 = (DetailProductContentView) convertView.findViewById(R.id.product1);
			detailHold.mProduct2 = (DetailProductContentView) convertView.findViewById(R.id.product2);
			
			detailHold.mProduct1.setOnClickListener(mOnClickListener);
			detailHold.mProduct2.setOnClickListener(mOnClickListener);

			detailHold.mProduct1.mLikeImg.setOnClickListener(mOnClickListener);
			detailHold.mProduct2.mLikeImg.setOnClickListener(mOnClickListener);

			convertView.setTag(detailHold);
		}else{
			detailHold = (DetailProductHold) convertView.getTag();
		}
		
		int len = products.length;
		// Both halves are shown first because a recycled row may have hidden the second one.
		detailHold.mProduct1.setVisibility(View.VISIBLE);
		detailHold.mProduct2.setVisibility(View.VISIBLE);
		Product firstPro = products[0];
		Picasso.with(mContext).load(firstPro.imgUrl)
		.placeholder(R.drawable.product_img_default_bg).into(detailHold.mProduct1.mIv);
		detailHold.mProduct1.mTitleTv.setText(firstPro.title);
		
		// The currency sign is drawn at 11dp and the rest at 15dp: a price of 39.9 gives the
		// string ¥39.9, where span [0,1) covers the sign and [1,5) the digits.
		String str = "¥"+firstPro.price;
		Spannable sp = new SpannableString(str);
		sp.setSpan(new AbsoluteSizeSpan(11, true), 0,1,Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		sp.setSpan(new AbsoluteSizeSpan(15, true), 1,str.length(),Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		detailHold.mProduct1.mPriceTv.setText(sp);
		
		detailHold.mProduct1.mSaleNumTv.setText(NumberUtils.wrapSaleNumForPruduct(firstPro.saleNum));
		// These tags are what the click listener reads for an open or a like.
		detailHold.mProduct1.setTag(firstPro);
		detailHold.mProduct1.mLikeImg.setTag(firstPro);
		detailHold.mProduct1.mLikeImg.setSelected(firstPro.isSaved);

		// The second half is hidden when the array holds one product or its second element is
		// null.
		if(len == 1 || (len == 2 && products[1] == null)){
			detailHold.mProduct2.setVisibility(View.GONE);
		}else{
			Product secondPro = products[1];
			Picasso.with(mContext).load(secondPro.imgUrl)
			.placeholder(R.drawable.product_img_default_bg).into(detailHold.mProduct2.mIv);
			
			String str2 = "¥"+secondPro.price;
			Spannable sp2 = new SpannableString(str2);
			sp2.setSpan(new AbsoluteSizeSpan(11, true), 0,1,Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			sp2.setSpan(new AbsoluteSizeSpan(15, true), 1,str2.length(),Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			detailHold.mProduct2.mPriceTv.setText(sp2);
			
			detailHold.mProduct2.mTitleTv.setText(secondPro.title);
			detailHold.mProduct2.mSaleNumTv.setText(NumberUtils.wrapSaleNumForPruduct(secondPro.saleNum));
			detailHold.mProduct2.setTag(secondPro);
			detailHold.mProduct2.mLikeImg.setTag(secondPro);
			detailHold.mProduct2.mLikeImg.setSelected(secondPro.isSaved);
		}
		
		return convertView;
	}
	
	/**
	 * 文章显示内容项item；
	 */
	class ArticleHold{
		TextView contentTv;
		TextView titleTv;
		ImageView img;
		TextView readMoreTv;
		TextView dateTv;
		ImageView likeImg;
		
		View item;
	}
	
	/**
	 * Binds an article row with title, content, date, like state and image; the item area reports
	 * a normal click and the like icon reports a like.
	 */
	public View articleView(Product product,View convertView, ViewGroup parent){
		ArticleHold articleHold;
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_article_item_content, null);
			articleHold = new ArticleHold();
			articleHold.titleTv = (TextView) convertView.findViewById(R.id.title);
			articleHold.contentTv = (TextView) convertView.findViewById(R.id.content);
			articleHold.img = (ImageView) convertView.findViewById(R.id.img);
			articleHold.dateTv = (TextView) convertView.findViewById(R.id.date);
			articleHold.readMoreTv = (TextView) convertView.findViewById(R.id.read);
			articleHold.item = convertView.findViewById(R.id.item);
			articleHold.item.setOnClickListener(mOnClickListener);
			articleHold.likeImg = (ImageView) convertView.findViewById(R.id.productLikeImg);
			articleHold.likeImg.setOnClickListener(mOnClickListener);
			
			convertView.setTag(articleHold);
		}else{
			articleHold = (ArticleHold) convertView.getTag();
		}
		articleHold.item.setTag(product);
		articleHold.likeImg.setTag(product);
		articleHold.likeImg.setSelected(product.isSaved);
		articleHold.titleTv.setText(product.title);
		articleHold.contentTv.setText(product.content);
		try {
			articleHold.dateTv.setText(DateUtils.processTimeReturnDate(
					DateUtils.stringToDate(product.addTime, DateUtils.FORMAT_TYPE)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The image box takes the article size from the constructor; the cast needs a LinearLayout
		// parent.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) articleHold.img.getLayoutParams();
		params.width = mArticleImgWidth;
		params.height = mArticleImgHeight;
		Picasso.with(mContext).load(product.imgUrl).placeholder(R.drawable.product_img_default_bg)
		.resize(mBigProductWidth, mBigProductHeigh).into(articleHold.img);
		
		return convertView;
	}
	
	/**
	 * Holder for one banner product; mainView is the slot root and is set only for grouped slots.
	 */
	class ProductHold{
		ImageView bannerIv;
		TextView titleTv;
		ImageView likeImg;
		TextView likeNum;
		RelativeLayout likeLayout;
		View mainView;
	}
}
