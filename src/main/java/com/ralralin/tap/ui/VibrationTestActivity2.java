/*
 * Runs a manual vibration check. onCreate gets the Vibrator and runs a VibrationRunnable built
 * with this activity on the shared executor. VibrationTester wraps starting a repeating pattern
 * and cancelling it. The user presses OK if they felt it, which records OK, or Skip, which records
 * SKIPPED; both paths call stopVibration before the screen closes. onDestroy also calls
 * stopVibration and clears TestRunner.currentActivity.
 */
package com.ralralin.tap.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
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
import app.test.TestItem;
import app.test.TestRunner;
import app.ui.callback.VibrationRunnable;

import com.ralralin.tap.ApplicationTApp;
import com.ralralin.tap.R;

public class VibrationTestActivity2 extends AppCompatActivity {

	public ImageView imageView;
	public Vibrator vibrator;
	/**
	 * Set to true by stopVibration and never reset here.
	 */
	public boolean stopped = false;
	public final VibrationTester vibrationTester = new VibrationTester();

	// Vibrates from start() until stop(); BlinkRunnable times its pulses with it.
	public class VibrationTester {
		public void start() {
			// In the pattern, 0 ms of delay is followed by 1000 ms of vibration. Repeat index 0
			// restarts from the beginning, so vibration runs continuously until cancel().
			vibrator.vibrate(new long[] {0, 1000}, 0);
		}

		public void stop() {
			vibrator.cancel();
		}
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);              
    	
    	setContentView(R.layout.activity_tev);
			    
	    if(getSupportActionBar() != null) {
	    	getSupportActionBar().hide();
	    }
	    Window window = getWindow();
	    //clear FLAG_TRANSLUCENT_STATUS flag:
	    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	
	    //add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
	    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
	
	    //finally change the color
	    window.setStatusBarColor(ContextCompat.getColor(this, R.color.white));
    	
	    imageView = (ImageView) findViewById(R.id.imageView);
			    
		Button buttonSkip = (Button)findViewById(R.id.buttonSkip);
		buttonSkip.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				reportSkip(VibrationTestActivity2.this);
				VibrationTestActivity2.this.finish();
			}
		});

	    
	    Button buttonOk = (Button)findViewById(R.id.buttonOk);		
	    buttonOk.setOnClickListener(new View.OnClickListener() {
	    
	    	@Override
	    	public void onClick(View v) {
	    		// Vibration is stopped and the result stored before finish() closes the screen.
	    		tb.showPassIcon(imageView);
				stopVibration();
				TestRunner.instance.setResult(TestItem.CODE_1001, CheckResult.OK);
	    		VibrationTestActivity2.this.finish();
	    	}
	    });
	
	    TextView instructionView = (TextView)findViewById(R.id.test_instruction);

	    TestRunner.currentActivity = this;
	
	    // Obtained before the runnable starts, so VibrationTester and stopVibration have a
	    // vibrator to act on.
	    vibrator = (Vibrator) ApplicationTApp.instance.getSystemService(Context.VIBRATOR_SERVICE);
	
		VibrationRunnable vibrationRunnable = new VibrationRunnable(this);
		ThreadPools.executor.execute(vibrationRunnable);

    }

	@Override
    public void onDestroy() {	
		TestRunner.currentActivity = null;
		
		// Also runs when the screen closes by other means, so vibration does not outlive the
		// activity.
		stopVibration();
		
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
 
	public static void reportSkip(VibrationTestActivity2 activity) {
		// Vibration stops before the result is recorded and the screen finishes.
		activity.stopVibration();
		TestRunner.instance.setResult(TestItem.CODE_1001, CheckResult.SKIPPED);
	}
	
	public final void stopVibration() {
		stopped = true;
        // Each step has its own try block, so a failure in the one-shot vibrate call still lets
        // cancel() run.
        try {
        	vibrator.vibrate(new long[] {0, 2000}, -1);
		} catch(Exception e) {
		}
        try {
        	vibrator.cancel();
		} catch(Exception e) {
		}
	}
}
