/*
 * scene takes WXSceneSession or WXSceneTimeline; message holds the content.
 */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Stand-in for the old WeChat SDK's share request: a message sent to a chat or to the timeline.
 */
public final class SendMessageToWX {

    private SendMessageToWX() {
    }

    public static class Req extends BaseReq {
        /**
         * 分享到会话
         */
        public static final int WXSceneSession = 0;
        /**
         * 分享到朋友圈
         */
        public static final int WXSceneTimeline = 1;

        public WXMediaMessage message;
        public int scene;
    }
}
