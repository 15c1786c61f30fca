/*
 * Activity screen for the Wi-Fi check recorded under TestItem.CODE_1802. onCreate wires a skip
 * button, registers itself as TestRunner's current activity, checks the connection once and starts
 * a Timer that repeats the check every second. Each check reads the active network. With a
 * completed Wi-Fi association, it shows the SSID, frequency, link speed, MAC address and RSSI,
 * records them as an OkResult, and finishes the screen after a delay. Otherwise it may ask the
 * user to enable Wi-Fi. onDestroy clears the shared activity reference and cancels the timer.
 */
package com.ralralin.tap.ui;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.api.ThreadPools;
import app.test.TestItem;
import app.test.TestRunner;
import app.check.result.CheckResult;
import app.check.result.OkResult;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.ralralin.tap.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class wf extends AppCompatActivity {

    public TextView instructionView;
    public TextView detailsView;
    public ImageView imageView;

    /**
     * Created in onCreate and cancelled in onDestroy; its background thread runs WifiRefreshTask.
     */
    public Timer timer;



    /**
     * Runs on the Timer's own thread, so it posts the refresh to the UI thread, because
     * updateWifiInfo changes views.
     */
    public class WifiRefreshTask extends TimerTask {
        @Override
        public void run(){

            Runnable task = new Runnable() {
                @Override
                public void run() {
                    triggerRefresh(wf.this);
                }
            };
            runOnUiThread(task);
        }
    }

    /**
     * Static entry point used by the timer task; it only forwards to updateWifiInfo on the given
     * activity.
     */
    public static void triggerRefresh(wf activity) {
        activity.updateWifiInfo();
    }



    // 1802 is the result code of this test
    public static void reportSkip(wf activity) {
        TestRunner.instance.setResult(
                TestItem.CODE_1802,
                CheckResult.SKIPPED);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wf);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.hide();

        {
            Window window = getWindow();
            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            window.setStatusBarColor(ContextCompat.getColor(this, R.color.white))
            ;
        }

        Button buttonSkip = (Button) findViewById(R.id.skip_button);
        buttonSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportSkip(wf.this);
                finish();
            }
        });

        instructionView = (TextView) findViewById(R.id.testViewInstruction);
        detailsView = (TextView) findViewById(R.id.testViewDetails);
        imageView = (ImageView) findViewById(R.id.imageView);

        TestRunner.currentActivity = this;


        timer = new Timer();
        // First run after 334 ms, then every 1000 ms, until timer.cancel() in onDestroy.
        timer.schedule(new WifiRefreshTask(), 334, 1000);

        // Also checks at once, so the screen does not wait for the first timer tick.
        updateWifiInfo();
    }
    
    /**
     * Called from onCreate and from each timer tick, both on the UI thread. There are three
     * outcomes: active Wi-Fi; another active network that is not mobile; or mobile data or no
     * active network at all.
     */
    public final void updateWifiInfo() {
        ConnectivityManager conManager =
                (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = conManager.getActiveNetworkInfo();
        // Any active Wi-Fi network takes this branch and returns at its end, even when the
        // association is not yet complete. The enable-Wi-Fi prompt below is then skipped, and the
        // next tick tries again.
        if ((netInfo != null) && (netInfo.getType() == ConnectivityManager.TYPE_WIFI)) {
            // got some WiFi
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
            WifiInfo conInfo = wifiManager.getConnectionInfo();
            // Only a completed supplicant association counts; any earlier state leaves the screen
            // unchanged for this tick.
            if (conInfo.getSupplicantState() == SupplicantState.COMPLETED) {
                // Holds the same five values as the text below, kept as separate entries for the
                // recorded result.
                ArrayList<String> details = new ArrayList<>();
                String text;

                text = conInfo.getSSID();
                details.add(text);

                text = conInfo.getFrequency() + " MHz";
                details.add(text);

                text = conInfo.getLinkSpeed() + " Mbps";
                details.add(text);

                text = conInfo.getMacAddress();
                details.add(text);

                text = conInfo.getRssi() + " dBm";
                details.add(text);

                // Values are joined with CRLF. For example, a 2412 MHz link at 72 Mbps and -55 dBm
                // shows those values on lines two, three and five.
                text =
                            conInfo.getSSID() + "\r\n" +
                            conInfo.getFrequency() + " MHz" + "\r\n" +
                            conInfo.getLinkSpeed() + " Mbps" + "\r\n" +
                            conInfo.getMacAddress() + "\r\n" +
                            conInfo.getRssi() + " dBm";
                detailsView.setText(text);

                tb.showPassIcon(imageView);

                // The five-entry details list is attached to the result recorded under CODE_1802.
                OkResult result = new OkResult("Ok", details);
                TestRunner.instance.setResult(
                        TestItem.CODE_1802,
                        result);

                // Sleeps 2816 ms on a pool thread, then finishes the screen on the UI thread.
                Runnable task = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(2816);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }


                        Runnable task2 = new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        };

                        runOnUiThread(task2);
                    }
                };

                ThreadPools.executor.execute(task);
            }

            return;
        }
        // Reached only without active Wi-Fi. A null network, meaning nothing is active, and mobile
        // data both fall through to the prompt.
        if ((netInfo != null) && (netInfo.getType() != ConnectivityManager.TYPE_MOBILE) ) {
            // neither Wi-Fi nor mobile data: the instruction stays as it is
            return;
        }

        instructionView.setText(R.string.pleaseenablewifinetwork);
    }

    @Override
    public void onDestroy() {
        TestRunner.currentActivity = null;

        // Stops further ticks; without this the Timer thread would keep posting refreshes after
        // the activity is destroyed.
        timer.cancel();

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
