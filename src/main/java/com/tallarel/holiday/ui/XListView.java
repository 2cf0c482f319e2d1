/*
 * Adds pull-to-refresh and load-more to ListView by reading touches itself. Pulling down at the
 * top grows a zero-height header by half the finger travel; releasing past the threshold starts a
 * refresh and calls onRefresh with the list's id. Dragging up with the footer in view counts the
 * travel; releasing past the threshold, or tapping the footer, calls onLoadMore. A started refresh
 * or load stays busy until the caller calls stopRefresh or stopLoadMore.
 */
package com.tallarel.holiday.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新, 上拉(或点击底部)加载更多的 ListView
 */
public class XListView extends ListView {

	private LinearLayout mHeaderView;
	private TextView mHeaderText;
	private LinearLayout mFooterView;
	private TextView mFooterText;
	private IXListViewListener mListener;
	private int mId;
	private boolean mPullLoadEnable;
	private boolean mRefreshing;
	private boolean mLoading;
	private boolean mFooterAdded;
	private String mRefreshTime;
	/**
	 * -1 marks that no touch is in progress; a MOVE without a DOWN first takes its own position as
	 * the start.
	 */
	private float mLastY = -1;
	private float mPullUp;
	/**
	 * Set while the header is being pulled, so that the release is not taken as a row click.
	 */
	private boolean mPulling;
	private int mThreshold;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// 60 dp in pixels, shared by header and footer. At density 2 it is 120 px, so the finger
		// must travel over 240 px down, since the header grows by half.
		mThreshold = (int) (60 * getResources().getDisplayMetrics().density);
		int padding = (int) (12 * getResources().getDisplayMetrics().density);

		// 下拉刷新头部, 平时高度为0
		mHeaderView = new LinearLayout(context);
		mHeaderText = new TextView(context);
		mHeaderText.setGravity(Gravity.CENTER);
		mHeaderView.addView(mHeaderText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(mHeaderView, null, false);
		updateHeader();

		// 加载更多底部, 点击也可加载
		mFooterView = new LinearLayout(context);
		mFooterText = new TextView(context);
		mFooterText.setGravity(Gravity.CENTER);
		mFooterText.setPadding(padding, padding, padding, padding);
		mFooterText.setText("加载更多");
		mFooterText.setVisibility(View.GONE);
		mFooterText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		mFooterView.addView(mFooterText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer is added once, before the first adapter is set, which older ListView versions
		// require; later setAdapter calls skip it.
		if (!mFooterAdded) {
			mFooterAdded = true;
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setXListViewListener(IXListViewListener listener, int id) {
		mListener = listener;
		mId = id;
	}

	public void setPullLoadEnable(boolean enable) {
		mPullLoadEnable = enable;
		mFooterText.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	/**
	 * 记下当前时间作为最近一次刷新时间
	 */
	public void setRefreshTime() {
		mRefreshTime = new SimpleDateFormat("MM-dd HH:mm").format(new Date());
		updateHeader();
	}

	public void stopRefresh() {
		mRefreshing = false;
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		mLoading = false;
		mFooterText.setText("加载更多");
	}

	private int getHeaderHeight() {
		return mHeaderText.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		// Heights below 0 are clamped, so pushing the header back up past closed leaves it at 0.
		mHeaderText.getLayoutParams().height = Math.max(0, height);
		mHeaderText.requestLayout();
		updateHeader();
	}

	private void updateHeader() {
		String state = mRefreshing ? "正在刷新..." : getHeaderHeight() > mThreshold ? "松开刷新数据" : "下拉刷新";
		mHeaderText.setText(mRefreshTime == null ? state : state + "\n最近更新: " + mRefreshTime);
	}

	private void startRefresh() {
		mRefreshing = true;
		setHeaderHeight(mThreshold);
		if (mListener != null) {
			mListener.onRefresh(mId);
		}
	}

	private void startLoadMore() {
		// Ignored when load-more is off or a load is already running, which also stops repeated
		// footer taps from loading twice.
		if (!mPullLoadEnable || mLoading) {
			return;
		}
		mLoading = true;
		mFooterText.setText("正在加载...");
		if (mListener != null) {
			mListener.onLoadMore(mId);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mPullUp = 0;
			mPulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The header moves only while the list is at its top and the header is either already
			// open or being pulled down, so an open header can also be pushed back closed.
			// Returning true keeps the list from scrolling meanwhile.
			if (!mRefreshing && getFirstVisiblePosition() == 0 && (getHeaderHeight() > 0 || deltaY > 0)) {
				// 顶部下拉
				setHeaderHeight((int) (getHeaderHeight() + deltaY / 2));
				setSelection(0);
				mPulling = true;
				return true;
			}
			// getCount includes the header and footer rows, so this holds when the footer is on
			// screen.
			if (mPullLoadEnable && !mLoading && getLastVisiblePosition() == getCount() - 1 && deltaY < 0) {
				// 底部上拉
				mPullUp -= deltaY;
				mFooterText.setText(mPullUp > mThreshold ? "松开载入更多" : "加载更多");
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			if (!mRefreshing && getHeaderHeight() > 0) {
				// CANCEL never starts a refresh; it only collapses the header.
				if (getHeaderHeight() > mThreshold && ev.getAction() == MotionEvent.ACTION_UP) {
					startRefresh();
				} else {
					setHeaderHeight(0);
				}
			}
			if (mPullUp > mThreshold && ev.getAction() == MotionEvent.ACTION_UP) {
				startLoadMore();
			} else if (!mLoading) {
				mFooterText.setText("加载更多");
			}
			mPullUp = 0;
			if (mPulling) {
				// 下拉过就不再当作点击列表项
				mPulling = false;
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	public interface IXListViewListener {
		void onRefresh(int id);

		void onLoadMore(int id);
	}
}
