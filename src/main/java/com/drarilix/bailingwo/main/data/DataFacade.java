/*
 * Static parsers that turn a server response string, a JSON object with a "data" array, into an
 * ArrayList<Object> for list screens, with one Product per array element. getProductData and
 * getProductDataByKeyWord return a mixed list of single Products and two-slot Product[] pairs, and
 * getProductData also returns ArrayList<Product> groups, so readers must check each element's
 * type. The other three return only Products. The methods share no state. A JSONException is
 * printed and the list is returned as it stood at that moment, so a malformed string gives an
 * empty list.
 */
package com.drarilix.bailingwo.main.data;

import android.text.TextUtils;

import com.drarilix.bailingwo.utils.DateUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataFacade {
	
	/**
	 * Builds the mixed home list: banners are gathered into one list placed first, product views
	 * are paired, articles are added singly and category views are grouped by the day of add_time;
	 * other categories are dropped. For example, categories 2,2,2,3 give [pair(p1,p2), article,
	 * [p3,null]].
	 */
	public static ArrayList<Object> getProductData(String jsonStr){
		ArrayList<Object> lists = new ArrayList<Object>();
		
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);   
		    
		    // getJSONArray throws JSONException when "data" is missing or is not an array, so the
		    // result is an empty list.
		    JSONArray jsonArray = jsonObject.getJSONArray("data");   
		    
		    if( jsonArray != null ){
		    	// idx counts the filled slots of the open pair (0 or 1); dataStr holds the day
		    	// label of the current group, and datasForStrategy is the group that receives
		    	// category-view items.
		    	int idx = 0;
		    	Product[] dataForSmallProduct = null;
		    	ArrayList<Product> datasForBanner = new ArrayList<Product>();
		    	ArrayList<Product> datasForStrategy = null;
		    	int temporaryCategory;
		    	String dataStr = null;
		    	String tmpDateStr;
		    	for( int i=0;i<jsonArray.length();i++){
		    		JSONObject obj = jsonArray.getJSONObject(i);
		    		
		    		temporaryCategory = obj.optInt("category",Product.TYPE_INVALIDATE);
		    		
		    		Product product = new Product();
		    		product.weight = obj.optInt("weight");
		    		// With no category, weight 1 becomes an article view and weight 2 a product
		    		// view; any other weight leaves category at its field default 0,
		    		// TYPE_PRODUCT_BANNER, so the item lands among the banners.
		    		if( temporaryCategory == Product.TYPE_INVALIDATE ){
		    			if( product.weight == Product.WEIGHT_ARTICLE ){
		    				product.category = Product.TYPE_ARTICLE_VIEW;
		    			}else if( product.weight == Product.WEIGHT_PRODUCT ){
		    				product.category = Product.TYPE_PRODUCT_VIEW;
		    			}
		    		}else{
		    			product.category = temporaryCategory;
		    		}
		    		product.like = obj.optInt("love_rate",0);
		    		product.imgUrl = obj.optString("image_url", "");
		    		product.linkUrl = obj.optString("link_url");
		    		product.title = obj.optString("title", "");
		    		product.id = obj.optString("id");
		    		product.content = obj.optString("content");
		    		product.theme = obj.optInt("theme");
		    		product.price = obj.optString("price");
		    		product.saleNum = obj.optInt("sales_volume");
		    		// Any nonzero "like" marks the item as saved; the like counter itself comes
		    		// from love_rate.
		    		product.isSaved = (obj.optInt("like") == 0?false:true);
		    		product.addTime = obj.optString("add_time");
		    		product.src = obj.optString("product_src");
		    		product.shareNum = obj.optInt("share_rate");
		    		
		    		switch( product.category ){
		    		case Product.TYPE_PRODUCT_BANNER:
		    			datasForBanner.add(product);
		    			break;
		    		case Product.TYPE_PRODUCT_VIEW:
							// The first product view of a pair opens an array of COUNT_OF_CATEGORY
							// - 1 = 2 slots; the second fills slot 1, resets idx and adds the
							// pair, so each pair takes the list position of its second item.
							if( idx == 0 ){
								dataForSmallProduct = new Product[Product.COUNT_OF_CATEGORY - 1];
								dataForSmallProduct[idx++] = product;
							}else{
								dataForSmallProduct[idx++] = product;
								idx = 0;
								lists.add(dataForSmallProduct);
							}
		    			break;
		    		case Product.TYPE_ARTICLE_VIEW:
		    			lists.add(product);
		    			break;
		    		case Product.TYPE_CATEGORY_VIEW:
		    			tmpDateStr = null;
		    			try {
		    				// A parse failure is printed and leaves tmpDateStr null.
		    				tmpDateStr = DateUtils.processTimeReturnDate(DateUtils.stringToDate(product.addTime, DateUtils.FORMAT_TYPE));
						} catch (Exception e) {
							e.printStackTrace();
						}
		    			// A new group starts when no label is held or the day changes; an
		    			// unparsable date joins the current group, or opens a fresh group when the
		    			// current one has no label.
		    			if( TextUtils.isEmpty(dataStr) || ( tmpDateStr != null && !tmpDateStr.equals(dataStr)) ){
		    				datasForStrategy = new ArrayList<Product>();
		    				dataStr = tmpDateStr;
		    				lists.add(datasForStrategy);
		    			}
		    			// datasForStrategy is set by now, because dataStr starts null and the
		    			// first category-view item always opens a group.
		    			datasForStrategy.add(product);
		    			break;
		    		}
		    	}
		    	
		    	// An odd count leaves a half pair, which is added with slot 1 null, so readers of
		    	// pairs must allow a null second item.
		    	if( idx == 1 && dataForSmallProduct != null && dataForSmallProduct[1] == null ){
		    		lists.add(dataForSmallProduct);
		    	}
		    	
		    	// Banners go to index 0 only after the loop, so they lead the list whatever their
		    	// array positions; an exception partway through skips this step and the half pair.
		    	if( datasForBanner.size() > 0 ){
		    		lists.add(0,datasForBanner);
		    	}
		    }
		} catch (JSONException e1) {  
			e1.printStackTrace();
		}
		return lists;
	}
	

	/**
	 * Every element becomes an article view in a flat list in array order, with no pairing.
	 */
	public static ArrayList<Object> getArticleData(String jsonStr){
		ArrayList<Object> lists = new ArrayList<Object>();
		
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);   
		    
		    JSONArray jsonArray = jsonObject.getJSONArray("data");   
		    
		    if( jsonArray != null ){
		    	for( int i=0;i<jsonArray.length();i++){
		    		JSONObject obj = jsonArray.getJSONObject(i);
		    		
		    		Product product = new Product();
		    		product.category = Product.TYPE_ARTICLE_VIEW;
		    		product.weight = obj.optInt("weight");
		    		product.imgUrl = obj.optString("image_url", "");
		    		product.linkUrl = obj.optString("link_url");
		    		product.title = obj.optString("title", "");
		    		product.id = obj.optString("id");
		    		product.content = obj.optString("content");
		    		product.like = obj.optInt("love_rate",0);
		    		product.isSaved = (obj.optInt("like") == 0?false:true);
		    		product.addTime = obj.optString("add_time");
		    		product.shareNum = obj.optInt("share_rate");
		    		lists.add(product);
		    	}
		    }
		} catch (JSONException e1) {  
			e1.printStackTrace();
		}
		return lists;
	}
	
    /**
     * Every element becomes a category view; unlike getProductData, these items are not grouped by
     * date.
     */
    public static ArrayList<Object> getCategoryProductData( String jsonStr ){
    	ArrayList<Object> lists = new ArrayList<Object>();
    	
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);   
		    
		    JSONArray jsonArray = jsonObject.getJSONArray("data");   
		    
		    if( jsonArray != null ){
		    	for( int i=0;i<jsonArray.length();i++){
		    		JSONObject obj = jsonArray.getJSONObject(i);
		    		
		    		Product product = new Product();
		    		product.category = Product.TYPE_CATEGORY_VIEW;
		    		product.like = obj.optInt("love_rate",0);
		    		product.imgUrl = obj.optString("image_url", "");
		    		product.linkUrl = obj.optString("link_url");
		    		product.title = obj.optString("title", "");
		    		product.id = obj.optString("id");
		    		product.content = obj.optString("content");
		    		product.theme = obj.optInt("theme");
		    		product.isSaved = (obj.optInt("like") == 0?false:true);
		    		product.addTime = obj.optString("add_time");
		    		product.shareNum = obj.optInt("share_rate");
		    		lists.add(product);
		    	}
		    }
		} catch (JSONException e1) {  
			e1.printStackTrace(); 
		}
    	
    	return lists;
    }
    
    public static ArrayList<Object> getDetailProduct( String jsonStr ){
    	ArrayList<Object> lists = new ArrayList<Object>();
    	
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);   
		    
		    JSONArray jsonArray = jsonObject.getJSONArray("data");   
		    
		    if( jsonArray != null ){
		    	for( int i=0;i<jsonArray.length();i++){
		    		JSONObject obj = jsonArray.getJSONObject(i);
		    		
		    		Product product = new Product();
		    		product.imgUrl = obj.optString("image_url","");
		    		// product_url is read first so that link_url replaces it when present and
		    		// falls back to it when absent; an item with neither gets "".
		    		product.linkUrl = obj.optString("product_url","");
		    		product.id = obj.optString("id");
		    		product.saleNum = obj.optInt("sales_volume");
		    		product.price = obj.optString("price");
		    		product.title = obj.optString("title","");
		    		product.content = obj.optString("content");
		    		product.linkUrl = obj.optString("link_url", product.linkUrl);
		    		product.isSaved = (obj.optInt("like") == 0?false:true);
		    		product.like = obj.optInt("love_rate");
		    		product.shareNum = obj.optInt("share_rate");
		    		lists.add(product);
		    	}
		    }
		} catch (JSONException e1) {  
			e1.printStackTrace(); 
		}
    	
    	return lists;
    }
    
    /**
     * Routes by weight, not category, which is stored as given (-1 when missing): weights 0 and 1
     * are added singly, weight 2 is paired as in getProductData, and other weights are dropped.
     */
    public static ArrayList<Object> getProductDataByKeyWord(String jsonStr){
    	ArrayList<Object> lists = new ArrayList<Object>();
		
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);   
		    
		    JSONArray jsonArray = jsonObject.getJSONArray("data");   
		    
		    if( jsonArray != null ){
		    	int idx = 0;
		    	Product[] dataForSmallProduct = null;
		    	for( int i=0;i<jsonArray.length();i++){
		    		JSONObject obj = jsonArray.getJSONObject(i);
		    		
		    		Product product = new Product();
		    		product.category = obj.optInt("category",Product.TYPE_INVALIDATE);
		    		product.weight = obj.optInt("weight");
		    		product.like = obj.optInt("love_rate",0);
		    		product.imgUrl = obj.optString("image_url", "");
		    		product.linkUrl = obj.optString("link_url");
		    		product.title = obj.optString("title", "");
		    		product.id = obj.optString("id");
		    		product.content = obj.optString("content");
		    		product.theme = obj.optInt("theme");
		    		product.price = obj.optString("price");
		    		product.saleNum = obj.optInt("sales_volume");
		    		product.isSaved = (obj.optInt("like") == 0?false:true);
		    		product.addTime = obj.optString("add_time");
		    		product.src = obj.optString("product_src");
		    		product.shareNum = obj.optInt("share_rate");
		    		
		    		switch( product.weight ){
		    		case Product.WEIGHT_STRATEGY:
		    		case Product.WEIGHT_ARTICLE:
		    			lists.add(product);
		    			break;
		    		case Product.WEIGHT_PRODUCT:
							if( idx == 0 ){
								dataForSmallProduct = new Product[Product.COUNT_OF_CATEGORY - 1];
								dataForSmallProduct[idx++] = product;
							}else{
								dataForSmallProduct[idx++] = product;
								idx = 0;
								lists.add(dataForSmallProduct);
							}
		    			break;
		    		}
		    	}
		    	if( idx == 1 && dataForSmallProduct != null && dataForSmallProduct[1] == null ){
		    		lists.add(dataForSmallProduct);
		    	}
		    }
		} catch (JSONException e1) {  
			e1.printStackTrace();
		}
		return lists;
	}
}
