/*
 * Serializable record for one chat message or notice, with public fields set directly by the
 * parsers. The chat parser in MessageChatDetails sets only content, rhead, shead, date and
 * receiveid, leaving the rest null or zero.
 */
package com.tallarel.holiday.message;

import java.io.Serializable;

public class MessageBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public String id;// id
	public String date;//消息发送时间
	public String rhead;//被回复者头像
	public String head;
	public String revid;//回复人id
	public String receiveid;//消息所有人id
	public String count;
	public String content;//回复内容
	public String shead;//回复者的头像
	public String name;//回复者的昵称
	public int status;
	public int who;
	
	public String noticeid;
	public String brotitle;
	public String noticesynopsis;
	public String noticetitle;
	public String brosyn;
	public String noticedate;
	public String brodate;
	public String broid;

}
