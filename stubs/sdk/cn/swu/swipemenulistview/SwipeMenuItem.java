// Stand-in for the swipe-menu list's SwipeMenuItem (cn.swu.swipemenulistview), which no registry here serves.
// One button of a row's menu: what the app sets is kept and read by PullToRefreshSwipeMenuListView.
package cn.swu.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class SwipeMenuItem {

	private final Context context;
	private Drawable background;
	private int width;
	private int icon;
	private int titleColor;
	private String title;

	public SwipeMenuItem(Context context) {
		this.context = context;
	}

	public void setBackground(Drawable background) {
		this.background = background;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setIcon(int resId) {
		this.icon = resId;
	}

	public void setTitleColor(int color) {
		this.titleColor = color;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Drawable getBackground() {
		return background;
	}

	/** Width in pixels; 0 when not set. */
	public int getWidth() {
		return width;
	}

	/** The icon, or null when none was set. */
	public Drawable getIcon() {
		return icon == 0 ? null : context.getResources().getDrawable(icon, context.getTheme());
	}

	/** 0 when not set. */
	public int getTitleColor() {
		return titleColor;
	}

	public String getTitle() {
		return title;
	}
}
