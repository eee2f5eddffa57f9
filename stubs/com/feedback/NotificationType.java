// Stand-in for the vendor feedback SDK's notification kinds (the real SDK can't be had here).
package com.feedback;

public enum NotificationType {
	NotificationBar
}
