/*
 * Plain holder for a nested reply: a data object with a price, a room and a list of mycord
 * records, each record holding seven string fields. Nothing is validated or converted. Every field
 * stays null until its setter runs, and the getters return exactly what was stored.
 */
package com.tallarel.holiday.my.mypage.entity;

import java.util.List;

public class HouseTimeEntity {

	private DataEntity data;

	public void setData(DataEntity data) {
		this.data = data;
	}

	public DataEntity getData() {
		return data;
	}

	/**
	 * Declared static, so it can be created without a HouseTimeEntity instance.
	 */
	public static class DataEntity {
		private String price;
		private String room;
		private List<MycordEntity> mycord;

		public void setPrice(String price) {
			this.price = price;
		}

		public void setRoom(String room) {
			this.room = room;
		}

		public void setMycord(List<MycordEntity> mycord) {
			this.mycord = mycord;
		}

		public String getPrice() {
			return price;
		}

		public String getRoom() {
			return room;
		}

		/**
		 * Returns the stored list itself, so later changes to it are seen through this object.
		 */
		public List<MycordEntity> getMycord() {
			return mycord;
		}

		/**
		 * One mycord entry; all its values, including roomcount, are kept as strings.
		 */
		public static class MycordEntity {
			private String promiseid;
			private String validityetime;
			private String cardid;
			private String cardname;
			private String cardimg;
			private String cardtype;
			private String roomcount;

			public void setPromiseid(String promiseid) {
				this.promiseid = promiseid;
			}

			public void setValidityetime(String validityetime) {
				this.validityetime = validityetime;
			}

			public void setCardid(String cardid) {
				this.cardid = cardid;
			}

			public void setCardname(String cardname) {
				this.cardname = cardname;
			}

			public void setCardimg(String cardimg) {
				this.cardimg = cardimg;
			}

			public void setCardtype(String cardtype) {
				this.cardtype = cardtype;
			}

			public void setRoomcount(String roomcount) {
				this.roomcount = roomcount;
			}

			public String getPromiseid() {
				return promiseid;
			}

			public String getValidityetime() {
				return validityetime;
			}

			public String getCardid() {
				return cardid;
			}

			public String getCardname() {
				return cardname;
			}

			public String getCardimg() {
				return cardimg;
			}

			public String getCardtype() {
				return cardtype;
			}

			public String getRoomcount() {
				return roomcount;
			}
		}
	}
}
