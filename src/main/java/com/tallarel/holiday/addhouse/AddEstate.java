/*
 * Collects a new property's name, type, environment tags, description, map location and up to
 * three photos, then posts them and opens the room screen with the returned id. On start,
 * getEstateInfo fetches the allowed types and environments, and data() turns them into the two
 * selectable grids. Each photo slot goes through a chooser dialog, then the camera or gallery,
 * then the system crop activity, then an immediate upload. The returned URL is stored in imageList
 * at the slot index held in pitch_on. Pressing next gathers the form into fields with
 * ititSublitData and then sends them with submit, so that order of calls matters.
 */
package com.tallarel.holiday.addhouse;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tallarel.holiday.BaseActivity;
import com.tallarel.holiday.HelperUtils;
import com.tallarel.holiday.R;
import com.tallarel.holiday.connector.Md5;
import com.tallarel.holiday.connector.NormalPostRequest;
import com.tallarel.holiday.home.adapter.ItemBean;
import com.tallarel.holiday.image.operation.MyGridView;
import com.tallarel.holiday.image.operation.ProgressView;
import com.tallarel.holiday.map.MapLocation;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//添加物业
public class AddEstate extends BaseActivity{
	
	 /**
	  * Request codes that route onActivityResult: camera and gallery results both lead to a crop,
	  * and only a successful crop triggers an upload.
	  */
	 private static final int PHOTO_REQUEST_TAKEPHOTO = 10;// 拍照
     private static final int PHOTO_REQUEST_GALLERY = 20;// 从相册中选择
     private static final int PHOTO_REQUEST_CUT = 30;// 结果
     
     
	EditText estate_name_ed;//物业名称输入框
 	
	EditText description_ed;//物业描述输入框
 	
	EditText address_ed;//地址输入框
 	
	ImageButton back;//返回按钮
 	
	private ImageButton map;//地址地图按钮
 	
	Button next;//下一步
 	
	MyGridView estate_type_gridview;//展示房源类型
 	
	MyGridView env_type_gridview;//展示房源环境
 	
	ImageButton add_photo_1;//上传第一张照片
 	
	ImageButton add_photo_2;//上传第二张照片
 	
	ImageButton add_photo_3;//上传第三张照片
 	
	ImageView bottom_photo_1;//显示底下第一张照片
     
	ImageView bottom_photo_2;//显示底下第二张照片
     
	ImageView bottom_photo_3;//显示底下第三张照片
     
 	ProgressView progressview;
     
 	ProgressView progressview_1;//显示进度圈
     
 	ProgressView progressview_2;//显示进度圈
     
 	ProgressView progressview_3;//显示进度圈
     
 	ImageButton unfold;//展开按钮
 	 	
 	private String proName;//物业名称
 	
 	private String proType;//物业类型
 	
 	private String proEnvv="";//物业环境
 	
 	private String proDec;//物业描述
 	
 	private String lng;//经度
 	private String lat;//纬度
 	private String proAddr;//地址
 	
 	private String proCity;//地址编码
 	
 	FrameLayout lyout1;//上传第一张照片的布局
 	
 	FrameLayout lyout2;//上传第二张照片的布局
 	
 	FrameLayout lyout3;//上传第三张照片的布局
     
	/**
	 * Number of type entries built into estateList; initestateGridview recomputes it from isOpen
	 * and the array length, so a value written elsewhere is replaced there.
	 */
	int showQuantity;//展示房源类型的个数
	
	/**
	 * Toggled by the unfold button; initestateGridview shows every type only while this is true
	 * and there are more than 8.
	 */
	boolean isOpen=false;
	
	/**
	 * Photo slot 0 to 2 chosen last; it survives the camera, gallery and crop round trips and
	 * decides which progress view, image view and imageList entry an upload updates.
	 */
	int pitch_on;//点击了第几个位置上的添加
 	
 	private int houseType;//房源类型类型
	
	/**
	 * Reassigned by both grid setup methods, so after data() it points at the environment adapter
	 * until the unfold button rebuilds the type grid.
	 */
	TextItemAdapter adapter;
	
	List<ItemBean> estateList=new ArrayList<ItemBean>();
	
	List<ItemBean> envlist=new ArrayList<ItemBean>();
    
