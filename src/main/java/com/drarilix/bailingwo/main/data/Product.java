/*
 * Parcelable value object for one list item, plus the constants that the parsers and screens use
 * for category, weight and image aspect ratios. createFromParcel reads the fields in exactly the
 * order that writeToParcel writes them, so adding or reordering a field needs the same change in
 * both methods.
 */
package com.drarilix.bailingwo.main.data;

import android.os.Parcel;
import android.os.Parcelable;

public class Product implements Parcelable{
	
	public static final int WEIGHT_INVALIDE = -1;
	
	public static final int TYPE_INVALIDATE = -1;
	/**分类*/
	public static final int TYPE_PRODUCT_BANNER = 0;
	/**分类*/
	public static final int TYPE_CATEGORY_VIEW = 1;
    /**分类*/
    public static final int TYPE_PRODUCT_VIEW = 2;
	/**分类*/
	public static final int TYPE_ARTICLE_VIEW = 3;
	/**分类总数*/
	public static final int COUNT_OF_CATEGORY = 3;
	
	/**
	 * Width-to-height ratios: a view's height is its width divided by the ratio.
	 */
	public static final float RATIO_FOR_DESCRIBE_MAIN_IMG = 16f/9f;
	
    public static final float RATIO_FOR_DETAIL_SUB_IMG = 6f/5f;
	
	public static final int WEIGHT_STRATEGY = 0;
	
	public static final int WEIGHT_ARTICLE = 1;
	
	public static final int WEIGHT_PRODUCT = 2;
	
    public static final float RATIO_FOR_BANNER = 256f/112f;
    
    public static final float RATIO_BIG_BANNER = 650f/300f;
	/**id*/
	public String id;
	/**权重：0：表示攻略；1：表示文章；2：表示商品*/
	public int weight;
	/**分类 0，首页Banner; 1,首页攻略的数据;2,首页商品的数据；3，文章的数据*/
	public int category;
	/**风格*/
	public int theme;
	/**商品的来源*/
	public String src;
	/**活动商品图片url*/
	public String imgUrl;
	/**活动商品链接*/
	public String linkUrl;
	/**活动商品主题内容*/
	public String title;
	/**活动商品描述*/
	public String content;
	/**价格的文本描述*/
	public String price;
	/**点赞*/
	public int like;
	/**评论条数*/
	public int comments;
	/**销量*/
	public int saleNum;
	/**分享*/
	public int shareNum;
	/**是否被收藏*/
	public boolean isSaved = false;
	/**商品上传时间*/
	public String addTime;
	
	/**
	 * Android looks up this static CREATOR to rebuild Products from a parcel, as when the detail
	 * screen reads "product" from its bundle.
	 */
	public static final Parcelable.Creator<Product> CREATOR 
	= new Parcelable.Creator<Product>() { 

	// 将一个序列化后的Product对象重建成原来的对象 
	@Override 
	public Product createFromParcel(Parcel source) { 
		// The comments field is read here as well, but the DataFacade parsers never fill it, so it
		// only carries whatever a sender had set.
		Product product = new Product(); 
		product.id = source.readString();
		product.weight = source.readInt();
		product.category = source.readInt();
		product.theme = source.readInt();
		product.src = source.readString();
		product.imgUrl = source.readString();
		product.linkUrl = source.readString();
		product.title = source.readString();
		product.content = source.readString();
		product.price = source.readString();
		product.like = source.readInt();
		product.comments = source.readInt();
		product.saleNum = source.readInt();
		product.shareNum = source.readInt();
		// The flag travels as an int, 1 for saved, to match isSaved?1:0 in writeToParcel.
		product.isSaved = (source.readInt() == 1?true:false);
		product.addTime = source.readString();
		return product; 
	} 

	@Override 
	public Product[] newArray(int size) { 
		return new Product[size]; 
	} 
};

	@Override
	public int describeContents() {
		// 0 means that the parcel holds no file descriptors.
		return 0;
	}
	
	// 序列化
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeInt(weight);
		dest.writeInt(category);
		dest.writeInt(theme);
		dest.writeString(src);
		dest.writeString(imgUrl);
		dest.writeString(linkUrl);
		dest.writeString(title);
		dest.writeString(content);
		dest.writeString(price);
		dest.writeInt(like);
		dest.writeInt(comments);
		dest.writeInt(saleNum);
		dest.writeInt(shareNum);
		dest.writeInt(isSaved?1:0);
		dest.writeString(addTime);
	}
}
