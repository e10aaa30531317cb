package com.fenvavio.keyone;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.fenvavio.keyone.accounts.ServerApi;

/**
 * The launcher. Loads the config, registers the phone on a worker thread, and after a short delay
 * SplashNavigateRunnable opens the guide or the main screen.
 */
public class SplashActivity extends Activity {

	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		handler = new Handler();
		// SplashNavigateRunnable's first-run check reads the config.
		ServerApi.getInstance().loadConfig(getApplicationContext());
		new Thread(new Runnable() {
			@Override
			public void run() {
				ServerApi.getInstance().init(getApplicationContext());
			}
		}).start();
		handler.postDelayed(new SplashNavigateRunnable(this), 2000);
	}
}
