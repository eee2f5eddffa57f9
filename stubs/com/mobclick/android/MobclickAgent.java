// Stand-in for the vendor statistics and update SDK, which can't be had here: statistics record
// nothing, and there is no update server, so update() answers "no update".
package com.mobclick.android;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MobclickAgent {
	public static boolean updateAutoPopup = true;
	/** What update() answers: 1, no update. Only a test sets another. */
	public static int updateStatus = 1;
	private static UmengUpdateListener listener;

	public static void onError(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	/**
	 * Ignored here; the real SDK uses it to limit update checks to Wi-Fi.
	 */
	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void setUpdateListener(UmengUpdateListener updateListener) {
		listener = updateListener;
	}

	/** Answers on the main thread, to the listener set by then. */
	public static void update(Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null)
					listener.onUpdateReturned(updateStatus);
			}
		});
	}

	public static void showUpdateDialog(Context context) {
		new AlertDialog.Builder(context).setTitle("更新").setMessage("有新版本")
				.setPositiveButton("确定", null).show();
	}
}
