/*
 * Keeps at most one RadioButton checked among all RadioButtons found anywhere inside the views
 * added to this layout, not only its direct children. Each added view is walked recursively, and
 * every RadioButton found gets the shared child listener. That listener records the newly checked
 * button, unchecks the previous one and reports the new button's id to the group listener.
 */
package com.tallarel.holiday.image.operation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * 可以分行摆放的单选组: 子布局(任意层)中的 RadioButton 同时只有一个选中
 */
public class MyRadioGroup extends LinearLayout {

	private RadioButton mChecked;
	private OnCheckedChangeListener mOnCheckedChangeListener;

	private final CompoundButton.OnCheckedChangeListener mChildListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (!isChecked) {
				return;
			}
			// mChecked is switched before the old button is unchecked. The old button's callback
			// then returns early on false and cannot clear the new choice.
			RadioButton old = mChecked;
			mChecked = (RadioButton) buttonView;
			if (old != null && old != buttonView) {
				old.setChecked(false);
			}
			if (mOnCheckedChangeListener != null) {
				mOnCheckedChangeListener.onCheckedChanged(MyRadioGroup.this, buttonView.getId());
			}
		}
	};

	public MyRadioGroup(Context context) {
		super(context);
	}

	public MyRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
		// Only buttons already inside child when it is added are found. Buttons put into a nested
		// layout afterwards get no listener.
		watch(child);
	}

	// 找出子布局里所有的 RadioButton
	private void watch(View view) {
		if (view instanceof RadioButton) {
			RadioButton button = (RadioButton) view;
			// A button already checked when found replaces any earlier checked one, so the last
			// checked button scanned stays checked.
			if (button.isChecked()) {
				if (mChecked != null && mChecked != button) {
					mChecked.setChecked(false);
				}
				mChecked = button;
			}
			button.setOnCheckedChangeListener(mChildListener);
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				watch(group.getChildAt(i));
			}
		}
	}

	public void clearCheck() {
		if (mChecked != null) {
			// The unchecked callback returns early, so clearing never calls the group listener.
			mChecked.setChecked(false);
			mChecked = null;
		}
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		mOnCheckedChangeListener = listener;
	}

	public interface OnCheckedChangeListener {
		void onCheckedChanged(MyRadioGroup group, int checkedId);
	}
}
