// Stand-in for Umeng's share SDK (com.umeng.socialize.media), which no registry here serves:
// the common type of what UMSocialService.setShareMedia takes.
package com.umeng.socialize.media;

public interface UMediaObject {
}
