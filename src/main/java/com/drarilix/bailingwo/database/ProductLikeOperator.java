/*
 * Reads and writes like rows through the content provider, matching on the pair of product id and
 * user id in each method. Every method prints and swallows any exception, and the two that query
 * close their cursor in a finally block, so callers get a default value instead of an error.
 */
package com.drarilix.bailingwo.database;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class ProductLikeOperator {

    private Context mContext;

    public ProductLikeOperator(Context context) {
        mContext = context;
    }

    /**
     * Upsert: if a row with the same pair exists, the first match is rewritten through its _id
     * URI; otherwise a new row is inserted. Example: liking product p1 twice as user u1 leaves one
     * row, not two.
     */
    public void addProduct(ProductLikeContent productLikeContent) {
        ContentResolver cr = mContext.getContentResolver();
        Cursor cursor = null;
        try {
            String where = " product_id =? and user_id =? ";
            cursor = cr.query(ProductLikeContent.CONTENT_URI,ProductLikeContent.CONTENT_PROJECTION,where,
                    new String[] {productLikeContent.mProductId, productLikeContent.mUserId},null);

            ContentValues values = productLikeContent.toContentValues();
            if (cursor != null && cursor.moveToFirst()) {
                int id = cursor.getInt(ProductLikeContent.COLUMN_ID);
                Uri uri = ContentUris.withAppendedId(ProductLikeContent.CONTENT_URI, id);
                cr.update(uri, values, null, null);
            } else {
                cr.insert(ProductLikeContent.CONTENT_URI, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }

    }

    /**
     * True only when at least one matching row exists; a null cursor, no rows or an exception all
     * give false.
     */
    public boolean isProductHasLike(String productId,String userId) {
        ContentResolver cr = mContext.getContentResolver();
        Cursor cursor = null;
        try {
            String where = " product_id =? and user_id =? ";
            cursor = cr.query(ProductLikeContent.CONTENT_URI,ProductLikeContent.CONTENT_PROJECTION,where
                    ,new String[] {productId, userId},null);

            if (cursor == null ||! cursor.moveToFirst()) {
                return false;
            }else {
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return false;
    }

    /**
     * Returns how many rows the provider deleted, 0 when nothing matched or the call threw.
     */
    public int deleteProduct(String productId, String userId) {
        ContentResolver cr = mContext.getContentResolver();
        int rowNum = 0;
        try {
            String where = " product_id =? and user_id =? ";
            rowNum = cr.delete(ProductLikeContent.CONTENT_URI, where,
                    new String[] {productId, userId});

        } catch (Exception e) {
            e.printStackTrace();
        }
        return rowNum;
    }
}
