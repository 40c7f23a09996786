/*
 * Text and image parts; either may be null.
 */
package com.sina.weibo.sdk.api;

/**
 * Stand-in for the old Weibo SDK's shared message made of a text and an image.
 */
public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
}
