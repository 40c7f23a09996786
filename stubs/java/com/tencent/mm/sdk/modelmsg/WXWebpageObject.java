/*
 * toString gives "webpage " plus the link.
 */
package com.tencent.mm.sdk.modelmsg;

/**
 * Stand-in for the old WeChat SDK's web page content: a link.
 */
public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;

    @Override
    public String toString() {
        return "webpage " + webpageUrl;
    }
}
