/*
 * Checks the SIM slots through SubscriptionManager. onCreate reads the maximum active subscription
 * count once. For a count of 1 or 2, it fills the carrier and number views at once, and it does so
 * again on every tick of a one-second Timer whose task hops to the UI thread. When any entry
 * carries a carrier name, showSimsAndFinish marks the present slots, records an OK result with the
 * simInfoList text lines, and finishes after a delay on the shared executor. Skip records SKIPPED.
 * The OK button is hidden and has an empty handler. onDestroy cancels the timer and clears
 * TestRunner.currentActivity.
 */
package com.ralralin.tap.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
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
import app.test.TestItem;
import app.test.TestRunner;

import com.ralralin.tap.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SimCheckActivity extends AppCompatActivity {

	public SubscriptionManager subscriptionManager;
	public ImageView simIcon0;
	public ImageView simIcon1;

	public Timer refreshTimer;

	/**
	 * Any value other than 1 or 2 leaves both onCreate and the timer task without loading
	 * anything, so only Skip ends the screen.
	 */
	public int simCount = -1;// maximum active SIM count, -1 until read

	/**
	 * Set by loadSingleSim and loadSimInfo and kept between timer ticks.
	 */
	public boolean sim0Present = false;
	public boolean sim1Present = false;
	/**
	 * Text lines passed with the OK result, rebuilt on each load that finds subscriptions.
	 */
	public ArrayList<String> simInfoList = null;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_check_tel);

		if (getSupportActionBar() != null) {
			getSupportActionBar().hide();
		}
		Window window = getWindow();

		// clear FLAG_TRANSLUCENT_STATUS flag:
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

		// add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

		// finally change the color
		window.setStatusBarColor(ContextCompat.getColor(this, R.color.white));

		simIcon0 = (ImageView) findViewById(R.id.imageView0);
		simIcon1 = (ImageView) findViewById(R.id.imageView1);

		Button buttonSkip = (Button) findViewById(R.id.buttonSkip);
		buttonSkip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				reportSkip(SimCheckActivity.this);
				SimCheckActivity.this.finish();
			}
		});

		Button buttonOk = (Button) findViewById(R.id.buttonOk);
		buttonOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		// Hidden at start, so Skip is the only visible button.
		buttonOk.setVisibility(View.GONE);
		TextView instructionView = (TextView) findViewById(R.id.test_instruction);

		subscriptionManager = (SubscriptionManager) getApplicationContext()
				.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);

		// Read only here; later ticks reuse this value.
		simCount = subscriptionManager.getActiveSubscriptionInfoCountMax();

		if (simCount == 1) {
			loadSingleSim();
		} else if (simCount == 2) {
			loadSimInfo();
		}
		refreshTimer = new Timer();
		SimRefreshTask refreshTask = new SimRefreshTask();
		// The first run comes after 1000 ms and then every 1000 ms. TimerTask runs on the Timer's
		// own thread, which is why SimRefreshTask posts its work to the UI thread.
		refreshTimer.schedule(refreshTask, 1000, 1000);
		TestRunner.currentActivity = this;

	}

	@Override
	public void onDestroy() {
		TestRunner.currentActivity = null;
		// Stops further ticks, so no view updates are posted after the activity is destroyed.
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

	/**
	 * The parameters shadow the fields of the same names. Only the values passed in decide which
	 * icons change.
	 */
	public final void showSimsAndFinish(boolean sim0Present, boolean sim1Present) {
		if (sim0Present == true) {
			tb.showPassIcon(simIcon0);
		}
		if (sim1Present == true) {
			tb.showPassIcon(simIcon1);
		}
		// The result carries simInfoList as it stands at this call.
		TestRunner.instance.setResult(TestItem.CODE_1602, new OkResult("Ok", simInfoList));
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				try {
					// The delay keeps the icons visible. It runs on a pool thread so the UI thread
					// is not blocked, and finish() is then posted back.
					Thread.sleep(TestItem.SHOW_RESULT_DELAY);
				} catch (Exception e) {
					e.printStackTrace();
				}

				Runnable uiRunnable = new Runnable() {
					@Override
					public void run() {
						SimCheckActivity.this.finish();
					}
				};

				SimCheckActivity.this.runOnUiThread(uiRunnable);
			}
		};
		ThreadPools.executor.execute(runnable);
	}

	public static void reportSkip(SimCheckActivity activity) {
		TestRunner.instance.setResult(TestItem.CODE_1602, CheckResult.SKIPPED);
	}


	// The task that is periodically scheduled
	public class SimRefreshTask extends TimerTask {
		@Override
		public void run() {
			Runnable uiRunnable = new Runnable() {
				@Override
				public void run() {
					if (simCount == 1) {
						loadSingleSim();
					} else if (simCount == 2) {
						loadSimInfo();
					}
				}
			};

			SimCheckActivity.this.runOnUiThread(uiRunnable);
		}
	}

	public final void loadSingleSim() {
		@SuppressLint("MissingPermission")
		List<SubscriptionInfo> subscriptionInfoList = subscriptionManager.getActiveSubscriptionInfoList();
		// With no active subscriptions, the prompt is shown and nothing is reported. The next
		// timer tick tries again.
		if (subscriptionInfoList == null || subscriptionInfoList.size() == 0) {
			TextView carrierNameTextView0 = (TextView) findViewById(R.id.textViewInfo0);
			carrierNameTextView0.setText(R.string.insertsimcard0);
			return;
		}
		simInfoList = new ArrayList<String>();
		SubscriptionInfo subscription0 = subscriptionInfoList.get(0);
		CharSequence carrierName = subscription0.getCarrierName();
		String phoneNumber = subscription0.getNumber();
		String carrierText = "";
		// An empty or missing carrier name counts as no SIM, but a line with empty carrier text is
		// still added below.
		if (carrierName == null || carrierName.length() == 0) {
			sim0Present = false;
		} else {
			carrierText = subscription0.getDisplayName() + " " + subscription0.getCarrierName().toString();
			sim0Present = true;
		}
		// Example: "Sim0: " followed by display name, carrier, a space and the number. A null
		// number is printed as "null" by string concatenation.
		simInfoList.add("Sim0: " + carrierText + " " + phoneNumber);
		TextView carrierNameTextView0 = (TextView) findViewById(R.id.textViewInfo0);
		carrierNameTextView0.setText(carrierText);
		TextView numberTextView0 = (TextView) findViewById(R.id.textViewNumber0);
		// The number view is written only when a number exists, so earlier text stays otherwise.
		if (phoneNumber != null && phoneNumber.length() > 0) {
			numberTextView0.setText(phoneNumber);
		}
		// Reports only once at least one slot counts as present.
		if (sim0Present == true || sim1Present == true)
			showSimsAndFinish(sim0Present, sim1Present);
	}

	public final void loadSimInfo() {
		@SuppressLint("MissingPermission")
		List<SubscriptionInfo> subscriptionInfoList = subscriptionManager.getActiveSubscriptionInfoList();
		// index is the position in the returned list. Position 0 drives the Sim0 views and flags,
		// position 1 the Sim1 views, and later entries only add lines to simInfoList.
		int index = 0;
		if (subscriptionInfoList == null || subscriptionInfoList.size() == 0) {
			TextView carrierNameTextView0 = (TextView) findViewById(R.id.textViewInfo0);
			carrierNameTextView0.setText(R.string.insertsimcard0);
			TextView carrierNameTextView1 = (TextView) findViewById(R.id.textViewInfo1);
			carrierNameTextView1.setText(R.string.insertsimcard1);
			// Set to null so no lines from an earlier tick remain.
			simInfoList = null;
			return;
		}
		simInfoList = new ArrayList<String>();
		for (SubscriptionInfo subscriptionInfo : subscriptionInfoList) {
			CharSequence carrierName = subscriptionInfo.getCarrierName();
			String phoneNumber = subscriptionInfo.getNumber();
			String carrierText = "";
			if (carrierName == null || carrierName.length() == 0) {
				if (index == 0)
					sim0Present = false;
				else if (index == 1)
					sim1Present = false;
			} else {
				carrierText = subscriptionInfo.getDisplayName() + " " + subscriptionInfo.getCarrierName().toString();
				if (index == 0)
					sim0Present = true;
				else if (index == 1)
					sim1Present = true;
			}
			simInfoList.add("Sim" + index + ": " + carrierText + " " + phoneNumber);
			if (index == 0) {
				TextView carrierNameTextView0 = (TextView) findViewById(R.id.textViewInfo0);
				carrierNameTextView0.setText(carrierText);
				TextView numberTextView0 = (TextView) findViewById(R.id.textViewNumber0);
				if (phoneNumber != null && phoneNumber.length() > 0) {
					numberTextView0.setText(phoneNumber);
				}
			} else if (index == 1) {
				TextView carrierNameTextView1 = (TextView) findViewById(R.id.textViewInfo1);
				carrierNameTextView1.setText(carrierText);
				TextView numberTextView1 = (TextView) findViewById(R.id.textViewNumber1);
				if (phoneNumber != null && phoneNumber.length() > 0) {
					numberTextView1.setText(phoneNumber);
				}
			}
			index++;
			// This check runs inside the loop after each entry. If the first entry has a carrier,
			// the report is made before the second entry is read, and sim1Present still holds its
			// value from the previous tick.
			if (sim0Present == true || sim1Present == true)
				showSimsAndFinish(sim0Present, sim1Present);
		}
	}

}
