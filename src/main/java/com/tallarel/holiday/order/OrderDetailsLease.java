/*
 * Shows the details of one lease order and lets the user confirm or reject it. initView binds the
 * views, and then initData wires the click handlers and starts the load. The order number comes
 * from the launching Intent's "orderNO" extra and is posted with the member ID and its Md5 key. A
 * reply with code 200 goes to parseJson, which fills the text views and loads the cover image. The
 * affirm and reject buttons pass the same order number to OrderOperation, which posts the new
 * status and finishes this activity on success.
 */
package com.tallarel.holiday.order;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailsLease extends BaseActivity {

    /**
     * Set from the Intent in getMessage before any request is sent, and read by both the detail
     * request and the status updates. If the extra is missing, this stays null and the detail
     * request sends the text "null".
     */
    private String orderNO;

    ImageButton my_order_back;
    ImageView cover;
    TextView order_name;
    TextView user_name;
    TextView user_number;
    TextView check_in_time;
    TextView money;
    TextView price_details;
    TextView order_number;
    TextView order_date;
    Button affirm;
    Button reject;

    /**
     * Created by HelperUtils.showProgressDialog when the request starts. It is dismissed on every
     * outcome: success, a non-200 code, a parse error and a network failure.
     */
    private ProgressDialog dialog;

    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.order_details_lease);

        my_order_back = (ImageButton) findViewById(R.id.my_order_back);
        cover = (ImageView) findViewById(R.id.cover);
        order_name = (TextView) findViewById(R.id.order_name);

        user_name = (TextView) findViewById(R.id.user_name);
        user_number = (TextView) findViewById(R.id.user_number);
        check_in_time = (TextView) findViewById(R.id.check_in_time);
        money = (TextView) findViewById(R.id.money);
        price_details = (TextView) findViewById(R.id.price_details);
        order_number= (TextView) findViewById(R.id.order_number);
        order_date= (TextView) findViewById(R.id.order_date);

        price_details = (TextView) findViewById(R.id.price_details);

        affirm = (Button) findViewById(R.id.affirm);
        reject = (Button) findViewById(R.id.reject);
    }

    /**
     * Must run after initView, because it attaches listeners to buttons found there. The activity
     * itself is the listener, and onClickListener routes the clicks.
     */
    @Override
    public void initData() {
        my_order_back.setOnClickListener(this);
        reject.setOnClickListener(this);
        affirm.setOnClickListener(this);

        getMessage();
    }

    private void getMessage() {

        orderNO = getIntent().getStringExtra("orderNO");
        System.out.println("收到orderNO------------------------->" + orderNO);
        Getdata();

    }

    /**
     * Posts member, key and orderNO through a new Volley queue. The listeners run only when the
     * reply arrives, so the views keep their layout text until then.
     */
    private void Getdata() {
        dialog = HelperUtils.showProgressDialog(dialog, this, "请求数据中...");

        String url = "http://203.0.113.10/hendujia//api/getRentOrderInFo.shtml";
        System.out.println(url);

        RequestQueue requestQueue = Volley.newRequestQueue(this);

        final Map<String, String> params = new HashMap<String, String>();


        // The key is the Md5.getMD5String value of the member ID, and it is sent alongside the ID
        // itself.
        params.put("key",  Md5.getMD5String(getID()));
        params.put("member",   getID() + "");
        params.put("orderNO", orderNO + "");

        System.out.println("上传的参数是---------->" + params.toString());

        Request<JSONObject> request = new NormalPostRequest(url, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                dialog.dismiss();
                System.out.println("response -> " + response);

                try {
                    // getInt throws JSONException when "code" is missing or not numeric, which
                    // lands in the catch below. Any code other than 200 shows the server's msg as
                    // a toast.
                    if (200 == response.getInt("code"))
                    {
                        // 获取成功
                        parseJson(response);

                    }
                    else
                    {
                        // 获取失败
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
                dialog.dismiss();
            }
        }, params);

        requestQueue.add(request);
    }

    public void showToast(String toastMsg) {
        Toast.makeText(this, toastMsg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Reads the reply's "data" object. If it is absent, getJSONObject throws, the error is printed
     * and every view keeps its layout text. optString yields an empty string for a missing field,
     * so a partial record still renders with blank values.
     */
    private void parseJson(JSONObject response) {

        try {

            JSONObject json = new JSONObject(response.toString());
            JSONObject data = json.getJSONObject("data");

            ImageLoader mImageLoader = VolleySingleton.getVolleySingleton(getApplicationContext()).getImageLoader();
            // Volley's ImageLoader shows default_image while loading and defeat on failure, and
            // scales the bitmap to fit within 600 by 337 pixels. The relative img path is appended
            // to a fixed host.
            mImageLoader.get("http://file.example/" + data.optString("img"), ImageLoader.getImageListener(cover,
                    R.drawable.default_image, R.drawable.defeat), 600, 337);

            order_name.setText(data.optString("hosename"));

            user_name.setText("预定房客：" + data.optString("linkman")) ;
            user_number.setText("人数：" + data.optString("number") + "人");
            check_in_time.setText("入住时间：" + data.optString("stime") + "~" + data.optString("etime"));
            money.setText(" ¥" + data.optString("paymentprice"));


            // For original 500 and discount 50, this shows the price label followed by "500元/ 优惠了
            // 50元".
            price_details.setText("订单价格  " + data.optString("original") + "元/" + " 优惠了 " + data.optString("discount") + "元");
            order_number.setText("订单编号：" + data.optString("orderno"));
            order_date.setText("下单时间：" + data.optString("paydate"));



        } catch (JSONException e1) {
            System.out.println("解析出错了额 ---------------------------->" + e1);
        }
    }

    @Override
    public void onClickListener(View v) {
        switch (v.getId()) {
            case R.id.my_order_back:
                finish();
                break;
            case R.id.affirm:
                // Both buttons post object type 1 for this order, with status 2 for affirm and 3
                // for reject. OrderOperation finishes this activity when the server answers with
                // code 200.
                new OrderOperation(1, 2, orderNO, this).updateStatus();
                break;
            case R.id.reject:
                new OrderOperation(1, 3, orderNO, this).updateStatus();
                break;
            default:
                break;
        }
    }

}
