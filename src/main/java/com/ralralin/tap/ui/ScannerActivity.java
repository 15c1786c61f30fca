/*
 * Drives the device check screen. It asks for the permissions that TestRunner requires, gets a
 * check key from a QR scan, manual entry or a saved value, starts the shared TestRunner, and shows
 * its progress and its results sorted by status. The activity registers as a TestListener only
 * while it is in the foreground. The runner's onProgress, onResult and onFinished callbacks post
 * their view updates to the main thread, where the percentage, the tab counts and the animated
 * active-test line are refreshed. When a run finishes, results are uploaded on
 * ThreadPools.executor unless the saved key is the demo token, and a failed upload offers a retry
 * dialog. showScreen decides from currentScreen which container fills the main layout, and the
 * static activeInstance lets other code reach the live activity.
 */
package com.ralralin.tap.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.api.ApiClient;
import app.api.NotificationHelper;
import app.api.PrefsManager;
import app.api.ReportPdfExporter;
import app.api.ThreadPools;
import app.ui.callback.TokenCheckRunnable;
import app.ui.callback.TokenScanRunnable;
import app.tap.view.GroupAdapter;
import app.tap.view.GroupItemView;
import app.tap.view.TestAdapter;
import app.tap.view.TestItemView;
import app.test.Test;
import app.test.TestItem;
import app.test.TestListener;
import app.test.TestRunner;
import network.WifiTest;
import app.check.result.CheckResult;

import com.google.android.material.tabs.TabItem;
import com.google.android.material.tabs.TabLayout;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.ralralin.tap.R;
import com.ralralin.tap.utils.BroadcastReceiver2;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

public class ScannerActivity extends AppCompatActivity implements ZXingScannerView.ResultHandler, TestListener {

    /**
     * Created once in onCreate and then reused. showScreen(2) places it in a new container,
     * startQrScanner configures and starts it, onResume restarts its camera on screen 2, and
     * onPause stops it.
     */
    public ZXingScannerView scannerView;
    public TextView progressText;
    public ProgressBar progressBar;
    /**
     * Drives ProgressTickTask while a test runs. onProgress cancels the old timer before replacing
     * it, and onResult and onPause cancel it and set it to null, so this field holds at most one
     * ticking timer.
     */
    public Timer tickTimer;
    public TextView messageText;
    public TextView checkingDeviceText;
    public TextView activeTestText;
    public ImageView activeTestIcon;
    public TextView activeTestResultText;
    public LinearLayout mainContainer;
    public LinearLayout mainLayout;
    public LinearLayout listContainer;
    public Button startButton;
    public TextView permissionMessageText;
    public ListView testListView;
    public TabLayout tabLayout;

    /**
     * The same list object as Test.registry, not a copy, so changes made to the registry show up
     * here.
     */
    public ArrayList<Test> testGroups;
    /**
     * Every TestItem of every registered group, flattened in registry order in onCreate. It backs
     * allTestsAdapter, which tab 0 shows.
     */
    public ArrayList<TestItem> allTestItems;

    /**
     * The passed, skipped and failed adapters are rebuilt from the runner's current lists each
     * time their tab is selected. allTestsAdapter keeps the list built in onCreate and is only
     * invalidated when progress comes in.
     */
    public TestAdapter allTestsAdapter;
    public TestAdapter passedTestsAdapter;
    public TestAdapter skippedTestsAdapter;
    public TestAdapter failedTestsAdapter;

    public boolean detailsEnabled = true;
    /**
     * Counts animation ticks for the active-test line. onProgress resets it to 0, and
     * ProgressTickTask caps it with maxDotCount.
     */
    public int dotCount = 0;
    public int maxDotCount = 3;
    /**
     * The key the dot animation prints. onResult sets it to null, which makes any later tick leave
     * the text alone.
     */
    public String activeTestName = null;
    /**
     * The screen that showScreen displays: 1 is the start view, 2 the QR scanner, and 3 the result
     * list (5 also maps to the list). onResume reads it to decide whether to restart the camera.
     */
    public int currentScreen = 1;
    /**
     * Set in onCreate and cleared in onDestroy. restartActivity reaches the live activity through
     * it and has to cope with null.
     */
    public static ScannerActivity activeInstance;

