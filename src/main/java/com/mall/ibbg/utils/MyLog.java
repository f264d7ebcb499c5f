/*
 * Wraps Android logging so each message is written under the shared Config.LOG_TAG, prefixed with
 * arrows and the caller's simple class name, and only when Config.DEBUG is true. It also builds a
 * timestamp string and turns a Throwable's stack into text.
 */
package com.mall.ibbg.utils;

import android.util.Log;

import com.mall.ibbg.common.Config;

import java.util.Calendar;

public class MyLog {
	
	public static final void info(Class<?> cls , String info){
		if(Config.DEBUG){
			Log.i(Config.LOG_TAG, ">>>>>>>>>>>" + cls.getSimpleName() + " " + info);
		}
	}
	
	public static final void error(Class<?> cls , String error,Throwable t){
		if(Config.DEBUG){
			Log.e(Config.LOG_TAG, ">>>>>>>>>>>" + cls.getSimpleName()  + " " + error,t);
		}
	}
	
	public static final void error(Class<?> cls , String error){
		if(Config.DEBUG){
			Log.e(Config.LOG_TAG, ">>>>>>>>>>>" + cls.getSimpleName()  + " " + error);
		}
	}
	
	public static final void debug(Class<?> cls , String info){
		if(Config.DEBUG){
			Log.d(Config.LOG_TAG, ">>>>>>>>>>>" + cls.getSimpleName() + " " + info);
		}
	}
	
	public static final String getCurrentTimeString(){
		Calendar ca = Calendar.getInstance();
		// Calendar.MONTH counts from zero, hence the +1; fields are not zero-padded, so five past
		// nine prints as 9:5 rather than 09:05.
		return ca.get(Calendar.YEAR) + "-" + (ca.get(Calendar.MONTH) + 1) + "-" + ca.get(Calendar.DATE) + " " + ca.get(Calendar.HOUR_OF_DAY) + ":" + ca.get(Calendar.MINUTE) + ":" + ca.get(Calendar.SECOND) + ":" + ca.get(Calendar.MILLISECOND);
	}
	
	public static String getExceptionStack(Throwable e){
		StackTraceElement[] st = e.getStackTrace();
		String loginfo = e.toString() + "\n";
		// Walks the frames from last to first, so the outermost caller is printed first, the
		// reverse of the usual stack trace order; each frame ends with a CRLF pair.
		for (int j=st.length-1; j>=0; j--){
			loginfo += "at [";
			loginfo += st[j].getClassName() + ",";
			loginfo += st[j].getFileName() + ",";
			loginfo += st[j].getMethodName() + ",";
			loginfo += st[j].getLineNumber() + "]" + LINE_END;
		}
		return loginfo;
	}
	
	private static final String LINE_END = "\r\n";
}
