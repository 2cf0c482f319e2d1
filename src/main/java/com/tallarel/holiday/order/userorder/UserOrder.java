/*
 * Shows orders for the member returned by getID in a pull-to-refresh list, one order type at a
 * time. Tab clicks and pull gestures set the shared type and page fields, then call getOrderInfo.
 * getOrderInfo posts the member id, its MD5 key and the page number to an endpoint chosen by type.
 * A reply with code 200 goes to parseJson, which replaces or extends LeaseOrderList and hands it
 * to UserLeaseAdapter. Every callback ends the pull indicator and closes the progress dialog, so
 * the next request starts from a settled screen.
 */
package com.tallarel.holiday.order.userorder;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tallarel.holiday.BaseActivity;
import com.tallarel.holiday.HelperUtils;
import com.tallarel.holiday.R;
import com.tallarel.holiday.connector.Md5;
import com.tallarel.holiday.connector.NormalPostRequest;
import com.tallarel.holiday.order.OrderBean;
import com.tallarel.holiday.order.myorder.OrderMyOrder;
import com.tallarel.holiday.order.userorder.adapter.UserLeaseAdapter;
import com.tallarel.holiday.order.userorder.entity.UserLeaseEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserOrder extends BaseActivity {
    ImageButton my_order_back;//返回按钮
    TextView my_order, exchange_card_label, lease_label, exchang_label, business_card_label;//我的订单,兑换卡,租,兑换,名片兑换
    PullToRefreshListView my_order_list;//租房列表
    UserLeaseAdapter leaseAdapter;
    private ProgressDialog dialog;//进度框
    private int type = 1;//订单类型,1为租,2为置换,3为置换卡,4为交换名片
    private int page = 1;//分页请求页数
    /**
     * Rows shown for types 1 and 2. The adapter holds this same list object, so pages appended
     * here appear once setDataSource is called again.
     */
    private List<UserLeaseEntity.DataEntity> LeaseOrderList = new ArrayList<UserLeaseEntity.DataEntity>();
    private List<OrderBean> ExchangeOrderList = new ArrayList<OrderBean>();
    private List<OrderBean> ExchangeCardOrderList = new ArrayList<OrderBean>();
    private List<OrderBean> BusinessCardOrderList = new ArrayList<OrderBean>();

    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.order_user_order);
        my_order_back = (ImageButton) findViewById(R.id.my_order_back);
        my_order = (TextView) findViewById(R.id.my_order);
        exchange_card_label = (TextView) findViewById(R.id.exchange_card_label);
        lease_label = (TextView) findViewById(R.id.lease_label);
        exchang_label = (TextView) findViewById(R.id.exchang_label);
        business_card_label = (TextView) findViewById(R.id.business_card_label);
        my_order_list = (PullToRefreshListView) findViewById(R.id.my_order_list);
        // BOTH enables pull-down, which reloads from page 1, and pull-up, which loads the next
        // page. Both gestures go to onRefreshListener2.
        my_order_list.setMode(PullToRefreshBase.Mode.BOTH);
        my_order_list.setOnRefreshListener(onRefreshListener2);
        leaseAdapter = new UserLeaseAdapter(this);
        my_order_list.setAdapter(leaseAdapter);
    }

    @Override
    public void initData() {

        my_order_back.setOnClickListener(this);
        my_order.setOnClickListener(this);
        exchange_card_label.setOnClickListener(this);
        lease_label.setOnClickListener(this);
        exchang_label.setOnClickListener(this);
        business_card_label.setOnClickListener(this);
        // Loads page 1 of type 1, since type and page both start at 1.
        getOrderInfo();
    }

    /**
     * Description:获取各数据
     */
    private void getOrderInfo() {
        // The returned dialog is kept in the field so that both response callbacks can dismiss it.
        dialog = HelperUtils.showProgressDialog(dialog, UserOrder.this, "请求数据中...");
        String url = null;
        // Only type 1 uses its own endpoint. Types 2, 3 and 4 post to the same one and differ only
        // in how parseJson handles the reply.
        switch (type) {
            case 1:
                url = "http://203.0.113.10/hendujia//api/getUserRentOrder.shtml";
                break;
            case 2:
                url = "http://203.0.113.10/hendujia//api/getUserChangeOrder.shtml";
                break;
            case 3:
                url = "http://203.0.113.10/hendujia//api/getUserChangeOrder.shtml";
                break;
            case 4:
                url = "http://203.0.113.10/hendujia//api/getUserChangeOrder.shtml";
                break;
        }
        System.out.println(url);
        // A new queue is built for each request and stopped in whichever callback runs, so queues
        // do not pile up across refreshes.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        Map<String, String> params = new HashMap<String, String>();
        params.put("key", Md5.getMD5String(getID()));
        params.put("member", getID() + "");
        // Page is sent as text. It is 1 after any tab click or pull-down and grows by one with
        // each pull-up.
        params.put("page", page + "");
        System.out.println("上传的参数是---------->" + params.toString());
        Request<JSONObject> request = new NormalPostRequest(url, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                requestQueue.stop();
                System.out.println("response -> " + response);
                // Must run on every outcome, otherwise the list stays in its refreshing state.
                my_order_list.onRefreshComplete();
                try {
                    dialog.dismiss();
                    // Any code other than 200 shows the server's msg as a toast and leaves the
                    // current rows untouched. A missing code or msg key lands in the catch, which
                    // only closes the dialog.
                    if (200 == response.getInt("code")) {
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
                requestQueue.stop();
                my_order_list.onRefreshComplete();
                dialog.dismiss();
            }
        }, params);
        requestQueue.add(request);
    }

    /**
     * Description:解析json
     */
    protected void parseJson(JSONObject response) {
        // Types 1 and 2 both map the body to UserLeaseEntity. Types 3 and 4 leave the adapter as
        // it is.
        switch (type) {
            case 1:
            case 2:
                UserLeaseEntity entity = new Gson().fromJson(response.toString(), UserLeaseEntity.class);
                if (entity.getData() != null && !entity.getData().isEmpty()) {
                    System.out.println("日你妈--------------------------------->" + entity.getData().get(0).getEtime().toString());
                }
                // a further page adds to the list
                if (page > 1) {
                    LeaseOrderList.addAll(entity.getData());
                } else {
                    // On page 1 the parsed list replaces the old one; switching tabs drops, say,
                    // 20 loaded rows and shows the new 10. On page 2 the next 10 are appended
                    // instead, giving 20.
                    LeaseOrderList = entity.getData();
                }
                // The list is passed again even when addAll kept the same object, so that the
                // adapter invalidates and redraws.
                leaseAdapter.setDataSource(LeaseOrderList);
                break;
            case 3:
                break;
            case 4:
                break;
        }
    }

    /**
     * Description:Toast提示
     * param:toast内容
     */
    public void showToast(String toastMsg) {
        Toast.makeText(this, toastMsg, Toast.LENGTH_SHORT)
                .show();
    }

    /**
     * Description:点击事件
     */
    @Override
    public void onClickListener(View v) {
        // Each order-type tab sets type and resets page to 1 before reloading, so the new type's
        // first page replaces the previous type's rows.
        switch (v.getId()) {
            case R.id.my_order_back:
                finish();
                break;
            case R.id.lease_label:
                type = 1;
                page = 1;
                getOrderInfo();
                break;
            case R.id.exchang_label:
                type = 2;
                page = 1;
                getOrderInfo();
                break;
            case R.id.my_order:
                // Opens OrderMyOrder and closes this screen, so going back does not return here.
                Intent intent = new Intent(getApplicationContext(), OrderMyOrder.class);
                startActivity(intent);
                finish();
                break;
            case R.id.exchange_card_label:
                type = 3;
                page = 1;
                getOrderInfo();
                break;
            case R.id.business_card_label:
                type = 4;
                page = 1;

                getOrderInfo();
                break;
        }
    }

    /**
     * Description:租数据监听
     */
    PullToRefreshBase.OnRefreshListener2<ListView> onRefreshListener2 = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // The reload runs 2000 ms later on a new Handler bound to the calling thread's looper.
            // Page goes back to 1, so parseJson replaces the list.
            Handler h = new Handler();
            h.postDelayed(new Runnable() {

                @Override
                public void run() {

                    page = 1;
                    getOrderInfo();

                }
            }, 2000);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            Handler h = new Handler();
            h.postDelayed(new Runnable() {

                @Override
                public void run() {
                    // Advances the page before fetching so that parseJson appends. For example,
                    // with page 1 loaded, a pull-up requests page 2 and adds its rows after the
                    // first ones.
                    page++;
                    getOrderInfo();
                }
            }, 2000);
        }
    };
}