	private int houseID;//房源ID
	
	/**
	 * Kept in a field because the camera writes to this path and its result intent is not read;
	 * onActivityResult crops from it.
	 */
	File imageFile;// 第一步拍照存储的地址
	
	/**
	 * Crop output file, uploaded into slot pitch_on when the crop returns OK.
	 */
	File upFile;// 裁剪后的图片
	
	String imageName;// 图片名称
	
	String photo1,photo2,photo3;//图片的网址
	
	int house_type;//房源类型
	
	/**
	 * Per-slot attribute sent with each photo: slot 0 gets the first label, slot 1 the second,
	 * slot 2 the third.
	 */
	String[] attr ={"Marking","Environment","Public"};
	
	/**
	 * Holds three entries once initData has run, one per slot, so upload results and the cover
	 * flag can be set by index; the whole list is serialised into img.
	 */
	List<Img> imageList=new ArrayList<AddEstate.Img>(); //存放图片的集合
	
	private String img;//图片信息的json
	
	String imgpath;
	
	 Bitmap coverBitmap;//封面图片
	
	String environment_type;
	
	String[] estate_type;//物业类型
	 
	String[] env_type;//物业环境
	 
	private ProgressDialog dialog;
	
	String house_address;
			
	
	@Override
	public void initView(Bundle savedInstanceState) {
		// Pan rather than resize when the keyboard opens, and hide the keyboard at start so the
		// form is not covered.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);   
	    setContentView(R.layout.add_estate);
	    
		estate_name_ed=(EditText) findViewById(R.id.estate_name_ed);
		
		description_ed=(EditText) findViewById(R.id.description_ed);
		
		address_ed=(EditText) findViewById(R.id.address_ed);
		
		back=(ImageButton) findViewById(R.id.add_estate_back);
		
		map=(ImageButton) findViewById(R.id.address_region );
		
		next=(Button) findViewById(R.id.next);
		
		env_type_gridview=(MyGridView) findViewById(R.id.env_type_gridview);
		
		add_photo_1=(ImageButton) findViewById(R.id.add_photo_1);
		
		add_photo_2=(ImageButton) findViewById(R.id.add_photo_2);
		
		add_photo_3=(ImageButton) findViewById(R.id.add_photo_3);
		
		bottom_photo_1=(ImageView) findViewById(R.id.bottom_photo_1);
		
		bottom_photo_2=(ImageView) findViewById(R.id.bottom_photo_2);
		
		bottom_photo_3=(ImageView) findViewById(R.id.bottom_photo_3);
		
		progressview_1=(ProgressView) findViewById(R.id.progressview_1);
		
		progressview_2=(ProgressView) findViewById(R.id.progressview_2);
		
		progressview_3=(ProgressView) findViewById(R.id.progressview_3);
		
		unfold=(ImageButton) findViewById(R.id.unfold);
		
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		
		imm.hideSoftInputFromWindow(estate_name_ed.getWindowToken(),0);
		
		estate_type_gridview =(MyGridView) findViewById(R.id.estate_type_gridview);
		
		lyout1=(FrameLayout) findViewById(R.id.lyout1);
		
		lyout2=(FrameLayout) findViewById(R.id.lyout2);
		
		lyout3=(FrameLayout) findViewById(R.id.lyout3);
		}

	@Override
	public void initData() {	
		
		estate_name_ed.clearFocus();
		
		description_ed.clearFocus();
		
		address_ed.clearFocus();
		
		back.setOnClickListener(this);
		
		next.setOnClickListener(this);
		
		unfold.setOnClickListener(this);
		
		add_photo_1.setOnClickListener(this);
		
		add_photo_2.setOnClickListener(this);
		
		add_photo_3.setOnClickListener(this);
		
		lyout1.setOnClickListener(this);
		lyout2.setOnClickListener(this);
		lyout3.setOnClickListener(this);
		
		map.setOnClickListener(this);
		
		// Starts the asynchronous type and environment fetch; its response arrives later on the
		// main thread, after imageListt has already filled the three photo slots.
		getMessage();
		
		imageListt();
		}
	
