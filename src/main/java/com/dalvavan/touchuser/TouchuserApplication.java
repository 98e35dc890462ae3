/*
 * Calls DataHelper.init with the application at process start, before any activity reads a
 * setting.
 */
package com.dalvavan.touchuser;

import android.app.Application;

/**
 * The app's Application: it hands its Context to DataHelper at start.
 */
public class TouchuserApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		DataHelper.init(this);
	}
}
