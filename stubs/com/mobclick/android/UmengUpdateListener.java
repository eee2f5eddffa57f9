// Stand-in for the vendor statistics SDK's update callback (the real SDK can't be had here).
package com.mobclick.android;

public interface UmengUpdateListener {
	void onUpdateReturned(int updateStatus);
}
