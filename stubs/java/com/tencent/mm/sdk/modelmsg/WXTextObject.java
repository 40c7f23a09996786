/*
 * toString gives "text " plus the text.
 */
package com.tencent.mm.sdk.modelmsg;

/**
 * Stand-in for the old WeChat SDK's text content.
 */
public class WXTextObject implements WXMediaMessage.IMediaObject {
    public String text;

    @Override
    public String toString() {
        return "text " + text;
    }
}
