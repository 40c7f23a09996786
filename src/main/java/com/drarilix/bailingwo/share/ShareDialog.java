/*
 * Shows a grid of six share targets and sends the current product to the one tapped: a WeChat
 * chat, WeChat Timeline, Weibo, QQ, Qzone, or the clipboard as a link. The caller sets the
 * product, and optionally a bitmap, through the setters before a tap. The click listener closes
 * the dialog, calls the matching share method, logs a Umeng event and then posts a share report to
 * the server. Each target has a source code from 0 to 5. That code is sent in the report and is
 * also added to the query of the link being shared.
 */
package com.drarilix.bailingwo.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.drarilix.bailingwo.R;
import com.drarilix.bailingwo.login.PlatformConstants;
import com.drarilix.bailingwo.main.data.Product;
import com.drarilix.bailingwo.statics.BaiLingWoStaticsUtil;
import com.drarilix.bailingwo.utils.Util;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShareDialog extends Dialog implements View.OnClickListener {
    /**
     * Side in pixels of the square thumbnail sent with WeChat webpage shares. The bitmap is
     * stretched to 120x120, so its aspect ratio is not kept.
     */
    public static final int THUMB_SIZE = 120;

    /**
     * Context for the SDK calls, the clipboard lookup and the events logged by the QQ callback.
     */
    private Activity mActivity;
    private GridView gridView;
    private TextView cancelButton;
    private SimpleAdapter saImageItems;
    /**
     * Optional image set by setBitamp. When it is null, WeChat shares send a plain text message
     * instead of a webpage, while Weibo still puts it in its image object.
     */
    private Bitmap mBitmap;
    /**
     * Product being shared, set by setProduct. The share paths and the server report read its
     * fields, so it has to be set before an item is tapped.
     */
    private Product mProduct;

    private AlertDialog dialog;

    public ShareDialog(Activity context) {
        super(context, R.style.material_dialog);
        this.mActivity = context;
        View v = LayoutInflater.from(context).inflate(R.layout.layout_share_dialog, null);
        // The animation is attached to the content view before that view is set, so it plays when
        // the view is first drawn, sliding the sheet in from the bottom.
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.fade_bottom_to_top);
        v.setAnimation(animation);
        this.setContentView(v);

        gridView = (GridView) v.findViewById(R.id.share_gridView);
        cancelButton = (TextView) v.findViewById(R.id.share_cancel);

        // Builds one map per platform, using the keys that the SimpleAdapter binds to imageView1
        // and textView1. The loop runs over PLATFORM_IMG and reads PLATFORM_NAME at the same
        // index, so both arrays must keep the same length and order.
        List<HashMap<String, Object>> listImageItem = new ArrayList<HashMap<String, Object>>();
        for (int i = 0; i < PLATFORM_IMG.length; i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("ItemImage", PLATFORM_IMG[i]);
            map.put("ItemText", context.getString(PLATFORM_NAME[i]));
            listImageItem.add(map);
        }
        saImageItems = new SimpleAdapter(context, listImageItem, R.layout.layout_share_item,
                new String[]{"ItemImage", "ItemText"},
                new int[]{R.id.imageView1, R.id.textView1});
        gridView.setAdapter(saImageItems);
        // This default listener does the sharing. Calling setOnItemClickListener later replaces
        // it.
        gridView.setOnItemClickListener(mOnItemClickListener);
        cancelButton.setOnClickListener(this);
    }

    /**
     * Field initializers run before the constructor body, so these arrays are already filled when
     * the constructor loop reads them, even though they are declared below it.
     */
    private int[] PLATFORM_IMG = {R.drawable.ic_share_wechat_timeline, R.drawable.ic_share_wechat, R.drawable.ic_share_sina_weibo,
            R.drawable.ic_share_tencent_qq, R.drawable.ic_share_tencent_qzone, R.drawable.ic_share_hyperlink};

    private int[] PLATFORM_NAME = {R.string.share_wechat_timeline, R.string.share_wechat, R.string.share_sina_weibo,
            R.string.share_qq, R.string.share_qq_zone, R.string.share_hyperlink};

    AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // The dialog closes before the target is handled, so it is not left open behind an
            // external share screen or after a copy.
            ShareDialog.this.dismiss();

            int type;
            @SuppressWarnings("unchecked")
            HashMap<String, Object> item = (HashMap<String, Object>) parent.getItemAtPosition(position);
            // The tapped item is found by comparing its label with each platform's localized
            // string, in order. Any item that matches none of them falls to the copy-link branch,
            // which in this list is only the hyperlink item.
            if (item.get("ItemText").equals(v.getContext().getString(R.string.share_sina_weibo))) {
                type = 2;

                weiboShare(mActivity);
                MobclickAgent.onEvent(v.getContext(), BaiLingWoStaticsUtil.CLICK_WEIBO_SHARE);

            } else if (item.get("ItemText").equals(v.getContext().getString(R.string.share_wechat_timeline))) {
                type = 1;

                MobclickAgent.onEvent(v.getContext(), BaiLingWoStaticsUtil.CLICK_WECHAT_TIMELINE_SAHRE);
                wechatTimelineShare(true);

            } else if (item.get("ItemText").equals(v.getContext().getString(R.string.share_wechat))) {
                type = 0;

                MobclickAgent.onEvent(v.getContext(), BaiLingWoStaticsUtil.CLICK_WECHAT_SHARE);
                wechatTimelineShare(false);

            } else if (item.get("ItemText").equals(v.getContext().getString(R.string.share_qq))) {
                type = 3;

                qqShare(false);
                MobclickAgent.onEvent(v.getContext(), BaiLingWoStaticsUtil.CLICK_QQ_SHARE);

            } else if (item.get("ItemText").equals(v.getContext().getString(R.string.share_qq_zone))) {
                type = 4;

                qqShare(true);
                MobclickAgent.onEvent(v.getContext(), BaiLingWoStaticsUtil.CLICK_QQ_ZONE_SHARE);

            } else {
                type = 5;

                Toast.makeText(v.getContext(), "复制链接", Toast.LENGTH_SHORT).show();
                copyLinkfy();

                MobclickAgent.onEvent(v.getContext(), BaiLingWoStaticsUtil.CLICK_HYPLINK_SHARE);
            }

            // Runs on every tap, after the share call, whether or not the external share later
            // finishes. The type passed here equals the source value used in that target's link.
            sendShareProductId(type);

        }
    };


    /**
     * 微博分享
     */
    private void weiboShare(Activity activity) {

        // A new share API instance is created and registered on every Weibo share.
        IWeiboShareAPI mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(activity, PlatformConstants.WEIBO_APP_KEY);
        mWeiboShareAPI.registerApp();

        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

        ImageObject imageObject = new ImageObject();
        imageObject.setImageObject(mBitmap);

        TextObject tvObject = new TextObject();
        // The text is the title, then a credit tag, then the link, with no separators between
        // them. Unless the link is the fixed home address, a tracking query is added; for example,
        // weight 12 gives link&os=0&source=2&weight=12.
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(mProduct.title);
        stringBuffer.append("(分享自 @好物小站)");
        stringBuffer.append(mProduct.linkUrl);
        if (!"https://www.shop.example".equals(mProduct.linkUrl)) {
            stringBuffer.append("&os=0");
            stringBuffer.append("&source=2");
            stringBuffer.append("&weight=");
            stringBuffer.append(mProduct.weight);
        }
        tvObject.text = stringBuffer.toString();

        weiboMessage.imageObject = imageObject;
        weiboMessage.textObject = tvObject;

        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // The current time in milliseconds serves as the transaction id.
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;

        mWeiboShareAPI.sendRequest(activity, request);
    }

    private void qqShare(final boolean qqZone) {
        // When no product is set, nothing is sent to QQ.
        if (mProduct != null) {
            final Bundle params = new Bundle();
            params.putInt("req_type", 1);
            params.putString("title",
                    mProduct.title);
            params.putString("summary",
                    mProduct.content);
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append(mProduct.linkUrl);
            // Source 4 marks Qzone and source 3 marks plain QQ, the same values the report uses.
            // For example, a QQ share with weight 7 yields link&os=0&source=3&weight=7.
            if (!"https://www.shop.example".equals(mProduct.linkUrl)) {
                stringBuffer.append("&os=0");
                stringBuffer.append("&source=");
                if (qqZone) {
                    stringBuffer.append(4);
                } else {
                    stringBuffer.append(3);
                }
                stringBuffer.append("&weight=");
                stringBuffer.append(mProduct.weight);
            }
            params.putString("targetUrl", stringBuffer.toString());
            // QQ is given the product's image URL, not the local bitmap.
            params.putString("imageUrl", mProduct.imgUrl);
            params.putString("appName", "好物小站");
            // 1: open the Qzone share page directly, 2: hide the Qzone item
            params.putInt("cflag", qqZone ? 1 : 2);
            Tencent mTencent = Tencent.createInstance(PlatformConstants.QQ_APP_ID, mActivity);
            // Success and failure are logged as separate Umeng events for QQ and for Qzone. A
            // cancel logs nothing.
            mTencent.shareToQQ(mActivity, params, new IUiListener() {
                @Override
                public void onComplete(Object o) {
                    if (qqZone) {
                        MobclickAgent.onEvent(mActivity, BaiLingWoStaticsUtil.QQ_ZONE_SHARE_SUCCESS);
                    } else {
                        MobclickAgent.onEvent(mActivity, BaiLingWoStaticsUtil.QQ_SHARE_SUCCESS);
                    }
                }

                @Override
                public void onError(UiError uiError) {
                    if (qqZone) {
                        MobclickAgent.onEvent(mActivity, BaiLingWoStaticsUtil.QQ_ZONE_SHARE_FAIL);
                    } else {
                        MobclickAgent.onEvent(mActivity, BaiLingWoStaticsUtil.QQ_SHARE_FAIL);
                    }
                }

                @Override
                public void onCancel() {
                }
            });
        }
    }

    /**
     * 微信分享
     */
    private void wechatTimelineShare(boolean isTimelineCb) {
        // The WeChat API is created and registered again on every share.
        IWXAPI mWXApi = WXAPIFactory.createWXAPI(mActivity, PlatformConstants.WECAHT_APP_ID, true);
        mWXApi.registerApp(PlatformConstants.WECAHT_APP_ID);

        Bitmap thumbBmp;
        // With a bitmap, a webpage message with a thumbnail is sent. Without one, a text message
        // carrying the title and content is sent, and no link is included.
        if (mBitmap != null) {
            WXWebpageObject webpageObject = new WXWebpageObject();
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append(mProduct.linkUrl);
            // Source 1 marks Timeline and source 0 marks a chat session, matching the report's
            // type.
            if (!"https://www.shop.example".equals(mProduct.linkUrl)) {
                stringBuffer.append("&os=0");
                stringBuffer.append("&source=");
                if (isTimelineCb) {
                    stringBuffer.append(1);
                } else {
                    stringBuffer.append(0);
                }
                stringBuffer.append("&weight=");
                stringBuffer.append(mProduct.weight);
            }
            webpageObject.webpageUrl = stringBuffer.toString();
            WXMediaMessage msg = new WXMediaMessage(webpageObject);
            // The title and description are only set when they are non-empty; otherwise the
            // message keeps its defaults.
            if (mProduct != null) {
                //设置分享标题和描述
                if (!TextUtils.isEmpty(mProduct.title)) {
                    msg.title = mProduct.title;
                }
                if (!TextUtils.isEmpty(mProduct.content)) {
                    msg.description = mProduct.content;
                }
            }
            // The bitmap is scaled to a THUMB_SIZE square, and the result is turned into bytes by
            // Util.bmpToByteArray for the thumbData field.
            thumbBmp = Bitmap.createScaledBitmap(mBitmap, THUMB_SIZE, THUMB_SIZE,
                    true);
            msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("webpage");
            req.message = msg;
            // When isTimelineCb is true the message goes to Timeline; otherwise it goes to a chat
            // session.
            req.scene = isTimelineCb ? SendMessageToWX.Req.WXSceneTimeline
                    : SendMessageToWX.Req.WXSceneSession;
            mWXApi.sendReq(req);
        } else {
            WXTextObject textObject = new WXTextObject();
            textObject.text = mProduct.title;

            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = textObject;
            msg.description = mProduct.content;
            msg.title = mProduct.title;

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("text");
            req.message = msg;
            // Uses the same scene choice as the webpage branch, so the text fallback reaches the
            // same destination.
            req.scene = isTimelineCb ? SendMessageToWX.Req.WXSceneTimeline
                    : SendMessageToWX.Req.WXSceneSession;

            mWXApi.sendReq(req);
        }
    }

    private String buildTransaction(final String type) {
        // Appends the current milliseconds to the type, so "webpage" at 42 ms gives "webpage42". A
        // null type gives just the digits.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }


    private void copyLinkfy() {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(mProduct.linkUrl);
        // Unlike the other platforms, the copied link has no os parameter. As there, the home site
        // link gets no parameters.
        if (!"https://www.shop.example".equals(mProduct.linkUrl)) {
            stringBuffer.append("&source=5");
            stringBuffer.append("&weight=");
            stringBuffer.append(mProduct.weight);
        }
        // API 11 and later use the content ClipboardManager; older versions use the text one. Both
        // store the link as plain text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager cmb = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setText(stringBuffer.toString());
        } else {
            android.text.ClipboardManager cmb = (android.text.ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setText(stringBuffer.toString());
        }

    }


    //<editor-fold desc="set方法">
    public void setBitamp(Bitmap bitmap) {
        // Only stored here. It is read when an item is tapped, so it can be set or replaced at any
        // time before that.
        mBitmap = bitmap;
    }

    public void setProduct(Product product) {
        // Only stored here. Every share branch and sendShareProductId read its id, title, content,
        // links and weight on the next tap.
        mProduct = product;
    }

    /**
     * 设置点击item的点击监听事件
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        // This replaces the built-in listener completely. After that, taps no longer run the share
        // dispatch, the Umeng events or the server report.
        gridView.setOnItemClickListener(listener);
    }

    /**
     * 设置dialog的样式
     */
    public void setDialog() {
        Window window = getWindow();
        WindowManager windowManager = window.getWindowManager();
        Display display = windowManager.getDefaultDisplay();

        WindowManager.LayoutParams lp = window.getAttributes();
        // With full display width, bottom gravity and zero decor padding, the dialog sits flush
        // against the bottom and sides of the screen.
        lp.width = display.getWidth();

        window.setAttributes(lp);
        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0, 0, 0, 0);
    }
    //</editor-fold>

    //<editor-fold desc="事件区">

    @Override
    public void onClick(View v) {
        // Only the cancel button uses this listener. The isShowing check means a tap while the
        // dialog is already hidden does nothing.
        if (isShowing()) {
            dismiss();
        }
    }

    //</editor-fold>

    //<editor-fold desc="网络区">
    private void sendShareProductId(int source) {
        // A new client is created for each report. The request is sent in the background; network
        // errors and server replies are ignored, and the reply is only closed.
        OkHttpClient client = new OkHttpClient();

        FormEncodingBuilder encodingBuilder = new FormEncodingBuilder();
        // Form fields are the product id, os fixed at 0, the tapped target's source code from 0 to
        // 5, and the product weight, each sent as a string.
        RequestBody formBody = encodingBuilder.add("id", mProduct.id + "")
                .add("os", 0 + "")
                .add("source", source + "")
                .add("weight", mProduct.weight + "")
                .build();
        Request request = new Request.Builder().url("https://www.shop.example/share?")
                .post(formBody)
                .build();

        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {

            }

            @Override
            public void onResponse(Response response) throws IOException {
                // The body is closed without being read, which frees the connection the call used.
                response.body().close();
            }
        });
    }

    //</editor-fold>
}
