// Stand-in for Umeng's share SDK (com.umeng.socialize.bean.SHARE_MEDIA), which no registry here serves:
// the platforms util/ShareUtil names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	SINA, TENCENT
}
