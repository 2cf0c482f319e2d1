/*
 * Lists the member's current sale listings, fetched from the server, in a ListViewForScrollView.
 * initData wires the back and new-listing buttons and calls getMyCard. A code-200 response goes to
 * parseMyCard, which fills cardList and then calls initCaedList to bind a new ListAdapter over it.
 * The new_selling button opens MyCard, and MyCard opens this screen after a successful sale.
 */
package com.tallarel.holiday.my.businessCard;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.tallarel.holiday.image.operation.ListViewForScrollView;
import com.tallarel.holiday.my.mypage.CardItemBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SellingManage extends BaseActivity {

  ImageButton selling_manage_back;
  Button new_selling;
  ListViewForScrollView selling_manage_listview;
  ListAdapter adapter;
  /**
   * Page number sent with the request; nothing in this class changes it from 1.
   */
  private int page = 1;
  private ProgressDialog dialog;
  /**
   * Filled by parseMyCard and shared by reference with the ListAdapter.
   */
  List<CardItemBean> cardList = new ArrayList<CardItemBean>();

  @Override
  public void initView(Bundle savedInstanceState) {
    this.setContentView(R.layout.selling_manage);
    selling_manage_back = (ImageButton) findViewById(R.id.selling_manage_back);
    new_selling = (Button) findViewById(R.id.new_selling);
    selling_manage_listview = (ListViewForScrollView) findViewById(R.id.selling_manage_listview);
  }

  @Override
  public void initData() {
    new_selling.setOnClickListener(this);
    selling_manage_back.setOnClickListener(this);
    getMyCard();
  }

  /**
   * Posts member, key and page to fetch the listings. Only a code-200 response is parsed; other
   * codes and errors just close the dialog.
   */
  private void getMyCard() {
    dialog = HelperUtils.showProgressDialog(dialog, this, "请求数据中...");
    String url = "http://203.0.113.10/app//api/getMyRentMen.shtml";
    System.out.println(url);
    RequestQueue requestQueue = Volley.newRequestQueue(this);

    Map<String, String> params = new HashMap<>();
    params.put("key", Md5.getMD5String(getID()));
    params.put("member", getID() + "");
    params.put("page", page + "");

    System.out.println("上传您的参数是----------------------------->" + params);
    Request<JSONObject> request = new NormalPostRequest(url,
        new Response.Listener<JSONObject>() {
          @Override
          public void onResponse(JSONObject response) {
            dialog.dismiss();
            System.out.println("response -> " + response);
            try {
              if (200 == response.getInt("code")) {
                dialog.dismiss();
                parseMyCard(response);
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
   * Unlike the card parser in MyCard, this also reads renttype, balance, rentprice, rentcardid and
   * teetype. On a JSONException the loop stops and only the message is printed. initCaedList still
   * binds whatever was added up to that point.
   */
  protected void parseMyCard(JSONObject response) {
    try {
      JSONObject obje = new JSONObject(response.toString());
      JSONArray sonArray = obje.getJSONArray("data");

      for (int i = 0; i < sonArray.length(); i++) {
        CardItemBean cardBean = new CardItemBean();
        cardBean.renttype = sonArray.getJSONObject(i).optInt("renttype");
        cardBean.cardtype = sonArray.getJSONObject(i).optInt("cardtype");
        cardBean.balance = sonArray.getJSONObject(i).optString("balance");
        cardBean.rentprice = sonArray.getJSONObject(i).optString("rentprice");
        cardBean.rentcardid = sonArray.getJSONObject(i).optString("rentcardid");
        cardBean.cardname = sonArray.getJSONObject(i).optString("cardname");
        cardBean.cardimg = sonArray.getJSONObject(i).optString("cardimg");
        cardBean.cardid = sonArray.getJSONObject(i).optInt("cardid");
        cardBean.validityetime = sonArray.getJSONObject(i).optString("validityetime");
        cardBean.teetype = sonArray.getJSONObject(i).optInt("teetype");
        cardList.add(cardBean);
      }
    } catch (JSONException e) {
      System.out.println("解析出错了额 ---------------------------->" + e);
    }
    initCaedList();
  }

  /**
   * Each call builds a new adapter over the same cardList rather than notifying an existing one.
   */
  private void initCaedList() {
    adapter = new ListAdapter(getApplicationContext(), cardList);
    selling_manage_listview.setAdapter(adapter);
  }

  @Override
  public void onClickListener(View v) {
    switch (v.getId()) {
    case R.id.selling_manage_back:
      finish();
      break;
    case R.id.new_selling:
      Intent intent = new Intent(SellingManage.this, MyCard.class);
      startActivity(intent);
      break;

    default:
      break;
    }
  }

  /**
   * Holds a row's child views in the row's tag, so recycled rows skip the findViewById lookups.
   */
  class Holder1 {
    ImageView imageView;
    TextView type;
    TextView time;
    TextView price;
    TextView card_name;
    TextView number;
  }

  class ListAdapter extends BaseAdapter {

    List<CardItemBean> list;
    Context mContext;
    LayoutInflater inflater;
    ImageLoader mImageLoader;

    /**
     * The application context passed in supplies both the inflater and the shared image loader.
     */
    public ListAdapter(final Context context, final List<CardItemBean> list) {
      this.list = list;
      mContext = context;
      this.inflater = LayoutInflater.from(context);
      this.mImageLoader = VolleySingleton.getVolleySingleton(mContext.getApplicationContext()).getImageLoader();
    }

    /**
     * Swaps in a new list and calls notifyDataSetInvalidated, which tells the list view that the
     * old data is no longer valid.
     */
    public void setDataSource(final List<CardItemBean> list) {
      this.list = list;
      this.notifyDataSetInvalidated();
    }

    @Override
    public int getCount() {
      return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
      return list != null && position < list.size() ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
      Holder1 holder = null;
      // Inflates and tags a row only when there is no view to recycle; otherwise it reuses the
      // holder stored in the recycled row's tag.
      if (convertView == null) {
        convertView = inflater.inflate(R.layout.business_card_home_item, parent, false);
        holder = new Holder1();
        holder.imageView = (ImageView) convertView.findViewById(R.id.card_cover);
        holder.type = (TextView) convertView.findViewById(R.id.commitment_type);
        holder.time = (TextView) convertView.findViewById(R.id.validity);
        holder.price = (TextView) convertView.findViewById(R.id.price);
        holder.number = (TextView) convertView.findViewById(R.id.house_time);
        holder.card_name = (TextView) convertView.findViewById(R.id.card_name);
        convertView.setTag(holder);

      } else {
        holder = (Holder1) convertView.getTag();
      }

      // Guards against an index past the list; such a row is returned without its fields being
      // set.
      if (position < list.size()) {
        mImageLoader.get("http://files.example/" + list.get(position).cardimg,
            ImageLoader.getImageListener(holder.imageView, R.drawable.default_image, R.drawable.defeat), 600, 337);
        // balance is parsed as a double and truncated toward zero, so "3.5" shows 3. An empty or
        // non-numeric balance throws NumberFormatException here.
        holder.number.setText((int) Double.parseDouble(list.get(position).balance) + "个房晚");
        holder.time.setText(list.get(position).validityetime + "到期");
        // renttype 1 and 2 get different suffixes after the price; any other value leaves the
        // price text as it already was.
        if (list.get(position).renttype == 1) {
          holder.price.setText(list.get(position).rentprice + "元(整卖)");
        } else if (list.get(position).renttype == 2) {
          holder.price.setText(list.get(position).rentprice + "元(零卖)");
        }
        holder.card_name.setText(list.get(position).cardname);
        // teetype 1 gets one guarantee label and every other value, including a missing field read
        // as 0, gets the other.
        if (list.get(position).teetype == 1) {
          holder.type.setText("现金担保");
        } else {
          holder.type.setText("信用担保");
        }
      }
      return convertView;
    }
  }
}
