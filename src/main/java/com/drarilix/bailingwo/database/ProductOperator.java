/*
 * Keeps an in-memory cache of a user's saved items, split into three maps by weight, and moves
 * rows between that cache and the saved-items table through the content provider. The get...Datas
 * methods query one weight for a user and feed each row through putProduct; addProduct and
 * deleteProduct change only the table, while putProduct and removeProduct change only the maps, so
 * callers keep the two in step. wrapLoacalData turns one map into a display list. One instance is
 * shared through getsInstance, so every caller sees the same maps.
 */
package com.drarilix.bailingwo.database;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.drarilix.bailingwo.main.data.Product;

import java.util.ArrayList;
import java.util.HashMap;

public class ProductOperator {
    private Context mContext;
    private static ProductOperator sInstance;

    /**
     * Each map is keyed by product id and holds one weight class; an id is unique within a map but
     * could appear in more than one.
     */
    private HashMap<String, Product> mStrtegyHashMap = new HashMap<>();
    private HashMap<String, Product> mProductHashMap = new HashMap<>();
    private HashMap<String, Product> mArticleHashMap = new HashMap<>();

    private ProductOperator(Context context) {
        mContext = context;
    }
    /**
     * Only the first call's context is kept; later calls return the same instance and ignore their
     * argument.
     */
    public static ProductOperator getsInstance(Context context) {
        if (sInstance == null) {
            synchronized (ProductOperator.class) {
                sInstance = new ProductOperator(context);
            }
        }
        return sInstance;
    }

    /**
     * Empties the cache only; table rows stay and can be reloaded with the get...Datas methods.
     */
    public void clearData() {
        mStrtegyHashMap.clear();
        mProductHashMap.clear();
        mArticleHashMap.clear();
    }

    /**
     * Returns the live map, so a caller's changes show up in the cache and in later wrapLoacalData
     * results.
     */
    public HashMap<String, Product> getStrtegyData() {
        return  mStrtegyHashMap;
    }

    public HashMap<String, Product> getProductData() {
        return  mProductHashMap;
    }

    public HashMap<String, Product> getArticleData() {
        return  mArticleHashMap;
    }


