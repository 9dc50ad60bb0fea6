package com.yahoo.yadsdk.util;

import android.util.Log;

import com.yahoo.yadsdk.Constants;

import java.util.concurrent.ThreadFactory;

/**
 * This class is used in the Executor framework to create new threads. 
 * It creates threads with a name format {namePrefix}{number}. 
 * The number is independent of the current threadpool's current operating condition.
 *
 */
public class YAdSDKThreadFactory implements ThreadFactory
{
	private String namePrefix;
	/**
	 * The count is never reset, so prefix "worker" gives worker1, worker2 and so on for the
	 * factory's whole life.
	 */
	private int threadCount = 0;

	public YAdSDKThreadFactory(String namePrefix)
	{
		this.namePrefix = namePrefix;
	}

	@Override
	public Thread newThread(Runnable r)
	{
		YAdLog.i("yadsdk_log", "Created Thread: " + namePrefix, Constants.LogSensitivity.YAHOO_SENSITIVE);
		final int number;
		synchronized (this)
		{
			number = ++threadCount;
		}
		Thread t = new Thread(r, namePrefix + number);
		// The handler only logs the error, and the thread still ends.
		t.setUncaughtExceptionHandler(new UncaughtExceptionLogger());
		return t;
	}

	private static class UncaughtExceptionLogger implements Thread.UncaughtExceptionHandler
	{
		@Override
		public void uncaughtException(Thread t, Throwable e)
		{
			YAdLog.e("yadsdk_log", "Caught Exception: " + Log.getStackTraceString(e) + e.getCause(), Constants.LogSensitivity.YAHOO_SENSITIVE);
		}
	}
}