	//设置图片的初始值
	private void imageListt(){
		// Three blank entries with index 0 (not cover), so slots without a photo are still sent as
		// empty objects.
		for (int i = 0; i < 3; i++) {
			Img img=new Img("", "","", 0);
			imageList.add(img);
		}
		System.out.println("初始化的图片列表是------------------------>"+imageList.size());
	}
	//整理要提交的信息
	private void ititSublitData() {
		
		proName=estate_name_ed.getText().toString().trim();
		
		try {
			// The type grid allows one selection, so the last selected title wins; if none is
			// selected, proType keeps its earlier value.
			for (int index = 0; index < estateList.size(); index++){
				 if (estateList.get(index).isSelect) {
					 proType=estateList.get(index).title;
					}	
				}
			// Reset before joining so repeated presses of next don't accumulate tags; titles are
			// joined with a comma after each, e.g. A and B give A,B, and then the last comma is
			// cut.
			proEnvv="";
			for (int index = 0; index < envlist.size(); index++){
				 if (envlist.get(index).isSelect) {
					 proEnvv+=envlist.get(index).title+",";
					}

				}
			proEnvv=proEnvv.toString().trim().substring(0, proEnvv.length()-1);
			System.out.println("环境类型-------------------->"+proEnvv);
		} catch (Exception e) {
			System.out.println("都是物业类型为空惹的祸--------------------------------------->"+e);
		}
		
		proDec=description_ed.getText().toString().trim();
		
		houseType=house_type;
		
		//得到图片信息
		Gson gson=new Gson();
		
		// Gson writes each Img's url, dec, attr and index fields, e.g. an array of three objects
		// with an empty url for any slot not yet uploaded.
		img =gson.toJson(imageList);
		
		System.out.println("图片信息json-------------------->"+img);
		
	}
	
	//接收传过来的类型
	private void getMessage() {
		Intent intent=getIntent();
		
		// Defaults to 0 when the extra is absent; it is sent as type by the fetch and as houseType
		// on submit.
		house_type=intent.getIntExtra("house_type", 0);
		System.out.println("house_type------------------------->"+house_type);
		//物业类型
		String String = intent.getStringExtra("proType");	//获取上一个页面传值	
		System.out.println("String ----------------------->>>>>>"+String);
		getEstateInfo();
	}
	
	//初始化物业类型
	public void initestateGridview() {
		// Null until data() has parsed a non-empty type array, in which case no grid is built.
		// Callers must clear estateList first, because items are appended to it.
		if (estate_type!=null) {
			
			// More than 8 types shows the unfold button; folded shows the first 8 and open shows
			// all. E.g. with 11 types: 8 folded, 11 open.
			if(estate_type.length>8){
				unfold.setVisibility(View.VISIBLE);
				if (!isOpen) {
					showQuantity=8;
				}else{
					showQuantity=estate_type.length;
				}
			}else{
				showQuantity=estate_type.length;
			}
			
			for (int i = 0; i < showQuantity; i++) {
			ItemBean item=new ItemBean();
			item.title=estate_type[i];
			
			estateList.add(item);
			}
		 // adapterType is stored by the adapter, but getView picks its selection limit from the
		 // parent grid's id instead.
		 adapter =new TextItemAdapter(AddEstate.this, estateList,1);
		estate_type_gridview.setAdapter(adapter);
		}
	}
	
	//初始化物业环境
	public void initEnvGridview() {
		// The environment list is always shown in full; this runs once per response, so envlist is
		// never cleared.
		if (env_type!=null) {
			
			for (int i = 0; i < env_type.length; i++) {
			ItemBean item=new ItemBean();
			item.title=env_type[i];
			envlist.add(item);
			}
		 adapter =new TextItemAdapter(AddEstate.this, envlist,2);
		 env_type_gridview.setAdapter(adapter);
		}
	}
	
	/**
	 * Requests the type and environment lists for house_type; a new Volley queue is created on
	 * each call.
	 */
	private void getEstateInfo() {
		
		dialog=HelperUtils.showProgressDialog(dialog,this,"请求数据中...");
		
		String url = "http://203.0.113.10/hendujia//api/getProTypeEnv.shtml";
		
		System.out.println(url);
		
		RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());
		Map<String, String> map = new HashMap<String, String>();
		// key is Md5.getMD5String applied to the same id that is sent as member.
		map.put("key", Md5.getMD5String(getID()));
		map.put("member", getID());
		map.put("type", house_type+"");	
		
