/*
 * Shows the details of one banner. initData reads the banner id from the launching intent and
 * posts it, with the member id and its MD5 key, to the server. On a code-200 reply, parseJson
 * stores the title, picture path and HTML body in fields, and initBanner shows them. initData uses
 * the buttons found in initView, so initView has to run first. The share button reuses the stored
 * title and takes a snapshot of the banner picture for ShareUtil.
 */
package com.tallarel.holiday.home;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.tallarel.holiday.BaseActivity;
import com.tallarel.holiday.HelperUtils;
import com.tallarel.holiday.R;
import com.tallarel.holiday.connector.Md5;
import com.tallarel.holiday.connector.NormalPostRequest;
import com.tallarel.holiday.connector.VolleySingleton;
import com.tallarel.holiday.image.operation.MyGridView;
import com.tallarel.holiday.util.ShareUtil;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * banner 详情页面
 */
public class BannerDetailsPage extends BaseActivity {

	ImageButton back,share;
	MyGridView gridView;
	TextView title_text;
	ImageView banner_details;
	WebView banner_text;
	String url = "www.baidu.com";
	private ProgressDialog dialog;
	/**
	 * Holds the "advid" extra, which is 0 when the intent lacks it; that 0 is then sent to the
	 * server as is.
	 */
	private int advID;
	/**
	 * Stays null until a reply is parsed, so pressing share earlier passes a null title.
	 */
	private String advtitle;
	private String advimg;
	private String advcontent;
	
	private final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.banner_details_page);
        back = (ImageButton) findViewById(R.id.banner_back);
        share = (ImageButton) findViewById(R.id.banner_share);
        gridView = (MyGridView) findViewById(R.id.banner_details_gridview);
        title_text = (TextView) findViewById(R.id.title_text);
        banner_details = (ImageView) findViewById(R.id.banner_details);
        banner_text = (WebView) findViewById(R.id.banner_text);
    }

    @Override
    public void initData() {
        back.setOnClickListener(this);
        share.setOnClickListener(this);
        advID = getIntent().getIntExtra("advid", 0);
        Getdata();
    }

    /**
     * 加图片和网页到页面
     */
    @SuppressLint("SetJavaScriptEnabled")
	private void initBanner() {
    	 // The image loader is shared app-wide through VolleySingleton; the picture is bounded to
    	 // 600 by 337.
    	 ImageLoader mImageLoader = VolleySingleton.getVolleySingleton(this.getApplicationContext()).getImageLoader();
         mImageLoader.get("http://file.holiday-media.example/"+advimg, ImageLoader.getImageListener(banner_details, R.drawable.default_image, R.drawable.defeat), 600, 337);
         title_text.setText(advtitle);
         // The HTML is rendered from the stored string, not fetched, and is decoded as UTF-8.
         banner_text.loadDataWithBaseURL(null, advcontent, "text/html", "utf-8", null);
         System.out.println("网页内容----------------------------->"+advcontent);
 		banner_text.getSettings().setJavaScriptEnabled(true);
 		banner_text.getSettings().setJavaScriptEnabled(true);
 		banner_text.setVisibility(View.VISIBLE);
 		// A wide viewport lets the page's viewport meta tag set its layout width.
 		banner_text.getSettings().setUseWideViewPort(true);
 		// 设置can响应js 的alert()函数
 		banner_text.getSettings().setJavaScriptEnabled(true);
 		banner_text.setWebChromeClient(new WebChromeClient());
 		banner_text.setWebChromeClient(new WebChromeClient());
	}

	/**
	 *  请求数据
	 */
	private void Getdata() {
		// The returned dialog is stored, so both listeners below can dismiss the same one.
		dialog = HelperUtils.showProgressDialog(
				dialog, this, "请求数据中...");
		String url = "http://203.0.113.10/hendujia//api/getAdvInFo.shtml";
		System.out.println(url);
		// Each call builds a new Volley queue rather than using the shared singleton.
		RequestQueue requestQueue = Volley.newRequestQueue(this);
		Map<String, String> params = new HashMap<String, String>();
		// The key is the MD5 of the member id, sent alongside the plain id.
		params.put("key", Md5.getMD5String(getID()));
		params.put("member", getID()+"");
		params.put("advid", advID+"");
		System.out.println("上传的参数是---------->" + params.toString());
		Request<JSONObject> request = new NormalPostRequest(url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						dialog.dismiss();
						System.out.println("response -> " + response);
						try {
							// Only code 200 is parsed; any other code shows the server's msg as a
							// toast. A reply without "code" throws and falls to the catch.
							if (200 ==response.getInt("code")) {
								parseJson(response);
							} else {
								showToast(response.getString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							dialog.dismiss();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A network error only closes the dialog; the page stays empty and shows
						// no message.
						dialog.dismiss();
					}
				}, params);
		requestQueue.add(request);
	}
	
	private void parseJson(JSONObject response) {
		try {
			// A reply without a "data" object throws here and leaves the three fields as they
			// were.
			JSONObject json = new JSONObject(response.toString());
			JSONObject data = json.getJSONObject("data");
			advtitle = data.optString("advtitle");
			advimg = data.optString("advimg");
			advcontent = data.optString("advcontent");
			} catch (JSONException e) {
				System.out.println("解析出错了额 ---------------------------->" + e);
				e.printStackTrace();		
			}
		// initBanner runs even after a parse error, so it shows whatever the fields hold, which is
		// null on the first load.
		initBanner();
	}

	public void showToast(String toastMsg) {
		Toast.makeText(BannerDetailsPage.this, toastMsg,
				Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onClickListener(View v) {
		switch (v.getId()) {
		case R.id.banner_back:
			finish();
			break;
		case R.id.banner_share:
			// 把截图转化成位图
			banner_details.setDrawingCacheEnabled(true);
			// Snapshots whatever the banner picture view shows at that moment, which may still be
			// the placeholder.
			Bitmap bitmap = Bitmap.createBitmap(banner_details.getDrawingCache());
			//实例化ShareUtil对象，传入当前activity
			ShareUtil shareUtil = new ShareUtil(this, BannerDetailsPage.this, advtitle, advtitle, "http://www.holiday-media.example/",bitmap);
			shareUtil.showShare();
			break;
		default:
			break;
		}
	}
}
