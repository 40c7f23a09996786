/*
 * The one-argument constructor sets only mediaObject; the other fields stay unset.
 */
package com.tencent.mm.sdk.modelmsg;

/**
 * Stand-in for the old WeChat SDK's shared message: title, description, thumbnail and the
 * content object (a WXWebpageObject or WXTextObject).
 */
public class WXMediaMessage {
    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    /**
     * 分享的内容
     */
    public interface IMediaObject {
    }
}
