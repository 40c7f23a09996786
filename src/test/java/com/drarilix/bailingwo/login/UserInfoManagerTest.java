/*
 * Checks that UserInfoManager writes every UserInfo field to preferences and reads each one back.
 * It also checks when hasAccessTokenUnuse judges the current login unusable. When it answers true,
 * it must clear App's login and leave an empty JSON object under KEY_USER_INFO. When it answers
 * false, it must leave both alone. QQ and Weibo logins are dropped when their token expires, and
 * WeChat logins are also dropped by age.
 */
package com.drarilix.bailingwo.login;

import android.preference.PreferenceManager;

import com.drarilix.bailingwo.TestSupport;
import com.drarilix.bailingwo.app.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The saved login and when each platform's login stops being usable.
 */
@RunWith(RobolectricTestRunner.class)
public class UserInfoManagerTest {
    /**
     * The L makes the last multiplication long, so 86,400,000 and multiples such as 30 days
     * (2,592,000,000) cannot overflow int.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    @Test
    public void savesRestoresAndExpiresLogins() {
        UserInfoManager manager = UserInfoManager.getsInstance();
        long now = System.currentTimeMillis();
        UserInfo info = use(UserInfo.TYPE_QQ, now - 1000, now + DAY);
        info.imgUrl = "https://www.storefront.example/img/avatar-qq.png";
        info.openId = "open";
        info.userName = "小蓝";
        manager.saveUserInfoIntoXml(App.sIntance, info);
        UserInfo restored = manager.getUserInfoFromXml(App.sIntance);
        assertEquals(info.platform, restored.platform);
        assertEquals(info.accessToken, restored.accessToken);
        assertEquals(info.refreshToken, restored.refreshToken);
        assertEquals(info.imgUrl, restored.imgUrl);
        assertEquals(info.openId, restored.openId);
        assertEquals(info.userId, restored.userId);
        assertEquals(info.userName, restored.userName);
        assertEquals(info.saveTime, restored.saveTime);
        assertEquals(info.expiresTime, restored.expiresTime);

        // A null login counts as unusable.
        assertTrue(manager.hasAccessTokenUnuse(null));
        for (int platform : new int[]{UserInfo.TYPE_QQ, UserInfo.TYOE_WEIBO}) {
            assertKept(use(platform, now - DAY, now + 60000));
            assertDropped(use(platform, now - 2000, now - 1000));
        }
        // WeChat: a login 30 days old is dropped though its token still works
        assertDropped(use(UserInfo.TYPE_WECHAT, now - 30 * DAY - 1000, now + 60000));
        assertKept(use(UserInfo.TYPE_WECHAT, now - 29 * DAY, now + 60000));
    }

    /** Makes info the current, saved login. */
    private static UserInfo use(int platform, long saveTime, long expiresTime) {
        // Both App fields are set and the login is saved, so every check starts with a login in
        // place that assertDropped can see removed.
        UserInfo info = new UserInfo();
        info.platform = platform;
        info.userId = TestSupport.USER_ID;
        info.accessToken = "wx-token-xiaobai";
        info.refreshToken = "wx-refresh-xiaobai";
        info.saveTime = saveTime;
        info.expiresTime = expiresTime;
        App.mUserInfo = info;
        App.mAccessTokenValue = true;
        UserInfoManager.getsInstance().saveUserInfoIntoXml(App.sIntance, info);
        return info;
    }

    private static void assertKept(UserInfo info) {
        assertFalse(UserInfoManager.getsInstance().hasAccessTokenUnuse(info));
        assertSame(info, App.mUserInfo);
        assertTrue(App.mAccessTokenValue);
    }

    private static void assertDropped(UserInfo info) {
        assertTrue(UserInfoManager.getsInstance().hasAccessTokenUnuse(info));
        assertNull(App.mUserInfo);
        assertFalse(App.mAccessTokenValue);
        // A dropped login leaves "{}" under the key rather than no value.
        assertEquals("{}", PreferenceManager.getDefaultSharedPreferences(App.sIntance)
                .getString(UserInfoManager.KEY_USER_INFO, null));
    }
}
