package com.talridex.weibo;

import android.content.Intent;
import android.net.Uri;

import com.talridex.activity.LaunchActivity;

/**
 * Static state shared with WebViewActivity and its client. startAuthorize fills the URLs before
 * the activity opens.
 */
public class WeiBo {
    private static String authorizeEndpoint = "https://api.weibo.com/oauth2/authorize?";
    private static String clientIdParam = "client_id=";
    private static String responseTypeParam = "&response_type=code&";
    private static String redirectUriParam = "redirect_uri=";

    public static String authorizeUrl;

    public static String redirectUri;

    public static int userId;
    /** 回调句柄 **/
    public static int callbackId;

    /**
     * The handle given here is passed to both native callbacks, widened to long there.
     */
    public static void setIds(int uId, int cId) {
        userId = uId;
        callbackId = cId;
    }

    /**
     * 启动授权webview
     * 
     * @param appKey
     *            新浪微博的appKey
     * @param direcUri
     *            授权成功后的回调地址
     */
    public static void startAuthorize(String appKey, String direcUri) {
        authorizeUrl = authorizeEndpoint + clientIdParam + appKey + responseTypeParam + redirectUriParam + Uri.encode(direcUri);
        // Kept for the client, which looks for redirectUri + codeMarker in finished URLs.
        redirectUri = direcUri;

        Intent intent = new Intent(LaunchActivity.getInstance(), WebViewActivity.class);
        LaunchActivity.getInstance().startActivity(intent);
    }

    /**
     * 授权成功回调接口
     * 
     * @param callbackId
     *            通信句柄
     * @param code
     *            授权返回的code
     */
    public static native void weiboSuccessCallBack(long callbackId, String code);

    /**
     * 授权失败回调接口
     * 
     * @param callbackId
     *            通信句柄
     * @param msg
     *            错误描述
     */
    public static native void weiboFailCallBack(long callbackId, String msg);

}
