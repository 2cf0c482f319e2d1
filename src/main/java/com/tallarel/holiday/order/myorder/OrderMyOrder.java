/*
 * Lists the user's orders under four tabs: lease, exchange, exchange card and business card. Each
 * tab maps to a type from 1 to 4, which picks the endpoint, the cached list and the adapter. Types
 * 1, 3 and 4 share the lease adapter, and type 2 uses the exchange adapter. A tab click shows its
 * cached list if that list has rows; otherwise it calls getOrderInfo, and parseJson appends the
 * reply into that type's list before handing it to the adapter. SelectLabel highlights the tab
 * whose index is the type minus one.
 */
package com.tallarel.holiday.order.myorder;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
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
import com.tallarel.holiday.order.OrderBean;
import com.tallarel.holiday.order.myorder.adapter.MyExchangeAdapter;
import com.tallarel.holiday.order.myorder.adapter.MyLeaseAdapter;
import com.tallarel.holiday.order.userorder.UserOrder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderMyOrder extends BaseActivity {

    ImageButton my_order_back;
    TextView user_order;
    TextView lease_label;
    TextView exchang_label;
    TextView exchange_card;
    TextView business_card;
    ListView my_order_list;

    /**
     * The current tab, from 1 to 4. It starts at 1, so the lease list is loaded and shown first.
     */
    private int type = 1;
    /**
     * Sent as the page parameter of each list request.
     */
    private int page = 1;

    /**
     * One cache per tab, filled by parseJson and kept while the activity lives. A tab whose list
     * is still empty fetches again on every click, so a tab whose reply had no rows asks the
     * server each time it is opened.
     */
    private List<OrderBean> LeaseOrderList = new ArrayList<OrderBean>();
    private List<OrderBean> exchangeOrderList = new ArrayList<OrderBean>();
    private List<OrderBean> ExchangeCardOrderList = new ArrayList<OrderBean>();
    private List<OrderBean> BusinessCardOrderList = new ArrayList<OrderBean>();


    /**
     * leaseAdapter renders types 1, 3 and 4. Switching among those tabs swaps its data source
     * rather than the adapter.
     */
    MyLeaseAdapter leaseAdapter;
    MyExchangeAdapter exchangeAdapter;
    private ProgressDialog dialog;

    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.order_my_order);

        my_order_back = (ImageButton) findViewById(R.id.my_order_back);
        user_order = (TextView) findViewById(R.id.user_order);
        exchange_card = (TextView) findViewById(R.id.exchange_card);
        lease_label = (TextView) findViewById(R.id.lease_label);
        exchang_label = (TextView) findViewById(R.id.exchang_label);
        business_card = (TextView) findViewById(R.id.business_card);
        my_order_list = (ListView) findViewById(R.id.my_order_list);

        // Both adapters are built with the application context. The lease adapter is attached
        // first to match the initial tab.
        leaseAdapter = new MyLeaseAdapter(this.getApplicationContext()) ;
        exchangeAdapter = new MyExchangeAdapter(this.getApplicationContext()) ;
        my_order_list.setAdapter(leaseAdapter);

    }

    @Override
    public void initData() {
        my_order_back.setOnClickListener(this);
        user_order.setOnClickListener(this);
        exchange_card.setOnClickListener(this);
        lease_label.setOnClickListener(this);
        exchang_label.setOnClickListener(this);
        business_card.setOnClickListener(this);

        // Loads the lease tab and highlights label 0, matching the adapter attached in initView.
        type = 1;
        getOrderInfo(type);
        SelectLabel(0);
    }

    // type: 1 lease orders, 2 exchange orders, 3 exchange card orders, 4 business card orders
    private void getOrderInfo(int type){
        String url = null;

        switch (type){
            case 1:
                url = "http://203.0.113.10/hendujia//api/getRentOrder.shtml";
                break;

            case 2:
                url = "http://203.0.113.10/hendujia//api/getChangeOrder.shtml";
                break;
            case 3:
                url = "http://203.0.113.10/hendujia//api/getExCardOrder.shtml";
                break;
            case 4:
                url = "http://203.0.113.10/hendujia//api/getReCardOrder.shtml";
                break;
            default:
                break;

        }
        dialog = HelperUtils.showProgressDialog(dialog, this, "请求数据中...");
        System.out.println(url);

        RequestQueue requestQueue = Volley.newRequestQueue(this);

        final Map<String, String> params = new HashMap<String, String>();


        // Every list request carries the member ID, the Md5.getMD5String value of that ID as key,
        // and the page number.
        params.put("key",  Md5.getMD5String(getID()));
        params.put("member",  getID() + "");
        params.put("page",  page + "");

        // Only the exchange card request adds oType with value 1; the other endpoints get just the
        // three common fields.
        if(type == 3 ){
            params.put("oType", "1");
        }

        System.out.println("上传的参数是---------->" + params.toString());

        // The method parameter type shadows the field, and this listener captures the parameter. A
        // reply is therefore parsed into the list of the tab that requested it, even if the user
        // has switched tabs since.
        Request<JSONObject> request = new NormalPostRequest(url, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                System.out.println("response -> " + response);

                try {
                     // The dialog is dismissed before the code is read, so it closes even when
                     // getInt throws; the catch dismisses it again.
                     dialog.dismiss();
                    if (200 == response.getInt("code"))
                    {
                        // 获取成功
                        parseJson(response, type);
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


    /**
     * Appends the rows of the "data" array to the list for the given type and hands that list to
     * the matching adapter. Rows are added to whatever the list already holds rather than
     * replacing it.
     */
    private void parseJson(JSONObject response, int type) {
        switch (type){
            case 1:
            case 3:
            case 4:
                // the card orders come in the rows of a lease order
                List<OrderBean> orders = type == 1 ? LeaseOrderList : type == 3 ? ExchangeCardOrderList : BusinessCardOrderList;
                try {
                    JSONObject json = new JSONObject(response.toString());
                    // getJSONArray throws if "data" is absent or not an array. In that case
                    // nothing is added, but the adapter still receives the list below.
                    JSONArray legArray = json.getJSONArray("data" );
                    for (int i = 0; i < legArray.length(); i++) {

                        // Each bean copies fields by name with optString, so a missing field
                        // becomes an empty string rather than an error.
                        OrderBean bean = new OrderBean();

                        bean.orderid = legArray.getJSONObject(i).optString("orderid");
                        bean.orderno = legArray.getJSONObject(i).optString("orderno");
                        bean.stime = legArray.getJSONObject(i).optString("stime");
                        bean.etime = legArray.getJSONObject(i).optString("etime");
                        bean.status = legArray.getJSONObject(i).optString("status");
                        bean.original = legArray.getJSONObject(i).optString("original");
                        bean.hosename = legArray.getJSONObject(i).optString("hosename");
                        bean.houseid = legArray.getJSONObject(i).optString("houseid");
                        bean.proaddr = legArray.getJSONObject(i).optString("proaddr");
                        bean.img = legArray.getJSONObject(i).optString("img");

                        orders.add(bean);
                    }
                } catch (JSONException e1) {
                    System.out.println("解析出错了额 ---------------------------->" + e1);
                    e1.printStackTrace();
                }

                // Runs after the catch, so rows parsed before a failing element still reach the
                // adapter. For example, in a three-element array whose third element is not an
                // object, getJSONObject throws at index 2 and two beans are shown.
                leaseAdapter.setDataSource(orders);

                break;

            // Exchange rows carry poundage, promiseid, roomnumber and card, which lease rows lack,
            // and both my and own take the row's img value.
            case 2:
                try {
                    JSONObject json = new JSONObject(response.toString());
                    JSONArray legArray = json.getJSONArray("data" );
                    for (int i = 0; i < legArray.length(); i++) {

                        OrderBean bean = new OrderBean();

                        bean.orderid = legArray.getJSONObject(i).optString("orderid");
                        bean.orderno = legArray.getJSONObject(i).optString("orderno");
                        bean.stime = legArray.getJSONObject(i).optString("stime");
                        bean.etime = legArray.getJSONObject(i).optString("etime");
                        bean.poundage = legArray.getJSONObject(i).optString("poundage");
                        bean.status = legArray.getJSONObject(i).optString("status");
                        bean.my = legArray.getJSONObject(i).optString("img");
                        bean.own = legArray.getJSONObject(i).optString("img");

                        bean.promiseid = legArray.getJSONObject(i).optString("promiseid");
                        bean.roomnumber = legArray.getJSONObject(i).optString("roomnumber");
                        bean.proaddr = legArray.getJSONObject(i).optString("proaddr");
                        bean.hosename = legArray.getJSONObject(i).optString("hosename");
                        bean.houseid = legArray.getJSONObject(i).optString("houseid");
                        bean.img = legArray.getJSONObject(i).optString("img");
                        bean.card = legArray.getJSONObject(i).optString("card");

                        exchangeOrderList.add(bean);
                    }
                } catch (JSONException e1) {
                    System.out.println("解析出错了额 ---------------------------->" + e1);
                    e1.printStackTrace();
                }

                exchangeAdapter.setDataSource(exchangeOrderList);
                break;

            default:
                break;
        }

    }
    
    public void showToast(String toastMsg) {
        Toast.makeText(this, toastMsg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Indexes 0 to 3 follow the order lease, exchange, exchange card, business card, which is the
     * type minus one. For example, SelectLabel(2) turns exchange_card blue_deep and the other
     * three labels black_64.
     */
    private void SelectLabel(int select){

        TextView[] labels = {
                lease_label, exchang_label, exchange_card, business_card
        };
        for (int i = 0; i < labels.length; i++) {
            if (select == i) {
               labels[i].setTextColor(getResources().getColor(R.color.blue_deep));
            } else {
                labels[i].setTextColor(getResources().getColor(R.color.black_64));
            }
        }
    }

    @Override
    public void onClickListener(View v) {
        switch (v.getId()) {
            case R.id.my_order_back:
                finish();
                break;

            case R.id.user_order:
                // Opens UserOrder and finishes this activity, so going back from UserOrder does
                // not return here.
                Intent intent = new Intent(OrderMyOrder.this, UserOrder.class);
                startActivity(intent);
                finish();
                break;

            // Each tab case sets type and attaches that tab's adapter. It then fetches if the
            // cache is empty or reshows the cached rows, and finally highlights its label.
            case R.id.lease_label:
                type = 1;
                my_order_list.setAdapter(leaseAdapter);
                // A size below 1 means no rows have been loaded yet for this tab.
                if( LeaseOrderList.size() < 1){
                    getOrderInfo(type);
                } else{
                    leaseAdapter.setDataSource(LeaseOrderList);
                }

                SelectLabel(0);
                break;

            case R.id.exchang_label:
                type = 2;
                // The exchange tab is the only one that attaches exchangeAdapter.
                my_order_list.setAdapter(exchangeAdapter);
                if(exchangeOrderList.size() < 1){
                    getOrderInfo(type);
                }else{
                    exchangeAdapter.setDataSource(exchangeOrderList);
                }
                SelectLabel(1);
                break;

            case R.id.exchange_card:
                type = 3;
                my_order_list.setAdapter(leaseAdapter);
                if(ExchangeCardOrderList.size() < 1){
                    getOrderInfo(type);
                }else{
                    leaseAdapter.setDataSource(ExchangeCardOrderList);
                }
                SelectLabel(2);
                break;
            case R.id.business_card:
                type = 4;
                // The card tabs reuse leaseAdapter because parseJson builds their rows with the
                // same fields as lease rows.
                my_order_list.setAdapter(leaseAdapter);
                if(BusinessCardOrderList.size() < 1){
                    getOrderInfo(type);
                }else{
                    leaseAdapter.setDataSource(BusinessCardOrderList);
                }

                SelectLabel(3);
                break;
            default:
                break;
        }
    }

}
