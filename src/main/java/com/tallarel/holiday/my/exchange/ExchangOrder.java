/*
 * Shows the confirmation screen for an exchange order and submits it. getMessage reads exdemandid
 * and days from the Intent, and Getdata posts exdemandid to the card-info endpoint. parseJson
 * copies the reply into fields, and initDataa then fills both card panels, the ratio, the fee and
 * the balance. A TextWatcher on the night count recomputes the fee line, and the three payment
 * rows set pay_type to 1–3. On submit, toNext(int) checks the balance for pay_type 1;
 * createExchangeOrder then either hands balance payment to PayUtils or posts the order and passes
 * the returned signature to PayUtils.payOnline.
 */
package com.tallarel.holiday.my.exchange;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.tallarel.holiday.pay.PayUtils;

import java.math.BigDecimal;
import java.math.MathContext;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交 生成总订单
 */
public class ExchangOrder extends BaseActivity {

    /**
     * Set true by toNext(int) on every submit and cleared only when the balance check fails;
     * onClickListener reads it right afterwards to decide whether to create the order.
     */
    boolean whether_to_next = false;
    /**
     * Stays 0 until a payment row is tapped, then becomes 1 for balance, 2 for the zhifubao row
     * and 3 for the yinlian row; it is sent as paytype and switched on in toNext(int) and
     * createExchangeOrder.
     */
    int pay_type = 0;
    private ProgressDialog dialog;
    ImageLoader mImageLoader;
    Button submit_order;
    // 我的卡到期时间
    TextView my_card_deadline;
    // 我的卡的名字
    TextView my_card_name;
    //我的卡的担保类型
    TextView my_card_type;
    TextView pay_hint;
    ImageView my_card_image;
    ImageButton exchang_order_back;
    EditText exchang_number;
    //这个卡的 图
    ImageView exhcange_order_image;
    //这个卡的名字
    TextView this_card_name;
    TextView this_card_time;
    TextView this_card_assurance_type;
    TextView this_card_expire_time;
    private String ocimg, mcimg;
    //交换类型
    TextView exchange_type;
    //交换比例
    TextView exchange_proportion;
    TextView surplus;
    TextView pay_number;
    //余额
    private String balance;
    //手续费
    TextView exchang_price, exchang_price_hint;
    //交换需求 id
    private int exdemandid;
    // 拥有房晚
    private int have;
    //天数
    private int days;
    //卡的担保类型
    private int teetype, mteetype;
    //自己的 比例
    private int my;
    //对方的比例
    private int other;
    //整换时的交换房晚数
    private int onumber;
    //最小交换晚数
    private int mindays;

    // 可用房晚数
    private int mnumber;
    //交换类型
    private int extype;
    //手续费
    private int fee;
    // 卡那天到期
    private String ovetime;
    //我的 卡到期时间
    private String mvetime;
    //我的 卡名
    private String mcname, ocname;
    ImageView yinlian, zhifubao, yue;
    RelativeLayout yue_laout, zhifubao_layout, yinlian_layout;
    // 选择背景
    ImageView yinlian_image, zhifubao_image, yue_image;
    // 字体
    TextView yue_text, zhifubao_text, yinlian_text;
    TextView my_balance;

