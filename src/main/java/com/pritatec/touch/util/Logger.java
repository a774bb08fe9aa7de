/*
 * Wraps android.util.Log so that each level writes only when debugEnabled is true. The flag starts
 * false and nothing in this class changes it, so every call here does nothing.
 */
package com.pritatec.touch.util;

import android.util.Log;

import java.util.HashMap;

/**
 * 日志打印类
 */
public class Logger {

	private static HashMap<String, String> tagMap = new HashMap<String, String>();
	private static HashMap<String, String> msgMap = new HashMap<String, String>();
	// 控制开关
	private static boolean debugEnabled = false;

	/**
	 * Reports the same flag that gates every logging method below.
	 */
	public static boolean isDebugEnabled() {
		return debugEnabled;
	}

	private static Object lock = new Object();

	public static void debug(String tag, String msg) {
		if(debugEnabled){
			Log.d(tag, msg);
		}
	}

	public static void error(String tag, String msg) {
		if(debugEnabled){
			Log.e(tag, msg);
		}
	}

	public static void errorWithThrowable(String tag, String msg,Exception tr) {
		if(debugEnabled){
			Log.e(tag, msg,tr);
		}
	}

	public static void warn(String tag, String msg) {
		if(debugEnabled){
			Log.w(tag, msg);
		}
	}

	public static void warnWithThrowable(String tag, String msg,Exception tr) {
		if(debugEnabled){
			Log.w(tag, msg,tr);
		}
	}

	public static void warnException(String tag,Exception tr) {
		if(debugEnabled){
			Log.w(tag, tr);
		}
	}

	public static void info(String tag, String msg) {
		if(debugEnabled){
			Log.i(tag, msg);
		}
	}

}
