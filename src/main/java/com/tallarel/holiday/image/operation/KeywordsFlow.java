/*
 * Shows queued keywords as TextViews, one per row, each at a random horizontal position and
 * revealed with a scale or fade animation. feedKeyword only queues strings. go2Show turns the
 * queue into child views, replacing any shown before, and then empties it. Each child carries a
 * random fraction in its tag, and onLayout turns that fraction into the child's left edge.
 * onMeasure stacks the children's heights when the parent gives no exact height.
 */
package com.tallarel.holiday.image.operation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 关键字云: 一行一个关键字, 横向位置随机, 出现时带动画
 */
public class KeywordsFlow extends FrameLayout {

	private static final int[] COLORS = { 0xFF3F8FD2, 0xFFE5683A, 0xFF4CAF50, 0xFF9C6ADE, 0xFF646464 };
	private final List<String> mKeywords = new ArrayList<String>();
	private final Random mRandom = new Random();
	private long mDuration = 800;

	public KeywordsFlow(Context context) {
		super(context);
	}

	public KeywordsFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDuration(long duration) {
		mDuration = duration;
	}

	/**
	 * 添加一个待显示的关键字
	 */
	public void feedKeyword(String keyword) {
		mKeywords.add(keyword);
	}

	/**
	 * 显示已添加的关键字, animType 为 1 时由小放大出现, 否则淡入
	 */
	public void go2Show(int animType) {
		removeAllViews();
		for (String keyword : mKeywords) {
			TextView textView = new TextView(getContext());
			textView.setText(keyword);
			// nextInt(8) yields 0 to 7, so the text size is a whole number from 14 to 21 sp.
			textView.setTextSize(14 + mRandom.nextInt(8));
			textView.setTextColor(COLORS[mRandom.nextInt(COLORS.length)]);
			// A random fraction in [0, 1). onLayout casts the tag back to Float, so the tag must
			// stay a Float.
			textView.setTag(mRandom.nextFloat());
			addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			// The scale pivots on the view's centre, so each keyword grows outward from its
			// middle.
			Animation animation = animType == 1
					? new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
					: new AlphaAnimation(0, 1);
			animation.setDuration(mDuration);
			textView.startAnimation(animation);
		}
		// The queue is emptied, so calling go2Show again with no new feedKeyword calls removes
		// every keyword and adds none.
		mKeywords.clear();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			// 未给定高度时每个关键字占一行
			int height = getPaddingTop() + getPaddingBottom();
			for (int i = 0; i < getChildCount(); i++) {
				height += getChildAt(i).getMeasuredHeight();
			}
			setMeasuredDimension(getMeasuredWidth(), resolveSize(height, heightMeasureSpec));
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int width = right - left - getPaddingLeft() - getPaddingRight();
		int height = bottom - top - getPaddingTop() - getPaddingBottom();
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			// Example: with content width 300, child width 100 and tag 0.5, left is padding plus
			// 100. The max(0, …) keeps a child wider than the view at the left padding.
			int l = getPaddingLeft() + (int) ((Float) child.getTag() * Math.max(0, width - w));
			// Rows are spread evenly from top to bottom. With 3 children of height 20 in 100 px,
			// the tops are 0, 40 and 80. A single child is centred vertically.
			int t = getPaddingTop() + (count > 1 ? i * Math.max(0, height - h) / (count - 1) : Math.max(0, height - h) / 2);
			child.layout(l, t, l + w, t + h);
		}
	}
}
