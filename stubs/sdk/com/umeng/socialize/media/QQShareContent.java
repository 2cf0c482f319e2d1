// Stand-in for Umeng's share SDK (com.umeng.socialize.media.QQShareContent), which no registry here
// serves: keeps what it is given.
package com.umeng.socialize.media;

public class QQShareContent extends BaseShareContent {
}
