/*
 * Opens the Umeng social share panel for a title, body, link and image given to the constructor.
 * showShare does all its work on the UI thread. It first registers the QZone, WeChat friend,
 * WeChat Moments and QQ handlers, then builds one content object per platform and hands each to
 * the shared mController. Next it drops Sina Weibo and Tencent Weibo, sets the generic text and
 * web page, and finally opens the panel. Every platform content reuses the same title and url
 * fields, so those must be set through the constructor before showShare runs.
 */
package com.tallarel.holiday.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.tallarel.holiday.R;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWebPage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

/** 用户分享
 *
 */
public class ShareUtil {

	Context context;
	Activity activity;
	
	/**
	 * Image used by the QQ and WeChat Moments contents; the QZone and WeChat friend contents use
	 * the launcher icon instead.
	 */
	Bitmap image;
	
	/**友盟分享组件*/
	private final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");

    private String title = "";
	private String body = "";
	/**
	 * Default that the constructor always overwrites with its url argument.
	 */
	private String url  = "http://www.baidu.com";

	public ShareUtil(Context context,Activity activity,String title,String body,String url,Bitmap image) {
		this.context = context;
		this.activity = activity;

        this.title = title;
		this.body  = body;

		this.url = url;
		this.image = image;
	}

    /**
     *  分享
     */
	public void showShare(){

        // Posting to the UI thread lets showShare be called from any thread; the panel is opened
        // from inside this Runnable.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initQQZone();
                initWechat();
                initQQ();

                // Each setter uses body as the share text and registers a content object for one
                // platform with mController.
                setWechatCircleContent(body);
                setWechatFriendContent(body);
                setQQContent(body);
                setQQZoneContent(body);

                //不显示新浪微博分享显示
                mController.getConfig().removeSsoHandler(SHARE_MEDIA.SINA);
                // Removes Sina Weibo and Tencent Weibo from the panel's platform list, after the
                // Sina SSO handler was removed on the line above.
                mController.getConfig().removePlatform( SHARE_MEDIA.SINA, SHARE_MEDIA.TENCENT);

                // Generic text and web page for platforms without their own content object; the
                // web page points at the same url.
                mController.setShareContent(body);
                mController.setShareMedia(new UMWebPage(url));
                mController.openShare(activity, false);
            }
        });



	}

	/**初始化qq
	 */
	private void initQQ() {
		String qqAppId = "YOUR_QQ_APPID";
		String qqAppKey = "YOUR_QQ_APPKEY";
		// The QQ and QZone handlers are built with the Activity, while the WeChat handlers take
		// the Context.
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(activity, qqAppId,
                qqAppKey);
		qqSsoHandler.addToSocialSDK();
	}

	/**初始化微信
	 */
	private void initWechat() {
		String appID = Share.WX_APPID;
		String appSecret = Share.WX_APPSECRET;
		// 添加微信平台
		UMWXHandler wxHandler = new UMWXHandler(context, appID, appSecret);
		// Compression toasts are turned off for both WeChat handlers.
		wxHandler.showCompressToast(false);
		wxHandler.addToSocialSDK();

		// 支持微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(context, appID, appSecret);
		wxCircleHandler.showCompressToast(false);
		// A second handler with the same id and secret, marked with setToCircle, adds WeChat
		// Moments as its own platform next to WeChat friends.
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
	}

	/**初始化qzone
	 */
	private void initQQZone() {
		String qqAppId = "YOUR_QQ_APPID";
		String qqAppKey = "YOUR_QQ_APPKEY";
		// 参数1为当前Activity， 参数2为开发者在QQ互联申请的APP ID，参数3为开发者在QQ互联申请的APP kEY.
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(activity, qqAppId,
                qqAppKey);
		qZoneSsoHandler.addToSocialSDK();
	}

	private void setQQZoneContent(String content) {
		QZoneShareContent qzone = new QZoneShareContent();
		qzone.setShareContent(content);
		qzone.setTitle(title);
		// Uses the bundled launcher icon, not the image field.
		qzone.setShareMedia(new UMImage(
				context, R.drawable.ic_launcher));
		qzone.setTargetUrl(url);// 目标连接地址
		mController.setShareMedia(qzone);
	}

	private void setQQContent(String content) {
		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setShareContent(content);
		qqShareContent.setTitle(title);
		// Uses the image passed to the constructor.
		qqShareContent.setShareImage(new UMImage(context, image));
		qqShareContent.setTargetUrl(url);
		mController.setShareMedia(qqShareContent);
	}

	private void setWechatFriendContent(String content) {
		// 微信朋友设置
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.setShareContent(content);
		weixinContent.setTitle(title);
		weixinContent.setShareImage(new UMImage(context,
				R.drawable.ic_launcher));
		weixinContent.setTargetUrl(url);
		mController.setShareMedia(weixinContent);
	}

	private void setWechatCircleContent(String content) {
		// 微信朋友圈内容
		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setShareContent(content);
		circleMedia.setTitle(title);
		circleMedia.setShareImage(new UMImage(context, image));
		circleMedia.setTargetUrl(url);
		mController.setShareMedia(circleMedia);
	}
}
