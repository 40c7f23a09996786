/*
 * Base for provider row objects: shares the authority and base content URI, and makes each
 * subclass turn itself into ContentValues.
 */
package com.drarilix.bailingwo.database;

import android.content.ContentValues;
import android.net.Uri;

public abstract class BaiLingWoContent {
    public final static String AUTHORITY = "com.drarilix.bailingwo.database.bailingwoprovider";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    public static final String PARAMETER_LIMIT = "limit";

    public abstract ContentValues toContentValues();
}
