/*
 * Binds a list of TenderBean entries to rows that show an image, name, dates, price range, city
 * and room count, plus labels chosen from type codes. Each row has two buttons: tender opens
 * StayHouseInfo for that entry's seekrentid, and abandon posts a cancel request. On a 200 reply
 * the entry is removed from the held list and the view is refreshed, so the list passed to
 * setDataSource is changed in place.
 */
package com.tallarel.holiday.my.posthaste;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TenderListAdapter extends BaseAdapter {

	/**
	 * Held by reference, not copied, so colseOrder removes from the very list object the caller
	 * passed in.
	 */
	List<TenderBean> list;
	private Context context;
	ImageLoader mImageLoader;
	/**
	 * Progress dialog reused across cancel requests through HelperUtils.showProgressDialog.
	 */
	private ProgressDialog dialog;

	public TenderListAdapter(Context context) {
		this.context = context;
		this.mImageLoader = VolleySingleton.getVolleySingleton(context.getApplicationContext()).getImageLoader();
	}

	public void setDataSource(List<TenderBean> list) {
		this.list = list;
		// Invalidated tells the list view the old data is gone entirely, unlike the
		// notifyDataSetChanged used after a single removal.
		notifyDataSetInvalidated();
	}

	@Override
	public int getCount() {
		// A null list, as before setDataSource is called, shows no rows.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// Out-of-range positions return null instead of throwing.
		return list == null || position >= list.size() ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		viewHolder holder;
		// Child views are looked up once when a row is inflated and cached in its tag for recycled
		// rows.
		if (convertView == null) {
			holder = new viewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.competitive_tender_item, null);

			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.address = (TextView) convertView.findViewById(R.id.address);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.estate_type = (TextView) convertView.findViewById(R.id.estate_type);
			holder.house_type = (TextView) convertView.findViewById(R.id.house_type);
			holder.house_number = (TextView) convertView.findViewById(R.id.house_number);
			holder.tender = (Button) convertView.findViewById(R.id.tender);
			holder.abandon = (Button) convertView.findViewById(R.id.abandon);

			convertView.setTag(holder);
		} else
			holder = (viewHolder) convertView.getTag();

		// A position past the end returns the row unchanged, still showing whatever it displayed
		// before.
		if (position < list.size()) {
			// Requests the image at most 200x200, showing default_image while it loads and defeat
			// if the load fails.
			mImageLoader.get("http://file.example/" + list.get(position).img,
					ImageLoader.getImageListener(holder.icon, R.drawable.default_image, R.drawable.defeat), 200, 200);
			holder.name.setText(list.get(position).name);
			holder.time.setText(list.get(position).checkin + "~" + list.get(position).checkout);
			// Produces a range such as ¥100~ ¥300 from sprice and eprice.
			holder.price.setText("¥" + list.get(position).sprice + "~ ¥" + list.get(position).eprice);
			holder.address.setText(list.get(position).cityname);
			holder.house_number.setText(list.get(position).roomnumber);
			// 0 不限 1公寓 2别墅 3洋房 4民宿 5移动房源 6酒店
			switch (Integer.parseInt(list.get(position).protype)) {
			// Codes are parsed from strings; a code without a case sets nothing, so a recycled row
			// keeps the previous row's label.
			case 0:
				holder.estate_type.setText("不限");
				break;
			case 1:
				holder.estate_type.setText("公寓");
				break;
			case 2:
				holder.estate_type.setText("别墅");
				break;
			case 3:
				holder.estate_type.setText("洋房");
				break;
			case 4:
				holder.estate_type.setText("民宿");
				break;
			case 5:
				holder.estate_type.setText("移动房源");
				break;
			case 6:
				holder.estate_type.setText("酒店");
				break;
			}
			// 0 不限 1整套房子 2独立房子 3合住房间
			switch (Integer.parseInt(list.get(position).roomtype)) {
			// Same handling as the property type: an unmatched code leaves the label as it was.
			case 0:
				holder.house_type.setText("不限");
				break;
			case 1:
				holder.house_type.setText("整套房子");
				break;
			case 2:
				holder.house_type.setText("独立房子");
				break;
			case 3:
				holder.house_type.setText("合住房间");
				break;
			}
			// 竞标
			holder.tender.setOnClickListener(new View.OnClickListener() {

				// The entry is looked up at click time by the index fixed when the row was bound.
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("seekrentid", list.get(position).seekrentid);
					intent.setClass(context, StayHouseInfo.class);
					context.startActivity(intent);
				}
			});
			// 撤销
			holder.abandon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Passes both the id to cancel and the row index to remove if the server
					// accepts.
					colseOrder(list.get(position).seekrentid, position);
				}
			});
		}

		return convertView;
	}
	
	/**
	 * Posts a cancel for one seekrentid; the dialog is dismissed on every path: success, a JSON
	 * error and a network error.
	 */
	private void colseOrder(String seekrentid, final int position) {
		dialog = HelperUtils.showProgressDialog(dialog, context, "请求数据中...");
		String url = "http://203.0.113.10/hendujia//api/cancelSeek.shtml";

		System.out.println(url);
		RequestQueue requestQueue = Volley.newRequestQueue(context);
		Map<String, String> params = new HashMap<String, String>();

		// Same key and member pair as the other requests, read from the static
		// BaseActivity.getID().
		params.put("key", Md5.getMD5String(BaseActivity.getID()));
		params.put("member", BaseActivity.getID() + "");
		params.put("seekrentid", seekrentid);

		System.out.println("上传的参数是---------->" + params.toString());

		Request<JSONObject> request = new NormalPostRequest(url, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				System.out.println("response获取抢单列表-> " + response.toString());
				try {
					dialog.dismiss();
					if (200 != response.getInt("code"))
						showToast(response.getString("msg"));
					else {
						// Removes by the index captured at bind time; cancelling index 2 of 5
						// leaves 4 entries, and the later rows shift up one.
						list.remove(position);
						notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					dialog.dismiss();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				System.out.println("error____------------------------------------>" + error);
				dialog.dismiss();
			}
		}, params);
		requestQueue.add(request);

	}

	public void showToast(String toastMsg) {
		Toast.makeText(context, toastMsg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Cache of one row's child views, stored in that row's tag.
	 */
	class viewHolder {

		ImageView icon;
		TextView name;
		TextView time;
		TextView address;
		TextView price;
		TextView estate_type;
		TextView house_type;
		TextView house_number;
		Button tender;
		Button abandon;
	}

}
