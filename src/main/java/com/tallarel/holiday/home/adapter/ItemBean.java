/*
 * Serializable plain data record with public fields for listing, pricing, order and user values.
 * Items can nest child items of the same type through ItemList.
 */
package com.tallarel.holiday.home.adapter;

import java.io.Serializable;
import java.util.List;

public class ItemBean implements Serializable{

	private static final long serialVersionUID = 1L;
	public String name,urls,region,location;
	public String imagePath;
	public String title,price,subTitle;
	public int   type,my,image,other,user_icon,user_ID,status, day,
	promiseid,houseid;
	public Integer number;
	public Double unit_price;
	public Double total;
	public Double payment;
	public float yaprice;
	
	public boolean isSelect;

	public List<ItemBean> ItemList;
	
	
	
}
