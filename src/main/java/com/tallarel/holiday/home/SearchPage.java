/*
 * A search input screen. It fills the box from the "SEARCH" extra and shows the clear button only
 * while the box has text. Cancel hides the soft keyboard and finishes with result code 101 and an
 * empty intent, so no query goes back to the caller. The keyboard's search action is only logged
 * and is not consumed, so its default handling still runs.
 */
package com.tallarel.holiday.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tallarel.holiday.BaseActivity;
import com.tallarel.holiday.R;

public class SearchPage extends BaseActivity implements View.OnClickListener {
	EditText editText;
	ImageButton delete;
	Button cancel;
	
	@Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.search_page);
        editText = (EditText) findViewById(R.id.search_page_edit);
        delete = (ImageButton) findViewById(R.id.search_page_delete);
        cancel = (Button) findViewById(R.id.cancel);
        delete.setOnClickListener(this);
        cancel.setOnClickListener(this);
    }

    @Override
    public void initData() {
    	//设置edittext可获取焦点
    	editText.setFocusable(true);
    	String search = this.getIntent().getStringExtra("SEARCH");
    	// A missing extra gives null, which leaves the box empty. The text watcher is added after
    	// this line, so this setText does not change the delete button; its first visibility comes
    	// from the layout.
    	editText.setText(search);
    	
    	edit_Listener();
    }
    /**
     * 软键盘点击事件
     */
    public void edit_Listener() {
    	editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
    		
    		@Override
    		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    			String search = editText.getText().toString();
    			System.out.println("输入框输入的是----------->"+search);
    			  if (actionId == EditorInfo.IME_ACTION_SEARCH) {
    				  System.out.println("按下了搜索!!");
    			  }
    			  // Returning false leaves the action unconsumed, so the editor's default handling
    			  // still runs after this.
    			  return false;
    		}
    	});
    	
    	editText.addTextChangedListener(new TextWatcher() {
    		
    		@Override
    		public void onTextChanged(CharSequence s, int start, int before,int count) {
    			System.out.println("你输入了 : "+s);
    		}
    		
    		@Override
    		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    			
    		}
    		
    		@Override
    		public void afterTextChanged(Editable s) {
    			System.out.println("你输入了 : "+s);
    			// Hides the clear button exactly when the box is empty, and shows it again once
    			// text is typed or set.
    			if (s.length() == 0) {
    				delete.setVisibility(View.GONE);
    			}else{
    				delete.setVisibility(View.VISIBLE);
    			}
    		}
    	});
    }
	
	@Override
	public void onClickListener(View v) {
		switch (v.getId()) {
		case R.id.cancel://点击取消
			InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE); 
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);   //隐藏软键盘
			Intent intent = new Intent();
			// Result code 101 with an empty intent is all the caller gets, so it can tell a cancel
			// apart only by that code.
			setResult(101, intent);
			finish();
			break;
		case R.id.search_page_delete:
			// Clearing the box fires afterTextChanged, which then hides this delete button.
			editText.setText(null);
			break;
		default:
			break;
		}
	}
}
