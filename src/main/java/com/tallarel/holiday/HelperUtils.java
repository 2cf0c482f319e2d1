/*
 * Static helpers that show and dismiss a progress dialog and normalize date strings to the
 * yyyy-MM-dd form.
 */
package com.tallarel.holiday;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class HelperUtils {
	
    /**
     * 显示加载状态，弹出对话框
     * @param progressDialog 对话框对象
     * @param context 上下文
     * @param keyWord 对话框显示的文字
     * @return ProgressDialog 对话框对象
     */
    public static ProgressDialog showProgressDialog(ProgressDialog progressDialog,Context context,String keyWord){
        // A null dialog creates a new one, so callers must keep the returned instance to dismiss
        // it later with disDialog.
        if(progressDialog == null){
			progressDialog = new ProgressDialog(context,AlertDialog.THEME_HOLO_LIGHT);
		}
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(false);

		progressDialog.setMessage(keyWord);
		progressDialog.show();
		progressDialog.setCanceledOnTouchOutside(true);
		return progressDialog;
    }

    /**
     * 销毁对话框
     * @param progressDialog 对话框对象
     */
    public static void disDialog(ProgressDialog progressDialog){
    	// A null or already hidden dialog is ignored, so calling this twice is allowed.
    	if(progressDialog!=null && progressDialog.isShowing()){
    	    progressDialog.dismiss();
    	}
    }
    /**
     * 友盟分享
     * @param context
     */
    public static void UmenShare(Context context){

    }
    /**
	 * 将日期字符串转换为 yyyy-MM-dd 格式的字符串
	 * 
	 */
	public static String ConverToString(String time) throws Exception {
		DateFormat dateFormat;
			dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			// Parsing then formatting pads the month and day to two digits, and any text after the
			// date, such as a time, is dropped.
			return dateFormat.format(ConverToDate(time));	
	}

	/**
	 * 将字符串转为时间
	 * @throws Exception 
	 */
	public static Date ConverToDate(String strDate) throws Exception {
		DateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		// This throws ParseException when the string does not begin with a date in this pattern.
		return simpleDateFormat.parse(strDate);
	}
}
