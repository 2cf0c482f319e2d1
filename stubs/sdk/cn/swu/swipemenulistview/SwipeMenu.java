// Stand-in for the swipe-menu list's SwipeMenu (cn.swu.swipemenulistview), which no registry here serves.
// The items of one row's menu, filled by a SwipeMenuCreator.
package cn.swu.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu {

	private final List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

	public void addMenuItem(SwipeMenuItem item) {
		items.add(item);
	}

	public List<SwipeMenuItem> getMenuItems() {
		return items;
	}
}
