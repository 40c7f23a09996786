/*
 * Two hooks: one run after a login succeeds, one on logout.
 */
package com.drarilix.bailingwo.login;

/**
 * 登陆和登出回调接口
 */
public interface ILoginCallback {
    public void loginSucess();
    public void logout();
}
