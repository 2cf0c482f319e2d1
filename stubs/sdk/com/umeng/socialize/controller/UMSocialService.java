// Stand-in for Umeng's share SDK (com.umeng.socialize.controller.UMSocialService), which no registry
// here serves. A plain stand-in: it keeps the content, media (the latest of each kind) and removed
// platforms it is given, for a run or a test to read; openShare shows nothing (no share service here).
package com.umeng.socialize.controller;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMediaObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UMSocialService {

	/** The settings getConfig() hands out: the platforms and SSO handlers taken off the share board. */
	public static class Config {
		private final List<SHARE_MEDIA> removedSsoHandlers = new ArrayList<SHARE_MEDIA>();
		private final List<SHARE_MEDIA> removedPlatforms = new ArrayList<SHARE_MEDIA>();

		public void removeSsoHandler(SHARE_MEDIA media) {
			removedSsoHandlers.add(media);
		}

		public void removePlatform(SHARE_MEDIA... media) {
			removedPlatforms.addAll(Arrays.asList(media));
		}
	}

	private final Config config = new Config();
	private String shareContent;
	private final List<UMediaObject> shareMedia = new ArrayList<UMediaObject>();

	UMSocialService() {
	}

	public Config getConfig() {
		return config;
	}

	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}

	public void setShareMedia(UMediaObject media) {
		for (int i = shareMedia.size() - 1; i >= 0; i--) {
			if (shareMedia.get(i).getClass() == media.getClass()) {
				shareMedia.remove(i);
			}
		}
		shareMedia.add(media);
	}

	public String getShareContent() {
		return shareContent;
	}

	/** The media of the last share: the page and each platform's content. */
	public List<UMediaObject> getShareMedia() {
		return shareMedia;
	}

	public void openShare(Activity activity, boolean forceLogin) {
		// no share service here: nothing is shown
	}
}
