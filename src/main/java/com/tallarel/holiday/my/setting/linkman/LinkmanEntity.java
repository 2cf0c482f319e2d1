/*
 * Read-only holder for a linkman list: data holds entries with an id, name, phone and image path.
 * FavoritesLinkmanListAdapter shows the name, the phone and the image.
 */
package com.tallarel.holiday.my.setting.linkman;

import java.util.List;

public class LinkmanEntity {

	private List<DataEntity> data;

	public List<DataEntity> getData() {
		return data;
	}

	public static class DataEntity {
		private String id;
		private String name;
		private String phone;
		private String img;

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getPhone() {
			return phone;
		}

		public String getImg() {
			return img;
		}
	}
}
