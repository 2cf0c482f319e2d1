// Stand-in for Umeng's share SDK (com.umeng.socialize.weixin.media.WeiXinShareContent), which no
// registry here serves: keeps what it is given.
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;

public class WeiXinShareContent extends BaseShareContent {
}
