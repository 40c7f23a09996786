/*
 * A content provider that serves two SQLite tables through a UriMatcher. Each request is matched
 * to a code, and unknown uris throw. The code picks the table, and for a row uri an "_id = ?" test
 * is joined to the caller's selection, with the id added as the last argument. Cursors are
 * registered for change notices on their uri; inserts notify the new row's uri, and deletes and
 * updates notify the request uri when rows changed.
 */
package com.drarilix.bailingwo.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Serves the LikeProduct and LocalProduct tables. Each table answers on its CONTENT_URI and on
 * CONTENT_URI/#, which addresses one row by _id.
 */
public class BaiLingWoProvider extends ContentProvider {

    public static final String DATABASE_NAME = "bailingwo.db";

    /**
     * Codes come in pairs of table and row forms; getTableName, isRowUri and getType depend on
     * this pairing.
     */
    private static final int LIKE_PRODUCT = 0;
    private static final int LIKE_PRODUCT_ID = 1;
    private static final int LOCAL_PRODUCT = 2;
    private static final int LOCAL_PRODUCT_ID = 3;

    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        sUriMatcher.addURI(BaiLingWoContent.AUTHORITY, "likeproduct", LIKE_PRODUCT);
        // "#" matches only a numeric segment, so likeproduct/abc gets NO_MATCH and match() throws.
        sUriMatcher.addURI(BaiLingWoContent.AUTHORITY, "likeproduct/#", LIKE_PRODUCT_ID);
        sUriMatcher.addURI(BaiLingWoContent.AUTHORITY, "localproduct", LOCAL_PRODUCT);
        sUriMatcher.addURI(BaiLingWoContent.AUTHORITY, "localproduct/#", LOCAL_PRODUCT_ID);
    }

    private BaiLingWoDatabaseHelper mDatabaseHelper;

    @Override
    public boolean onCreate() {
        mDatabaseHelper = new BaiLingWoDatabaseHelper(getContext(), DATABASE_NAME);
        // Returning true tells the system the provider loaded.
        return true;
    }

    private static String getTableName(int match) {
        switch (match) {
            case LIKE_PRODUCT:
            case LIKE_PRODUCT_ID:
                return ProductLikeContent.TABLE_NAME;
            case LOCAL_PRODUCT:
            case LOCAL_PRODUCT_ID:
                return ProductContent.TABLE_NAME;
            default:
                // Not reached through the public methods, because match() throws before a NO_MATCH
                // code gets here.
                return null;
        }
    }

    private static int match(Uri uri) {
        int match = sUriMatcher.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return match;
    }

    private static boolean isRowUri(int match) {
        return match == LIKE_PRODUCT_ID || match == LOCAL_PRODUCT_ID;
    }

    /**
     * For a row uri the _id condition is added to the caller's selection, and the id goes in as an
     * argument after the caller's own arguments.
     */
    private static String whereWithId(int match, String selection) {
        if (!isRowUri(match)) {
            return selection;
        }
        // Both tables name their key column "_id".
        String idWhere = ProductContent.ProductColums.ID + " = ?";
        // The parentheses keep an "or" in the caller's selection from escaping the id test: "a = ?
        // or b = ?" on likeproduct/7 becomes "(a = ? or b = ?) and _id = ?".
        return TextUtils.isEmpty(selection) ? idWhere : "(" + selection + ") and " + idWhere;
    }

    private static String[] argsWithId(int match, Uri uri, String[] selectionArgs) {
        if (!isRowUri(match)) {
            return selectionArgs;
        }
        // parseId reads the last path segment as a long; "#" has already ensured it is numeric.
        String id = String.valueOf(ContentUris.parseId(uri));
        if (selectionArgs == null || selectionArgs.length == 0) {
            return new String[] {id};
        }
        // The id must go last because its "?" is last in the where clause: args {"x"} on
        // likeproduct/7 become {"x", "7"}.
        String[] args = new String[selectionArgs.length + 1];
        System.arraycopy(selectionArgs, 0, args, 0, selectionArgs.length);
        args[selectionArgs.length] = id;
        return args;
    }

    /**
     * An optional "limit" query parameter (BaiLingWoContent.PARAMETER_LIMIT) caps the row count.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        int match = match(uri);
        SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
        // Without the parameter, limit is null and the query has no LIMIT clause.
        String limit = uri.getQueryParameter(BaiLingWoContent.PARAMETER_LIMIT);
        Cursor cursor = db.query(getTableName(match), projection, whereWithId(match, selection),
                argsWithId(match, uri, selectionArgs), null, null, sortOrder, limit);
        if (cursor != null) {
            // The cursor watches the uri and its descendants, so a cursor on likeproduct hears
            // about an insert that notifies likeproduct/12.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        switch (match(uri)) {
            case LIKE_PRODUCT:
                return "vnd.android.cursor.dir/vnd.bailingwo.likeproduct";
            case LIKE_PRODUCT_ID:
                return "vnd.android.cursor.item/vnd.bailingwo.likeproduct";
            case LOCAL_PRODUCT:
                return "vnd.android.cursor.dir/vnd.bailingwo.localproduct";
            // Only LOCAL_PRODUCT_ID reaches the default branch, because match() rejected unknown
            // uris.
            default:
                return "vnd.android.cursor.item/vnd.bailingwo.localproduct";
        }
    }

    /**
     * Returns the uri of the new row, or null when the insert failed.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = match(uri);
        // A row uri names an existing id, so inserts are accepted only on the table uri.
        if (isRowUri(match)) {
            throw new IllegalArgumentException("Cannot insert into URI " + uri);
        }
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        long rowId = db.insert(getTableName(match), null, values);
        // SQLiteDatabase.insert returns -1 when the row could not be inserted.
        if (rowId < 0) {
            return null;
        }
        // The new row's uri is the table uri plus the id, e.g. localproduct/12.
        Uri rowUri = ContentUris.withAppendedId(uri, rowId);
        getContext().getContentResolver().notifyChange(rowUri, null);
        return rowUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = match(uri);
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        int count = db.delete(getTableName(match), whereWithId(match, selection),
                argsWithId(match, uri, selectionArgs));
        // Observers are woken only when at least one row actually changed.
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = match(uri);
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        int count = db.update(getTableName(match), values, whereWithId(match, selection),
                argsWithId(match, uri, selectionArgs));
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }
}
