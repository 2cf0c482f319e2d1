/*
 * Login screen with two modes, chosen by which indicator image is visible: password login and SMS
 * code login. In password mode the password box holds either a fixed literal shown instead of the
 * saved password, with isChange false, or typed text, with isChange true. pwLogin sends the saved
 * transformed value in the first case and hashes the typed text in the second. In SMS mode,
 * getShortcutMessage requests a code and reveals the input box, and verificationLogin posts the
 * typed code. Both successful logins go through toHome, which writes the account, the userID and,
 * in password mode, the remember and auto-login settings to the LOGIN preferences before opening
 * HolidayMainActivity.
 */
package com.tallarel.holiday.login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.tallarel.holiday.BaseActivity;
import com.tallarel.holiday.HolidayMainActivity;
import com.tallarel.holiday.R;
import com.tallarel.holiday.connector.Md5;
import com.tallarel.holiday.connector.NormalPostRequest;
import com.tallarel.holiday.login.other.ForgetPassWord;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录
 * 
 */
public class Login extends BaseActivity {
    Button login;
    EditText user_ed;
    CheckBox auto_login;
    CheckBox remember_password;
    private String phone;
    private String password;
    boolean isAuto;
    private boolean isRemember;
    SharedPreferences sp;
    Button get_verification_code;
    EditText pw_ed;
    TextView passwd_login;
    TextView shortcut_login;
    TextView forget_paseeword;
    ImageView passwd_ImageView;
    ImageView shortcut_ImageView;
    /**
     * Set from the data field of a successful response and written to preferences by toHome.
     */
    String userID = "";
    int login_type = 0;
    /**
     * Becomes true whenever the password box text changes through its watcher; decides whether
     * pwLogin and toHome hash the box text or keep the saved value.
     */
    private boolean isChange = false;

    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.login);
        user_ed = (EditText) findViewById(R.id.username_ed);
        pw_ed = (EditText) findViewById(R.id.password_ed);
        login = (Button) findViewById(R.id.login);
        passwd_login = (TextView) findViewById(R.id.passwd_login);

        shortcut_login = (TextView) findViewById(R.id.shortcut_login);
        passwd_ImageView = (ImageView) findViewById(R.id.passwd_ImageView);
        shortcut_ImageView = (ImageView) findViewById(R.id.shortcut_ImageView);
        get_verification_code = (Button) findViewById(R.id.get_verification_code);
        auto_login = (CheckBox) findViewById(R.id.auto_login);
        remember_password = (CheckBox) findViewById(R.id.remember_password);
        forget_paseeword = (TextView) findViewById(R.id.forget_paseeword);
    }

    @Override
    public void initData() {

        login.setOnClickListener(this);
        passwd_login.setOnClickListener(this);
        shortcut_login.setOnClickListener(this);
        get_verification_code.setOnClickListener(this);
        forget_paseeword.setOnClickListener(this);
        // AutoLogin must run before editListener; otherwise its setText calls would fire the
        // watchers, setting isChange true and clearing the password box.
        AutoLogin();
        editListener();
        // The remember checkbox listener is attached after AutoLogin's setChecked, so isRemember
        // starts from preferences and then follows the box.
        chenckBoxListener();

    }
    
    private void editListener(){
    	pw_ed.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				// Any change, including a programmatic setText, marks the password as typed.
				isChange = true;
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				
			}
		});
    	user_ed.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				// Editing the account clears the password box; that clear fires the other watcher
				// and sets isChange true, so the saved password is not sent for a different
				// account.
				pw_ed.setText("");
			}
		});
    }

    // 监听多选框状态
    private void chenckBoxListener() {
        sp = getSharedPreferences("LOGIN", MODE_PRIVATE);

        // Only isRemember is tracked here; toHome reads auto_login directly from the checkbox.
        remember_password.setOnCheckedChangeListener((buttonView, isChecked) -> {
			System.out.println("是否记住密码------------------------------------------->"
					+ isChecked);
			isRemember = isChecked;
		});
    }

    private void AutoLogin() {
        sp = getSharedPreferences("LOGIN", MODE_PRIVATE);
        // Restores both checkboxes from preferences; on this screen requests start only from the
        // login button, so AutoLogin here only fills the form.
        isAuto = sp.getBoolean("AutoLogin", false);
        isRemember = sp.getBoolean("RememberPassword", false);

        remember_password.setChecked(isRemember);
        auto_login.setChecked(isAuto);
        if (isRemember) {
            phone = sp.getString("account", "");
            // toHome saved this already transformed by Md5.getPassString, so pwLogin sends it as
            // it is.
            password = sp.getString("user_passWord", "");
            user_ed.setText(phone);

            // The box gets a fixed literal, not the saved value; because isChange is still false,
            // pwLogin ignores this text.
            pw_ed.setText("123456");
        }
    }

    /**
     * 账号密码
     */
    private void pwLogin() {
        String url = "http://203.0.113.10/app//api/pwdLogin.shtml";
        System.out.println("url------------------------------------------>" + url);
        RequestQueue requestQueue = Volley
                .newRequestQueue(getApplicationContext());
        // 设置上传参数
        Map<String, String> params = new HashMap<>();
        params.put("key", Md5.getMD5String("0"));
        // The mobile number is read from the box at send time, not from the phone field.
        params.put("mobile", user_ed.getText().toString().trim());
        // 密码被修改过则加密输入的密码，否则使用保存的密码
        if (isChange) {
            // Typed text is hashed with Md5.getPassString before sending, the same transform
            // toHome uses when saving it.
            params.put("password", Md5.getPassString(pw_ed.getText().toString().trim()));
        } else {
            
            // When the box was never edited, the saved transformed password is sent; it is null if
            // RememberPassword was false when AutoLogin ran.
            params.put("password", password);
        }
        System.out.println("上传的参数是------------------------------------------>" + params.keySet());
        Request<JSONObject> request = new NormalPostRequest(url,
                response -> {
                    System.out.println("response -> " + response);
                    try {
                        showToast(response.getString("msg"));
                        // 登录成功
                        if (200 == response.getInt("code")) {
                            userID = response.optString("data");
                            // Cancels requests tagged MyTag on this queue before navigating; the
                            // queue is created per call, so it holds only this request.
                            requestQueue.cancelAll("MyTag");
                            toHome();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, error -> {
                }, params);
        // The tag lets the success handler cancel by tag; unlike the other requests, this one
        // keeps the default retry policy.
        request.setTag("MyTag");
        requestQueue.add(request);
    }

    /**
     * 账号短信（快捷）
     */
    private void verificationLogin() {
        String url = "http://203.0.113.10/app//api/smsLogin.shtml";
        System.out.println(url);
        RequestQueue requestQueue = Volley
                .newRequestQueue(getApplicationContext());
        // 设置上传参数
        Map<String, String> params = new HashMap<>();
        params.put("key", Md5.getMD5String("0"));
        params.put("member", "0");
        params.put("mobile", user_ed.getText().toString().trim());
        // The SMS code is read from pw_ed, which getShortcutMessage makes visible after a code is
        // sent.
        params.put("code", pw_ed.getText().toString().trim());
        System.out.println("上传的参数是------------------------------------------>" + params.keySet());
        Request<JSONObject> request = new NormalPostRequest(url,
                response -> {
                    System.out.println(userID);
                    System.out.println("response -> " + response);

                    try {
                        showToast(response.getString("msg"));
                        // 登录成功
                        if (200 == response.getInt("code")) {
                            userID = response.optString("data");
                            toHome();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, error -> {
                }, params);
        requestQueue.add(request);
        // Same 500000 ms timeout with one retry as the SMS code request.
        request.setRetryPolicy(new DefaultRetryPolicy(500 * 1000, 1, 1.0f));
    }

    /**
     * 获取短信验证码
     */
    private void getShortcutMessage() {
        String url = "http://203.0.113.10/app//api/getSMS.shtml";
        System.out.println("url------------------------------------------>" + url);
        RequestQueue requestQueue = Volley
                .newRequestQueue(getApplicationContext());
        // 设置上传参数
        Map<String, String> params = new HashMap<>();
        params.put("key", Md5.getMD5String("0"));
        // 手机号
        params.put("mobile", user_ed.getText().toString().trim());
        // 1:登录
        params.put("smstype", "1");
        // Unlike pwLogin, the whole map is printed, values included.
        System.out.println("上传的参数是------------------------------------------>" + params);
        Request<JSONObject> request = new NormalPostRequest(url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            showToast(response.getString("msg"));
                            // On success the request button hides and the input box appears; the
                            // returned data is passed to setID.
                            if (200 == response.getInt("code")) {
                                get_verification_code.setVisibility(View.GONE);
                                setID((response.optString("data")));
                                pw_ed.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        System.out.println("response -> " + response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }, params);
        // 500000 ms timeout with one retry; the 1.0 multiplier keeps the timeout from growing on
        // retry.
        request.setRetryPolicy(new DefaultRetryPolicy(500 * 1000, 1, 1.0f));
        requestQueue.add(request);
    }

    public void showToast(String toastMsg) {
        Toast.makeText(this, toastMsg, Toast.LENGTH_SHORT).show();
    }

    private void toHome() {
        // Runs after a successful login in either mode; the account and userID are always written,
        // the password settings only in password mode.
        sp = getSharedPreferences("LOGIN", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("account", user_ed.getText().toString().trim());
        editor.putString("userID", userID + "");
        // 如果密码登录
        if (passwd_ImageView.getVisibility() == View.VISIBLE) {
            System.out.println("密码登录");
            // With remember on, the password is rewritten only when it was typed, so an untouched
            // box keeps the value already saved; with remember off, the saved password is blanked.
            if (isRemember) {
            	if(isChange){
            		 editor.putString("user_passWord", Md5.getPassString(pw_ed.getText().toString().trim()));
            	}
            } else {
                editor.putString("user_passWord", "");
            }
            // Checkbox states are saved as shown, so First_Login's automatic login needs both
            // boxes ticked at this point.
            editor.putBoolean("RememberPassword", remember_password.isChecked());
            editor.putBoolean("AutoLogin", auto_login.isChecked());
        }
        // commit writes synchronously, before the next screen starts and reads these values.
        editor.commit();
        Intent intent = new Intent(this, HolidayMainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClickListener(View v) {
        switch (v.getId()) {
            case R.id.passwd_login:
                // Switching back to password mode restores the fixed text only when a password is
                // remembered; otherwise the box keeps what it had.
                if (isRemember) {
                    // 已记住密码时显示占位密码
                    pw_ed.setText("123456");
                    // Reset after the setText above, because that setText fires the watcher and
                    // sets isChange true.
                    isChange = false;
                }

                passwd_ImageView.setVisibility(View.VISIBLE);
                shortcut_ImageView.setVisibility(View.GONE);
                get_verification_code.setVisibility(View.GONE);
                pw_ed.setVisibility(View.VISIBLE);
                break;
            case R.id.shortcut_login:

                // This clear fires the watcher and sets isChange true; the box stays hidden until
                // a code is requested.
                pw_ed.setText("");
                passwd_ImageView.setVisibility(View.GONE);
                shortcut_ImageView.setVisibility(View.VISIBLE);
                get_verification_code.setVisibility(View.VISIBLE);
                pw_ed.setVisibility(View.GONE);
                break;
            case R.id.get_verification_code:
                // 获取验证码
                System.out.println("点击了获取验证码!!");
                getShortcutMessage();
                break;
            case R.id.forget_paseeword:
                Intent intent = new Intent(this, ForgetPassWord.class);
                // Passes the current account text as the phone extra.
                intent.putExtra("phone", user_ed.getText().toString().trim());
                startActivity(intent);
                break;
            case R.id.login:
                phone = user_ed.getText().toString().trim();
                System.out.println("你输入的手机号是--------------->" + phone);
                // The visible indicator image, not a flag, decides the login mode; toHome checks
                // it the same way.
                if (passwd_ImageView.getVisibility() == View.VISIBLE) {
                    // 密码登录
                    pwLogin();
                    System.out.println("密码登录");

                } else {
                    verificationLogin();
                    System.out.println("短信登录");
                }
                break;

        }

    }

    // 按返回键直接退出程序
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity and then ends the process with System.exit.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            System.exit(0);
            return false;
        }
        return false;
    }
}
