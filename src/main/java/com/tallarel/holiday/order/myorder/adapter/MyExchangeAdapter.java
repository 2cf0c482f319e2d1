/*
 * Feeds a list of exchange orders to an Android list view, one OrderBean per row, each drawn from
 * the order_lease_item layout. getView fills the row's image, name, card text, date range and
 * action button. The row and button listeners capture the position and read list only when
 * clicked. A status "2" order opens CommentPage, any other order opens OrderDetailsExchage, and a
 * status "1" button posts a cancellation through cancelOrder. On a code 200 reply the bean's
 * status becomes "4" in place, and notifyDataSetChanged redraws the row with its new label.
 */
package com.tallarel.holiday.order.myorder.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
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
import com.tallarel.holiday.R;
import com.tallarel.holiday.connector.Md5;
import com.tallarel.holiday.connector.NormalPostRequest;
import com.tallarel.holiday.connector.VolleySingleton;
import com.tallarel.holiday.order.CommentPage;
import com.tallarel.holiday.order.OrderBean;
import com.tallarel.holiday.order.OrderDetailsExchage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyExchangeAdapter extends BaseAdapter {

	Context mContext;
	ImageLoader mImageLoader;
	LayoutInflater inflater;
	/**
	 * The same list is read by getView and, later, by click listeners and cancelOrder, which
	 * changes its beans in place.
	 */
	List<OrderBean> list;
	int type;
	private ProgressDialog dialog;

	public MyExchangeAdapter(Context context) {
		this.mContext = context;
		inflater = LayoutInflater.from(context);
		// Uses the application context so the shared loader is not tied to the context of any one
		// screen.
		mImageLoader = VolleySingleton.getVolleySingleton(
				mContext.getApplicationContext()).getImageLoader();
	}

	/**
	 * Stores the caller's list reference as it is, so later changes to that list show up on the
	 * next redraw.
	 */
	public void setDataSource(List<OrderBean> list) {
		this.list = list;
		notifyDataSetInvalidated();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null instead of throwing for a null list or a position past the end.
		return list != null && position < list.size() ? list.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids follow rows rather than orders when the list
		// changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder1 holder;
		// Only a newly inflated row looks up its views; a recycled row gets its holder back from
		// the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.order_lease_item, parent,
					false);
			holder = new Holder1();
			holder.imageView = (ImageView) convertView.findViewById(R.id.cover);
			holder.price_layout = (LinearLayout) convertView
					.findViewById(R.id.price_layout);
			holder.name = (TextView) convertView
					.findViewById(R.id.order_name);
			holder.address = (TextView) convertView
					.findViewById(R.id.order_address);
			holder.time = (TextView) convertView.findViewById(R.id.order_time);
			holder.price = (TextView) convertView
					.findViewById(R.id.order_price);
			holder.label = (TextView) convertView.findViewById(R.id.label);
			// Exchange rows show no price, so the price block is hidden once, when the row is
			// inflated.
			holder.price_layout.setVisibility(View.GONE);
			holder.button_2 = (Button) convertView.findViewById(R.id.button_2);

			convertView.setTag(holder);
		} else {
			holder = (Holder1) convertView.getTag();
		}
		// Set on every call so recycled rows open the order they currently show
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Status "2" rows go to the comment page with orderType 1; rows with any other
				// status open the exchange details.
				if (list.get(position).status.equals("2")) {
					Intent intent = new Intent();
					intent.putExtra("orderNO", list.get(position).orderno);
					intent.putExtra("orderType", 1);
					// Needed because mContext may not be an Activity, and starting an activity
					// from such a context requires a new task.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setClass(mContext, CommentPage.class);
					mContext.startActivity(intent);
				} else {
					Intent intent = new Intent();
					intent.putExtra("orderNO", list.get(position).orderno);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setClass(mContext, OrderDetailsExchage.class);
					mContext.startActivity(intent);
				}
			}
		});
		if (position < list.size()) {
			// The bean's img value is appended to a fixed file host to build the cover image
			// address.
			String imgUrl = "http://file.example/" + list.get(position).img;

			// Shows default_image while loading and defeat on failure; 600 and 337 cap the size of
			// the decoded bitmap.
			mImageLoader.get(
					imgUrl,
					ImageLoader.getImageListener(holder.imageView,
							R.drawable.default_image, R.drawable.defeat), 600,
					337);
			holder.name.setText(list.get(position).hosename);
			holder.address.setText(list.get(position).card);
			// For example, an stime of 08-01 and an etime of 08-05 show as "08-01~08-05".
			holder.time.setText(list.get(position).stime + "~"
					+ list.get(position).etime);
			holder.label.setText("换");
			// The button label follows the status codes "1" to "4"; any other status sets no
			// label.
			if (list.get(position).status.equals("1")) {
				holder.button_2.setText("取消订单");
			} else if (list.get(position).status.equals("2")) {
				holder.button_2.setText("评论");
			} else if (list.get(position).status.equals("3")) {
				holder.button_2.setText("被拒绝");
			} else if (list.get(position).status.equals("4")) {
				holder.button_2.setText("已取消");
			}
			holder.button_2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// cancelOrder only sends the request, and status stays "1" until the reply, so
					// the status "2" check below does not fire in the same click.
					if (list.get(position).status.equals("1")) {

						cancelOrder(list.get(position));
					}
					if (list.get(position).status.equals("2")) {
						Intent intent = new Intent();
						intent.putExtra("orderNO", list.get(position).orderno);
						intent.putExtra("orderType", 1);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setClass(mContext, CommentPage.class);
						mContext.startActivity(intent);
					}
				}
			});

		}

		return convertView;
	}

	/**
	 * Asks the server to set this exchange order to status "4", then updates the row once the
	 * server accepts.
	 */
	private void cancelOrder(final OrderBean order) {
		String url = "http://203.0.113.10/app//api/upROrderStatus.shtml";
		System.out.println(url);
		RequestQueue requestQueue = Volley.newRequestQueue(mContext);
		Map<String, String> params = new HashMap<String, String>();
		// The key is the MD5 of the member id, sent alongside the plain id.
		params.put("key", Md5.getMD5String(BaseActivity.getID()));
		params.put("member", BaseActivity.getID());
		params.put("orderNO", order.orderno);
		params.put("type", "1");
		params.put("status", "4");
		Request<JSONObject> request = new NormalPostRequest(url,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						System.out.println("response -> " + response);
						try {
							// the row shows the order cancelled
							if (200 == response.getInt("code")) {
								order.status = "4";
								notifyDataSetChanged();
							}
							showToast(response.getString("msg"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}, params);
		// The request runs only after it is added to the queue; the queue is created by this call.
		requestQueue.add(request);
	}

	/**
	 * Shows the server's message briefly in the adapter's context.
	 */
	public void showToast(String toastMsg) {
		Toast.makeText(mContext, toastMsg, Toast.LENGTH_SHORT).show();
	}

}
