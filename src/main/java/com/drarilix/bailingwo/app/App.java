/*
 * Holds the process-wide login state in static fields and keeps ProductOperator's in-memory saved
 * items in step with it. onCreate restores the saved user once. After that, loginSucess and logout
 * move the state between logged in and logged out. initLocalData reloads saved items only for a
 * usable login that has a user id. Other code reads sIntance, mUserInfo and mAccessTokenValue
 * directly, so they mean something only after onCreate has run.
 */
package com.drarilix.bailingwo.app;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.drarilix.bailingwo.database.ProductOperator;
import com.drarilix.bailingwo.login.ILoginCallback;
import com.drarilix.bailingwo.login.UserInfo;
import com.drarilix.bailingwo.login.UserInfoManager;

/**
 * 应用入口，保存全局的登陆状态
 */
public class App extends Application implements ILoginCallback {

    /**
     * Set in onCreate to the one Application object, and null before that.
     */
    public static App sIntance;

    /**
     * The UMENG_CHANNEL meta-data of the manifest; null when it is missing.
     */
    public static String sAppChannel;

    /**
     * The current user, or null when nobody is logged in.
     */
    public static UserInfo mUserInfo;

    /**
     * True while mUserInfo holds a login that may be used.
     */
    public static boolean mAccessTokenValue = false;

    /**
     * True once the logged-in user's saved items have been read into ProductOperator.
     */
    public boolean mHasInitLocalData = false;

    @Override
    public void onCreate() {
        super.onCreate();
        sIntance = this;
        // Read once at start; a missing package entry or missing meta-data leaves it null.
        sAppChannel = readAppChannel();
        initUserInfo();
    }

    private String readAppChannel() {
        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                return info.metaData.getString("UMENG_CHANNEL");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A logout stores "{}", which reads back as a user without an access token, so only a stored
     * token counts as a saved login. mUserInfo is set before hasAccessTokenUnuse because a WeChat
     * token refresh reads it; an expired login is cleared there.
     */
    private void initUserInfo() {
        UserInfo info = UserInfoManager.getsInstance().getUserInfoFromXml(this);
        if (info != null && !TextUtils.isEmpty(info.accessToken)) {
            mUserInfo = info;
            // mAccessTokenValue is true only when hasAccessTokenUnuse returns false, so a restored
            // but unusable login keeps its user and loads no saved items.
            mAccessTokenValue = !UserInfoManager.getsInstance().hasAccessTokenUnuse(info);
        } else {
            mUserInfo = null;
            mAccessTokenValue = false;
        }
    }

    /**
     * Replaces the in-memory saved items with the logged-in user's rows of the local store. With
     * no usable login the maps are left empty.
     */
    public void initLocalData() {
        ProductOperator operator = ProductOperator.getsInstance(this);
        // Cleared first so a previous user's items are never kept alongside the current user's.
        operator.clearData();
        if (mUserInfo != null && mAccessTokenValue && !TextUtils.isEmpty(mUserInfo.userId)) {
            String userId = mUserInfo.userId;
            operator.getProductStrategyDatas(userId);
            operator.getProductDatas(userId);
            operator.getProductArticleDatas(userId);
        }
        // Set even when nothing was loaded, marking that the check has run for the current login
        // state.
        mHasInitLocalData = true;
    }

    /**
     * Called after the login screen has filled and saved mUserInfo. It may run on a network
     * thread. As for a restored login, only a user with an access token counts.
     */
    @Override
    public void loginSucess() {
        mAccessTokenValue = mUserInfo != null && !TextUtils.isEmpty(mUserInfo.accessToken);
        initLocalData();
    }

    @Override
    public void logout() {
        // Memory is cleared as well as the store, and mHasInitLocalData goes back to false, so the
        // next login loads its items afresh.
        mAccessTokenValue = false;
        mUserInfo = null;
        UserInfoManager.getsInstance().saveUserInfoIntoXml(this, null);
        ProductOperator.getsInstance(this).clearData();
        mHasInitLocalData = false;
    }
}