		NormalPostRequest normalPostRequest	= new NormalPostRequest(
				url, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						System.out.println("response -> " + response);
						// Parsed before the code check, so whatever type and env arrays are
						// present get shown even when code isn't 200; the dialog is dismissed on
						// every path.
						data(response);
						try {
							if(200==response.getInt("code")){																			
								dialog.dismiss();							
							}else{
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
						
						dialog.dismiss();
					}
				}, map);
		requestQueue.add(normalPostRequest);
	}
	
	public void showToast(String toastMsg){
   	 Toast.makeText(AddEstate.this, toastMsg, Toast.LENGTH_SHORT).show();
	} 

	private void data(JSONObject response) {
		try {
			JSONObject object = new JSONObject(response.toString());
			JSONObject data = object.getJSONObject("data");
			
			// optString returns empty text when type is absent, so the array is only read when the
			// key exists.
			if (!data.optString("type").isEmpty()) {
				JSONArray type = data.optJSONArray("type");
								try {
									// An empty array leaves estate_type unchanged, so the grid is
									// skipped while it is still null.
									if (type.length()>0) {
										estate_type=new String[type.length()];
									for (int i = 0; i < type.length(); i++) {
										estate_type[i]=type.optString(i);
									}
								}
								} catch (Exception e) {
									System.out.println("没有类型------------------没有物业类型报的错------------->"+e);
								}
						
			} 
			
			System.out.println(Arrays.toString(estate_type));  
			
			// optJSONArray gives null when env is missing; the surrounding catch then leaves
			// env_type as it was.
			JSONArray env = data.optJSONArray("env");
			try {
				if (env.length()>0) {
					env_type=new String[env.length()];
					for (int i = 0; i < env.length(); i++) {
						env_type[i]=env.optString(i);
					}
				}
				
			} catch (Exception e) {
				System.out.println("物业类型是空的-------------------->"+e);
			}
			
			System.out.println(Arrays.toString(env_type));
			
		} catch (JSONException e) {
			System.out.println("解析错误了-------------------->"+e);
			e.printStackTrace();
		}
		
		// Grids are built here, once per response, even when parsing failed; each init method
		// checks its array for null.
		initestateGridview();
		initEnvGridview();
	}
	
	//提交信息
	private void submit() {
		
		dialog=HelperUtils.showProgressDialog(dialog,this,"请求数据中...");
		
		String url = "http://203.0.113.10/hendujia//api/setProInfo.shtml";
		
		System.out.println(url);
		
		RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());
		Map<String, String> map = new HashMap<String, String>();
		map.put("key", Md5.getMD5String(getID()));
		map.put("member", getID());
		// Values come from ititSublitData and from the map result; string concatenation turns a
		// null proCity, lng or lat into the text null.
		map.put("proName", proName);
		map.put("proCity", proCity+"");	
		map.put("proType", proType);	
		map.put("proEnv", proEnvv);	
		map.put("proDec", proDec);	
		map.put("lng", lng+"");	
		map.put("lat", lat+"");	
		map.put("proAddr", proAddr);
		map.put("houseType", houseType+"");	
		map.put("img", img);		
		
		System.out.println("上传的参数是---------->"+map.toString());
		
		NormalPostRequest normalPostRequest	= new NormalPostRequest(
				url, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						System.out.println("response -> " + response);
						dialog.dismiss();
						try {
							if(200==response.getInt("code")){		
								
								// On success data holds the new house id, which toNext passes to
								// AddRoom.
								houseID=response.getInt("data");
								
								System.out.println("code -> " + response.getInt("code"));
								
								//跳转到下一步
								toNext();
								
								dialog.dismiss();
								
							}else{
								showToast(response.getString("msg"));
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
	
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						dialog.dismiss();
					}
				}, map);

		requestQueue.add(normalPostRequest);
	}
	
	//跳转到添加房间页面
	private void toNext() {
		// Starts AddRoom without finishing this screen, so going back returns to the filled form.
		Intent intent=new Intent();
		
		// AddRoom receives the id under the key houseID.
		intent.putExtra("houseID", houseID);
		
		intent.setClass(this, AddRoom.class);
		
		System.out.println("发送的房源id为===="+houseID);
		
		startActivity(intent);
	}
	
	
	//弹出选择框
	@SuppressWarnings("deprecation")
 	private void showDialog() {
 		View view = getLayoutInflater().inflate(R.layout.photo_choose_dialog,
 				null);
 		final Dialog dialog = new Dialog(this,
 				R.style.transparentFrameWindowStyle);
 		dialog.setContentView(view, new ViewGroup.LayoutParams(
 				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
 		Window window = dialog.getWindow();
 		// 设置显示动画
 		window.setWindowAnimations(R.style.main_menu_animstyle);
 		WindowManager.LayoutParams wl = window.getAttributes();
 		// 以下这两句是为了保证按钮可以水平满屏
 		wl.x = 0;
 		// Placing the window at the display height with full width keeps the dialog at the bottom
 		// edge, spanning the screen.
 		wl.y = getWindowManager().getDefaultDisplay().getHeight();
 		// 设置显示位置
 		wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
 		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
 		dialog.onWindowAttributesChanged(wl);
 		// 设置点击外围解散
 		dialog.setCanceledOnTouchOutside(true);
 		dialog.show();
 		//设置封面
 		Button setting_cover = (Button) view.findViewById(R.id.setting_cover);
 		setting_cover.setOnClickListener(new View.OnClickListener() {
 			@Override
 			public void onClick(View v) {
 				dialog.dismiss();
 				System.out.println("点击了设为封面");
 				// Only one slot is the cover: all flags are reset to 0, then the current slot is
 				// set to 1. The size check guards an index past the list. This does not require
 				// the slot to hold an uploaded photo.
 				for (int i = 0; i < imageList.size(); i++) {
 					imageList.get(i).index=0;
 				}
 				if (imageList.size()>pitch_on) {
 					imageList.get(pitch_on).index=1;
				}
 			}			
 		});
 		
 		Button image = (Button) view.findViewById(R.id.image);
 		image.setOnClickListener(new View.OnClickListener() {
 			@Override
 			public void onClick(View v) {
 				dialog.dismiss();
 				// 打开图库
 				Intent intent = new Intent(Intent.ACTION_PICK);
 				intent.setDataAndType(
 						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
 				// The gallery returns a content URI in the result intent, which onActivityResult
 				// passes to the crop.
 				startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
 			}
 		});
 		Button camera = (Button) view.findViewById(R.id.camera);
 		camera.setOnClickListener(new View.OnClickListener() {
 			@Override
 			public void onClick(View v) {
 				dialog.dismiss();
 				// The camera needs mounted external storage; otherwise nothing is launched and
 				// only a log line is written.
 				if (Environment.getExternalStorageState().equals(
 						Environment.MEDIA_MOUNTED)) {
 					File outDir = Environment
 							.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
 					if (!outDir.exists()) {
 						outDir.mkdirs();
 					}
 					// 把文件地址转换成Uri格式
 					imageFile = new File(outDir, System.currentTimeMillis() + ".jpg");
 					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
 					// 指定调用相机拍照后的照片存储的路径
 					intent.putExtra(MediaStore.EXTRA_OUTPUT,
 							Uri.fromFile(imageFile));
 					intent.putExtra("android.intent.extra.videoQuality", 1);
 					startActivityForResult(intent, PHOTO_REQUEST_TAKEPHOTO);
 				} else {
 					System.out.println("请确认已经插入SD卡");
 				}
 			}
 		});
 		Button cancel = (Button) view.findViewById(R.id.cancel);
 		cancel.setOnClickListener(new View.OnClickListener() {
 			@Override
 			public void onClick(View v) {
 				dialog.dismiss();
 			}
 		});
 	}
	
	/**
     * 裁剪图片
     * 
     * @param uri
     * @param size
     */
	 private void startPhotoZoom(Uri uri, int size) {
 		// The crop uses a 16:9 frame and 600 by 337 output, which is 600 times 9/16 rounded down.
 		Intent intent = new Intent("com.android.camera.action.CROP");
 		intent.setDataAndType(uri, "image/*");
 		// 设置裁剪
 		intent.putExtra("crop", "true");
 		// aspectX aspectY 是宽高的比例
 		intent.putExtra("aspectX", 16);
 		intent.putExtra("aspectY", 9);
 		// 设置要裁剪的宽高
 		intent.putExtra("outputX", 600);
 		intent.putExtra("outputY", 337);
 		 // The name is built from the date and time to the second; an existing file with that name
 		 // is deleted below, so the crop writes fresh output.
 		 String name = DateFormat.format("yyyyMMdd_hhmmss",
 				 Calendar.getInstance(Locale.CHINA))
 				+ ".jpg";
 		 //裁剪后图片
 		 upFile = new File(Environment.getExternalStorageDirectory() + "/Holiday/", name);
 		 // The Holiday folder under external storage is created if missing, before the crop tries
 		 // to write there.
 		 File file=new File(Environment.getExternalStorageDirectory() + "/Holiday/");
 		 if(!(file.exists())){
 			 file.mkdirs();
 		 }
 		 System.out.println("文件是否存在-------------------------------------->"+upFile.exists());
 		 if(upFile.exists()) upFile.delete();
 		// URI,裁剪后保存的图片
 		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(upFile));
 		// 图片格式
 		intent.putExtra("outputFormat", "JPEG");
 		startActivityForResult(intent, PHOTO_REQUEST_CUT);
 	}
	
	 //得到进度圈
	 private ProgressView ShowProgress(int position){
		 // Maps slot index 0 to 2 to its progress view; any other index throws.
		 ProgressView[] pro={progressview_1,progressview_2,progressview_3};
		 return  pro[position];
	 }
	 
	 //得到要显示图片的imageView
	 private ImageView showImage(int position){
		 // Maps slot index 0 to 2 to the image view that previews that slot's photo.
		 ImageView[] iv ={bottom_photo_1,bottom_photo_2,bottom_photo_3};
		 return iv[position];
	 }
	
	//上传照片信息
	private void upLoading(File file,final int position) {
              System.out.println("文件是不是空的啊啊啊啊啊啊啊------------------------------------>"+file.getAbsolutePath());
 		// The slot's progress circle stays visible for the whole upload and is hidden on success
 		// or failure.
 		ShowProgress(position).setVisibility(View.VISIBLE);
 				
 		String url ="http://files.example/";
 		
 		RequestParams params = new RequestParams();
 		
 		params.addBodyParameter("file", file);
 		
 		HttpUtils http = new HttpUtils();
 		
 		http.send(HttpRequest.HttpMethod.POST, url, params,
 				new RequestCallBack<String>() {

 					@Override
 					public void onStart() {
 						System.out.println("conn...");
 					}

 					@Override
 					public void onLoading(long total, long current,
 							boolean isUploading) {
 						if (isUploading) {
 							 // Percentage minus one, e.g. 50 of 100 bytes shows 49, so the circle
 							 // stays below 100 while uploading.
 							 ShowProgress(position).setProgress((int) (current * 100 / total - 1));
 							System.out.println("upload: " + current + "/"+ total);
 							
 						} else {
 							System.out.println("reply: " + current + "/" + total);
 						}
 					}

 					@Override
 					public void onSuccess(ResponseInfo<String> responseInfo) {    					
 						//进度圈消失   						
 						ShowProgress(position).setVisibility(View.GONE);
 						System.out.println("reply: " + responseInfo.result);
 						try {
 							JSONObject jsonObject = new JSONObject(responseInfo.result);
							// data is read before code, so a reply without a data array goes to
							// the JSON catch and shows neither toast.
							JSONArray data = jsonObject.getJSONArray("data");
 							System.out.println("内容长度result-------------------------------------->"+responseInfo.contentLength);
 							
 							if(200==jsonObject.getInt("code")){//成功
 								//获取图片的网址
 								 imgpath = data.getJSONObject(0).optString("url");
 								System.out.println("图片的网址为------------------------>"+imgpath);
 								
 								// Previews the local cropped file rather than fetching the
 								// uploaded image.
 								showImage(position).setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
 								
 								coverBitmap=null;
 								
 								// Fills the slot's url and attr; dec stays empty and index keeps
 								// any cover choice already made.
 								imageList.get(position).url =imgpath;
 								
 								imageList.get(position).attr =attr[position];
 								showToast("上传成功!!!");
 									   									 								 								
 							}else{
 								showToast("失败,原因是-"+jsonObject.getString("msg"));
 							}
 						} catch (JSONException e) {
 							e.printStackTrace();
 						}
 					}

 					@Override
 					public void onFailure(HttpException error, String msg) {
 						// Failure only hides the progress circle; the slot keeps its previous url.
 						System.out.println(error.getExceptionCode() + ":"+ msg);
 						ShowProgress(position).setVisibility(View.GONE);
 					}
 				});
 	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("requestCode------------------------>"+requestCode);
		System.out.println("resultCode------------------------>"+resultCode);
		
		//地址的回调方法
		if(resultCode ==900){
			try {
				 lat=data.getStringExtra("Lat");
				 lng=data.getStringExtra("Long");
				  proAddr=data.getStringExtra("location");
				  proCity =data.getStringExtra("code");
				 address_ed.setText(proAddr+"");
				 
				 System.out.println("lat--------------------------->"+lat);
				 System.out.println("Long-------------------->"+lng);
				 System.out.println("proAddr-------------kkkk------------------->"+proAddr);
				 System.out.println("code------------code------------------->"+proCity);
			} catch (Exception e) {
			}
			
		}
		// Both photo paths end in startPhotoZoom; a successful crop uploads upFile into slot
		// pitch_on.
		switch (requestCode) {
		case PHOTO_REQUEST_TAKEPHOTO:// 当选择拍照时调用 
			if (resultCode == RESULT_OK) {
 				// The camera's result intent is ignored because the photo was already written to
 				// imageFile.
 				Uri uri = Uri.fromFile(imageFile);
 				startPhotoZoom(uri, 350);
 			} else if (resultCode != RESULT_CANCELED) {
 				System.out.println("拍照失败");
 			}
			break;

		case PHOTO_REQUEST_GALLERY:// 当选择从本地获取图片时
			// 做非空判断，当我们觉得不满意想重新剪裁的时候便不会报异常
	 		if (data != null) {
	 			startPhotoZoom(data.getData(), 350);
	 		}
			break;

		case PHOTO_REQUEST_CUT:// 返回的结果
			// A cancelled crop leaves the slot and its preview unchanged.
			if (resultCode == RESULT_OK) {
				upLoading(upFile, pitch_on);
			}
			break;

		}
	}
	
	@Override
	public void onClickListener(View v) {
		
		switch (v.getId()) {
		case R.id.add_estate_back://返回键
			
			finish();
			break;
		case R.id.address_region://地址及地图按钮
			Intent intent = new Intent();
			intent.putExtra("type", 4);
			intent.setClass(AddEstate.this, MapLocation.class);																	
			// Request code 900 pairs with the result code checked in onActivityResult.
			startActivityForResult(intent, 900);	
			
			break;
		case R.id.unfold:
			System.out.println("点击了展开");
			
			// initestateGridview recomputes showQuantity from isOpen, so the count set in each
			// branch is replaced; clearing first stops new items being appended to the old list.
			// The icon shows unfold while folded and piak_up while open.
			if (isOpen) {
				isOpen=false;							
				showQuantity=estate_type.length;
				estateList.clear();
				initestateGridview();
				
				unfold.setImageDrawable(getResources().getDrawable(R.drawable.unfold));
				adapter.notifyDataSetChanged();
			} else {
				isOpen=true;
				try {
					if (estate_type.length>8) {
						showQuantity=8;
					}else{
						showQuantity=estate_type.length;
					}
				} catch (Exception e) {
					System.out.println("物业类型为空-------------->"+e);
				}
				estateList.clear();
				initestateGridview();
				unfold.setImageDrawable(getResources().getDrawable(R.drawable.piak_up));
				adapter.notifyDataSetChanged();
			}
			break;
		// Tapping either a slot's frame or its button selects that slot before the chooser opens.
		case R.id.lyout1:
		case R.id.add_photo_1://添加第一张照片
			pitch_on=0;
			showDialog();
			break;
		case R.id.lyout2:	
		case R.id.add_photo_2://添加第二张照片
			pitch_on=1;
			showDialog();
			break;
		case R.id.lyout3:
		case R.id.add_photo_3://添加第三张照片
			pitch_on=2;
			showDialog();
			break;

		case R.id.next://下一步
			// Gathering must run first, since submit reads the fields it fills.
			ititSublitData();
			submit();
			break;
		default:
			break;
		}
		}
	
	class ItemOnclick implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			switch (parent.getId()) {
			default:
				return;
			}
		}	

	}
	 
	/**
	 * Selectable text grid; each grid gets its own adapter, with TypeNumber counting its current
	 * selections against a limit chosen in getView.
	 */
	class TextItemAdapter extends BaseAdapter{
		int TypeNumber,maxTypeNumaber;
		List<ItemBean> list;
		LayoutInflater inflater;
		Button button;
		int adapterType;
		
		public TextItemAdapter(Context context,List<ItemBean> list,int adapterType){
			this.list=list;
			this.adapterType=adapterType;
			inflater=LayoutInflater.from(context);
		}
		
		/**
		 * Swaps the list and invalidates, so the grid redraws from scratch.
		 */
		public void setDataSource(List<ItemBean> list){
			this.list=list;
			notifyDataSetInvalidated();
		}

		@Override
		public int getCount() {
			return list==null ? 0:list.size();
		}

		@Override
		public Object getItem(int position) {
			return list!=null && position <list.size() ? list.get(position):null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(final  int position, View convertView, ViewGroup parent) {
			
			// The limit depends on which grid is drawing: 1 for types, 3 for environments. E.g.
			// with 3 environments chosen, a fourth tap does nothing until one is deselected.
			if (parent.getId()==R.id.estate_type_gridview) {//当前是展示物业类型
				maxTypeNumaber=1;
			}else if (parent.getId()==R.id.env_type_gridview) {//当前是选择环境
				maxTypeNumaber=3;
			}
			// Holder is kept as the view tag, so a reused view keeps its text view and its
			// isSelect flag.
			final Holder holder;
			if (convertView==null) {
				convertView=inflater.inflate(R.layout.limit_button, parent,false);
				holder=new Holder();
				holder.text=(TextView) convertView.findViewById(R.id.button);
				convertView.setTag(holder);
			}else{
				holder=(Holder) convertView.getTag();
			}
			if (position<list.size()) {
				
				holder.text.setText(list.get(position).title);
				
				convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						// Both the holder and the list item flag are updated; ititSublitData reads
						// only the item's isSelect.
						if (holder.isSelect) {//如果已经选中了
							holder.isSelect=false;
							TypeNumber--;
							list.get(position).isSelect=false;
							holder.text.setBackground(getResources().getDrawable(R.drawable.button_hollow_cricle_gray));
							holder.text.setTextColor(getResources().getColor(R.color.black_64));
						}else {					
							if (TypeNumber < maxTypeNumaber) {
								TypeNumber++;
								holder.isSelect=true;
								list.get(position).isSelect=true;	
								
								holder.text.setBackground(getResources().getDrawable(R.drawable.button_solid_side_cricle));					
								holder.text.setTextColor(getResources().getColor(R.color.white));
							}
						}
						
					}
				});
				
			}		
			
			return convertView;
		}
		
	}
	/**
	 * View cache for one grid cell; isSelect mirrors the selected state drawn on that cell.
	 */
	class Holder{
		TextView text;
		Boolean isSelect=false;
	}
	
	/**
	 * One photo slot as Gson serialises it into img; the field names become the JSON keys.
	 */
	public static class Img {
		private String url;//图片地址
		private String dec;//图片描述 
		private String attr;//图片属性
		private int index;//如果为0则不是封面，如果为1则为封面
		public Img(String url, String dec, String attr,int index) {
			this.url = url;
			this.dec = dec;
			this.attr = attr;
			this.index=index;
		}
		public String getUrl() {
			return url;
		}
		public void setUrl(String url) {
			this.url = url;
		}
		public String getDec() {
			return dec;
		}
		public void setDec(String dec) {
			this.dec = dec;
		}
		public String getAttr() {
			return attr;
		}
		public void setAttr(String attr) {
			this.attr = attr;
		}
		public int getIndex() {
			return index;
		}
		public void setIndex(int index) {
			this.index = index;
		}		
	}
}
