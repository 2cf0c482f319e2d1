/*
 * Entry screen for adding a house, where the user either searches for an existing one or goes
 * straight to manual entry. getMessage reads house_type from the launching intent, defaulting to
 * 0, and both paths pass it on. The search button and the keyboard's search action call sendData,
 * which opens HouseSearchPage with the query. direct_add_house opens AddEstate instead.
 */
package com.tallarel.holiday.addhouse;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tallarel.holiday.BaseActivity;
import com.tallarel.holiday.R;

public class Add_House extends BaseActivity{
	Button button;
	ImageButton back;
	EditText shortcut_edit;
	String search;
	Button direct_add_house;
	private int house_type;
	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.add_house);
		button = (Button) findViewById(R.id.add_house);
		back = (ImageButton) findViewById(R.id.add_house_back);
		shortcut_edit = (EditText) findViewById(R.id.shortcut_edit);
		direct_add_house = (Button) findViewById(R.id.direct_add_house);
	}

	@Override
	public void initData() {
		button.setOnClickListener(this);
		back.setOnClickListener(this);
		direct_add_house.setOnClickListener(this);
		edit_Listener();
		getMessage();
	}
    private void getMessage() {
    	Intent intent =getIntent();
    	house_type=intent.getIntExtra("house_type", 0);
    	System.out.println("house_type------------------------->"+house_type);
    	System.out.println("String ----------------------->>>>>>"+intent.getStringExtra("proType"));
	}

	public void edit_Listener() {  
		shortcut_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {  
			@Override  
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {  
				// The text is read on every editor action, but only the search action sends it.
				search = shortcut_edit.getText().toString();
				System.out.println("输入框输入的是----------->"+search);
				if(actionId==EditorInfo.IME_ACTION_SEARCH){
					sendData();
				}
				
				// Returning false lets the system continue its default handling of the action.
				return false;  
			}  
		}); 
		// The watcher only logs the text as it changes.
		shortcut_edit.addTextChangedListener(new TextWatcher() {  

			@Override  
			public void onTextChanged(CharSequence s, int start, int before,  
					int count) {  
				System.out.println("你输入了 : "+s);  
			}  
			@Override  
			public void beforeTextChanged(CharSequence s, int start, int count,  
					int after) {  
			}  
			@Override  
			public void afterTextChanged(Editable s) {  
				System.out.println("你输入了 : "+s);  
			}   
		});
	}

	private void sendData() {
		// The text is read again here because the button path does not go through the editor
		// listener.
		search = shortcut_edit.getText().toString();
		Intent intent = new Intent();
		intent.putExtra("house_type",house_type);
		System.out.println("search---------------------------->"+search);
		// The query is sent under "SEARCH" as typed, and may be empty.
		intent.putExtra("SEARCH", search);
		System.out.println("发送house_type------------------->"+house_type);
		intent.setClass(Add_House.this,HouseSearchPage.class);
		startActivity(intent);
	}

	@Override
	public void onClickListener(View v) {
		switch (v.getId()) {
		case R.id.add_house_back:
			finish();
			break;
		case R.id.add_house:
			sendData();
			break;
		case R.id.direct_add_house:
			Intent intent = new Intent();
			intent.putExtra("house_type", house_type);
			intent.setClass(Add_House.this,AddEstate.class);
			startActivity(intent);
			break;

		default:
			break;
		} 

	}
	
}
