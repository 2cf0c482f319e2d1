/*
 * Lets the user change the pay password in two server steps: the send button requests an SMS code,
 * and save posts the old and new passwords together with that code. Both calls build a Volley
 * NormalPostRequest whose form parameters identify the member by getID() and by a key that
 * Md5.getMD5String derives from it. The inner TimeCount shares the send button with the activity:
 * it greys and locks the button while a 60-second countdown runs after each send, then restores
 * it. Replies are JSON; msg is always toasted, and only code 200 from the save call closes the
 * screen.
 */
package com.tallarel.holiday.my.setting;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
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

/**
 * 功能：修改支付密码
 */
public class AmendPayPassword extends BaseActivity {
    //验证码
    EditText verification_code_ed;
    EditText old_password_ed;
    EditText new_password;
    ImageButton amend_pay_password_back;
    Button send_verification_code;
    Button save;
    private TimeCount time;
    private String TAG = "修改支付密码";
    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.amend_pay_password);
        send_verification_code = (Button) findViewById(R.id.send_verification_code);
        verification_code_ed = (EditText) findViewById(R.id.verification_code);
        amend_pay_password_back = (ImageButton) findViewById(R.id.amend_pay_password_back);
        old_password_ed = (EditText) findViewById(R.id.old_password_ed);
        new_password = (EditText) findViewById(R.id.new_password);
        save = (Button) findViewById(R.id.save);
        // 60000 ms total with a tick every 1000 ms gives about sixty one-second label updates;
        // this one instance is restarted on every send click.
        time = new TimeCount(60000, 1000);
    }

    @Override
    public void initData() {
        amend_pay_password_back.setOnClickListener(this);
        send_verification_code.setOnClickListener(this);
        save.setOnClickListener(this);
    }

    //获取验证码
    private void getVerification() {
        String url = "http://203.0.113.10/hendujia//api/getSMS.shtml";
        Log.d(TAG, url);
        // Volley runs the request asynchronously and delivers both listener callbacks on the main
        // thread, which is why they can toast and touch views directly.
        RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());
        Map<String, String> params = new HashMap<String, String>();
        params.put("key", Md5.getMD5String(getID()));
        params.put("member", getID()+"");
        // This screen passes smstype "4" and sends no mobile field, so the request carries only
        // the member identity.
        params.put("smstype","4");
        Request<JSONObject> request = new NormalPostRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                System.out.println("response -> " + response);
                try {
                    // msg is toasted before code is read; if msg is missing, the JSONException
                    // skips the rest and only a stack trace is printed.
                    showToast(response.getString("msg"));
                    response.getInt("code");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.d(TAG, "response -> " + response.toString());

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or parse failures are only logged, so the user sees no toast, and the
                // countdown started by the click keeps running.
                Log.e(TAG, error.getMessage(), error);
            }
        }, params);
        requestQueue.add(request);
    }

    public void showToast(String toastMsg) {
        Toast.makeText(this, toastMsg, Toast.LENGTH_SHORT).show();
    }

    //修改支付密码
    private void amendPayPassWord() {
        String url = "http://203.0.113.10/hendujia//api/setPayPwd.shtml";
        Log.d(TAG, url);
        RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());
        Map<String, String> params = new HashMap<String, String>();
        params.put("key", Md5.getMD5String(getID()));
        params.put("member", getID()+"");
        // Both password fields are trimmed before Md5.getPassString is applied, so "  abc " and
        // "abc" yield the same pwd value.
        params.put("pwd", Md5.getPassString(old_password_ed.getText().toString().trim()));
        params.put("cpwd",Md5.getPassString(new_password.getText().toString().trim()));
        // The code is sent as typed after trimming; a blank field posts an empty string.
        params.put("code",verification_code_ed.getText().toString().trim());
        Request<JSONObject> request = new NormalPostRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                System.out.println("response -> " + response);
                try {
                    showToast(response.getString("msg"));
                    // Only code 200 finishes the activity; any other code leaves the form filled,
                    // so the user can retry after reading the toast.
                    if (200 == response.getInt("code")) finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.d(TAG, "response -> " + response.toString());

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, error.getMessage(), error);
            }
        }, params);
        requestQueue.add(request);
    }
    @Override
    public void onClickListener(View v) {
        switch(v.getId()){
            //返回
            case R.id.amend_pay_password_back:
                finish();
                break;
            case R.id.send_verification_code:
                // The countdown starts before the request is queued, so the button stays locked
                // for 60 seconds even if the request later fails.
                time.start();
                getVerification();
                break;
            case R.id.save:
                amendPayPassWord();
                break;
        }
    }
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            //参数依次为总时长,和计时的时间间隔
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {//计时完毕时触发
            // Runs once all 60 seconds have elapsed, restoring the blue style and re-enabling
            // clicks so a new code can be requested.
            send_verification_code.setText("重新验证");
            send_verification_code.setClickable(true);
            send_verification_code.setBackground(getResources().getDrawable(R.drawable.blue_button_side_cricle5));
            send_verification_code.setTextColor(getResources().getColor(R.color.white));
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            // Clicking is disabled on every tick, so the button stays locked from the first tick
            // until onFinish.
            send_verification_code.setClickable(false);
            // Integer division truncates; for example, 45300 ms remaining shows "45秒".
            send_verification_code.setText(millisUntilFinished / 1000 + "秒");
            send_verification_code.setBackground(getResources().getDrawable(R.drawable.button_solid_side_gray_5));
            send_verification_code.setTextColor(getResources().getColor(R.color.gray));
        }
    }

    }