    /**
     * The first Product cached for an id wins: a later one with the same id and weight is ignored
     * rather than replacing it. Any weight other than the three constants is dropped.
     */
    public void putProduct (Product product) {
        if (product == null) {
            return;
        }
        switch (product.weight) {
            case Product.WEIGHT_STRATEGY:
                if (!mStrtegyHashMap.containsKey(product.id)) {
                    mStrtegyHashMap.put(product.id, product);
                }
                break;
            case Product.WEIGHT_ARTICLE:
                if (!mArticleHashMap.containsKey(product.id)) {
                    mArticleHashMap.put(product.id, product);
                }
                break;
            case Product.WEIGHT_PRODUCT:
                if (!mProductHashMap.containsKey(product.id)) {
                    mProductHashMap.put(product.id, product);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Looks only in the map for the item's current weight, so an item whose weight changed after
     * caching stays in its old map.
     */
    public void removeProduct (Product product) {
        if (product == null) {
            return;
        }
        switch (product.weight) {
            case Product.WEIGHT_STRATEGY:
                mStrtegyHashMap.remove(product.id);
                break;
            case Product.WEIGHT_ARTICLE:
                mArticleHashMap.remove(product.id);
                break;
            case Product.WEIGHT_PRODUCT:
                mProductHashMap.remove(product.id);
                break;
            default:
                break;
        }
    }

    /**
     * Reads rows whose weight column is 0 with the article-style constructor, so price and sale
     * count come back as null and 0; rows are added without clearing the cache, and ids already
     * cached keep their old entry.
     */
    public void getProductStrategyDatas(String userId) {

        String selection = "product_weight = 0 and user_id = ?";

        ContentResolver cr = mContext.getContentResolver();
        Cursor cursor = null;
        try {
            // A null userId becomes the text "null" through String.valueOf, so it matches only
            // rows whose user_id holds that text.
            cursor = cr.query(ProductContent.CONTENT_URI, ProductContent.CONTENT_PROJECTION, selection,
                    new String[] {String.valueOf(userId)}, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    ProductContent content = new ProductContent(
                            cursor.getString(ProductContent.COLUMN_PRODUCT_ID),
                            cursor.getString(ProductContent.COLUMN_PRODUCT_TITLE),
                            cursor.getString(ProductContent.COLUMN_PRODUCT_CONTENT),
                            cursor.getInt(ProductContent.COLUMN_PRODUCT_WEIGHT),
                            cursor.getString(ProductContent.COLUMN_PRODUCT_LINK_URL),
                            cursor.getInt(ProductContent.COLUMN_PRODUCT_LIKE),
                            cursor.getString(ProductContent.COLUMN_PRODUCT_IMG_URL)
                    );
                    putProduct(content.toProduct());
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }

    }



    /**
     * Same flow for weight 2, but read with the product-style constructor: price and sale count
     * are kept, content and like count come back as null and 0.
     */
    public void getProductDatas(String userId) {

        String selection = "product_weight = 2 and user_id = ?";

        ContentResolver cr = mContext.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = cr.query(ProductContent.CONTENT_URI, ProductContent.CONTENT_PROJECTION, selection,
                    new String[] {String.valueOf(userId)}, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    ProductContent content = new ProductContent(
                        cursor.getString(ProductContent.COLUMN_PRODUCT_ID),
                        cursor.getString(ProductContent.COLUMN_PRODUCT_IMG_URL),
                        cursor.getString(ProductContent.COLUMN_PRODUCT_LINK_URL),
                        cursor.getString(ProductContent.COLUMN_PRODUCT_PRICE),
                        cursor.getInt(ProductContent.COLUMN_PRODUCT_SALENUM),
                        cursor.getString(ProductContent.COLUMN_PRODUCT_TITLE),
                        cursor.getInt(ProductContent.COLUMN_PRODUCT_WEIGHT)
                    );
                    putProduct(content.toProduct());
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }

    }

    /**
     * Same flow as getProductStrategyDatas, for weight 1.
     */
    public void getProductArticleDatas(String userId) {

        String selection = "product_weight = 1 and user_id = ?";

        ContentResolver cr = mContext.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = cr.query(ProductContent.CONTENT_URI, ProductContent.CONTENT_PROJECTION, selection,
                    new String[] {String.valueOf(userId)}, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    ProductContent content = new ProductContent(
                            cursor.getString(ProductContent.COLUMN_PRODUCT_ID),
                            cursor.getString(ProductContent.COLUMN_PRODUCT_TITLE),
                            cursor.getString(ProductContent.COLUMN_PRODUCT_CONTENT),
                            cursor.getInt(ProductContent.COLUMN_PRODUCT_WEIGHT),
                            cursor.getString(ProductContent.COLUMN_PRODUCT_LINK_URL),
                            cursor.getInt(ProductContent.COLUMN_PRODUCT_LIKE),
                            cursor.getString(ProductContent.COLUMN_PRODUCT_IMG_URL)
                    );
                    putProduct(content.toProduct());
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }

    }

    /**
     * Upsert into the saved-items table by product id and user id: the first matching row is
     * updated through its _id URI, otherwise a row is inserted. The cache is not touched, so
     * callers that want the item listed also call putProduct.
     */
    public void addProduct(ProductContent productContent) {
        ContentResolver cr = mContext.getContentResolver();
        Cursor cursor = null;
        try {
            String where = " product_id =? and user_id =? ";
            cursor = cr.query(ProductContent.CONTENT_URI,ProductContent.CONTENT_PROJECTION,where
                    ,new String[] {productContent.mProductId, productContent.mUserId},null);

            ContentValues values = productContent.toContentValues();
            if (cursor != null && cursor.moveToFirst()) {
                int id = cursor.getInt(ProductContent.COLUMN_ID);
                Uri uri = ContentUris.withAppendedId(ProductContent.CONTENT_URI, id);
                cr.update(uri, values, null, null);
            } else {
                cr.insert(ProductContent.CONTENT_URI, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }


    }

    /**
     * Deletes every row for the pair and returns the count, 0 on no match or exception; the cache
     * is left as is.
     */
    public int deleteProduct(String productId, String userId) {
        ContentResolver cr = mContext.getContentResolver();
        int rowNum = 0;
        try {
            String where = " product_id =? and user_id =? ";
            rowNum = cr.delete(ProductContent.CONTENT_URI, where
                    ,new String[] {productId, userId});

        } catch (Exception e) {
            e.printStackTrace();
        }
        return rowNum;
    }

    /**
     * Builds a display list from one cached map in HashMap iteration order, which is unspecified.
     * Strategies and articles give one Product per entry; products give Product[2] pairs, e.g.
     * three cached products yield two arrays, the second holding one product and a null. Any other
     * weight returns an empty list.
     */
    public ArrayList<Object> wrapLoacalData(int weight) {
        ArrayList<Object> list = new ArrayList<>();
        int pinIndex = 0;
        Product[] photos = null;
        switch (weight) {
            case Product.WEIGHT_STRATEGY: {
                for (String id : mStrtegyHashMap.keySet()) {
                    list.add(mStrtegyHashMap.get(id));
                }
                break;
            }
            case Product.WEIGHT_ARTICLE:{
                for (String id : mArticleHashMap.keySet()) {
                    list.add(mArticleHashMap.get(id));
                }
                break;
            }
            case Product.WEIGHT_PRODUCT: {
                // products are grouped in pairs, one array per row
                for (String id : mProductHashMap.keySet()) {
                    // pinIndex cycles 0, 1, 0: at 0 a new pair is created and added to the list,
                    // at 1 its second slot is filled and the index resets.
                    if (pinIndex == 0) {
                        photos = new Product[2];
                        list.add(photos);
                    }
                    photos[pinIndex] = mProductHashMap.get(id);
                    if (pinIndex == 1) {
                        pinIndex =0;
                    }
                    else {
                        pinIndex++;
                    }

                }
                break;
            }
        }
        return list;
    }



    /**
     * Listener held on the shared instance, so code that finishes syncing can fetch it through
     * getsSyncDataCallback and call finishSyncData.
     */
    public interface ISyncDataCallback{
        void finishSyncData();
    }
    private ISyncDataCallback sSyncDataCallback;
    /**
     * Replaces any earlier listener; passing null clears it.
     */
    public void setSyncDataCallback(ISyncDataCallback callback) {
        sSyncDataCallback = callback;
    }

    public ISyncDataCallback getsSyncDataCallback() {
        return sSyncDataCallback;
    }
}
