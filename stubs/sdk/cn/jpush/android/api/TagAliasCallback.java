// Stand-in for the JPush Android client (cn.jpush.android.api.TagAliasCallback), which no registry here
// serves.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
	void gotResult(int responseCode, String alias, Set<String> tags);
}
