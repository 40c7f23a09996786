/*
 * Creates the SQLite schema on first open: one table of likes keyed by product and user, and one
 * table of saved items. Column names come from the ProductLikeContent and ProductContent
 * constants, so renaming a constant changes the schema, and each creation statement uses IF NOT
 * EXISTS so running it again leaves an existing table alone.
 */
package com.drarilix.bailingwo.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BaiLingWoDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade, not onCreate, on databases created with
     * an older value.
     */
    private static final int DATABASE_VERSION = 1;

    private Context mContext;

    public BaiLingWoDatabaseHelper(Context context, String databaseName) {
        super(context, databaseName, null, DATABASE_VERSION);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createLikePRoductTableIfNotExist(db);
        createLocalProductTableIfNotExist(db);

    }

    /**
     * The _id column is assigned by SQLite, and nothing here stops two rows with the same product
     * and user pair; ProductLikeOperator.addProduct looks for a match before it inserts.
     */
    private void createLikePRoductTableIfNotExist(SQLiteDatabase db) {
        String config = " (" +ProductLikeContent.ProductLikeColums.ID+" integer primary key autoincrement, " +
                ProductLikeContent.ProductLikeColums.PRODUCT_ID +" text, " +
                ProductLikeContent.ProductLikeColums.USER_ID+" text); ";
        db.execSQL("create table IF NOT EXISTS "+ProductLikeContent.TABLE_NAME+config);
    }

    /**
     * Saved strategies, articles and products, one row per product and user; see ProductContent.
     */
    private void createLocalProductTableIfNotExist(SQLiteDatabase db) {
        // Weight, sale count and like count are integer columns while price is text, matching the
        // types ProductContent.toContentValues puts.
        String config = " (" + ProductContent.ProductColums.ID + " integer primary key autoincrement, " +
                ProductContent.ProductColums.PRODUCT_ID + " text, " +
                ProductContent.ProductColums.PRODUCT_WEIGHT + " integer, " +
                ProductContent.ProductColums.PRODUCT_TITLE + " text, " +
                ProductContent.ProductColums.PRODUCT_CONTENT + " text, " +
                ProductContent.ProductColums.PRODUCT_IMG_URL + " text, " +
                ProductContent.ProductColums.PRODUCT_LINK_URL + " text, " +
                ProductContent.ProductColums.PRODUCT_PRICE + " text, " +
                ProductContent.ProductColums.PRODUCT_SALENUM + " integer, " +
                ProductContent.ProductColums.PRODUCT_LIKE + " integer, " +
                ProductContent.ProductColums.USER_ID + " text); ";
        db.execSQL("create table IF NOT EXISTS " + ProductContent.TABLE_NAME + config);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }


}
