/*
 * Posts a status change for one order and closes the requesting screen once the server accepts it.
 * The constructor captures the object type, target status, order number and host activity.
 * updateStatus shows a progress dialog and sends these values with the member ID and its Md5 key.
 * On code 200 it finishes the activity; otherwise it toasts the server's msg.
 */
package com.tallarel.holiday.order;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.tallarel.holiday.BaseActivity;
import com.tallarel.holiday.HelperUtils;
import com.tallarel.holiday.connector.Md5;
import com.tallarel.holiday.connector.NormalPostRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderOperation {

    private ProgressDialog dialog;

    int objectType;
    int statusType;
    String orderNO;
    /**
     * Serves as the context for the dialog, request queue and toast, and is the activity finished
     * after a successful update.
     */
    Activity activity;

    public OrderOperation(int objectType, int statusType, String orderNO, Activity activity) {
        this.objectType = objectType;
        this.statusType = statusType;
        this.orderNO = orderNO;
        this.activity = activity;
    }

    public void updateStatus(){
        dialog = HelperUtils.showProgressDialog(dialog, activity, "请求数据中...");

        String url = "http://203.0.113.10/hendujia//api/upROrderStatus.shtml";
        System.out.println(url);

        RequestQueue requestQueue = Volley.newRequestQueue(activity);

        final Map<String, String> params = new HashMap<String, String>();


        params.put("key",  Md5.getMD5String(BaseActivity.getID()));
        params.put("member",   BaseActivity.getID() );
        params.put("orderNO", orderNO );
        // type and status are sent as decimal text. OrderDetailsLease sends type 1 with status 2
        // or 3.
        params.put("type", objectType + "");
        params.put("status", statusType + "");

        Request<JSONObject> request = new NormalPostRequest(url, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                System.out.println("response -> " + response);

                try {
                    // Every branch dismisses the dialog: success before finishing the activity, a
                    // non-200 code before the toast, and a missing or non-numeric code in the
                    // catch.
                    if (200 == response.getInt("code"))
                    {
                       dialog.dismiss();
                       activity.finish();

                    }
                    else
                    {
                        dialog.dismiss();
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
                // On a network or HTTP failure, the dialog closes with no message and the activity
                // stays open.
                dialog.dismiss();
            }
        }, params);

        requestQueue.add(request);
    }
    public void showToast(String toastMsg) {
        Toast.makeText(activity, toastMsg, Toast.LENGTH_SHORT).show();
    }
}
