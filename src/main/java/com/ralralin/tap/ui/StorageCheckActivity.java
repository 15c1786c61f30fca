/*
 * Looks for a removable storage volume. Once one is found, records its details and capacity as an
 * OK result, shows its path with a pass icon, and closes the screen after a delay. scanStorage
 * runs once directly from onCreate and again on each tick of a Timer, through the UI thread. On
 * API N and later it walks StorageManager volumes and reads their mPath field with forced
 * reflective access. Older versions take the second path from StorageUtils.getStoragePaths.
 * onCreate also registers a StorageReceiver for media mounted and removed broadcasts and reads the
 * external storage state. onDestroy unregisters the receiver, cancels the timer and clears
 * TestRunner.currentActivity.
 */
package com.ralralin.tap.ui;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.api.ThreadPools;
import app.check.result.CheckResult;
import app.check.result.OkResult;
import app.checks.InternalStorageTest;
import app.test.TestItem;
import app.test.TestRunner;
import app.ui.callback.StorageReceiver;
import app.api.StorageUtils;

import com.ralralin.tap.ApplicationTApp;
import com.ralralin.tap.R;

import org.apache.commons.lang3.reflect.FieldUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class StorageCheckActivity extends AppCompatActivity {

	/**
	 * Both are set only by updateStorageState from Environment.getExternalStorageState.
	 */
	public boolean mediaAvailable = false;
	public boolean writable = false;

	public BroadcastReceiver mediaReceiver;
	public TextView statusText;
	public ImageView imageView;

	public Timer refreshTimer;

	/**
	 * Records SKIPPED for the same test item that scanStorage reports as OK.
	 */
	public static void reportSkip(StorageCheckActivity storageCheckActivity) {
		TestRunner.instance.setResult(TestItem.CODE_1020, CheckResult.SKIPPED);
	}

	public final void scanStorage() {
		Application app = ApplicationTApp.instance;
		app.getPackageManager();

		StorageManager storageManager = (StorageManager) app.getSystemService(Context.STORAGE_SERVICE);

		// StorageManager.getStorageVolumes exists only from API 24 (N), so older versions use the
		// path-list branch below.
		if (TestRunner.sdkVersion >= Build.VERSION_CODES.N) {
			String sdPath = null;
			ArrayList<String> rawInfo = null;
			List<StorageVolume> volumes = storageManager.getStorageVolumes();

			// Non-removable volumes, such as built-in primary storage, are skipped. Only removable
			// ones add lines to rawInfo.
			for (StorageVolume volume : volumes) {
				if (!volume.isRemovable()) {
					continue;
				}

				if (rawInfo == null) {
					rawInfo = new ArrayList<String>();
				}

				rawInfo.add(new StringBuilder("Uuid: ").append(volume.getUuid()).toString());
				rawInfo.add("Removable: " + volume.isRemovable());
				rawInfo.add("State: " + volume.getState());
				rawInfo.add("Description: " + volume.getDescription(app));
				rawInfo.add("Primary: " + volume.isPrimary());
				rawInfo.add("DescribeContents: " + volume.describeContents());
				rawInfo.add("String: " + volume.toString());

				// If the reflective read fails, the error is logged and sdPath keeps its earlier
				// value. With a single removable volume it stays null, and the method returns
				// below.
				try {
					sdPath = FieldUtils.readField(volume, "mPath", true).toString();
					rawInfo.add("Path: " + sdPath);
				} catch (Exception e) {
					e.printStackTrace();
				}

				rawInfo.add("");
			}

			// sdPath is taken from the last removable volume whose path could be read, while
			// rawInfo holds lines for every removable volume seen.
			if (sdPath == null) {
				return;
			}

			if (rawInfo == null) {
				return;
			}

			// Sizes are block count times block size, computed in long. For example, 1,000,000
			// blocks of 4096 bytes give 4,096,000,000 bytes, which would overflow an int.
			StatFs statFs = new StatFs(sdPath);
			long availableCnt = statFs.getAvailableBlocksLong();
			long availableSize = availableCnt * statFs.getBlockSizeLong();
			long totalCnt = statFs.getBlockCountLong();
			long totalSize = totalCnt * statFs.getBlockSizeLong();

			rawInfo.add(new StringBuilder("Total: ").append(InternalStorageTest.formatSize(totalSize)).toString());
			rawInfo.add("Available: " + InternalStorageTest.formatSize(availableSize));

			// Every scan that finds a card sets the result again, with fresh capacity figures.
			TestRunner.instance.setResult(TestItem.CODE_1020, new OkResult("Ok", rawInfo));

			String report = getResources().getString(R.string.availableSDcard);
			report = report + ": \n" + sdPath;
			statusText.setText(report);
			tb.showPassIcon(imageView);

			// Waits 2816 ms on a pool thread so the pass icon stays visible, then posts finish()
			// to the UI thread.
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(2816);
					} catch (Exception e) {
						e.printStackTrace();
					}

					Runnable uiRunnable = new Runnable() {
						@Override
						public void run() {
							StorageCheckActivity.this.finish();
						}
					};
					StorageCheckActivity.this.runOnUiThread(uiRunnable);
				}
			};
			ThreadPools.executor.execute(runnable);

		} else {
			// Index 0 of this list is treated as primary storage and index 1 as the card. A list
			// of size 0 or 1 means nothing to report yet.
			ArrayList<String> storages = (ArrayList<String>) StorageUtils.getStoragePaths(app);
			if (storages.size() <= 1) {
				return;
			}

			String sdPath = storages.get(1);

			if (sdPath == null) {
				return;
			}

			ArrayList<String> rawInfo = new ArrayList<String>();

			StatFs statFs = new StatFs(sdPath);
			long availableCnt = statFs.getAvailableBlocksLong();
			long availableSize = availableCnt * statFs.getBlockSizeLong();
			long totalCnt = statFs.getBlockCountLong();
			long totalSize = totalCnt * statFs.getBlockSizeLong();
			rawInfo.add(new StringBuilder("Total: ").append(InternalStorageTest.formatSize(totalSize)).toString());
			rawInfo.add("Available: " + InternalStorageTest.formatSize(availableSize));

			TestRunner.instance.setResult(TestItem.CODE_1020, new OkResult("Ok", rawInfo));

			String report = getResources().getString(R.string.availableSDcard);
			report = report + ": \n" + sdPath;
			statusText.setText(report);
			tb.showPassIcon(imageView);

			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(2816);
					} catch (Exception e) {
						e.printStackTrace();
					}

					Runnable uiRunnable = new Runnable() {
						@Override
						public void run() {
							StorageCheckActivity.this.finish();
						}
					};
					StorageCheckActivity.this.runOnUiThread(uiRunnable);
				}
			};
			ThreadPools.executor.execute(runnable);
		}
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_storage);

		if (getSupportActionBar() != null) {
			getSupportActionBar().hide();
		}
		imageView = (ImageView) findViewById(R.id.imageView);

		Window window = getWindow();
		// clear FLAG_TRANSLUCENT_STATUS flag:
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		// add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		// finally change the color
		window.setStatusBarColor(ContextCompat.getColor(this, R.color.white));

		Button buttonSkip = (Button) findViewById(R.id.skip_button);
		buttonSkip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				reportSkip(StorageCheckActivity.this);
				StorageCheckActivity.this.finish();
			}
		});

		statusText = (TextView) findViewById(R.id.test_instruction);

		// The receiver is given this activity.
		mediaReceiver = new StorageReceiver(this);

		IntentFilter mediaFilter = new IntentFilter();
		mediaFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		mediaFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
		// Registered in onCreate and unregistered in onDestroy, so it lives for the whole activity
		// lifetime.
		registerReceiver(mediaReceiver, mediaFilter);
		updateStorageState();
		TestRunner.currentActivity = this;

		refreshTimer = new Timer();
		StorageRefreshTask refreshTask = new StorageRefreshTask();

		// The first tick comes after 334 ms and then every 1000 ms, on the Timer thread.
		refreshTimer.schedule(refreshTask, 334, 1000);

		// A direct scan lets a card already present be reported without waiting for the first
		// tick.
		scanStorage();
	}

	@Override
	public void onDestroy() {
		TestRunner.currentActivity = null;
		unregisterReceiver(mediaReceiver);
		refreshTimer.cancel();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public void updateStorageState() {
		// This state describes primary external storage, which is not necessarily the removable
		// volume that scanStorage inspects.
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// We can read and write the media
			mediaAvailable = writable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			// We can only read the media
			mediaAvailable = true;
			writable = false;
		} else {
			// Something else is wrong. It may be one of many other states, but all we
			// need
			// to know is we can neither read nor write
			mediaAvailable = writable = false;
		}
		// The hook has an empty body here, so the flags above are only stored.
		onStorageStateUpdated();

	}

	public void onStorageStateUpdated() {
	}

	public class StorageRefreshTask extends TimerTask {
		@Override
		public void run() {
			// Timer tasks run on the Timer's own thread, but scanStorage writes to views, so the
			// work is posted to the UI thread.
			Runnable uiRunnable = new Runnable() {
				@Override
				public void run() {
					refreshStorageInfo(StorageCheckActivity.this);
				}
			};

			StorageCheckActivity.this.runOnUiThread(uiRunnable);
		}
	}

	public static void refreshStorageInfo(StorageCheckActivity storageCheckActivity) {
		storageCheckActivity.scanStorage();
	}
}
