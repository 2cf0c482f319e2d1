/*
 * Plain data holder for one card record, with public fields that are read and written directly and
 * no behaviour of its own. The documented fields give the meaning of the numeric codes the server
 * sends, such as cardtype and renttype. It is Serializable with a fixed version id.
 */
package com.tallarel.holiday.my.mypage;

import com.tallarel.holiday.home.adapter.ItemBean;

import java.io.Serializable;
import java.util.List;

public class CardItemBean implements Serializable {
    /** userid */
    public String userid;
    /** cardid */
    public int cardid;
    /** 卡号 */
    public String cardname;
    /** 卡类型:1非会员卡 -- 2酒店会员卡 -- 3邮轮公司会员卡 -- 4连锁酒店卡 -- 5酒店通兑卡 -- 6城市卡 -- 7旅行社会员卡*/
    public int cardtype;
    /** 卡能使用的业务:15机票兑换，16邮轮票兑换，17火车票兑换，18船票兑换 -- 19车票兑换，20代订票，21接机，22送机，23接站，24送站 */
    public String cardtypes;
    /** 卡余额/剩余晚数 */
    public String price;
    /** 原价 */
    public String rentprice;
    /** 卡片适用范围实体（多个） */
    public List<ItemBean> range;
    /** 设置过归零时间和归零数量的最后一次归零时间 */
    public String vstime;
    /** 设置过归零时间和归零数量的归零周期 */
    public String vetime;
    /** 设置过归零时间和归零数尅的清零间隔 */
    public String validityetime;
    /** 开始时间 */
    public String stime;
    /** 结束时间 */
    public String etime;
    /** 第三方Id*/
    public String moderid;
    /** 适用接口 */
    public String cardinfo;
    /** 卡类型:01兑时卡 -- 02会员卡 */
    public int renttype;
    /** 从几点 */
    public int teetype;
    /** 至几点 */
    public int promiseid;

    /**
     * The fields from here on carry no notes in this class; count and roomcount are ints and the
     * rest are strings.
     */
    public String cardimg;
    public String otherimg;
    public String my;
    public String other;
    public String othername;
    public String balance;
    public String number;
    public String rentcardid;
    public String housetype;
    public String issuer;
    public String addr;
    public int count;
    public int roomcount;
    /**
     * A fixed serialVersionUID keeps the stream version constant, so a compatible change such as
     * adding a field does not make earlier serialized instances fail to load with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 1L;
}
