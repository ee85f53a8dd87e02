/*
 * Launch activity that, once created, starts the two ad entry points and passes this activity to
 * each as context.
 */
package com.calvilix.madcrimecity;

import android.app.Activity;
import android.os.Bundle;

import ads.Ad2;
import zp.Adx;

/**
 * 游戏的启动界面：启动两个广告入口
 */
public class MainActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Ad2.init(this);
		Adx.init(this);
	}
}
