/*
 * Describes the likes table and one like row, a product id paired with a user id, following the
 * same layout pattern as ProductContent.
 */
package com.drarilix.bailingwo.database;

import android.content.ContentValues;
import android.net.Uri;

public class ProductLikeContent extends BaiLingWoContent {
    public static final String TABLE_NAME = "LikeProduct";
    public static final Uri CONTENT_URI = Uri.parse(BaiLingWoContent.CONTENT_URI +"/likeproduct");


    /**
     * Positions in CONTENT_PROJECTION; keep both in the same order.
     */
    public static final int COLUMN_ID = 0;
    public static final int COLUMN_PRODUCT_ID = 1;
    public static final int COLUMN_USER_ID = 2;

    public interface ProductLikeColums {
        String ID = "_id";
        String PRODUCT_ID = "product_id";
        String USER_ID = "user_id";
    }

    public static final String[] CONTENT_PROJECTION = {
            ProductLikeColums.ID, ProductLikeColums.PRODUCT_ID,ProductLikeColums.USER_ID
    };

    public String mProductId;

    public String mUserId;

    public ProductLikeContent(String productId, String userId) {
        mProductId = productId;
        mUserId = userId;
    }

    /**
     * Leaves out _id so SQLite assigns it on insert and keeps it on update.
     */
    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(ProductLikeColums.PRODUCT_ID, mProductId);
        values.put(ProductLikeColums.USER_ID, mUserId);
        return values;
    }
}
