/*
 * Lets the user search properties by keyword, pick one from the results, choose two numbers in a
 * dialog, and save that choice as a demand. Pressing search on the keyboard posts the trimmed
 * keyword to the server. The JSON reply is parsed into HouseItemBean rows appended to searchlist,
 * which SeachAdapter shows in the list. Tapping a row copies its proid, image URL and name into
 * fields, and the dialog's two pickers set my and others. The host activity's add_finish button
 * then broadcasts "com.senddemand", writes those fields to the "Demand" preferences and closes the
 * activity, so it saves whatever the last row tap and dialog left.
 */
package com.tallarel.holiday.addhouse;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.tallarel.holiday.BaseFragment;
import com.tallarel.holiday.HelperUtils;
import com.tallarel.holiday.R;
import com.tallarel.holiday.connector.Md5;
import com.tallarel.holiday.connector.NormalPostRequest;
import com.tallarel.holiday.connector.VolleySingleton;
import com.tallarel.holiday.image.operation.ListViewForScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddDemandOfEstateFragment extends BaseFragment {
    /**写入数据到本地信息文件的*/
    private String FILE = "Demand";
    /**
     * Created lazily in remember, so the preferences file is opened the first time a demand is
     * saved.
     */
    private SharedPreferences sp = null;
    TextView search_result_number;

    SeachAdapter adapter;
    EditText setting_demand_ed;
    ListViewForScrollView setting_demand_listview;
  String storage_data;
  /**搜索到房源数据的条数*/
  int total ;
/**
 * my and others hold the two picker values; mid, imgurl and estateName hold the tapped row. All
 * stay 0 or null until the user taps a row and confirms, and remember saves them as they are.
 */
private int my;
private int others;
private int mid;
private String imgurl;
private String estateName;
static String YES = "yes";
  /**
   * Shared by the adapter, the item click handler and parse. The adapter holds this same list
   * object, so clearing or filling it changes what the list shows once an adapter is set again.
   */
  List<HouseItemBean> searchlist = new ArrayList<HouseItemBean>();
  
  /**加载数据进度条*/
  private ProgressDialog dialog;

    /**
     * 初始化界面控件
     */
    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) {
        view = inflater.inflate(R.layout.setting_demand, container, false);
        setting_demand_ed = (EditText) view.findViewById(R.id.setting_demand_ed);
        setting_demand_listview = (ListViewForScrollView) view.findViewById(R.id.setting_demand_listview);
        search_result_number = (TextView) view.findViewById(R.id.search_result_number);

        return view;
    }

    /**
     * 初始化数据以及相关监听
     */
    @Override
    public void initData(Bundle savedInstanceState) {
        edit_Listener();

        
        // 列表项点击事件,点击后弹出比例选择对话框
        onItemLintener();
        BottomListener();
    }

    private void BottomListener() {
      // The button belongs to the host activity's layout, so the host must be AddDemand and must
      // contain add_finish, otherwise the cast or setOnClickListener fails.
      Button button = (Button)((AddDemand)getActivity()).findViewById(R.id.add_finish);
      button.setOnClickListener(new View.OnClickListener() {
          
          @Override
          public void onClick(View v) {
        	  System.out.println("点击了父类的按钮-------------------------");
            Intent intent =  new Intent();
            // The finished demand is announced by broadcast first. It is then stored with commit,
            // which writes synchronously, before the host activity is finished.
            intent.setAction("com.senddemand");
            getActivity().sendBroadcast(intent);
            Toast.makeText(context, "发送广播成功", Toast.LENGTH_SHORT).show(); 
            remember();
            getActivity().finish();
          }
      });
      
    }
    
    /***
     * 存入需求相关数据，如类型、比例、物业ID等
     */
    
    public  void remember() {
        if (sp == null) {
            sp = getActivity().getSharedPreferences(FILE, Context.MODE_PRIVATE);
        }
        // 获取編輯器對象
      SharedPreferences.Editor edit = sp.edit();
      // demand_type is always 1 for this fragment, and isMemory is set to "yes" to mark that a
      // demand has been stored.
      edit.putInt("demand_type", 1);
      edit.putInt("my", my);
      edit.putInt("others", others);
      edit.putInt("mid", mid);
      edit.putString("imgurl", imgurl);
      edit.putString("estateName", estateName);
      edit.putString("isMemory",YES);
        edit.commit();
    }
 

    /**
     * 输入框监听事件
     */
    public void edit_Listener() {

        setting_demand_ed.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                String search = setting_demand_ed.getText().toString();
                System.out.println("输入框输入的是----------->" + search);
                // Only the keyboard's search action starts a request. Other editor actions just
                // log the text, and returning false lets the default handling still run.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    System.out.println("按下了搜索!!");
                    // The request is asynchronous and Volley delivers its reply on the main
                    // thread, so the clear and rebind below run before parse adds rows. The list
                    // empties first, then shows only this search's results.
                    searchHouse();
                    searchlist.clear();
                    initSearchList();

                }
                return false;
            }
        });
        setting_demand_ed.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                System.out.println("你输入了 : " + s);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            public void afterTextChanged(Editable s) {}
        });
    }
    
    private void searchHouse() {
    	dialog = HelperUtils.showProgressDialog(dialog, getActivity(), "请求数据中...");
        String url = "http://203.0.113.10/holiday//api/getAppointChange.shtml"; //设置请求的url
        System.out.println(url);

        // A new request queue is created for every search.
        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());//请求队列
        
        Map<String,String> params=new HashMap<String,String>();//设置请求参数
        // key is the MD5 string of the member ID from getID(), and member is that ID itself.
        // nameKey is the trimmed keyword, and page is fixed at 1, so only the first page of
        // results is requested.
        params.put("key", Md5.getMD5String(getID()));
        params.put("member",getID() +"");
        params.put("nameKey", setting_demand_ed.getText().toString().trim());
        params.put("page", "1");


        final Request<JSONObject> myRequest= new NormalPostRequest(url, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
               // parse fills the list and writes the count message first. The block below then
               // overwrites that message from the reply's own "total", with a different text for
               // zero. If "total" is missing, getInt throws, the exception is logged, and parse's
               // message stays. Repeated dismiss calls have no further effect.
               parse(response);
               dialog.dismiss();
               System.out.println("response -> " + response);
               try {
                System.out.println("是否大于0 "+(response.getInt("total") > 0));
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
               try {
                // Example: a reply with total 3 shows the count message containing 3, while total
                // 0 shows the no-such-property message.
                if(response.getInt("total") > 0) {
                    search_result_number.setText("已搜索到+" + total + "条相关信息!");
                }
                else {
                     search_result_number.setText("没有该物业,请尝试更换关键字!");
                }
                if(200 == response.getInt("code")) {
                         dialog.dismiss();//请求到数据后消掉进度条;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                          dialog.dismiss();
            }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or server error, only the progress dialog is closed. The list stays
                // as the earlier clear left it, and the count message is unchanged.
                dialog.dismiss();
            }
        },params);
        
        requestQueue.add(myRequest);
    }
    /**
     * 对请求获取的数据进行解析
     * @param response 
     */
    private void parse(JSONObject response) {
        try {
            // The reply is copied into a new JSONObject through its string form. optInt gives 0
            // when "total" is absent, but getJSONArray throws when "data" is missing, which skips
            // the loop and the message and goes straight to the catch.
            JSONObject jsonObject = new JSONObject(response.toString());
            total = jsonObject.optInt("total");
            JSONArray dataArray = jsonObject.getJSONArray("data");
            for (int i = 0; i < dataArray.length(); i++) {
                HouseItemBean bean = new HouseItemBean();
                bean.proname = dataArray.getJSONObject(i).optString("proname");
                bean.proaddr = dataArray.getJSONObject(i).optString("proaddr");
                // Each row's image path is appended to a fixed host prefix. proid is stored in the
                // bean's co field, which the item click later saves as mid.
                bean.imgurl = "http://files.example/" + dataArray.getJSONObject(i).optString("imgurl");
                bean.co = dataArray.getJSONObject(i).optInt("proid");
                searchlist.add(bean);

            }
            System.out.println("搜到的数据有---------->"+total);
            System.out.println("rrrrrrr(total )rrrrr------------>" + total);
            if(total>0) {
                search_result_number.setText("已搜索到+"+total+"条相关信息!");}
            else {
                    search_result_number.setText("没有该物业,请点击添加物业!");
                }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        System.out.println("列表是-------------------->" + searchlist.toString());

        // Runs even when parsing failed, so the list is always rebound to whatever searchlist
        // holds.
        initSearchList();

    }
    
    private void initSearchList() {
        // A fresh adapter is built on every call, over the same searchlist object.
        adapter = new SeachAdapter(getActivity(), searchlist);
        setting_demand_listview.setAdapter(adapter);
    }

    private void onItemLintener() {
        setting_demand_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes searchlist directly, which matches the displayed rows because
                // the adapter shares that list.
                mid = searchlist.get(position).co;
                imgurl = searchlist.get(position).imgurl;
                estateName = searchlist.get(position).proname;
                showDialog();

            }
        });
    }



    private void showDialog() {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.exchange_proportion,
                null);
        // The dialog can be cancelled without pressing its button. In that case my and others keep
        // their previous values, since only the add_finish button inside it stores the picker
        // values.
        final Dialog dialog = new Dialog(getActivity());
        dialog.setCancelable(true);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.show();
        dialog.getWindow().setContentView(layout);

        final NumberPicker number_picker = (NumberPicker) layout.findViewById(R.id.number_1);
        // Both pickers range from 0 to 99 and start at 1. Confirming without changing them stores
        // my = 1 and others = 1.
        number_picker.setMinValue(0);
        number_picker.setMaxValue(99);
        number_picker.setValue(1);

        final NumberPicker number_picker_2 = (NumberPicker) layout.findViewById(R.id.number_2);
        number_picker_2.setMinValue(0);
        number_picker_2.setMaxValue(99);
        number_picker_2.setValue(1);

        Button close = (Button) layout.findViewById(R.id.add_finish);
        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                 my = number_picker.getValue();
                 others = number_picker_2.getValue();

            }
        });

        

    }

    /**
     * Adapter over the search results. getCount and getItem treat a null list as empty, and
     * getItem returns null for a position past the end.
     */
    class SeachAdapter extends BaseAdapter {

        List<HouseItemBean> list;
        Context mContext;
        LayoutInflater inflater;
        ImageLoader mImageLoader;
        public SeachAdapter(Context context, List<HouseItemBean> list) {
            super();
            this.list = list;
            mContext = context;
            inflater = LayoutInflater.from(context);
            mImageLoader = VolleySingleton.getVolleySingleton(mContext.getApplicationContext()).getImageLoader();
        }
        public void setDataSource(List<HouseItemBean> list) {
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
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            // A row view is inflated only when no recycled one is passed in. Its three child views
            // are cached in a Holder set as the view's tag, so recycled rows skip the lookups.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.assign_exchange_item, parent, false);
                holder = new Holder();
                holder.imageView = (ImageView) convertView.findViewById(R.id.lease_search_item_iamge);
                holder.title = (TextView) convertView.findViewById(R.id.lease_search_item_title);
                holder.subtitle = (TextView) convertView.findViewById(R.id.lease_search_item_subtitle);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            if (position < list.size()) {
                // Volley's ImageLoader shows default_image while loading and adv_4 if the load
                // fails, then sets the fetched bitmap on the row's ImageView.
                mImageLoader.get(list.get(position).imgurl, ImageLoader.getImageListener(holder.imageView, R.drawable.default_image,
                        R.drawable.adv_4));
                holder.title.setText(list.get(position).proname);
                holder.subtitle.setText(list.get(position).proaddr);
            }
            return convertView;
        }
    }
    /**
     * Caches one row's image view and its two text views so a recycled row can be refilled
     * directly.
     */
    class Holder {
        ImageView imageView;
        TextView title;
        TextView subtitle;
    }

    @Override
    public void onClick(View v) {        
    }
}
