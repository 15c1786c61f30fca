/*
 * Runs an interactive ambient-light check: the user covers the light sensor and then uncovers it,
 * and that dark-to-light change records an OK result for this test item and closes the screen. The
 * Skip button records SKIPPED instead. onCreate looks up the default light sensor and publishes
 * the activity in TestRunner.currentActivity, which onDestroy clears. The listener is registered
 * in onResume and removed in onPause, so readings arrive only while the screen is in the
 * foreground. On a pass, a task on the shared executor reports the result, swaps the image on the
 * UI thread, waits, then finishes on the UI thread.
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

public class LightTestActivity extends AppCompatActivity {

	public SensorManager sensorManager;
	public Sensor lightSensor;	
	/**
	 * Created once with the activity, so onResume registers and onPause unregisters the same
	 * listener object.
	 */
	public LightSensorListener sensorListener = new LightSensorListener();
	
	public ImageView imageView;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
        setContentView(R.layout.activity_li);        
        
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
				reportSkip(LightTestActivity.this);
		        LightTestActivity.this.finish();            	
			}
        });
        
        TextView textViewInstruction = (TextView)findViewById(R.id.test_instruction);
		
		sensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
		lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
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
    	sensorManager.registerListener(sensorListener, lightSensor, SensorManager.SENSOR_DELAY_NORMAL);
        super.onResume();
    }
    
    public static void reportPass(LightTestActivity lightTestActivity) {
        TestRunner.instance.setResult(TestItem.CODE_1116, CheckResult.OK);
	}
    
    public static void reportSkip(LightTestActivity lightTestActivity) {
        TestRunner.instance.setResult(TestItem.CODE_1116, CheckResult.SKIPPED);
	}
    
	public class LightSensorListener implements SensorEventListener {
		
		/**
		 * Together these hold the covered state of the latest reading and of the reading before
		 * it.
		 */
		public boolean covered = false;
		public boolean wasCovered = false;
		
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	
		@Override
		public void onSensorChanged(SensorEvent event) {
	        if(event.sensor.getType() == Sensor.TYPE_LIGHT ) {
	            // A reading at or below 10 counts as covered: 3 and 10 are covered, 10.5 and 200
	            // are not.
	            if (event.values[0] <= 10) {
	            	// The old state is shifted into wasCovered before covered is overwritten, so
	            	// the pair always describes the last two readings.
	            	wasCovered = covered;
	                covered = true;
	            } else {
	            	wasCovered = covered;
	                covered = false;
	            }

                // sensor was covered and is now uncovered again
                if(wasCovered == true && covered == false) {
                	// Example: a reading of 4 then 150 gives wasCovered true and covered false,
                	// which starts this task. A further bright reading gives wasCovered false, so
                	// it does not trigger again; only a new cover-then-uncover pair does.
                	Runnable runnable = new Runnable() {
		    			@Override public void run() {
		    				// Runs on a pool thread, not the UI thread.
		    				reportPass(LightTestActivity.this);
		    				
		    				Runnable uiRunnable = new Runnable() {
		    					@Override
								public void run() {
		    						// View changes must happen on the UI thread, so this runs
		    						// through runOnUiThread.
		    						imageView.setImageResource(R.drawable.proxg);
		    					}
		    				};
		    				LightTestActivity.this.runOnUiThread(uiRunnable);

		    				// Keeps the pass image on screen for TestItem.timeoutBase milliseconds
		    				// before closing. An interrupt or other exception only ends the wait
		    				// early.
		    				try { Thread.sleep(TestItem.timeoutBase); } catch(Exception e){}	
		    				
		    				Runnable finishRunnable = new Runnable() {
		    					@Override
								public void run() {
		    						LightTestActivity.this.finish();
		    					}
		    				};
		    				LightTestActivity.this.runOnUiThread(finishRunnable);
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
