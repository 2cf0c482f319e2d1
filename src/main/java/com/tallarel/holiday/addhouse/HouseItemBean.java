/*
 * A Serializable set of public house fields with no methods; callers read and write the fields
 * directly, grouped by the existing section comments.
 */
package com.tallarel.holiday.addhouse;

import com.tallarel.holiday.my.mypage.CardItemBean;

import java.io.Serializable;
import java.util.List;

public class HouseItemBean implements Serializable{
	
	/**
	 * Fixed at 1, so serialized instances stay readable as long as later field changes are
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	//酒店列表
	public String imgurl;//	图片
	public String hosename;//	名称
	public String acreage;//	面积
	public String price;//	价格
	public String distance;//	距离
	public String sdate;//剩余时间开始时间
	public String edate;//剩余时间结束时间
	public String prodec;//	描述
	public int houseid;//	房源id
	public int demand_type;
	public int exchanerange;
	//交换房源
	public int user_ID;
	public String exchangestime;//住宿开始时间
	public String exchangeetime;//住宿结束时间
	public int bed;	//床的数量
	public String bedroom;	//卧室数量
	public String parlour;//	客厅数
	public String kitchen;//	厨房数
	public String toilet;//	卫生间数
	public String exchanetype;//	住宿人信息
	public int housetype;//	房源属性
	//分享房源
	public List<CardItemBean> rangeList;
	public String proaddr;//地址
	public String own;//	产权人
	public String protype;//	房源类型
	public long proid;//属性id
	public long proid_1;
	//预约申请
	public String vm;//	属性字段
	public String proname;
	public int count;
	public List<CardItemBean> appointList;
	public int others;
	public int others_1;
	public int my;
	public int my_1;
	public String other;
	public int surplusday;
	public int co;
	/**
	 * Defaults to false. A caller sets it to mark the first item.
	 */
	public boolean isHead;//是否是第一个
	public String estateID;//房源id
	
	
	
	
}
