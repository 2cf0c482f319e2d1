/*
 * Shows the details of one rent card whose id arrives in the launching intent's "rentcardid"
 * extra. initView binds the views, then initData registers click handling and starts an
 * asynchronous POST that sends the member id, its MD5 key and the card id. A reply with code 200
 * goes to parseJson, which fills the activity's fields and rangeList, and initBaseInfo then writes
 * those fields into the views and attaches ListAdapter to the same rangeList. Tapping a list row
 * opens LeaseDetails for that house, and the reserve button hands the card id and balance to
 * BuyCard.
 */
package com.tallarel.holiday.my.businessCard;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.tallarel.holiday.home.adapter.ItemBean;
import com.tallarel.holiday.image.operation.ListViewForScrollView;
import com.tallarel.holiday.lease.LeaseDetails;
import com.tallarel.holiday.my.mypage.CardItemBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 卡券详情页面
 */
public class BusinessCardDetails extends BaseActivity {
    /**
     * Starts as the intent extra and is sent with the request. parseJson overwrites it with the
     * server's "rentcardid", and the reserve button passes on that value.
     */
    private String rentcardid;
    private String rentprice;
    private int teetype;
    private String vetime;
    private int renttype;
    private String cardinfo;
    private String balance;
    private String issuer;
    private String cardimg;
    private String pricee;
    private String cardtypes;
    private String vstime;
    /**
     * Chooses which ticket section stays visible: 1 hides consume_ticket, 2 hides stay_ticket, and
     * any other value, including the optInt default 0, leaves both shown.
     */
    private int cardtype;
    private String cardname;
    private String imagePath;
    ImageButton exchang_order_back;
    TextView card_name;
    ImageView exchange_card_details_image;
    TextView this_card_type;
    ImageView presented_by_logo;
    TextView presented_by;
    TextView validity_text;
    TextView voucher_value;
    TextView house_oucher_value;
    TextView house_time;
    TextView price;
    LinearLayout consume_ticket;
    LinearLayout stay_ticket;
    TextView use_time;
    TextView commitment_type;
    TextView unit_price;
    TextView ddetails;
    ListViewForScrollView card_usable_range_listview;
    Button reserve;
    ListAdapter adapter;
    /**
     * Filled by parseJson and handed to ListAdapter by reference, so the adapter and the item
     * click listener index the same list in the same order.
     */
    List<ItemBean> rangeList = new ArrayList<ItemBean>();
    private ProgressDialog dialog;

    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.exchange_card_details);
        exchang_order_back = (ImageButton) findViewById(R.id.exchang_order_back);
        card_name = (TextView) findViewById(R.id.card_name);
        exchange_card_details_image = (ImageView) findViewById(R.id.exchange_card_details_image);
        this_card_type = (TextView) findViewById(R.id.this_card_type);
        presented_by_logo = (ImageView) findViewById(R.id.presented_by_logo);
        presented_by = (TextView) findViewById(R.id.presented_by);
        validity_text = (TextView) findViewById(R.id.validity_text);
        voucher_value = (TextView) findViewById(R.id.voucher_value);
        house_oucher_value = (TextView) findViewById(R.id.house_oucher_value);
        house_time = (TextView) findViewById(R.id.house_time);
        price = (TextView) findViewById(R.id.price);
        consume_ticket = (LinearLayout) findViewById(R.id.consume_ticket);
        stay_ticket = (LinearLayout) findViewById(R.id.stay_ticket);
        use_time = (TextView) findViewById(R.id.use_time);
        commitment_type = (TextView) findViewById(R.id.commitment_type);
        unit_price = (TextView) findViewById(R.id.unit_price);
        ddetails = (TextView) findViewById(R.id.ddetails);
        card_usable_range_listview = (ListViewForScrollView) findViewById(R.id.card_usable_range_listview);
        reserve = (Button) findViewById(R.id.reserve);

    }

    /**
     * Listeners are attached before the data exists. getMeassage only starts the request, so
     * rangeList is still empty when itemOnListener runs and is filled later from the response
     * callback.
     */
    @Override
    public void initData() {

        exchang_order_back.setOnClickListener(this);
        reserve.setOnClickListener(this);

        getMeassage();
        itemOnListener();
    }


   /**
    * Row taps rely on list positions lining up with rangeList indexes, which holds because the
    * adapter is built directly on rangeList.
    */
   private void itemOnListener() {
        card_usable_range_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                Intent intent = new Intent();
                // arg2 is the clicked position, so it selects the ItemBean whose int houseid is
                // sent to LeaseDetails as "houseID".
                intent.putExtra("houseID",rangeList.get(arg2).houseid);
                intent.setClass(getApplicationContext(), LeaseDetails.class);
                startActivity(intent);
            }
        });
    }

    private void getMeassage() {
        Intent intent = getIntent();
        rentcardid = intent.getStringExtra("rentcardid");
        getdata();
    }

    /**
     * Posts the card-info request while a progress dialog is shown. Both callbacks dismiss the
     * dialog and stop the queue, and only a reply whose "code" is 200 reaches parseJson.
     */
    private void getdata() {
        dialog = HelperUtils.showProgressDialog(dialog, this, "请求数据中...");
        String url = "http://203.0.113.10/hendujia//api/getRCInFo.shtml";
        System.out.println(url);
        // A fresh queue is made for every call and stopped in both callbacks, so it serves just
        // this one request.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        Map<String, String> params = new HashMap<String, String>();
        // "key" is the MD5 of the member id and "member" is the same id as a string. The pair goes
        // with every request, as in Card.
        params.put("key", Md5.getMD5String(getID()));
        params.put("member", getID() + "");
        params.put("rentcardid", rentcardid);
        System.out.println("上传的参数是---------->" + params.toString());
        Request<JSONObject> request = new NormalPostRequest(url, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // Runs on the main thread once the reply arrives. Stopping here keeps the per-call
                // queue from staying alive after its only request.
                requestQueue.stop();
                dialog.dismiss();
                // 返回码 200 表示成功，否则提示错误原因
                System.out.println("response -> " + response);
                try {
                    // getInt throws JSONException when "code" is missing or not numeric, which
                    // lands in the catch below. Any other number shows the server's "msg" as a
                    // toast.
                    if (200 == response.getInt("code")) {
                        parseJson(response);
                    } else {
                        showToast(response.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // The dialog was already dismissed above, so this second call only repeats
                    // that.
                    dialog.dismiss();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestQueue.stop();
                dialog.dismiss();
            }
        }, params);
        requestQueue.add(request);
    }

    /**
     * Only getJSONObject("data") and getJSONArray("list") can throw here. Every field read uses
     * optInt or optString, which give 0 or "" when a key is absent.
     */
    protected void parseJson(JSONObject response) {
        try {
            JSONObject jsonObject = new JSONObject(response.toString());
            JSONObject data = jsonObject.getJSONObject("data");

            CardItemBean infoBean = new CardItemBean();

            // These assignments run in order, so a failure further down still leaves the fields
            // set up to that point.
            cardtype = data.optInt("cardtype");//卡类型
            rentprice = data.optString("rentprice");//固定金额
            cardname = data.optString("cardname");//卡名称
            imagePath = data.optString("cardimg");//卡图片
            renttype = data.optInt("renttype");//使用方式
            balance = data.optString("balance");//卡余额
            rentcardid = data.optString("rentcardid");//卡券实例ID
            pricee = data.optString("price");//体验价
            issuer = data.optString("issuer");//发卡方
            vstime = data.optString("vstime");//生效时间
            cardinfo = data.optString("cardinfo");//卡简介
            teetype = data.optInt("teetype");//担保类型
            vetime = data.optString("vetime");//失效时间
            cardtypes = data.optString("cardtypes");//卡类型

            // Each element of "list" becomes an ItemBean holding the address, promise id, house
            // name, house id and image path. Rows are appended to rangeList, never replacing what
            // it already holds.
            JSONArray rang = data.getJSONArray("list");
            for (int i = 0; i < rang.length(); i++) {
                ItemBean bean2 = new ItemBean();
                bean2.region = rang.getJSONObject(i).optString("proaddr");
                bean2.promiseid = rang.getJSONObject(i).optInt("proid");
                bean2.name = rang.getJSONObject(i).optString("hosename");
                bean2.houseid = rang.getJSONObject(i).optInt("houseid");
                bean2.imagePath = rang.getJSONObject(i).optString("imgurl");
                rangeList.add(bean2);


            }
        } catch (JSONException e) {
            System.out.println("解析出错了额 ---------------------------->" + e);
            e.printStackTrace();
        }
        // Sits outside the try, so the views are filled even after a parse error, using whatever
        // the fields hold at that point.
        initBaseInfo();
    }

    public void showToast(String toastMsg) {
        Toast.makeText(this, toastMsg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Writes the parsed fields into the views. Everything inside the try stops at the first
     * exception, but the adapter is attached afterwards regardless.
     */
    private void initBaseInfo() {
        try {
            //卡类型
            this_card_type.setText(cardtypes);
            //1住宿券，2消费券
            if (cardtype == 1) {
                System.out.println("呵呵呵呵呵呵呵呵呵呵呵呵呵呵呵呵呵呵------------------------------->是住宿券");
                consume_ticket.setVisibility(View.GONE);
            } else if (cardtype == 2) {
                stay_ticket.setVisibility(View.GONE);
                System.out.println("呵呵呵呵呵呵呵呵呵呵呵呵呵呵呵呵呵呵------------------------------->是消费券");
            }

            //卡名字
            card_name.setText(cardname);

            //获取
            ImageLoader mImageLoader = VolleySingleton.getVolleySingleton(getApplicationContext()).getImageLoader();

            //卡图片
            mImageLoader.get("http://files.cardhost.example/" + imagePath, ImageLoader.getImageListener(exchange_card_details_image,
                    R.drawable.default_image, R.drawable.defeat), 600, 337);
            System.out.println("cardimg--------------------------------->" + "http://files.cardhost.example/" + imagePath);
            mImageLoader.get("http://files.cardhost.example/" + imagePath, ImageLoader.getImageListener(presented_by_logo,
                    R.drawable.default_image, R.drawable.defeat), 600, 337);
            //发卡方
            presented_by.setText(issuer);
            //固定金额
            price.setText("¥" + rentprice);
            //有效期
            if (vetime.isEmpty()) {
                validity_text.setText("有效期至：暂无");
            } else {
                validity_text.setText("有效期至：" + vetime);
            }
            //卡金额
            voucher_value.setText("¥" + Double.parseDouble(balance));

            //间夜有效期
            if (vetime.isEmpty()) {

                house_oucher_value.setText("有效期至：暂无");
            } else {
                house_oucher_value.setText("有效期至：" + vetime);

            }
            //计算的间夜
            house_time.setText((int) Double.parseDouble(balance) + "");

            //使用时间
            use_time.setText(vstime + "~" + vetime);
            //担保类型
            if (teetype == 1) {
                commitment_type.setText("现金担保");
            } else if (teetype == 2) {
                commitment_type.setText("信用担保");
            }
            //单价
            unit_price.setText("(¥" + pricee + "/晚)");
            //详情
            ddetails.setText(cardinfo);
        } catch (Exception e) {
            // Catches everything, so a bad field only stops the remaining view updates and never
            // stops the activity.
            System.out.println("总有那么几个打酱油的---------------------------------------->" + e);
        }

        // The adapter is built on the same rangeList object that parseJson filled.
        adapter = new ListAdapter(getApplicationContext(), rangeList);
        card_usable_range_listview.setAdapter(adapter);
    }

    @Override
    public void onClickListener(View v) {
        switch (v.getId()) {
            case R.id.exchang_order_back:
                finish();
                break;
            case R.id.reserve:
                Intent intent = new Intent();
                // After a successful parse this is the server's card id, not the intent extra.
                // balance is passed as the raw string.
                intent.putExtra("rentcardid", rentcardid);
                intent.putExtra("balance", balance);
                intent.setClass(getApplicationContext(), BuyCard.class);
                startActivity(intent);
                break;


        }


    }

    /**
     * Binds ItemBeans to business_card_details_item rows, with one name, cover image and location
     * per row. It loads images through the shared VolleySingleton ImageLoader.
     */
    class ListAdapter extends BaseAdapter {
        LayoutInflater inflater;
        ImageLoader mImageLoader;
        Context mContext;
        List<ItemBean> list;

        public ListAdapter(Context context, List<ItemBean> list) {
            this.list = list;
            this.mContext = context;
            this.inflater = LayoutInflater.from(context);
            this.mImageLoader = VolleySingleton.getVolleySingleton(mContext.getApplicationContext()).getImageLoader();
        }

        /**
         * Swaps the backing list and calls notifyDataSetInvalidated, which tells the list view to
         * drop its current data.
         */
        public void setDataSource(List<ItemBean> list) {
            this.list = list;
            notifyDataSetInvalidated();
        }

        public int getCount() {
            // A null list gives zero rows instead of throwing.
            return list == null ? 0 : list.size();
        }

        public Object getItem(int position) {
            // Positions at or beyond the size return null rather than throwing.
            return list != null && position < list.size() ? list.get(position) : null;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            Holder1 holder;
            // Inflates a row only when no recycled view is offered, and caches its child views in
            // a Holder1 tag so reused rows skip findViewById.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.business_card_details_item, parent, false);

                holder = new Holder1();

                holder.name = (TextView) convertView.findViewById(R.id.card_name);
                holder.imageView = (ImageView) convertView.findViewById(R.id.cover);
                holder.loation = (TextView) convertView.findViewById(R.id.location);
                convertView.setTag(holder);
            } else {
                holder = (Holder1) convertView.getTag();
            }

            // Rows beyond the list's size keep whatever a recycled view last showed.
            if (position < list.size()) {
                mImageLoader.get("http://files.cardhost.example/" + list.get(position).imagePath, ImageLoader.getImageListener(holder.imageView,
                        R.drawable.default_image, R.drawable.defeat), 600, 337);
                holder.name.setText(list.get(position).name);
                holder.loation.setText(list.get(position).region);

            }
            return convertView;
        }

    }

    /**
     * Holds one row's child views so getView can rebind a recycled row directly.
     */
    class Holder1 {
        ImageView imageView;
        TextView name;
        TextView loation;
    }
}
