/*
 * Shows a full-screen start page while a background thread prepares the local database and picks
 * the next screen. The thread copies the bundled database out of assets if it is not yet on disk,
 * then reads the stored user. Back on the main thread it refreshes that user's info and, a second
 * later, opens MainActivity for a known user or LoginActivity otherwise. The back key is swallowed
 * so the start page cannot be skipped, and pending posts are dropped when the activity is
 * destroyed.
 */
package com.calvonex.photo.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.calvonex.photo.R;
import com.calvonex.photo.app.AccountManager;
import com.calvonex.photo.model.User;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class SplashActivity extends BaseActivity {
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before any content is set, which is why the window is
		// set up ahead of super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_splash);

		initData();
	}

	private void initData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				copyAssets();

				// Read on the worker thread, then passed into the main-thread runnables as a final
				// value.
				final User user = AccountManager.getInstance(context).getCurrentUserInfo();
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (user != null) {
							AccountManager.getInstance(context).getUserInfo();
						}
					}
				});

				// The one-second delay counts from when the copy and the user lookup finish, not
				// from onCreate.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (user != null) {
							startActivity(MainActivity.class);
						} else {
							startActivity(LoginActivity.class);
						}

						finish();
					}
				}, 1000);
			}
		}).start();
	}

	/**
	 * 将asset目录下的数据库文件复制出来
	 */
	private void copyAssets() {
		File dbFile = getDatabasePath("calvonex");

		// An existing file is never overwritten, so the copy happens only while the database file
		// is absent.
		if (!dbFile.exists()) {
			File dbDir = dbFile.getParentFile();
			if (!dbDir.exists())
				dbDir.mkdirs();

			try {
				dbFile.createNewFile();

				int len = 0;
				// Copies in chunks of at most 1024 bytes; read returns -1 at the end of the
				// stream.
				byte[] buffer = new byte[1024];
				InputStream is = getAssets().open("calvonex");
				FileOutputStream fos = new FileOutputStream(dbFile);
				while ((len = is.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
				}
				fos.flush();
				is.close();
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
				// A part copy is removed so that the next start copies the database again.
				dbFile.delete();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Drops the pending navigation so a destroyed splash cannot still open another screen.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
}
