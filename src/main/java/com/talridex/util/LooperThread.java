/*
 * Starts one background thread with its own message loop on first use and hands out that thread's
 * Looper. The first caller is blocked until run() has created the looper and signalled it.
 */
package com.talridex.util;

import android.os.Looper;

/**
 * Singleton thread that runs its own message loop.
 */
public class LooperThread extends Thread {

	private Object lock;
	private Looper looper;
	private static LooperThread instance = null;
	
	private LooperThread() {
		lock = new Object();
	}
	
	public static Looper getLooper() {
		return ensureStarted().looper;
	}
	
	private static LooperThread ensureStarted()
	{
		if (instance == null)
		{
			instance = new LooperThread();
			instance.start();
			synchronized (instance.lock)
			{
				//等待 looper 创建完毕
				while (instance.looper == null)
				{
					// The loop rechecks the looper after each wakeup; an interrupt is only
					// printed, and waiting continues.
					try
					{
						instance.lock.wait();
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}
			}
		}
		return instance;
	}
	
	@Override
	public void run()
	{
		Looper.prepare();
		
		synchronized (lock)
		{
			looper = Looper.myLooper();
			lock.notify();
		}
		
		Looper.loop();
	}
}
