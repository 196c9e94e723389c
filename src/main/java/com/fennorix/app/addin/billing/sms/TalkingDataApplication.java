/*
 * Application subclass that turns on UMGameAgent debug logging and initialises it with this
 * Application when the process starts, before any activity.
 */
package com.fennorix.app.addin.billing.sms;

import android.app.Application;

import com.umeng.analytics.game.UMGameAgent;

public class TalkingDataApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		UMGameAgent.setDebugMode(true);//设置输出运行时日志
		UMGameAgent.init(this);
	}
}
