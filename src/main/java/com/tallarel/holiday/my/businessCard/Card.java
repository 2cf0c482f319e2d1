/*
 * Requests the same card-info endpoint for the card id passed in the "rentcardid" intent extra,
 * with the member id and its MD5 key. initView binds a large set of detail views, and initData
 * reads the extra and starts the POST behind a progress dialog. A reply with code 200 goes to
 * parseJson, any other code shows the server's "msg", and the back button id closes the activity.
 */
package com.tallarel.holiday.my.businessCard;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.tallarel.holiday.BaseActivity;
import com.tallarel.holiday.HelperUtils;
import com.tallarel.holiday.R;
import com.tallarel.holiday.connector.Md5;
import com.tallarel.holiday.connector.NormalPostRequest;
import com.tallarel.holiday.image.operation.ListViewForScrollView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Card extends BaseActivity {
    ImageButton card_details_back;
    RelativeLayout real_name_layout;
    TextView card_name;
    TextView card_presented_by;
    TextView real_name;
    TextView price;
    RelativeLayout upgrade_clause_laout;
    TextView upgrade_clause;
    RelativeLayout price_layout;
    TextView card_owner;
    RelativeLayout card_owner_layout;
    TextView house_time_number;
    RelativeLayout house_time_number_layout;
    TextView usable_limit;
    RelativeLayout usable_limit_layout;
    TextView assure_type;
    RelativeLayout assure_type_layout;
    TextView validity_time;
    RelativeLayout validity_time_layout;
    ImageButton discount_info;
    RelativeLayout discount_info_layout;
    ImageButton reserve_rule;
    ImageButton check_in_rule;
    TextView special_rule;
    RelativeLayout special_rule_layout;
    TextView whether_other_usable;
    ImageButton reception_time;
    RelativeLayout reception_time_layout;
    ImageView card_presented_by_logo;
    ImageView card_owner_logo;
    ImageButton use_scope;
    ListViewForScrollView card_details_listview;
    /**
     * Read once from the intent in getMeassage and sent as the "rentcardid" request parameter.
     */
    private String rentcardid;
    private ProgressDialog dialog;


    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.card_details);
        real_name_layout = (RelativeLayout) findViewById(R.id.real_name_layout);
        upgrade_clause_laout = (RelativeLayout) findViewById(R.id.upgrade_clause_laout);
        price_layout = (RelativeLayout) findViewById(R.id.price_layout);
        card_owner_layout = (RelativeLayout) findViewById(R.id.card_owner_layout);
        house_time_number_layout = (RelativeLayout) findViewById(R.id.house_time_number_layout);
        usable_limit_layout = (RelativeLayout) findViewById(R.id.usable_limit_layout);
        assure_type_layout = (RelativeLayout) findViewById(R.id.assure_type_layout);
        validity_time_layout = (RelativeLayout) findViewById(R.id.validity_time_layout);
        discount_info_layout = (RelativeLayout) findViewById(R.id.discount_info_layout);
        special_rule_layout = (RelativeLayout) findViewById(R.id.special_rule_layout);
        reception_time_layout = (RelativeLayout) findViewById(R.id.reception_time_layout);
        card_name = (TextView) findViewById(R.id.card_name);
        card_presented_by = (TextView) findViewById(R.id.card_presented_by);
        real_name = (TextView) findViewById(R.id.real_name);
        price = (TextView) findViewById(R.id.price);
        upgrade_clause = (TextView) findViewById(R.id.upgrade_clause);
        card_owner = (TextView) findViewById(R.id.card_owner);
        house_time_number = (TextView) findViewById(R.id.house_time_number);
        usable_limit = (TextView) findViewById(R.id.usable_limit);
        assure_type = (TextView) findViewById(R.id.assure_type);
        validity_time = (TextView) findViewById(R.id.validity_time);
        discount_info = (ImageButton) findViewById(R.id.discount_info);
        reserve_rule = (ImageButton) findViewById(R.id.reserve_rule);
        check_in_rule = (ImageButton) findViewById(R.id.check_in_rule);
        special_rule = (TextView) findViewById(R.id.special_rule);
        reception_time = (ImageButton) findViewById(R.id.reception_time);
        whether_other_usable = (TextView) findViewById(R.id.whether_other_usable);
        card_presented_by_logo = (ImageView) findViewById(R.id.card_presented_by_logo);
        card_owner_logo = (ImageView) findViewById(R.id.card_owner_logo);
        use_scope = (ImageButton) findViewById(R.id.use_scope);
        card_details_listview = (ListViewForScrollView) findViewById(R.id.card_details_listview);

    }

    @Override
    public void initData() {

        getMeassage();


    }

    private void getMeassage() {
        Intent intent = getIntent();
        rentcardid = intent.getStringExtra("rentcardid");
        getdata();
    }

    /**
     * Builds the POST parameters and queues the request. The dialog created here is dismissed in
     * both the success and error callbacks.
     */
    private void getdata() {
        dialog = HelperUtils.showProgressDialog(dialog, this, "请求数据中...");
        String url = "http://203.0.113.10/hendujia//api/getRCInFo.shtml";
        System.out.println(url);
        // A new queue is created for every call of getdata.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        Map<String, String> params = new HashMap<String, String>();
        // Same parameters as in BusinessCardDetails: the MD5 of the member id as "key", the id
        // itself as "member", plus the card id.
        params.put("key", Md5.getMD5String(getID()));
        params.put("member", getID() + "");

        params.put("rentcardid",rentcardid);


        System.out.println("上传的参数是---------->" + params.toString());
        Request<JSONObject> request = new NormalPostRequest(url, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // Dismissed before the code check, so the dialog goes away whether the server
                // reports success or an error.
                dialog.dismiss();
                // 返回码 200 表示成功，否则提示错误原因
                System.out.println("response -> " + response);
                try {
                    // A missing or non-numeric "code" throws JSONException and is handled in the
                    // catch. Any code other than 200 shows the server's "msg".
                    if (200 == response.getInt("code")) {
                        parseJson(response);

                    } else {
                        showToast(response.getString("msg"));
                    }
                } catch (JSONException e) {

                    e.printStackTrace();
                    // Repeats the dismissal already done at the top of onResponse.
                    dialog.dismiss();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and server errors only close the dialog, and no message is shown to the
                // user.
                dialog.dismiss();
            }
        }, params);
        requestQueue.add(request);
    }

    protected void parseJson(JSONObject response) {


    }


    /**
     * Shows a short toast, used here for the server's "msg" when the code is not 200.
     */
    public void showToast(String toastMsg) {
        Toast.makeText(this, toastMsg, Toast.LENGTH_SHORT).show();
    }


    @Override
    public void onClickListener(View v) {
        switch (v.getId()) {
            case R.id.card_details_back:
                finish();
                break;

        }


    }
}
