/*
 * Unchecked, so callers need not declare it.
 */
package com.sina.weibo.sdk.exception;

/**
 * Stand-in for the old Weibo SDK's exception: a failed sign-in or API request.
 */
public class WeiboException extends RuntimeException {

    public WeiboException(String message) {
        super(message);
    }

    public WeiboException(String message, Throwable cause) {
        super(message, cause);
    }
}
