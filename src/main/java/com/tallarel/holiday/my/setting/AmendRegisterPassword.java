/*
 * Changes the login password with a single request: save posts the trimmed old and new passwords,
 * each passed through Md5.getPassString, along with the member from getID() and a key derived from
 * it. It inflates the amend_pay_password layout and binds only the back button, the two password
 * fields and save, so no SMS code is involved. On code 200 it updates the stored password in the
 * LOGIN preferences, but only when RememberPassword is set there. The screen stays open after
 * success.
 */
package com.tallarel.holiday.my.setting;

import android.content.SharedPreferences;
import android.os.Bundle;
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
 * 功能：修改注册密码
 */
public class AmendRegisterPassword extends BaseActivity {
    ImageButton amend_pay_password_back;

    EditText old_password_ed;

    EditText new_password;

    Button save;
    private String TAG = "修改注册密码";

    @Override
    public void initView(Bundle savedInstanceState) {
        // Uses the same layout and view ids as AmendPayPassword; the code field and send button in
        // that layout are not bound here and get no listener.
        setContentView(R.layout.amend_pay_password);
        amend_pay_password_back = (ImageButton) findViewById(R.id.amend_pay_password_back);
        old_password_ed = (EditText) findViewById(R.id.old_password_ed);
        new_password = (EditText) findViewById(R.id.new_password);
        save = (Button) findViewById(R.id.save);
    }

    @Override
    public void initData() {
        amend_pay_password_back.setOnClickListener(this);
        save.setOnClickListener(this);
    }

    public void showToast(String toastMsg) {
        Toast.makeText(this, toastMsg, Toast.LENGTH_SHORT).show();
    }

    //修改注册密码
    private void amendRegisterPassWord() {
        String url = "http://203.0.113.10/hendujia//api/setUserPwd.shtml";
        Log.d(TAG, url);
        RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());
        Map<String, String> params = new HashMap<String, String>();
        params.put("key", Md5.getMD5String(getID()));
        params.put("member", getID()+"");
        // Both values are trimmed before hashing, so "  abc " and "abc" produce the same
        // parameter.
        params.put("pwd", Md5.getPassString(old_password_ed.getText().toString().trim()));
        params.put("cpwd",Md5.getPassString(new_password.getText().toString().trim()));
        Request<JSONObject> request = new NormalPostRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                System.out.println("response -> " + response);
                try {
                    // msg is toasted whatever the code; a missing msg throws before the preference
                    // update is reached.
                    showToast(response.getString("msg"));
                    // RememberPassword defaults to false, so when no choice was saved nothing is
                    // written.
                    SharedPreferences sp = getSharedPreferences("LOGIN", MODE_PRIVATE);
                    if (200 == response.getInt("code") && sp.getBoolean("RememberPassword", false)) {
                        // The stored value is recomputed from new_password as the field reads when
                        // the reply arrives, and commit writes synchronously before returning.
                        sp.edit().putString("user_passWord", Md5.getPassString(new_password.getText().toString().trim())).commit();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.d(TAG, "response -> " + response.toString());

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure only a log entry is made; the saved password is left unchanged.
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
            case R.id.save:
                amendRegisterPassWord();
                break;
        }
    }
}
