/*
 * Watches the status bar for notifications from the two messaging packages named in the fields and
 * rebroadcasts them under SwitcherBroadcastController's actions. A posted notification sends its
 * contentIntent in a broadcast limited to this app's package, and a removed one sends the same
 * action with a close extra of true.
 */
package com.pritatec.touch.service;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.pritatec.touch.delay.SwitcherBroadcastController;

@SuppressLint("NewApi")
public class NotificationCollectorService extends NotificationListenerService {

	String   wechatPackage  = "com.tencent.mm";
	String   qqPackage      = "com.tencent.mobileqq";

	@Override
	public void onNotificationPosted(StatusBarNotification sbn) {
		// 微信和qq发送通知时，广播通知的contentIntent
		if (wechatPackage.equals(sbn.getPackageName())) {// 如果微信发送了通知
			Intent intent = new Intent(SwitcherBroadcastController.weixinAction);
			intent.setPackage(getPackageName());
			// The PendingIntent travels as a parcelable extra, so a receiver can send it later.
			intent.putExtra("contentIntent", sbn.getNotification().contentIntent);
			sendBroadcast(intent);
		}
		if (qqPackage.equals(sbn.getPackageName())) {// 如果qq发送了通知
			Intent intent = new Intent(SwitcherBroadcastController.qqAction);
			intent.setPackage(getPackageName());
			intent.putExtra("contentIntent", sbn.getNotification().contentIntent);
			sendBroadcast(intent);
		}
		
	}

	@Override
	public void onNotificationRemoved(StatusBarNotification sbn) {
		// 微信和qq的通知被移除时，广播关闭消息
		if (wechatPackage.equals(sbn.getPackageName())) {
			Intent intent = new Intent(SwitcherBroadcastController.weixinAction);
			intent.putExtra("close",true);
			sendBroadcast(intent);
		}
		if (qqPackage.equals(sbn.getPackageName())) {
			Intent intent = new Intent(SwitcherBroadcastController.qqAction);
			intent.putExtra("close",true);
			sendBroadcast(intent);
		}
	}

}
