/*
 * Collects the terms of a card exchange demand and posts them. getMessage takes promiseid and
 * mypromID from the Intent, the radio group sets renttype, and a dialog with two number pickers
 * sets the my:others ratio. The night count and per-night fee are read straight from their fields
 * at submit time. A 200 reply finishes the activity; any other code shows the server message.
 */
package com.tallarel.holiday.my.exchange;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.tallarel.holiday.BaseActivity;
import com.tallarel.holiday.R;
import com.tallarel.holiday.connector.Md5;
import com.tallarel.holiday.connector.NormalPostRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ExchangeCardDemandNext extends BaseActivity {

    private int promiseid;
    private int mypromID;
    //  0：换住 1：整换
    private int renttype;
    ImageButton exchange_card_demand_next_back;
    TextView manage;
    RadioGroup exchange_type_radio_group;
    //最小交换房晚
    EditText exchange_number_ed;
    Button exchange_proportion;
    /**
     * Both sides start at 1, so submitting without opening the ratio dialog sends 1:1.
     */
    private int my = 1;
    private int others = 1;
    //每房晚手续费
    EditText commitment_number_ed;
    Switch whether_commitment;
    RelativeLayout commitment_number_layout;
    Button confirm;

    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.exchange_card_demand_next);
        exchange_card_demand_next_back = (ImageButton) findViewById(R.id.exchange_card_demand_next_back);
        manage = (TextView) findViewById(R.id.manage);
        exchange_type_radio_group = (RadioGroup) findViewById(R.id.exchange_type_radio_group);
        exchange_number_ed = (EditText) findViewById(R.id.exchange_number_ed);
        exchange_proportion = (Button) findViewById(R.id.exchange_proportion);
        whether_commitment = (Switch) findViewById(R.id.whether_commitment);
        commitment_number_layout = (RelativeLayout) findViewById(R.id.commitment_number_layout);
        commitment_number_ed = (EditText) findViewById(R.id.commitment_number_ed);
        confirm = (Button) findViewById(R.id.confirm);


    }

    @Override
    public void initData() {

        exchange_card_demand_next_back.setOnClickListener(this);
        manage.setOnClickListener(this);
        confirm.setOnClickListener(this);
        exchange_proportion.setOnClickListener(this);

        getMessage();
        exchangeType();

    }

    private void getMessage() {
        Intent intent = getIntent();
        promiseid = intent.getIntExtra("promiseid", 0);
        mypromID = intent.getIntExtra("mypromID", 0);

    }

    /**
     * radio_button_1 maps to 1 and radio_button_2 to 0; any other checked id leaves renttype
     * unchanged.
     */
    private void exchangeType() {
        exchange_type_radio_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                if (checkedId == R.id.radio_button_1) {
                    renttype = 1;
                    //整换
                } else if (checkedId == R.id.radio_button_2) {
                    //换住
                    renttype = 0;
                }
            }
        });

    }

    /**
     * Each opening builds a new dialog whose pickers range over 0–99 and reset to 1, not to the
     * last chosen values.
     */
    private void showDialog() {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.exchange_proportion, null);
        final Dialog dialog = new Dialog(this);
        dialog.setCancelable(true);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.show();
        dialog.getWindow().setContentView(layout);
        final NumberPicker number_picker = (NumberPicker) layout.findViewById(R.id.number_1);
        number_picker.setMinValue(0);
        number_picker.setMaxValue(99);
        number_picker.setValue(1);
        final NumberPicker number_picker_2 = (NumberPicker) layout.findViewById(R.id.number_2);
        number_picker_2.setMinValue(0);
        number_picker_2.setMaxValue(99);
        number_picker_2.setValue(1);
        Button close = (Button) layout.findViewById(R.id.add_finish);

        // Values are committed only when add_finish is pressed; closing the dialog another way
        // leaves my, others and the button text as they were. 0 is selectable, so a ratio such as
        // 0:3 can be sent.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                System.out.println("my--------------------------------------->" + number_picker.getValue());
                System.out.println("others--------------------------------------->" + number_picker_2.getValue());
                my = number_picker.getValue();
                others = number_picker_2.getValue();
                exchange_proportion.setText(my + "：" + others);

            }
        });

    }

    /**
     * number and price go as the trimmed field text, empty strings included; promiseid is sent as
     * opromID and renttype as type. A new Volley queue is built per call, and the error listener
     * does nothing.
     */
    private void submit() {
        String url = "http://203.0.113.10/hendujia//api/setCardDem.shtml";
        System.out.println(url);
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        Map<String, String> params = new HashMap<String, String>();
        params.put("key", Md5.getMD5String(getID()));
        params.put("member", getID() + "");
        params.put("mypromID", mypromID + "");
        params.put("type", renttype + "");
        params.put("opromID", promiseid + "");
        params.put("number", exchange_number_ed.getText().toString().trim());
        params.put("my", my + "");
        params.put("other", others + "");
        params.put("price", commitment_number_ed.getText().toString().trim());
        System.out.println("上传的参数是---------->" + params.toString());
        Request<JSONObject> request = new NormalPostRequest(
                url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        System.out.println("response -> " + response);
                        try {
                            if (200 == response.getInt("code")) {
                                toNext();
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
     * Success closes this screen and returns to whichever screen started it.
     */
    protected void toNext() {
        finish();

    }

    public void showToast(String toastMsg) {
        Toast.makeText(this, toastMsg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClickListener(View v) {
        switch (v.getId()) {
            case R.id.exchange_card_demand_next_back:
                finish();
                break;
            // Opens ExchangeManage on top without finishing this screen.
            case R.id.manage:
                Intent intent = new Intent(getApplicationContext(), ExchangeManage.class);
                startActivity(intent);
                break;
            case R.id.confirm:

                submit();


                break;
            case R.id.exchange_proportion:
                showDialog();
                break;

        }
    }


}
