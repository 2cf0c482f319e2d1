/*
 * Shows the member's houses, fetched by one POST request, and opens SettingCommitment for the
 * tapped house. initView binds the layout first, and then initData wires the back button, starts
 * Getdata and sets the item click listener. The response callback parses the data array into the
 * shared list field, and initListView hands that list to a new ListAdapter. ToNext reads the same
 * list by click position to get the house id, so the row order and the list order must stay the
 * same.
 */
package com.tallarel.holiday.my.mypage;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MayCommitmentHouseList extends BaseActivity {
	ImageButton commitent_back;
	ListAdapter adapter;
	ListView may_commitment_house_list;
	/**
	 * Filled by parseJson, shown by ListAdapter and read by ToNext, so a row's position is also
	 * its index here.
	 */
	List<ItemBean> list = new ArrayList<ItemBean>();
	/**
	 * Reused by HelperUtils.showProgressDialog on each load and dismissed in every response and
	 * error path.
	 */
	private ProgressDialog dialog;

	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.may_commitment_list_page);
		commitent_back=(ImageButton) findViewById(R.id.commitent_back);
		may_commitment_house_list=(ListView) findViewById(R.id.may_commitment_house_list);
	}
	@Override
	public void initData() {
		commitent_back.setOnClickListener(this);
		Getdata();
		ItemOnclickListener();
	}
	
	/**
	 * The listener can be set before data arrives, because rows exist only once initListView has
	 * set the adapter.
	 */
	private void ItemOnclickListener() {
		may_commitment_house_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				ToNext(arg2);

			}
		});
	}
	
	/**
	 * pos is the row position, which indexes list directly, so tapping the third row sends
	 * list.get(2).number as the houseID extra.
	 */
	private void ToNext(int pos) {
		Intent intent=new Intent() ;
		intent.putExtra("houseID", list.get(pos).number);
		intent.setClass(this, SettingCommitment.class);
		startActivity(intent);
	}

	/**
	 * The key parameter is Md5.getMD5String of getID(), and member is getID() as text. Volley
	 * delivers both callbacks on the main thread, so they may touch the views.
	 */
	private void Getdata() {
		dialog = HelperUtils.showProgressDialog(dialog, this, "请求数据中...");
		String url = "http://203.0.113.10/holiday//api/getMyPHouse.shtml";
		System.out.println(url);
		RequestQueue requestQueue = Volley.newRequestQueue(this);
		Map<String, String> params = new HashMap<String, String>();
		params.put("key", Md5.getMD5String(getID()));
		params.put("member", getID() + "");
		System.out.println("上传的参数是---------->" + params.toString());
		Request<JSONObject> request = new NormalPostRequest(url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
							dialog.dismiss();
						System.out.println("response -> " + response);
						try {
							// If code is absent, getInt throws a JSONException, which the catch
							// below handles by only dismissing the dialog and logging.
							if (200 == response.getInt("code")) {
								parseJson(response);
							} else {
								showToast(response.getString("msg"));
							}
						} catch (JSONException e) {
							dialog.dismiss();
							e.printStackTrace();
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
	
	public void showToast(String toastMsg) {
		Toast.makeText(this, toastMsg, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * img is read with optString and so may be missing, but name and houseid are required:
	 * getString or getInt throws on a missing key. That stops the loop and keeps the items already
	 * added.
	 */
	private void parseJson(JSONObject response) {
		JSONArray jsonArray;
		try {
			JSONObject jSon = new JSONObject(response.toString());
			jsonArray = jSon.getJSONArray("data");
			System.out.println("jsonArray.length()--------------->" + jsonArray.length());
			for (int i = 0; i < jsonArray.length(); i++) {
				ItemBean hotelAdBean = new ItemBean();
				hotelAdBean.imagePath = jsonArray.getJSONObject(i).optString("img");
				hotelAdBean.name=jsonArray.getJSONObject(i).getString("name");
				hotelAdBean.number=jsonArray.getJSONObject(i).getInt("houseid");
				list.add(hotelAdBean);
				System.out.println("imagePath----------->" + hotelAdBean.imagePath);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Runs even after a parse error, so whatever was parsed before the failure is still shown.
		initListView();
	}

	private void initListView() {
		adapter=new ListAdapter(this, list);
		may_commitment_house_list.setAdapter(adapter);
	}
	
	/**
	 * Keeps the list reference it is given, so later changes to the activity's list are visible to
	 * it.
	 */
	class ListAdapter extends BaseAdapter {
		Context mContext;
		LayoutInflater inflater;
		ImageLoader mImageLoader;
		List<ItemBean> list;

		public ListAdapter(Context context, List<ItemBean> items) {
			this.list = items;
			mContext = context;
			inflater = LayoutInflater.from(mContext);
			mImageLoader = VolleySingleton.getVolleySingleton(mContext.getApplicationContext()).getImageLoader();
		}

		/**
		 * Swaps in another list and invalidates the data set, so the ListView rebuilds its rows
		 * from the new list.
		 */
		public void setDataSource(List<ItemBean> list) {
			this.list = list;
			notifyDataSetInvalidated();
		}

		public int getCount() {
			if (list == null) {
				return 0;
			}
			return list.size();
		}

		public Object getItem(int position) {
			if (list != null && position < list.size()) {
				return list.get(position);
			}
			return null;
		}
		
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates a row only when no recycled view is given, and stores a ViewHolder in the tag
		 * so that reused rows skip findViewById.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder item;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.my_commitment_item, parent, false);
				item = new ViewHolder();
				item.textView = (TextView) convertView.findViewById(R.id.my_house_name);
				item.imageView = (ImageView) convertView.findViewById(R.id.myhouse_item_image);
				convertView.setTag(item);
			} else {
				item = (ViewHolder) convertView.getTag();
			}
			if (position < list.size()) {
				// Shows default_image while loading and defeat on failure. The last two arguments
				// are the maximum width and height that Volley decodes the bitmap to.
				mImageLoader.get("http://files.example/" + list.get(position).imagePath,
							ImageLoader.getImageListener(item.imageView, R.drawable.default_image, R.drawable.defeat),600, 337);
				item.textView.setText(list.get(position).name);
			}
			return convertView;
		}

	}
	
	class ViewHolder {
		ImageView imageView;
		TextView textView;
	}

	@Override
	public void onClickListener(View v) {
		switch (v.getId()) {
		case R.id.commitent_back:
			finish();
			break;

		default:
			break;
		}
	}

}
