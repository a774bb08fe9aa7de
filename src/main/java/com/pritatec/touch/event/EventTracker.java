/*
 * Sends analytics events through Umeng's MobclickAgent, using the text of a string resource as the
 * event ID, and logs that ID at debug level.
 */
package com.pritatec.touch.event;

import android.content.Context;

import com.pritatec.touch.util.Logger;
import com.umeng.analytics.MobclickAgent;

public class EventTracker {

	/**
	 * 友盟统计
	 * @param context
	 * @param strId 事件ID对应的字符串资源
	 */
	public static void sendEvent(Context context, int strId) {
		MobclickAgent.onEvent(context.getApplicationContext(), context.getResources().getString(strId));
		Logger.debug("umengEvent", "eventId = " + context.getResources().getString(strId));
	}
	
}
