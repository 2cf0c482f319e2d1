// Stand-in for the swipe-menu list's SwipeMenuCreator (cn.swu.swipemenulistview), which no registry here serves.
// Called once for each row view the list makes, to fill that row's menu.
package cn.swu.swipemenulistview;

public interface SwipeMenuCreator {
	void create(SwipeMenu menu);
}
