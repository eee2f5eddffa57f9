// Stand-in for the vendor ad SDK, which can't be had here: there is no ad server, so it does
// nothing.
package net.youmi.android;

import android.content.Context;

public class AdManager {
	public static void init(Context context, String appId, String appSecret, int interval,
			boolean testMode) {
	}
}
