/*
 * Runs an interactive proximity check: the user covers the proximity sensor and then uncovers it,
 * and that near-to-far change records an OK result for this test item and closes the screen. The
 * Skip button records SKIPPED instead. onCreate looks up the default proximity sensor and
 * publishes the activity in TestRunner.currentActivity, which onDestroy clears. The listener is
 * registered in onResume and removed in onPause, so events arrive only while the screen is in the
 * foreground. On a pass, a task on the shared executor reports the result, shows the pass image on
 * the UI thread, waits, then finishes on the UI thread.
 */
package com.ralralin.tap.ui;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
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

import com.ralralin.tap.R;

public class ProximityTestActivity extends AppCompatActivity {

	public SensorManager sensorManager;
	public Sensor proximitySensor;	
	/**
	 * Created once with the activity, so onResume registers and onPause unregisters the same
	 * listener object.
	 */
	public ProximitySensorListener sensorListener = new ProximitySensorListener();
	
	public ImageView imageView;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
        setContentView(R.layout.activity_cp);        
        
        if(getSupportActionBar() != null) {
        	getSupportActionBar().hide();
        }
        Window window = getWindow();
 
        // clear FLAG_TRANSLUCENT_STATUS flag:
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // finally change the color
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.white));
        
        imageView = (ImageView)findViewById(R.id.imageView);
        Button buttonSkip = (Button)findViewById(R.id.skip_button);
        buttonSkip.setOnClickListener(new View.OnClickListener() {
        	
			@Override
			public void onClick(View v) {
				// The result is recorded before finish() so it is stored even though the screen
				// closes right away.
				reportSkip(ProximityTestActivity.this);
		        ProximityTestActivity.this.finish();            	
			}
        });
        
        TextView textViewInstruction = (TextView)findViewById(R.id.test_instruction);
		
		sensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
		proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		// Stays set until onDestroy clears it.
		TestRunner.currentActivity = this;
    }
    
    @Override
    public void onDestroy() {
    	TestRunner.currentActivity = null;
    	super.onDestroy();
    }
    
    @Override
	public void onPause() {
    	sensorManager.unregisterListener(sensorListener);
        super.onPause();
    }
    
    @Override
	public void onResume() {
    	// Paired with unregisterListener in onPause, so the listener is never registered twice
    	// across pause and resume cycles.
    	sensorManager.registerListener(sensorListener, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
        super.onResume();
    }
    
    public static void reportPass(ProximityTestActivity proximityTestActivity) {
        TestRunner.instance.setResult(TestItem.CODE_1114, CheckResult.OK);
	}
    
    public static void reportSkip(ProximityTestActivity proximityTestActivity) {
        TestRunner.instance.setResult(TestItem.CODE_1114, CheckResult.SKIPPED);
	}
    
	public class ProximitySensorListener implements SensorEventListener {
		
		/**
		 * Together these hold the covered state of the latest reading and of the one before it.
		 */
		public boolean covered = false;
		public boolean wasCovered = false;
		
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	
		@Override
		public void onSensorChanged(SensorEvent event) {
	        if(event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
	            // Only an exact distance of 0 counts as covered. Any other value, such as 5,
	            // counts as uncovered.
	            if (event.values[0] == 0) {
	            	// The old state is shifted into wasCovered before covered changes, so the pair
	            	// always describes the last two readings.
	            	wasCovered = covered;
	                covered = true;
	            } else {
	            	wasCovered = covered;
	                covered = false;
	            }

                // sensor was covered and is now uncovered again
                if(wasCovered == true && covered == false) {
                	// Example: readings of 0 then 5 give wasCovered true and covered false, which
                	// starts this task. Another 5 gives wasCovered false, so only a fresh
                	// cover-then-uncover pair starts it again.
                	Runnable runnable = new Runnable() {
		    			@Override public void run() {
		    				// Runs on a pool thread, not the UI thread.
		    				reportPass(ProximityTestActivity.this);
		    				
		    				Runnable uiRunnable = new Runnable() {
		    					@Override
								public void run() {
		    						// View changes must happen on the UI thread, so this runs
		    						// through runOnUiThread.
		    						imageView.setImageResource(R.drawable.proxg);
		    					}
		    				};
		    				ProximityTestActivity.this.runOnUiThread(uiRunnable);

		    				// Keeps the pass image visible for TestItem.SHOW_RESULT_DELAY
		    				// milliseconds before closing. An exception here only ends the wait
		    				// early.
		    				try { Thread.sleep(TestItem.SHOW_RESULT_DELAY); } catch(Exception e){}	
		    				
		    				Runnable finishRunnable = new Runnable() {
		    					@Override
								public void run() {
		    						ProximityTestActivity.this.finish();
		    					}
		    				};
		    				ProximityTestActivity.this.runOnUiThread(finishRunnable);
		    			}
		    		};
		    		// Runs off the sensor callback, so the sleep above does not block event
		    		// delivery or the UI.
		    		ThreadPools.executor.execute(runnable);
                }
            }
	    }
	}	 
}
