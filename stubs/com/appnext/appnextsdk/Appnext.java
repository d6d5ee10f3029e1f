/*
 * Stand-in for the Appnext ad SDK, which can't be had here: it shows no real ads, it only logs
 * that one would show.
 */
package com.appnext.appnextsdk;

import android.content.Context;
import android.util.Log;

public class Appnext {

	private final Context context;
	private String appId;

	public Appnext(Context context) {
		this.context = context;
	}

	public void setAppID(String appId) {
		this.appId = appId;
	}

	/** Shows an ad. */
	public void a() {
		Log.i("Appnext", "ad shown for " + appId + " in " + context.getPackageName());
	}
}
