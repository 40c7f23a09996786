package com.tencent.tauth;

/**
 * Stand-in for the QQ open SDK's callback interface: receives the answer of a login, a profile
 * request or a share.
 */
public interface IUiListener {
    /**
     * @param response a JSONObject for login and profile answers
     */
    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
