package app.tap.view;

import app.test.TestItem;

public class FinishDelayTask implements Runnable {
	
	public final TouchTestView owner;
	
	/** 
	 * Wait some time and finish the current activity
	 * @param view The view whose activity is finished
	 */
	public FinishDelayTask(TouchTestView view) {
		this.owner = view;
	}
	
	@Override
	public void run() {
		// Runs on a worker thread so the sleep does not stall drawing. The finish itself is posted
		// back to the UI thread.
		try {
    		Thread.sleep(TestItem.SHOW_RESULT_DELAY);
    	}
    	catch (Exception e)
    	{
    		e.printStackTrace();
    	}
		
	    Runnable finisher = new Runnable() {
	        @Override
	        public void run() {
	        	owner.activity.finish();
	        }
	     };
	     
	     owner.activity.runOnUiThread(finisher);
	}
}
