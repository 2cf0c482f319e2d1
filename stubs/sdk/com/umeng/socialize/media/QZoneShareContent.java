// Stand-in for Umeng's share SDK (com.umeng.socialize.media.QZoneShareContent), which no registry here
// serves: keeps what it is given.
package com.umeng.socialize.media;

public class QZoneShareContent extends BaseShareContent {

	public void setShareMedia(UMImage image) {
		setShareImage(image);
	}
}
