// Stand-in for the vendor feedback SDK, which can't be had here: there is no feedback server, so
// the feedback screen is a plain dialog whose text goes to the log.
package com.feedback;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.EditText;

public class UMFeedbackService {
	/**
	 * Does nothing here; the real SDK turns on notices of replies to feedback.
	 */
	public static void enableNewReplyNotification(Context context, NotificationType type) {
	}

	public static void openUmengFeedbackSDK(Context context) {
		final EditText text = new EditText(context);
		new AlertDialog.Builder(context).setTitle("反馈").setView(text)
				.setPositiveButton("发送", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Log.i("feedback", text.getText().toString());
					}
				}).show();
	}
}
