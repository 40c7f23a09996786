/*
 * Describes the saved-items table and carries one row of it: column names, a projection, and the
 * cursor index of each projection column. Operators read cursor columns by these indexes, build an
 * instance with one of the constructors, then call toProduct for the in-memory cache; writes go
 * the other way through toContentValues. Fields a constructor does not set keep Java defaults,
 * null for strings and 0 for ints, and are stored that way.
 */
package com.drarilix.bailingwo.database;

import android.content.ContentValues;
import android.net.Uri;

import com.drarilix.bailingwo.main.data.Product;

public class ProductContent extends BaiLingWoContent {

    public static final String TABLE_NAME = "LocalProduct";
    /**
     * Provider path for this table, made by appending to the shared base URI.
     */
    public static final Uri CONTENT_URI = Uri.parse(BaiLingWoContent.CONTENT_URI +"/localproduct");


    /**
     * Each index is the position of the matching name in CONTENT_PROJECTION, so reordering one
     * without the other makes cursor reads return the wrong columns.
     */
    public static final int COLUMN_ID = 0;
    public static final int COLUMN_PRODUCT_ID = 1;
    public static final int COLUMN_PRODUCT_WEIGHT = 2;
    public static final int COLUMN_PRODUCT_TITLE = 3;
    public static final int COLUMN_PRODUCT_CONTENT = 4;
    public static final int COLUMN_PRODUCT_IMG_URL = 5;
    public static final int COLUMN_PRODUCT_LINK_URL = 6;
    public static final int COLUMN_PRODUCT_PRICE = 7;
    public static final int COLUMN_PRODUCT_SALENUM= 8;
    public static final int COLUMN_PRODUCT_LIKE = 9;
    public static final int COLUMN_USER_ID= 10;

    /**
     * These are the SQL column names used when BaiLingWoDatabaseHelper creates the table; the
     * operators' selection strings repeat some of them as literals, so a rename must be made in
     * both places.
     */
    public interface ProductColums {
        String ID = "_id";
        String PRODUCT_ID = "product_id";
        String PRODUCT_WEIGHT = "product_weight";
        String PRODUCT_TITLE = "product_title";
        String PRODUCT_CONTENT = "product_content";
        String PRODUCT_IMG_URL = "product_img_url";
        String PRODUCT_LINK_URL = "product_link_url";
        String PRODUCT_PRICE = "product_price";
        String PRODUCT_SALENUM = "product_sale_num";
        String PRODUCT_LIKE = "product_like";
        String USER_ID = "user_id";
    }

    /**
     * Order must agree with the COLUMN_* indexes, e.g. PRODUCT_PRICE sits at position 7 to match
     * COLUMN_PRODUCT_PRICE.
     */
    public static final String[] CONTENT_PROJECTION = {
            ProductColums.ID, ProductColums.PRODUCT_ID, ProductColums.PRODUCT_WEIGHT,ProductColums.PRODUCT_TITLE,
            ProductColums.PRODUCT_CONTENT, ProductColums.PRODUCT_IMG_URL, ProductColums.PRODUCT_LINK_URL,
            ProductColums.PRODUCT_PRICE, ProductColums.PRODUCT_SALENUM,ProductColums.PRODUCT_LIKE,
            ProductColums.USER_ID
    };

    public String mProductId;

    public String mProductTitle;

    public String mProductContent;

    public String mProductImgUrl;

    public String mProductLinkUrl;

    public String mProductPrice;

    public int mProductWeight;

    public int mProductSaleNum;

    public int mProductLike;

    public String mUserId;

    /**
     * Article-style row: sets title, content and like count but leaves price, sale count and user
     * id unset.
     */
    public ProductContent(String productId,
                          String productTitle,
                          String productContent,
                          int productWeight,
                          String productLinkUrl,
                          int productLike,
                          String productImgUrl ) {
        mProductId = productId;
        mProductTitle = productTitle;
        mProductContent = productContent;
        mProductWeight = productWeight;
        mProductLinkUrl = productLinkUrl;
        mProductLike = productLike;
        mProductImgUrl = productImgUrl;
    }

    /**
     * Product-style row: sets price and sale count but leaves content, like count and user id
     * unset. Its parameter order differs from the other constructor, so swapped arguments of the
     * same type still compile.
     */
    public ProductContent(String productId,
                          String imgUrl, String linkUrl,
                          String price, int saleNum,
                          String title , int weight) {
        mProductId = productId;
        mProductImgUrl = imgUrl;
        mProductLinkUrl = linkUrl;
        mProductPrice = price;
        mProductSaleNum = saleNum;
        mProductTitle = title;
        mProductWeight = weight;

    }

    /**
     * Article-style constructor plus the user id, which addProduct needs for its lookup and writes
     * into the row.
     */
    public ProductContent(String productId,
                          String productTitle,
                          String productContent,
                          int productWeight,
                          String productLinkUrl,
                          int productLike,
                          String productImgUrl ,
                          String userId) {
        mProductId = productId;
        mProductTitle = productTitle;
        mProductContent = productContent;
        mProductWeight = productWeight;
        mProductLinkUrl = productLinkUrl;
        mProductLike = productLike;
        mProductImgUrl = productImgUrl;
        mUserId = userId;

    }

    /**
     * Product-style constructor plus the user id.
     */
    public ProductContent(String productId,
                          String imgUrl, String linkUrl,
                          String price, int saleNum,
                          String title , int weight, String userId) {
        mProductId = productId;
        mProductImgUrl = imgUrl;
        mProductLinkUrl = linkUrl;
        mProductPrice = price;
        mProductSaleNum = saleNum;
        mProductTitle = title;
        mProductWeight = weight;
        mUserId = userId;
    }

    /**
     * Every column except _id is put, so SQLite assigns _id on insert and keeps the existing one
     * on update; unset fields go in as null or 0.
     */
    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(ProductColums.PRODUCT_ID, mProductId);
        values.put(ProductColums.PRODUCT_WEIGHT,mProductWeight);
        values.put(ProductColums.PRODUCT_TITLE, mProductTitle);
        values.put(ProductColums.PRODUCT_CONTENT, mProductContent);
        values.put(ProductColums.PRODUCT_IMG_URL,mProductImgUrl);
        values.put(ProductColums.PRODUCT_LINK_URL,mProductLinkUrl);
        values.put(ProductColums.PRODUCT_PRICE, mProductPrice);
        values.put(ProductColums.PRODUCT_SALENUM, mProductSaleNum);
        values.put(ProductColums.PRODUCT_LIKE,mProductLike);
        values.put(ProductColums.USER_ID, mUserId);
        return values;
    }

    /**
     * Marks the result as saved and copies every field except the user id, which Product does not
     * receive here.
     */
    public Product toProduct() {
        Product product = new Product();
        product.isSaved = true;
        product.id = this.mProductId;
        product.title = this.mProductTitle;
        product.content = this.mProductContent;
        product.like = this.mProductLike;
        product.linkUrl = this.mProductLinkUrl;
        product.imgUrl = this.mProductImgUrl;
        product.weight = this.mProductWeight;
        product.saleNum = this.mProductSaleNum;
        product.price = this.mProductPrice;

        return product;
    }
}