    /**
     * Builds the UI and wires the listeners, prepares the adapters from the runner's current
     * state, and publishes this instance statically. It then shows the start or list screen, or,
     * when permissions are missing, lists them beside the start button.
     */
    @Override
    public void onCreate(
            Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // getSupportActionBar can return null. The resulting exception is caught and printed,
        // which also skips the fullscreen flag but lets the rest of onCreate run.
        try {
            ActionBar actionBar = getSupportActionBar();
            actionBar.setElevation(0.0F);
            int headerColor = getResources().getColor(R.color.bgheader);
            ColorDrawable newColor = new ColorDrawable(headerColor);
            actionBar.setBackgroundDrawable(newColor);

            actionBar.setIcon(R.drawable.ic_smartphone_setup);
            actionBar.setDisplayShowHomeEnabled(true);
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } catch (Exception e) {
            e.printStackTrace();
        }

        scannerView = new ZXingScannerView(this);

        mainLayout = (LinearLayout) findViewById(R.id.linearLayoutMain);
        mainContainer = (LinearLayout) findViewById(R.id.linearLayoutContainerMain);
        messageText = (TextView) findViewById(R.id.textViewMessage);
        permissionMessageText = (TextView) findViewById(R.id.textViewMessagePermission);
        startButton = (Button) findViewById(R.id.buttonStart);
        // Stays hidden until showScreen(1) or the missing-permissions branch below makes it
        // visible.
        startButton.setVisibility(View.GONE);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If every permission is granted, the click starts verification. Otherwise only
                // the permissions still missing are requested, and the answer arrives in
                // onRequestPermissionsResult under the same request code 13444.
                if (hasAllPermissions()) {
                    beginVerification();
                } else {
                    ArrayList<String> lstMissing = getMissingPermissions();
                    if (lstMissing.size() > 0) {

                        // Copies the missing list into the String array that requestPermissions
                        // expects.
                        String[] arrPermissions = new String[lstMissing.size()];
                        for (int i = 0; i < lstMissing.size(); i++) {
                            arrPermissions[i] = lstMissing.get(i);
                        }

                        ActivityCompat.requestPermissions(
                                ScannerActivity.this,
                                arrPermissions,
                                13444);
                    }
                }
            }
        });


        listContainer = (LinearLayout) findViewById(R.id.linearLayoutContainerList);

        progressBar = (ProgressBar) findViewById(R.id.progressBarTotal);
        progressText = (TextView) findViewById(R.id.textViewProgress);


        checkingDeviceText = (TextView) findViewById(R.id.textViewChecking);
        String str = getString(R.string.checkingdevice);
        // Shows the localized label, a colon and a space, then TestRunner.sessionId.
        checkingDeviceText.setText( str + ": " + TestRunner.sessionId);
        activeTestText = (TextView) findViewById(R.id.textViewActiveTest);
        activeTestIcon = (ImageView) findViewById(R.id.imageViewActiveTestIcon);
        activeTestResultText = (TextView) findViewById(R.id.textViewActiveTestRes);

        LinearLayout activeTestStatusContainer = (LinearLayout) findViewById(R.id.linearLayoutActiveTestStatus);
        LinearLayout resultStatusContainer = (LinearLayout) findViewById(R.id.linearLayoutResultStatus);

        tabLayout = (TabLayout) findViewById(R.id.tabLayout);

        TabItem totalTabItem = (TabItem) findViewById(R.id.tabItemTotal);
        TabItem passedTabItem = (TabItem) findViewById(R.id.tabItemPassed);
        TabItem skippedTabItem = (TabItem) findViewById(R.id.tabItemSkipped);
        TabItem failedTabItem = (TabItem) findViewById(R.id.tabItemFailed);

        TabLayout.OnTabSelectedListener tabListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tabItem) {
                // tabOrderNumber selects the list: 0 shows all items, 1 getOkItems, 2
                // getSkippedItems, 3 getErrorItems. These indexes must match the label order in
                // updateTabCounts.
                int tabOrderNumber = tabItem.getPosition();

                if (tabOrderNumber == 0) {
                    testListView.setAdapter(allTestsAdapter);

                } else if (tabOrderNumber == 1) {
                    // The list is read again each time the tab is selected, so the tab reflects
                    // results reported since the last switch.
                    ArrayList<TestItem> passedTestItems = TestRunner.instance.getOkItems();
                    passedTestsAdapter = new TestAdapter(ScannerActivity.this, 0, passedTestItems);
                    testListView.setAdapter(passedTestsAdapter);

                } else if (tabOrderNumber == 2) {
                    ArrayList<TestItem> skippedTestItems = TestRunner.instance.getSkippedItems();
                    skippedTestsAdapter = new TestAdapter(ScannerActivity.this, 0, skippedTestItems);
                    testListView.setAdapter(skippedTestsAdapter);

                } else if (tabOrderNumber == 3) {
                    ArrayList<TestItem> failedTestItems = TestRunner.instance.getErrorItems();
                    failedTestsAdapter = new TestAdapter(ScannerActivity.this, 0, failedTestItems);
                    testListView.setAdapter(failedTestsAdapter);
                }
                // The labels are refreshed after every switch so the counts in the titles match
                // the lists just loaded.
                updateTabCountsFor(ScannerActivity.this);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        };
        // addOnTabSelectedListener adds the listener only when it is not registered yet.
        tabLayout.addOnTabSelectedListener(tabListener);



        testListView = (ListView) findViewById(R.id.listViewGroupTestItems);
        testListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Rows are TestItemView or GroupItemView, depending on which adapter is set. Test
                // rows open their details only after the whole run has finished.
                if (detailsEnabled) {

                    if (view instanceof TestItemView) {

                        TestItem testItem = ((TestItemView) view).getItemCached();
                        if (testItem != null) {

                            // Before the run finishes, a toast asks the user to run all tests
                            // first. After it finishes, items still NOT_STARTED or WAITING open
                            // nothing.
                            if (TestRunner.instance.finished) {

                                if (testItem.status != CheckResult.NOT_STARTED &&
                                        testItem.status != CheckResult.WAITING) {

                                    Intent intent = new Intent(ScannerActivity.this, TestDetailsActivity.class);
                                    // TestDetailsActivity receives the item's code under the extra
                                    // key testid.
                                    intent.putExtra("testid", testItem.getCode());
                                    ScannerActivity.this.startActivity(intent);
                                }

                            } else {
                                String str = getResources().getString( R.string.detailinfooftestpleaserunalltestsfirst );
                                showToast(ScannerActivity.this, str, Toast.LENGTH_SHORT );

                            }
                        }

                    } else {

                        // Any row that is not a TestItemView is treated as a GroupItemView and
                        // opens ta with the group's weight as groupid.
                        Test scannerGroup = ((GroupItemView) view).getItemCached();

                        Activity activity = ScannerActivity.this;
                        Intent intent = new Intent(activity, ta.class);
                        intent.putExtra("groupid", scannerGroup.getWeight());
                        activity.startActivity(intent);

                    }
                } else {
                    TestItem testItem = ((TestItemView) view).getItemCached();
                }
            }
        });


        testGroups = Test.registry;
        GroupAdapter groupAdapter = new GroupAdapter(ScannerActivity.this, 0, testGroups);

        // Flattens each group's items in order. For example, groups with 3 and 2 items give a
        // 5-entry list whose first three entries belong to the first group.
        ArrayList<TestItem> itemList = new ArrayList<TestItem>();

        Iterator<Test> iter = Test.registry.iterator();
        while (iter.hasNext()) {
            Test test = iter.next();
            for (TestItem testItem : test.items) {
                itemList.add(testItem);
            }
        }

        allTestItems = itemList;
        allTestsAdapter = new TestAdapter(this, 0, allTestItems);

        // The filtered adapters are built up front so they exist before any tab is selected;
        // selecting a tab replaces them.
        ArrayList<TestItem> passedTestItems = TestRunner.instance.getOkItems();
        passedTestsAdapter = new TestAdapter(ScannerActivity.this, 0, passedTestItems);

        ArrayList<TestItem> skippedTestItems = TestRunner.instance.getSkippedItems();
        skippedTestsAdapter = new TestAdapter(ScannerActivity.this, 0, skippedTestItems);

        ArrayList<TestItem> failedTestItems = TestRunner.instance.getErrorItems();
        failedTestsAdapter = new TestAdapter(ScannerActivity.this, 0, failedTestItems);

        // The full list is shown first.
        testListView.setAdapter(allTestsAdapter);

        // Progress is shown as a percentage, so the bar spans 0 to 100.
        progressBar.setProgress(0);
        progressBar.setMax(100);


        // Published statically for restartActivity and BroadcastReceiver2; onDestroy clears both
        // references.
        activeInstance = this;
        BroadcastReceiver2.currentActivity = ScannerActivity.this;



        if (hasAllPermissions()) {

            // A finished run opens straight onto the result list (3); otherwise the start screen
            // (1) is shown.
            currentScreen = TestRunner.instance.finished ? 3 : 1;
            showScreen(currentScreen);

        } else {

            // Builds one line per missing permission. For example, two missing permissions give
            // the localized prompt and a colon, then each permission name on its own line ending
            // in CRLF.
            String errText = getString(R.string.please_allow_required_permissions_to_start)
                    + ":\r\n";

            ArrayList<String> lstMissing = getMissingPermissions();
            for (String permission : lstMissing) {
                errText = errText + permission + "\r\n";
            }

            permissionMessageText.setText(errText);
            startButton.setVisibility(View.VISIBLE);
        }


        try {

            // Logs every address that WifiTest.findNetworkInterfaces returns. Any failure is
            // swallowed so it cannot stop the activity from being created.
            Enumeration<InetAddress> addresses = WifiTest.findNetworkInterfaces(ScannerActivity.this);

            while (addresses.hasMoreElements()) {
                InetAddress inetAddr = addresses.nextElement();
                String inetAddressStr = inetAddr.toString();
                Log.e("tag", "inetAddressStr :" + inetAddressStr);

            }
        } catch (Exception e) {
        }
    }


    /**
     * While a run is active, this only shows the notification for the current item again.
     * Otherwise, a saved key longer than 10 characters is checked by TokenCheckRunnable on the
     * executor. A missing key, or one of 10 characters or fewer, opens the QR scanner instead.
     */
    public final void beginVerification() {
        if (TestRunner.instance.isRunning()) {
            TestItem currentItem = TestRunner.instance.currentItem;
            if (currentItem != null) {
                NotificationHelper.instance.showNotification(
                        currentItem.getKey());
            }

        } else {
            String key = PrefsManager.getInstance().getSavedKey();
            if (key == null || key.length() <= 10) {
                startQrScanner();

            } else {
                TokenCheckRunnable runnable = new TokenCheckRunnable(this, key, false );
                ThreadPools.executor.execute(runnable);
            }
        }
    }

    /**
     * Shows a dialog with a single-line text field for the check code. OK compares the text with
     * getTestToken: a match is stored under key_0001 and starts the run at once with no server
     * check, and any other text goes to TokenCheckRunnable on the executor with its flag set to
     * true.
     */
    public final void showManualCodeDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getText(R.string.pleaseentercheckcode));

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        final LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        // These margins are raw pixels, not density-independent units.
        layoutParams.setMargins(16, 4, 16,4);

        final EditText input = new EditText(ScannerActivity.this);
        input.setLayoutParams(layoutParams);
        input.setGravity(Gravity.TOP | Gravity.LEFT );
        input.setLines(1);
        input.setMaxLines(1);
        layout.addView(input, layoutParams);
        input.setInputType(InputType.TYPE_CLASS_TEXT);

        builder.setView(layout);


        String pos = ScannerActivity.this.getResources().getString(R.string.ok);
        String neg = ScannerActivity.this.getResources().getString(R.string.cancel);

        DialogInterface.OnClickListener dlgCodeListener =
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String tokValue = input.getText().toString();
                String testKey = getTestToken();

                if ( testKey.equals( tokValue)) {

                    SharedPreferences.Editor prefs =
                            PrefsManager.getInstance().prefs.edit();
                    prefs.putString("key_0001", testKey);
                    // commit writes synchronously, so the key is saved before startTestRun begins.
                    prefs.commit();

                    startTestRun(ScannerActivity.this);

                } else {

                    ScannerActivity activity = ScannerActivity.this;

                    TokenCheckRunnable runnable = new TokenCheckRunnable(activity, tokValue, true );
                    ThreadPools.executor.execute(runnable);
                }
            }
        };


        builder.setPositiveButton(pos, dlgCodeListener);

        builder.setNegativeButton(
                neg,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        builder.create().show();

    }

    /**
     * Switches to the list screen, then sets every runner item to NOT_STARTED and clears finished
     * before calling runAll. Until the new run completes, the detail view and the share and upload
     * menu entries, which all check finished, stay blocked. It touches views, so callers need to
     * be on the UI thread.
     */
    public static void startTestRun(ScannerActivity scannerActivity) {
        scannerActivity.progressBar.setProgress(
                TestRunner.instance.countSet());
        scannerActivity.progressBar.setMax(
                100);

        scannerActivity.currentScreen = 3;
        scannerActivity.showScreen(3);

        // Reset every test to not started and run the whole set again
        TestRunner runner = TestRunner.instance;
        runner.finished = false;
        Iterator<TestItem> iterator = runner.items.iterator();
        while (iterator.hasNext()) {
            iterator.next().status = CheckResult.NOT_STARTED;
        }
        runner.runAll();
    }

    /**
     * A fixed demo code that the manual dialog accepts without a server check. onFinished compares
     * the saved key with the same literal to skip the upload.
     */
    public static String getTestToken() {
        return "demochecktestoken";
    }

    /**
     * Uploads the results with the saved key through ApiClient.uploadResults, which blocks on the
     * network. A true result blanks key_0001 and shows a success toast. A false result or an
     * exception shows a failure toast and then a retry dialog; its Yes starts another background
     * upload, so retries repeat until one succeeds or the user picks No.
     */
    public final void sendResultsToServer() {
        // Stays true unless the upload returned true, so both the false-return path and the
        // exception path reach the retry dialog.
        boolean hasError = true;

        String tokValue = PrefsManager.getInstance().getSavedKey();
        try {

            if (!ApiClient.uploadResults(tokValue)) {
                String str = getResources().getString( R.string.tests_saved_failed );

                showToast(this, str, Toast.LENGTH_LONG);

            } else{

                SharedPreferences.Editor prefs = PrefsManager.getInstance().prefs.edit();
                // The stored key is blanked only after its results have been accepted.
                prefs.putString("key_0001", "");
                prefs.commit();
                hasError = false;


                String str = getResources().getString( R.string.tests_saved );

                showToast(this, str, Toast.LENGTH_LONG);
            }
        } catch (Exception e) {
            e.printStackTrace();

            String str = getResources().getString( R.string.tests_saved_failed_networkerror );

            showToast(this, str, Toast.LENGTH_LONG);
        }

        if (hasError) {
            // This method runs on the executor, after a finished run or from the menu and this
            // dialog, so the dialog is built on the UI thread; showToast posts there too.
            ScannerActivity.this.runOnUiThread(
                    new Runnable() {

                        @Override
                        public void run() {

                            AlertDialog.Builder builder = new AlertDialog.Builder(ScannerActivity.this);

                            String str_warning = ScannerActivity.this.getString(R.string.warning);
                            String str_trysendresultsagain = ScannerActivity.this.getString(R.string.trysendresultsagain);
                            String str_yes = ScannerActivity.this.getString(R.string.yes);
                            String str_no = ScannerActivity.this.getString(R.string.no);

                            builder.setTitle(str_warning);
                            builder.setMessage(str_trysendresultsagain);

                            DialogInterface.OnClickListener retryListener =
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            // The retry goes back through the executor, because
                                            // the upload blocks and this listener runs on the UI
                                            // thread.
                                            sendResultsInBackground();

                                            dialog.dismiss();
                                        }
                                    };

                            builder.setPositiveButton(str_yes, retryListener);

                            builder.setNegativeButton(
                                    str_no,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                            builder.create().show();
                        }
                    });
        }
    }


    @Override
    public void onDestroy() {
        // Clears the static references so they stop pointing at a destroyed activity, and removes
        // any notification about a running test.
        activeInstance = null;
        BroadcastReceiver2.currentActivity = null;
        NotificationHelper.instance.cancelNotification();
        super.onDestroy();
    }

    @Override
    public void onPause() {

        try {
            // Stopping the camera is tried on every pause, even if the scanner never started; any
            // exception is ignored.
            scannerView.stopCamera();
        } catch (Exception e) {
        }

        // Cancelling the timer stops dot ticks from posting to a paused activity. onProgress
        // creates a new timer when the next test starts.
        if (tickTimer != null) {
            try {
                tickTimer.cancel();
            } catch (Exception e) {
            } finally {
                tickTimer = null;
            }
        }

        try {
            // Pairs with the registration in onResume, so results reported while paused are not
            // applied to this activity's views.
            TestRunner.instance.listeners.remove(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        TestRunner runner = TestRunner.instance;
        try {
            // Registers for TestListener callbacks only while in the foreground, before runAll
            // below reports; onPause removes it. The contains check keeps one registration, so
            // each result is delivered once.
            if (!runner.listeners.contains(this)) {
                runner.listeners.add(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Screen 2 means the scanner was showing, so its camera, stopped in onPause, is restarted.
        if (this.currentScreen == 2) {
            scannerView.startCamera();

        } else {
            // An active run is resumed by calling runAll again and its notification is shown
            // again; with no run active, the notification is removed. Tab counts are refreshed in
            // both cases to pick up results reported while paused.
            if (TestRunner.instance.isRunning()) {
                TestRunner.instance.runAll();
                TestItem currentItem = TestRunner.instance.currentItem;
                if (currentItem != null) {
                    NotificationHelper.instance.showNotification(
                            currentItem.getKey());
                }
            } else {
                NotificationHelper.instance.cancelNotification();
            }
            updateTabCounts();
        }
    }

    /**
     * REORDER_TO_FRONT moves an instance already in the task to the top rather than stacking a new
     * one. Nothing happens when activeInstance is null, and any exception is printed.
     */
    public static void restartActivity() {
        try {
            if (activeInstance != null) {
                Intent intent = new Intent(
                        ScannerActivity.activeInstance,
                        ScannerActivity.class);
                intent.setFlags( Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                ScannerActivity.activeInstance.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Can be called from background threads such as the executor, because the toast is posted to
     * the activity's UI thread. A null activity shows nothing.
     */
    public static void showToast(Activity activity, final String message, final int duration) {

        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Toast.makeText(activity, message, duration).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] arrPermissions, int[] grantResults) {

        // Handles only the start button's request code, and ignores an empty grantResults, as
        // after an interrupted request. Permissions are checked again as a whole instead of being
        // read from grantResults, so a partial grant still lists the ones that remain missing.
        if (requestCode == 13444 && grantResults.length > 0) {

            TextView permissionText = (TextView) findViewById(R.id.textViewMessagePermission);

            if (hasAllPermissions()) {
                beginVerification();

            } else {
                String errText = getString(R.string.please_allow_required_permissions_to_start)
                        + ":\r\n";

                ArrayList<String> lstMissing = getMissingPermissions();
                for (String permission : lstMissing) {
                    errText = errText + permission + "\r\n";
                }

                permissionText.setText(errText);
            }

        }
        super.onRequestPermissionsResult(requestCode, arrPermissions, grantResults);
    }

    /**
     * Returns false at the first permission not granted; an empty requiredPermissions list counts
     * as all granted.
     */
    public boolean hasAllPermissions() {

        for (String permission : TestRunner.requiredPermissions ) {

            int permissionGranted =
                    ContextCompat.checkSelfPermission(this, permission);
            if (permissionGranted != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Runs the same check as hasAllPermissions but collects every missing permission, in
     * requiredPermissions order. The list is empty when everything is granted.
     */
    public ArrayList<String> getMissingPermissions() {

        ArrayList<String> missingPermissions = new ArrayList<>();

        for (String permission : TestRunner.requiredPermissions ) {
            int permissionGranted =
                    ContextCompat.checkSelfPermission(this, permission);
            if (permissionGranted != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add( permission);
            }
        }
        return missingPermissions;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection

        switch (item.getItemId()) {
            case R.id.menu_feedback:

                // Opens this app's store listing through the market: scheme, and falls back to the
                // https store page when no app handles that scheme.
                String appPackageName = getPackageName();
                try {

                    ScannerActivity.this.startActivity(
                            new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    ScannerActivity.this.startActivity(
                            new Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
                return true;

            case R.id.menu_share_results:

                // Sharing, like uploading below, requires the runner to have finished; otherwise a
                // toast asks the user to run all tests first.
                if (TestRunner.instance.finished) {

                    ReportPdfExporter.exportReport(ScannerActivity.this);

                } else {
                    String str = getResources().getString( R.string.pleaserunalltestsfirst );
                    showToast(this, str, Toast.LENGTH_SHORT );
                }
                return true;

            case R.id.menu_send_results_to_server:

                if (TestRunner.instance.finished) {

                    // The upload runs on the executor because sendResultsToServer blocks on the
                    // network.
                    sendResultsInBackground();

                } else {
                    String str = getResources().getString( R.string.pleaserunalltestsfirst );
                    showToast(this, str, Toast.LENGTH_SHORT );

                }
                return true;

            case R.id.menu_entercodemanually:
                showManualCodeDialog();
                return true;

            case R.id.menu_about:

                Intent intent = new Intent(this, xa.class );
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.startActivity(intent);
                return true;

            default:
                // Returning false passes unhandled items on to the framework's default handling.
                return false;
        }
    }


    /**
     * Called by the runner when a test reports a result, possibly off the UI thread, so all view
     * work is posted. It stops the dot animation and shows the item's key with its status title.
     */
    @Override
    public void onResult(final TestItem testItem, final CheckResult result) {

        ScannerActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An integer percentage of the items that are set, truncated. For example, 7 of 30
                // gives 700 / 30 = 23.
                int percent =
                        100 * TestRunner.instance.countSet()
                                / TestRunner.instance.size();
                progressBar.setProgress(percent);
                String percentStr = percent + "%";
                progressText.setText(percentStr);

                final BaseAdapter adapter = (BaseAdapter) testListView.getAdapter();
                if (adapter != null) {
                    // Invalidating the current adapter makes the list redraw the rows whose status
                    // changed.
                    adapter.notifyDataSetInvalidated();
                }

                if (tickTimer != null) {
                    try {
                        tickTimer.cancel();
                    } catch (Exception e) {
                    } finally {
                        tickTimer = null;
                    }
                }

                // Setting the name to null also turns any tick already queued into a no-op.
                activeTestName = null;
                activeTestText.setText(
                        testItem.getKey() + "... " + testItem.status.getTitle());

                updateTabCounts();

            }
        });
    }

    // Animates the dots after the name of the running test
    public class ProgressTickTask extends TimerTask {

        /**
         * Runs on the Timer's own thread, so the text change is posted to the UI thread.
         */
        @Override
        public void run() {

            Runnable tick = new Runnable() {
                public void run() {
                    // dotCount goes 1, 2, 3 over the first ticks, giving ".", ".." and "...". From
                    // the fourth tick on it is held at 3, so the line keeps three dots, padded
                    // with trailing spaces.
                    if (activeTestName != null) {
                        dotCount++;
                        if (dotCount > maxDotCount) {
                            dotCount = 3;
                        }
                        String strDots = "";
                        if (dotCount == 3) {
                            strDots = "...";
                        } else if (dotCount == 2) {
                            strDots = "..";
                        } else {
                            strDots = ".";
                        }

                        activeTestText.setText(
                                activeTestName + strDots + "    ");

                    }
                }
            };
            ScannerActivity.this.runOnUiThread(tick);
        }
    }

    /**
     * Called when a test starts. It updates the percentage, records the item key for the dot
     * animation, and restarts the tick timer.
     */
    @Override
    public void onProgress(final TestItem testItem, final CheckResult result) {

        ScannerActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                int percent = 100 *
                        TestRunner.instance.countSet() /
                        TestRunner.instance.size();
                progressBar.setProgress(percent);
                String percentStr = percent + "%";
                progressText.setText(percentStr);

                final BaseAdapter adapter = (BaseAdapter) testListView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetInvalidated();
                }

                dotCount = 0;
                activeTestName = testItem.getKey();

                if (tickTimer != null) {
                    try {
                        tickTimer.cancel();
                    } catch (Exception e) {
                    } finally {
                        tickTimer = null;
                    }
                }
                // With a delay of 0 and a period of 333 ms, the first tick fires at once and then
                // about three times a second.
                tickTimer = new Timer();

                ProgressTickTask tickTask = new ProgressTickTask();
                tickTimer.schedule(
                        tickTask,
                        0,
                        333);

                activeTestText.setText(testItem.getKey() + "       ");

                try {
                    // The item's id is used as a drawable resource id. A value that is not a valid
                    // resource throws, the exception is ignored, and the icon keeps its previous
                    // image.
                    activeTestIcon.setImageResource( testItem.getId());
                } catch ( Exception e ) {
                }
                activeTestResultText.setText("");
            }
        });
    }

    /**
     * Posts the final summary to the UI thread, then decides about the upload on the calling
     * thread. A saved key equal to the demo token is blanked without any upload; any other saved
     * value goes to sendResultsInBackground.
     */
    @Override
    public void onFinished() {

        ScannerActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                progressText.setText("100%");
                activeTestText.setText("All Tests done!");

                String resultStr = ScannerActivity.this.getString(R.string.result);
                String byStr = ScannerActivity.this.getString(R.string.resultof);

                // The summary reads as the result label, the passed count, the "of" label and the
                // total. For example, 12 passed out of 15 items gives "<result>: 12 <of> 15".
                int total = TestRunner.instance.copyItems().size();
                int tSuccess = TestRunner.instance.getOkItems().size();

                String statusText =
                        resultStr
                                + ": " + tSuccess
                                + " " + byStr + " " + total;

                activeTestText.setText(statusText);
                activeTestIcon.setImageResource(R.drawable.ic_ok_outline_24);
                activeTestResultText.setText("");

                // The icon set above is cleared again a few lines later, so the finished line ends
                // up with no icon.
                updateTabCounts();
                activeTestResultText.setText("");
                activeTestIcon.setImageDrawable(null);
                NotificationHelper.instance.cancelNotification();

            }
        });

        String tokValue = PrefsManager.getInstance().getSavedKey();
        if ("demochecktestoken".equals( tokValue )) {

            SharedPreferences.Editor prefs = PrefsManager.getInstance().prefs.edit();
            prefs.putString("key_0001", "");
            prefs.commit();

        } else {
            sendResultsInBackground();
        }
    }

    /**
     * Scanner callback with the decoded QR result. The token is handled on the executor by
     * TokenScanRunnable.
     */
    @Override
    public void handleResult(Result result) {
        ThreadPools.executor.execute(new TokenScanRunnable(this, result));
    }

    /**
     * A static forwarder that runs the blocking upload on whichever thread calls it, here the
     * executor.
     */
    public static void sendResultsFor(ScannerActivity scannerActivity) {
        scannerActivity.sendResultsToServer();
    }

    /**
     * Uploads the results on the executor: the upload is a network call, so it stays off the UI
     * thread.
     */
    public void sendResultsInBackground() {
        ThreadPools.executor.execute(new Runnable() {
            @Override
            public void run() {
                sendResultsFor(ScannerActivity.this);
            }
        });
    }

    /**
     * Switches to screen 2 before configuring, so scannerView is already in the layout when the
     * camera starts. Only QR codes are decoded, autofocus is on, and the laser and mask use the
     * accent colour.
     */
    public void startQrScanner() {

        currentScreen = 2;
        showScreen(currentScreen);

        ArrayList<BarcodeFormat> formatList = new ArrayList<>();
        formatList.add(BarcodeFormat.QR_CODE);
        scannerView.setFormats(formatList);
        scannerView.setAutoFocus(true);
        scannerView.setLaserColor(ContextCompat.getColor(this, R.color.colorAccent));
        scannerView.setMaskColor(ContextCompat.getColor(this, R.color.colorAccent));
        // For one manufacturer, matched case-insensitively, the scanner's aspect-ratio tolerance
        // is widened to 0.5.
        if (Build.MANUFACTURER.equalsIgnoreCase("HUAWEI")) {
            scannerView.setAspectTolerance(0.5f);
        }
        scannerView.setResultHandler(this);
        scannerView.startCamera();
    }


    /**
     * Empties mainLayout and inserts one container: the start view for screen 1, a new frame with
     * the camera and two overlay texts for screen 2, and the result list for screens 3 and 5. Any
     * other value leaves the layout unchanged.
     */
    public final void showScreen(int screen) {

        if (screen == 1) {

            startButton.setVisibility(
                    View.VISIBLE);
            messageText.setVisibility(
                    View.VISIBLE);
            permissionMessageText.setVisibility(
                    View.GONE);

            mainLayout.removeAllViews();
            mainLayout.addView(mainContainer);

        } else if (screen == 2) {

            startButton.setVisibility(
                    View.GONE);
            messageText.setVisibility(
                    View.GONE);
            permissionMessageText.setVisibility(
                    View.GONE);

            mainLayout.removeAllViews();

            FrameLayout.LayoutParams flp =
                    new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            flp.gravity = Gravity.CENTER;

            // A new frame is built on each call. The scanner view fills it, and the texts are
            // stacked on top with bringToFront.
            FrameLayout container = new FrameLayout(this, null);
            container.setLayoutParams(flp);

            container.addView(scannerView );



            LinearLayout.LayoutParams lpCheck =
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lpCheck.gravity = Gravity.CENTER | Gravity.TOP;
            // Top margins are pixel offsets, and the manual-entry link sits 48 pixels below the
            // scan prompt (250 versus 202).
            lpCheck.topMargin = 200+2;

            TextView textCheck = new TextView(this);
            textCheck.setText(R.string.pleasescanqrcodeinaccount);

            int textColor = ContextCompat.getColor(this, R.color.bgheader);
            textCheck.setTextColor(textColor);



            // getTextSize returns pixels, so the scaled size is set in px units. For example, 40
            // px becomes 52 px.
            float textsize = 1.3f * textCheck.getTextSize();
            textCheck.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);

            textCheck.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            textCheck.setLayoutParams(lpCheck);

            container.addView(textCheck);
            textCheck.bringToFront();



            TextView textManual = new TextView(this);
            // The leading line break puts an empty line above the link text.
            textManual.setText("\r\n" + getString(R.string.orentercodemanually));

            textManual.setTextColor(textColor);
            textManual.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);

            textManual.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);




            LinearLayout.LayoutParams lpManual =
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lpManual.gravity = Gravity.CENTER | Gravity.TOP;
            lpManual.topMargin = 200 + 50;

            textManual.setLayoutParams(lpManual);

            // Underlined and clickable so it reads as a link that opens the manual code dialog.
            textManual.setPaintFlags(textManual.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            textManual.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showManualCodeDialogFor(ScannerActivity.this);
                }
            });


            container.addView(textManual);
            textManual.bringToFront();


            mainLayout.addView(container);


        } else if ( screen == 3 || screen == 5 ) {

            startButton.setVisibility(
                    View.GONE);
            messageText.setVisibility(
                    View.GONE);
            permissionMessageText.setVisibility(
                    View.GONE);

            mainLayout.removeAllViews();
            mainLayout.addView(listContainer);
        }
    }


    /**
     * Static forwarder so the anonymous click listener can open the dialog on this activity.
     */
    public static void showManualCodeDialogFor(ScannerActivity scannerActivity) {
        scannerActivity.showManualCodeDialog();
    }

    /**
     * Static forwarder that the tab listener uses to refresh the labels.
     */
    public static void updateTabCountsFor(ScannerActivity scannerActivity) {
        scannerActivity.updateTabCounts();
    }

    /**
     * Writes each tab label as its localized name, a CRLF, and the count in parentheses, for
     * example a name over "(12)". Tab indexes 0 to 3 must match the order the tab listener uses.
     * Any failure, such as a missing tab, is printed and leaves the remaining labels unchanged.
     */
    public final void updateTabCounts() {

        try {
            int total = 0, passed = 0, skipped = 0, failed = 0;

            total = TestRunner.instance.copyItems().size();

            passed = TestRunner.instance.getOkItems().size();
            skipped = TestRunner.instance.getSkippedItems().size();
            failed = TestRunner.instance.getErrorItems().size();

            String passedStr = getString( R.string.passed );
            String totalStr = getString( R.string.total );
            String skippedStr = getString( R.string.skipped );
            String failedStr = getString( R.string.failed );


            tabLayout.getTabAt(0).setText( totalStr + "\r\n(" + total + ")");
            tabLayout.getTabAt(1).setText( passedStr + "\r\n(" + passed + ")");
            tabLayout.getTabAt(2).setText( skippedStr + "\r\n(" + skipped + ")");
            tabLayout.getTabAt(3).setText( failedStr + "\r\n(" + failed + ")");

        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }
}
