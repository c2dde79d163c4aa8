/*
 * Sets up the process when the app starts: it stores the application context in a static field,
 * initializes JPush in debug mode, and gives the shared ImageLoader a default configuration. Both
 * static getters return null until onCreate has run, which Constance.VERIFY_PIC_WIDTH depends on.
 */
package com.talverio.frontiermedic;

import android.app.Application;
import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class YuntuApplication extends Application {
	private static Context instance;
	private static ImageLoader imageLoader;

	@Override
	public void onCreate() {
		super.onCreate();
		// The context is stored first so that anything loaded during the initialization below can
		// already reach gainContext.
		instance=getApplicationContext();
		JPushInterface.setDebugMode(true); 	
		JPushInterface.init(this);
		imageLoader=ImageLoader.getInstance();
		ImageLoaderConfiguration configuration=ImageLoaderConfiguration.createDefault(instance);
		imageLoader.init(configuration);
	}
	
	public static Context gainContext(){
		return instance;
	}
	
	public static ImageLoader gainImageLoader(){
		return imageLoader;
	}
	
	@Override
	public void onTerminate() {
		// 程序终止的时候执行
		super.onTerminate();
	}

	
	
	
}