    /**
     * Only binds views; nothing is filled until the server answers, so every text view keeps its
     * layout default until initDataa runs.
     */
    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.exchange_order);
        submit_order = (Button) findViewById(R.id.submit_order);
        my_card_deadline = (TextView) findViewById(R.id.my_card_deadline);
        my_card_name = (TextView) findViewById(R.id.my_card_name);

        my_card_type = (TextView) findViewById(R.id.my_card_type);
        pay_hint = (TextView) findViewById(R.id.pay_hint);
        my_card_image = (ImageView) findViewById(R.id.my_card_image);

        exchang_order_back = (ImageButton) findViewById(R.id.exchang_order_back);
        exchang_number = (EditText) findViewById(R.id.exchang_number);

        exhcange_order_image = (ImageView) findViewById(R.id.exhcange_order_image);
        this_card_name = (TextView) findViewById(R.id.this_card_name);
        this_card_time = (TextView) findViewById(R.id.this_card_time);
        this_card_assurance_type = (TextView) findViewById(R.id.this_card_assurance_type);
        this_card_expire_time = (TextView) findViewById(R.id.this_card_expire_time);
        exchange_type = (TextView) findViewById(R.id.exchange_type);
        exchange_proportion = (TextView) findViewById(R.id.exchange_proportion);
        surplus = (TextView) findViewById(R.id.surplus);
        pay_number = (TextView) findViewById(R.id.pay_number);

        exchang_price = (TextView) findViewById(R.id.exchang_price);
        exchang_price_hint = (TextView) findViewById(R.id.exchang_price_hint);
        yue_laout = (RelativeLayout) findViewById(R.id.yue_laout);
        zhifubao_layout = (RelativeLayout) findViewById(R.id.zhifubao_layout);
        yinlian_layout = (RelativeLayout) findViewById(R.id.yinlian_layout);

        yue = (ImageView) findViewById(R.id.yue);
        zhifubao = (ImageView) findViewById(R.id.zhifubao);
        yinlian = (ImageView) findViewById(R.id.yinlian);

        yue_image = (ImageView) findViewById(R.id.yue_image);
        zhifubao_image = (ImageView) findViewById(R.id.zhifubao_image);
        yinlian_image = (ImageView) findViewById(R.id.yinlian_image);

        yue_text = (TextView) findViewById(R.id.yue_text);
        zhifubao_text = (TextView) findViewById(R.id.zhifubao_text);
        yinlian_text = (TextView) findViewById(R.id.yinlian_text);

        my_balance = (TextView) findViewById(R.id.my_balance);


    }

    @Override
    public void initData() {
        // Starts an asynchronous fetch whose answer arrives after the listeners below are
        // registered, so the text watcher is already active when initDataa sets the count in
        // whole-swap mode.
        getMessage();
        exchang_order_back.setOnClickListener(this);
        yue_laout.setOnClickListener(this);
        yue_laout.setOnClickListener(this);
        yue_laout.setOnClickListener(this);

        zhifubao_layout.setOnClickListener(this);
        yinlian_layout.setOnClickListener(this);


        zhifubao.setOnClickListener(this);
        yinlian.setOnClickListener(this);
        yue.setOnClickListener(this);

        yue_image.setOnClickListener(this);
        zhifubao_image.setOnClickListener(this);
        yinlian_image.setOnClickListener(this);

        yue_text.setOnClickListener(this);
        zhifubao_text.setOnClickListener(this);
        yinlian_text.setOnClickListener(this);

        submit_order.setOnClickListener(this);
        edit_Listener();

    }

    /**
     * Runs once, from parseJson, after the fields are filled; each image URL is the fixed file
     * host plus the ocimg or mcimg name, decoded at 600x337 with default_image as placeholder and
     * defeat on error.
     */
    private void initDataa() {
        mImageLoader = VolleySingleton.getVolleySingleton(getApplicationContext())
                .getImageLoader();
        mImageLoader.get("http://file.cardimg.example/" + ocimg, ImageLoader.getImageListener(exhcange_order_image, R.drawable.default_image, R.drawable.defeat), 600, 337);
        System.out.println("img  url->" + "http://file.cardimg.example/" + mcimg);
        mImageLoader.get("http://file.cardimg.example/" + mcimg, ImageLoader.getImageListener(my_card_image, R.drawable.default_image, R.drawable.defeat), 600, 337);
        this_card_name.setText(ocname);
        System.out.println("mcname------------>" + mcname);
        my_card_name.setText(mcname);
        System.out.println("teetype--------------------------->" + teetype);
        // teetype and mteetype values 1 and 2 map to cash and credit guarantee; any other value
        // leaves the layout text untouched.
        if (teetype == 1) {
            this_card_assurance_type.setText("现金担保");
        } else if (teetype == 2) {
            this_card_assurance_type.setText("信用担保");
        }
        System.out.println("mteetype--------------------------->" + mteetype);
        if (mteetype == 1) {
            my_card_type.setText("现金担保");
        } else if (mteetype == 2) {
            my_card_type.setText("信用担保");
        }

        this_card_expire_time.setText(ovetime + "到期");
        my_card_deadline.setText(mvetime + "到期");

        this_card_time.setText(days + "个房晚");
        // extype 0 lets the user type the night count and only shows the minimum unit; extype 1
        // locks the field to onumber.
        if (extype == 0) {
            exchange_type.setText("最小换住单位：" + mindays);
        } else if (extype == 1) {
            exchange_type.setText("交换方式：" + "\t整换");
            exchang_number.setEnabled(false);
            // This setText fires the watcher from edit_Listener, which sets input_number to
            // onumber for the later balance check and writes pay_number and exchang_price; the
            // next lines then overwrite both.
            exchang_number.setText(onumber + "");
            exchang_price.setText(fee + "元/晚x" + onumber + " = " + (fee *  onumber)+ "元");
            DecimalFormat decimalFormat = new DecimalFormat();
            // The amount is my*onumber/other in float, e.g. my 2, onumber 3, other 4 gives 6/4 =
            // 1.5; DecimalFormat drops trailing zeros, so 3.0 shows as 3, and an other of 0 yields
            // Infinity or NaN rather than an exception.
            float pay = ((float) (my * onumber) / other);
            pay_number.setText(decimalFormat.format(pay));

        }
        // Printed as other then my, the reverse of the order used in the pay formula above.
        exchange_proportion.setText("交换比例：\t" + other + "：" + my);

        surplus.setText("可用" + mnumber + "个房晚" + "," + "剩余" + have + "个房晚");

        my_balance.setText("当前余额：" + balance + " " + "元");

        exchang_price_hint.setText("交换手续费" + fee + "元/晚");
    }


    /**
     * exdemandid and days default to 0 when the extras are absent; days is only displayed, while
     * exdemandid keys both server requests.
     */
    private void getMessage() {
        Intent intent = getIntent();
        exdemandid = intent.getIntExtra("exdemandid", 0);
        days = intent.getIntExtra("days", 0);
        System.out.println("接收到的-exdemandid---------------->" + exdemandid);

        Getdata();
    }
    /**
     * Last parsed count: 0 until the field holds text, unchanged when the field is cleared, and
     * used as the night count in the balance check in toNext(int).
     */
    int input_number;
    public void edit_Listener() {

        exchang_number.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A non-empty edit shows the raw count as pay_number, not the ratio-based amount,
                // and fee times count as the fee line; e.g. fee 30 and "5" gives "30元/ 晚 X5 =
                // 150元". A count above have shows the over-limit hint.
                if (s.length() > 0) {
                    input_number = Integer.parseInt(s.toString());
                    pay_number.setText(input_number +"");
                    exchang_price.setText(fee + "元/ 晚 X" + input_number + " = " + (fee * input_number)+ "元");
                    if (input_number > have) {
                        pay_hint.setText("超出持有房晚数量");
                    } else {
                        pay_hint.setText("");
                    }
                    System.out.println("你输入了 : " + input_number);
                }else {
                    pay_hint.setText("");
                    pay_number.setText("");
                    exchang_price.setText("");
                }


            }
        });


    }

    /**
     * Builds a new Volley queue per call; key is the MD5 of the member id, sent along with the raw
     * id and exdemandid. A 200 code leads to parseJson, any other code toasts msg, and the error
     * listener does nothing, so the screen keeps its defaults.
     */
    private void Getdata() {
        String url = "http://203.0.113.10/hendujia//api/getExCoInFo.shtml";
        System.out.println(url);
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        Map<String, String> params = new HashMap<String, String>();
        params.put("key", Md5.getMD5String(getID()));
        params.put("member", getID() + "");
        params.put("exdemandid", exdemandid + "");
        System.out.println("上传的参数是---------->" + params.toString());
        Request<JSONObject> request = new NormalPostRequest(
                url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        System.out.println("response -> " + response);

                        try {
                            if (200 == response.getInt("code")) {
                                parseJson(response);

                            } else {
                                showToast(response.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }, params);
        requestQueue.add(request);
    }

    /**
     * optString and optInt fall back to "" and 0 for missing keys, while balance, have, teetype
     * and mteetype use getString and getInt, which throw. After such a throw, fields read so far
     * keep their new values, the rest keep their old ones, and initDataa still runs.
     */
    protected void parseJson(JSONObject response) {
        /**
         extype	交换方式 0：换住 1：整换
         my	本方的 比例
         mindays	最少交换房晚数
         mnumber	可用房晚数
         other	对方的比例
         onumber	整换时的交换房晚数
         fee	手续费（1房晚-xx元）
         balance	我的账户余额
         have	剩余房晚数
         */
        try {
            JSONObject mJsonObject = new JSONObject(response.toString());

            JSONObject data = mJsonObject.optJSONObject("data");
            ocname = data.optString("ocname");
            mcname = data.optString("mcname");

            ocimg = data.optString("ocimg");
            mcimg = data.optString("mcimg");

            ovetime = data.optString("ovetime");
            mvetime = data.optString("mvetime");
            extype = data.optInt("extype");
            my = data.optInt("my");
            mindays = data.optInt("mindays");
            mnumber = data.optInt("mnumber");
            other = data.optInt("other");
            onumber = data.optInt("onumber");
            fee = data.optInt("fee");
            balance  = data.getString("balance");
            System.out.println("balance------------------------------->" + balance);
            have = data.getInt("have");
            teetype = data.getInt("teetype");
            mteetype = data.getInt("mteetype");


        } catch (JSONException e) {
            e.printStackTrace();
            System.out.println("解析出错了________________------------->" + e);
        }

        initDataa();

    }

    public void showToast(String toastMsg) {
        Toast.makeText(this, toastMsg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Each payment option is four views (row, icon, text, check image) sharing one case; the
     * SelectButton index (0 balance, 1 zhifubao, 2 yinlian) is always one less than the pay_type
     * set beside it.
     */
    @Override
    public void onClickListener(View v) {
        switch (v.getId()) {
            case R.id.yinlian_layout:
            case R.id.yinlian:
            case R.id.yinlian_text:
            case R.id.yinlian_image:
                pay_type = 3;
                SelectButton(2);
                break;

            case R.id.zhifubao_layout:
            case R.id.zhifubao:
            case R.id.zhifubao_text:
            case R.id.zhifubao_image:
                SelectButton(1);
                pay_type = 2;

                break;
            case R.id.yue_laout:
            case R.id.yue:
            case R.id.yue_text:
            case R.id.yue_image:
                // 余额支付
                SelectButton(0);
                pay_type = 1;
                break;
            case R.id.exchang_order_back:
                finish();
                break;
            // With no row picked, pay_type is 0 and the order is still sent with paytype 0,
            // because toNext(int) only vetoes pay_type 1.
            case R.id.submit_order:
                // 生成订单 提交订单
                toNext(pay_type);
                if (whether_to_next) {
                    createExchangeOrder();
                }

                break;
        }
    }

    /**
     * Uses exdemandid and the card names loaded by parseJson plus the current field text; the
     * progress dialog is dismissed on every exit path: balance hand-off, success, JSON error and
     * network error.
     */
    private void createExchangeOrder() {
        dialog = HelperUtils.showProgressDialog(dialog, this, "请求数据中...");
        String url = "http://203.0.113.10/hendujia//api/setExCOder.shtml";
        System.out.println(url);
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        Map<String, String> params = new HashMap<String, String>();
        params.put("key", Md5.getMD5String(getID()));
        params.put("member", getID() + "");
        params.put("exdemandid", exdemandid + "");
        params.put("number", exchang_number.getText().toString().trim());//交换数量
        params.put("mcname", mcname); //我的卡名字
        params.put("ocname", ocname); //对方的卡名
        params.put("paytype", pay_type + "");//支付类型
        // Balance payment stops here, before any request is queued, and passes the same url and
        // params to PayUtils.payFromBalance.
        if (pay_type == 1) {
            // 余额支付: 输入支付密码后下单并支付
            dialog.dismiss();
            PayUtils.payFromBalance(this, url, params);
            return;
        }
        System.out.println("上传的参数是---------->" + params.toString());
        Request<JSONObject> request = new NormalPostRequest(
                url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        dialog.dismiss();
                        System.out.println("response -> " + response);
                        try {
                            // Only a 200 code moves on to online payment; any other code toasts
                            // the server's msg.
                            if (200 == response.getInt("code")) {
                                toNext(response);
                            } else {
                                showToast(response.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            dialog.dismiss();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dialog.dismiss();
                    }
                }, params);
        requestQueue.add(request);


    }

    /**
     * getJSONObject throws when data is missing, which the caller catches; missing ailPaySign or
     * notifyUrl inside data reach PayUtils as "".
     */
    protected void toNext(JSONObject response) throws JSONException {
        JSONObject data = response.getJSONObject("data");
        PayUtils.payOnline(this, data.optString("ailPaySign"), data.optString("notifyUrl"));
    }

    /**
     * Shows only the check image at position and hides the other two, so one marker is visible
     * after any tap; array order is balance, zhifubao, yinlian.
     */
    private void SelectButton(int position) {
        ImageView[] img = new ImageView[]{yue_image, zhifubao_image, yinlian_image};
        for (int i = 0; i < img.length; i++) {
            if (i == position) {
                img[i].setVisibility(View.VISIBLE);
            } else {
                img[i].setVisibility(View.GONE);
            }
        }

    }

    /**
     * Only type 1 is checked; every other type leaves whether_to_next true.
     */
    private void toNext(int type) {
        whether_to_next = true;
        switch (type) {
            case 1:
                // Balance and cost are both rounded to two significant digits before comparing:
                // balance "149" becomes 1.5E+2 and a cost of 30*5 = 150 also becomes 1.5E+2, so
                // they compare equal and the order goes ahead. compareTo returns 1 only when the
                // rounded cost is larger.
                double dd  = Double.parseDouble(balance);
                BigDecimal yue = new BigDecimal(dd, new MathContext(2));

                BigDecimal tt  = new BigDecimal(fee*input_number, new MathContext(2));
                System.out.println("需要支付的钱是--------------------->" +tt);
                System.out.println("你的余额是--------------------->" +yue);
                if (tt.compareTo(yue) == 1 ) {
                            Toast.makeText(this, "你的余额不足,请充值或选择其他支付方式...", Toast.LENGTH_SHORT).show();
                            whether_to_next = false;

                }

                break;
            default:
                break;

        }
    }
}
