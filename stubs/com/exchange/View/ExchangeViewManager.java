// Stand-in for the vendor ad-exchange SDK, which can't be had here: there is no ad server, so it
// shows a plain dialog.
package com.exchange.View;

import android.app.AlertDialog;
import android.content.Context;
import android.view.ViewGroup;

public class ExchangeViewManager {
	public void addView(Context context, ViewGroup parent, int type) {
		new AlertDialog.Builder(context).setTitle("推荐下载").setMessage("这里没有推荐的应用")
				.setPositiveButton("确定", null).show();
	}
}
