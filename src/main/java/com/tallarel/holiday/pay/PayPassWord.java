/*
 * Shows a bottom-anchored dialog with a ten-digit keypad and a back key, and collects a six-digit
 * payment password. Each digit key stores its digit in the next slot of passW, puts a yen sign in
 * the matching display view and advances the shared index, while the back key undoes the last
 * slot. When the sixth digit lands, the dialog is dismissed and GetPassW joins the six digits and
 * stores the Md5.getPassString result in PASS. Callers must call showPayPassWord first and read
 * PASS only after the dialog has closed.
 */
package com.tallarel.holiday.pay;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tallarel.holiday.R;
import com.tallarel.holiday.connector.Md5;

public class PayPassWord {
	
	
	Context context;
	public Dialog dialog;
	/**
	 * One digit string per slot, filled in order from slot 0; the back key sets a cleared slot
	 * back to null.
	 */
	private String[] passW = new String[6];
	/**
	 * Count of digits entered so far, which is also the next slot to fill; all key listeners share
	 * it and keep it between 0 and 6.
	 */
	private int index = 0;
	/**
	 * Stays null until six digits have been entered, then holds what Md5.getPassString returns for
	 * the joined digits.
	 */
	public String PASS;
	
	public PayPassWord(Context context) {
		this.context = context;
	}
	
	public void showPayPassWord() {
		
		LayoutInflater inflaterDl = LayoutInflater.from(context);
		RelativeLayout layout = (RelativeLayout)inflaterDl.inflate(R.layout.pay_password_dialog, null );

		// The dialog is created without being shown, so gravity can be set on its window before
		// show and it opens at the bottom center.
		dialog = new AlertDialog.Builder(context).create();

		Window dialogWindow = dialog.getWindow();  
		dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);  
		dialog.show();  
		// The content view is set after show(), because AlertDialog installs its own layout when
		// first shown and would replace a view set earlier.
		dialog.getWindow().setContentView(layout);
		
		// 密码显示位
		TextView textview_1 = (TextView) layout.findViewById(R.id.textview_1);
		TextView textview_2 = (TextView) layout.findViewById(R.id.textview_2);
		TextView textview_3 = (TextView) layout.findViewById(R.id.textview_3);
		TextView textview_4 = (TextView) layout.findViewById(R.id.textview_4);
		TextView textview_5 = (TextView) layout.findViewById(R.id.textview_5);
		TextView textview_6 = (TextView) layout.findViewById(R.id.textview_6);
		
		
		// 按钮事件
		Button button_1 = (Button) layout.findViewById(R.id.button_1);
		Button button_2 = (Button) layout.findViewById(R.id.button_2);
		Button button_3 = (Button) layout.findViewById(R.id.button_3);
		Button button_4 = (Button) layout.findViewById(R.id.button_4);
		Button button_5 = (Button) layout.findViewById(R.id.button_5);
		Button button_6 = (Button) layout.findViewById(R.id.button_6);
		Button button_7 = (Button) layout.findViewById(R.id.button_7);
		Button button_8 = (Button) layout.findViewById(R.id.button_8);
		Button button_9 = (Button) layout.findViewById(R.id.button_9);
		Button button_0 = (Button) layout.findViewById(R.id.button_0);
		
		ImageButton button_back = (ImageButton) layout.findViewById(R.id.button_back);

		// Slots map to display views by position, so tx[index] is always the view for
		// passW[index].
		final TextView[] tx = {textview_1,textview_2,textview_3,textview_4,textview_5,textview_6};
		
		button_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The index < 6 guard stops writes past the last slot, and the index == 6 check
				// then fires once the sixth digit is stored. Example: at index 5, pressing 1
				// stores "1" in slot 5, index becomes 6, the dialog closes and PASS is computed.
				if (index < 6) {
					tx[index].setText("¥");
					passW[index] = "1";
					index = index + 1;
				}
				if (index == 6) {
					dialog.dismiss();
					GetPassW();
				}
			}
		});
		
		// Same pattern as the 1 key, storing "2"; the remaining digit keys below differ only in
		// the digit they store.
		button_2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (index < 6) {
					tx[index].setText("¥");
					passW[index] = "2";
					index = index + 1;
				}
				if (index == 6) {
					dialog.dismiss();
					GetPassW();
				}
			}
		});
		
		button_3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (index < 6) {
					tx[index].setText("¥");
					passW[index] = "3";
					index = index + 1;
				}
				if (index == 6) {
					dialog.dismiss();
					GetPassW();
				}
			}
		});
		
		button_4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (index < 6) {
					tx[index].setText("¥");
					passW[index] = "4";
					index = index + 1;
				}
				if (index == 6) {
					dialog.dismiss();
					GetPassW();
				}
			}
		});
		
		button_5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (index < 6) {
					tx[index].setText("¥");
					passW[index] = "5";
					index = index + 1;
				}
				if (index == 6) {
					dialog.dismiss();
					GetPassW();
				}
			}
		});
		
		button_6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (index < 6) {
					tx[index].setText("¥");
					passW[index] = "6";
					index = index + 1;
				}
				if (index == 6) {
					dialog.dismiss();
					GetPassW();
				}
			}
		});
		
		button_7.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (index < 6) {
					tx[index].setText("¥");
					passW[index] = "7";
					index = index + 1;
				}
				if (index == 6) {
					dialog.dismiss();
					GetPassW();
				}
			}
		});
		
		button_8.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (index < 6) {
					tx[index].setText("¥");
					passW[index] = "8";
					index = index + 1;
				}
				if (index == 6) {
					dialog.dismiss();
					GetPassW();
				}
			}
		});
		
		button_9.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (index < 6) {
					tx[index].setText("¥");
					passW[index] = "9";
					index = index + 1;
				}
				if (index == 6) {
					dialog.dismiss();
					GetPassW();
				}
			}
		});
		
		button_0.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (index < 6) {
					tx[index].setText("¥");
					passW[index] = "0";
					index = index + 1;
				}
				if (index == 6) {
					dialog.dismiss();
					GetPassW();
				}
			}
		});
		
		button_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				System.out.println("index------------------------------------------>"+index);
				// Acts only when at least one digit has been entered. Index is decremented first
				// so it points at the last filled slot, and that slot is then cleared in both
				// passW and its view. Example: at index 3, slot 2 is cleared and index becomes 2;
				// at index 0 nothing happens.
				if( index <= 6 && index > 0) {
					index = index - 1;
					passW[index] =null;
					tx[index].setText("");
				}
				if (index == 6) {
					dialog.dismiss();
					GetPassW();
				}
			}
		});
		
	}
	
	//密码加密
	private void GetPassW() {
		// Guarded so that a call with fewer than six digits leaves PASS unchanged. Digits are
		// joined in slot order, so entering 1, 2, 3, 4, 5, 6 passes the string "123456" to
		// Md5.getPassString.
		if (index == 6) {
			String pass = "";
			for (int i = 0; i < passW.length; i ++) {
				pass = pass + passW[i];
			}
			PASS = Md5.getPassString(pass);
		}
	}
}
